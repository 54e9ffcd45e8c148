package com.dalrodex.utils.http.rest.exception;

import java.util.ArrayList;
import java.util.List;

/**
 * Every InvalidData found while a request was filled, thrown together by the request's build().
 */
public class ErrorFilling extends IllegalArgumentException {
  private static final long serialVersionUID = -2714436301295410726L;
  private final ArrayList<InvalidData> mErrors = new ArrayList<InvalidData>();

  public ErrorFilling(InvalidData error) {
    super(error);
    addError(error);
  }

  public final void addError(InvalidData error) {
    mErrors.add(error);
  }

  public final List<InvalidData> getErrors() {
    return mErrors;
  }
}
