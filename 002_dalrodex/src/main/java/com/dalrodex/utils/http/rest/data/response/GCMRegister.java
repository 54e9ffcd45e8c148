/*
 * Gives the GCM registration request's Response, which takes nothing from the server's answer.
 */
package com.dalrodex.utils.http.rest.data.response;

import com.dalrodex.utils.http.RequestType;
import com.dalrodex.utils.http.rest.exception.RestError;

import org.json.JSONObject;

/**
 * The Response of the GCM registration request.
 */
public class GCMRegister extends Response {

  public static final APIParsingModule<GCMRegister> PARSER = new APIParsingModule<GCMRegister>() {

    @Override
    public final GCMRegister parse(RequestType requestType, JSONObject response, RestError e) {
      GCMRegister item = new GCMRegister();
      // Only the error is kept and the JSON answer is ignored, so e, null or not, is the item's
      // whole content.
      item.setRestError(e);
      return item;
    }
  };
}
