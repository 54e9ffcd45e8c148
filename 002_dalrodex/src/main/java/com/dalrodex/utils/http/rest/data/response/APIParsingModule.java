package com.dalrodex.utils.http.rest.data.response;

import com.dalrodex.utils.http.RequestType;
import com.dalrodex.utils.http.rest.exception.RestError;

import org.json.JSONObject;

/**
 * Turns a request type's server answer, or its error, into its Response.
 */
public interface APIParsingModule<T extends Response> {

  T parse(RequestType requestType, JSONObject response, RestError e);

}
