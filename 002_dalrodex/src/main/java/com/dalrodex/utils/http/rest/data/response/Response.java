/*
 * Response base class that holds an optional RestError and the request type. Success, HTTP status
 * code and status message all come from that error: with no error the response counts as a
 * success, with 200 and "OK". PARSER wraps a parse callback's error in an OKResponse, and toBundle
 * passes the object to MetadataAdapterTool to build a Bundle.
 */
package com.dalrodex.utils.http.rest.data.response;

import android.os.Bundle;

import com.android.volley.NoConnectionError;
import com.dalrodex.utils.http.RequestType;
import com.dalrodex.utils.http.rest.exception.RestError;
import com.dalrodex.utils.tools.MetadataAdapterTool;

import org.json.JSONObject;

public abstract class Response {
  private RequestType mRequestType;
  private RestError mRestError;

  protected Response() {}

  public final RequestType getRequestType() {
    return this.mRequestType;
  }

  /**
   * Success also holds when an error is present but carries code 0.
   */
  public final boolean isSuccess() {
    return (this.mRestError == null) || (this.mRestError.getErrorCode() == 0);
  }

  public final RestError getRestError() {
    return this.mRestError;
  }

  /**
   * With an error present, the code comes from it; for example, an error built from a 404 reply
   * yields 404.
   */
  public final int getHttpStatusCode() {
    int ret = 200;
    if (this.mRestError != null) {
      ret = this.mRestError.getErrorCode();
    }
    return ret;
  }

  public final String getHttpStatusMsg() {
    String ret = "OK";
    if (this.mRestError != null) {
      ret = this.mRestError.getErrorMsg();
    }
    return ret;
  }

  public final void setRequestType(RequestType requestType) {
    this.mRequestType = requestType;
  }

  protected final void setRestError(RestError restError) {
    this.mRestError = restError;
  }

  /**
   * True only when the error's stored cause is a Volley NoConnectionError.
   */
  public final boolean hasNoConnection() {
    return (this.mRestError != null) && ((this.mRestError.getCause() instanceof NoConnectionError));
  }

  public final Bundle toBundle() {
    return MetadataAdapterTool.bundleFromObject(this);
  }

  /**
   * Hash and equality look only at the error, so two responses with no error, or with errors of
   * equal code, are equal whatever their subclass or request type.
   */
  @Override
  public int hashCode() {
    int prime = 31;
    int result = 1;
    result = prime * result + (this.mRestError == null ? 0 : this.mRestError.hashCode());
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
    if (!(obj instanceof Response)) {
        return false;
    }
    Response other = (Response)obj;
    if (this.mRestError == null) {
      if (other.mRestError != null) {
          return false;
      }
    } else if (!this.mRestError.equals(other.mRestError)) {
        return false;
    }
    return true;
  }

  public static final APIParsingModule<Response> PARSER = new APIParsingModule<Response>() {

    @Override
    public final Response parse(RequestType requestType, JSONObject response, RestError e) {
      Response item = new OKResponse();
      item.setRestError(e);
      return item;
    }
   };

  public static class OKResponse extends Response {}
}
