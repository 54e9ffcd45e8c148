/*
 * Argument exception tagged with one of three numeric ids that names the invalid input: URL, id or
 * IMSI.
 */
package com.dalrodex.utils.http.rest.exception;

public class InvalidData extends IllegalArgumentException {
  private static final long serialVersionUID = 359320191026619860L;
  public static final int ERROR_URL = 10;
  public static final int ERROR_ID = 20;
  public static final int ERROR_IMSI = 30;

  // The error id is carried as the exception message.
  public InvalidData(int id) {
    super(Integer.toString(id), null);
  }

  /**
   * Parses the id back out of the message; for example, ERROR_IMSI gives "30" and then 30.
   */
  public final int getErrorId() {
    return Integer.parseInt(getMessage());
  }

  public static final InvalidData createError(int errorId) {
    return new InvalidData(errorId);
  }
}
