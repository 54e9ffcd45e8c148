/*
 * Builds JSON REST commands for the API client. Each command takes its request type and tag from
 * the caller, and the server URL and API key from the supplied setting. It also carries the
 * request data and the JSON content-type and API key headers.
 */
package com.dalrodex.utils.http.rest;

import com.dalrodex.utils.http.IClient;
import com.dalrodex.utils.http.RequestType;
import com.dalrodex.utils.http.rest.data.request.APIRequest;

import org.json.JSONObject;

public final class CommandsAPIFactory {
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_ACCEPT = "Accept";
	public static final String HEADER_VALUE_MEDIA_TYPE_JSON = "application/json";
	public static final String HEADER_API_KEY = "X-API-Key";

	public static final String API_REQUEST = "api_request";

	private IClient.IClientSetting mAPISetting;

	public CommandsAPIFactory(IClient.IClientSetting apiSetting) {
		// The setting is required because createCommand reads it on every call.
		if (apiSetting == null) {
			throw new NullPointerException("apiSetting == NULL!!!");
		}

		mAPISetting = apiSetting;
	}

	public final IRESTCommand<JSONObject> createCommand(String tag, RequestType requestType, APIRequest request) {

		// The URL and key are read per call, so a changed setting affects only later commands.
		JSONRESTCommand restCommand = new JSONRESTCommand(requestType, tag, mAPISetting.getWebServerUrl());
		restCommand.setRequest(request);
		restCommand.appendHeader(HEADER_CONTENT_TYPE, HEADER_VALUE_MEDIA_TYPE_JSON);
		restCommand.appendHeader(HEADER_API_KEY, mAPISetting.getApiKey());

		return restCommand;
	}
}
