/*
 * Error type that carries a numeric code beside its message and is built mostly from Volley
 * failures by fromVolleyError; equality and hashing use that code alone.
 */
package com.dalrodex.utils.http.rest.exception;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dalrodex.utils.tools.ReflectionHelper;

import java.io.UnsupportedEncodingException;

public class RestError extends IllegalStateException implements IRestError {
  private static final long serialVersionUID = -8630185825552063213L;
  public static int ERROR_UNKNOWN = 40;
  public static int ERROR_NO_HOST_CONNECTION = 41;
  private int mHttpErrorCode;

  /**
   * The cause goes through ReflectionHelper.tryCleanThrowable before it is stored, and the code
   * stays 0 until a factory sets it.
   */
  public RestError(String detailMessage, Throwable throwable) {
    super(detailMessage, ReflectionHelper.tryCleanThrowable(throwable));
  }

  public final int getErrorCode() {
    return this.mHttpErrorCode;
  }

  public String getErrorMsg() {
    return getMessage();
  }

  /**
   * A VolleyError with no network response means the host was not reached and gets code 41. One
   * with a response takes its status code, and its body, decoded in the charset from its headers,
   * becomes the message; for example, a 500 with an empty body gives code 500 and "api errors".
   * Any other input yields "unknown error" with code 0.
   */
  public static final RestError fromVolleyError(Exception e) {
    RestError ret = null;
    if ((e instanceof VolleyError)) {
      VolleyError vE = (VolleyError)e;
      if (vE.networkResponse == null) {
        ret = new RestError(e.getMessage(), e);
        ret.mHttpErrorCode = ERROR_NO_HOST_CONNECTION;
      } else {
        String errorMsg = null;
        try {
          errorMsg = new String(vE.networkResponse.data, HttpHeaderParser.parseCharset(vE.networkResponse.headers));
          if (TextUtils.isEmpty(errorMsg))
            errorMsg = "api errors";
        } catch (UnsupportedEncodingException e1) {}
        ret = new RestError(errorMsg, vE);
        ret.mHttpErrorCode = vE.networkResponse.statusCode;
      }
    }
    if (ret == null) {
      ret = new RestError("unknown error", null);
    }

    return ret;
  }

  @Override
  public int hashCode() {
    int prime = 31;
    int result = 1;
    result = prime * result + this.mHttpErrorCode;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
        return true;
    }
    if (obj == null) {
        return false;
    }
    if (!(obj instanceof RestError)) {
        return false;
    }
    RestError other = (RestError)obj;
    if (this.mHttpErrorCode != other.mHttpErrorCode) {
        return false;
    }
    return true;
  }
}
