package com.dalrodex.utils.http.rest;

import android.os.Bundle;

import com.dalrodex.utils.http.rest.exception.RestError;

import java.util.Map;

/**
 * Main interface for communication over http.
 */
public interface IRESTCommand<T> {
	/**
	 * Get rest ID by its ordinal but not using valueOf(String). Valueof is slower than it method.
	 * 
	 * @return rest id 
	 */
	public int getRestID();
	
	/**
	 * Get the tag set to the command <code>Tag</code>
	 */
	public String getTag();

	/**
	 * Get HTTP method for the command.
	 * 
	 * @return A method defined by one of the constants in Volley <code>Request.Method</code>
	 * @see com.android.volley.Request#getMethod()
	 * @see com.android.volley.Request.Method
	 */
	public int getMethodType();

	/**
	 * Get url which must be processed. 
	 */
	public String getUrl();

	/**
	 * Get headers for request. 
	 */
	public Map<String, String> getHeaders();
	
	/**
	 * Data which will send to server. 
	 */
	public T getPayload();

	/**
	 * Get response data from server.
	 */
	public T getResponse();
	
	/**
	 * Get rest error that occurred. 
	 */
	public RestError getError();

	/**
	 * Called with the response received from server; the data must be stored.
	 * @param response data from server.
	 */
	public void onResponse(T response);
	
	/**
	 * Called when the request failed; the error must be stored.
	 * @param error that appeared. 
	 */
	void onErrorResponse(Exception error);
	
	/**
	 * Used fro serialize command. 
	 * Recommended to use MetadataAdapterTool.
	 * @return Bundle, which contains serialize command data.
	 */
	public Bundle toBundle();	
}
