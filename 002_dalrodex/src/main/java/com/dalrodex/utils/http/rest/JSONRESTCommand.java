package com.dalrodex.utils.http.rest;

import android.net.Uri;
import android.os.Bundle;

import com.dalrodex.utils.http.RequestType;
import com.dalrodex.utils.http.rest.data.request.APIRequest;
import com.dalrodex.utils.http.rest.exception.RestError;
import com.dalrodex.utils.tools.MetadataAdapterTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Object which informs about making requests to the server.
 */
public class JSONRESTCommand implements IRESTCommand<JSONObject> {

	public static int ERROR_NO_HOST_CONNECTION = 1;

	public  final String mTag;
	public final RequestType mRequestType;
	public String mServer;
	private Map<String, String> mHeaders;
	private APIRequest mRequest;
	private JSONObject mResponse;
	private RestError mRestError;
	
	public JSONRESTCommand(RequestType requestType, String tag, String webServer) {
			
		mTag = tag;
		mServer = webServer;		
		mRequestType = requestType;
		mHeaders = new HashMap<String, String>(3);
		// The request is never null, so getUrl and getPayload need no null checks.
		setRequest(null);
	}
	
	public void setBaseUrl(String webServer){
		mServer = webServer;
	}

	@Override 
	public  String getTag() {
		return mTag;
	}

	@Override
	public int getRestID() {
		// The ordinal is used as Message.what and by RequestType.valueOf(int), so reordering enum
		// constants changes the ids.
		return mRequestType.ordinal();
	}
	
	@Override
	public int getMethodType() {
		return mRequestType.methodType;
	}

	@Override
	public final String getUrl() {
		Uri.Builder urlBuilder = Uri.parse(mServer).buildUpon();
		// The path is appended as already encoded, so ids are inserted verbatim by String.format.
		// Query parameters below are encoded by appendQueryParameter.
		urlBuilder.appendEncodedPath(mRequestType.generatePath(mRequest.getPathIds()));

		Map<String, CharSequence> params = mRequest.getQueryParameters();

		if (params.size() > 0) {
			for (Map.Entry<String, CharSequence> entry : params.entrySet()) {
				urlBuilder.appendQueryParameter(entry.getKey(), entry.getValue().toString());
			}
		}

		return urlBuilder.build().toString();
	}
	
	public final RequestType getRequestType() {
		return mRequestType;
	}	

	@Override
	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	@Override
	public JSONObject getPayload() {
		return mRequest.getPayload();
	}

	@Override
	public final void onResponse(JSONObject response) {
		mResponse = response;
	}

	@Override
	public void onErrorResponse(Exception error) {		
		// Only the error is stored; any previously stored response is left unchanged.
		mRestError = RestError.fromVolleyError(error);
	}

	@Override
	public JSONObject getResponse() {
		return mResponse;
	}

	@Override
	public final RestError getError() {
		return mRestError;
	}

	/**
	 * Add to the command request but not payload.
	 * 
	 * @param request Request which add to http message. If null then <code>EMPTY_REQUEST</code> will be set automatically. 
	 */
	public void setRequest(APIRequest request) {
		if(request == null) {
			mRequest = APIRequest.EMPTY_REQUEST;
		}
		else {
			mRequest = request;
		}
	}

	/**
	 * Add header to request. If Key already has value, then it replaces.
	 * 
	 * @param key
	 *            Key for header.
	 * @param value
	 *            Value for header.
	 * @return This.
	 */
	public final JSONRESTCommand appendHeader(String key, String value) {
		// Headers are kept in a HashMap, so a repeated key replaces the earlier value and
		// insertion order is not kept.
		mHeaders.put(key, value);
		return this;
	}

	/**
	 * Remove header from request.
	 * 
	 * @param key
	 *            Key for header which you want remove.
	 * @return This.
	 */
	public final JSONRESTCommand removeHeader(String key) {
		mHeaders.remove(key);
		return this;
	}
	
	/**
	 * Serialize this object to bundle.
	 * @return Serialized Bundle. 
	 */
	@Override
	public Bundle toBundle() {
		return MetadataAdapterTool.bundleFromObject(this);
	}
	
	/**
	 * Deserialize Bundle to object with type <code>JSONRESTCommand</code>.
	 * @param bundle Bundle which must be unbundled. Bundle must have be serialized with
	 *               <code>toBundle()</code> method.
	 * @return Unbundled Object.
	 */
	public static JSONRESTCommand fromBundle(Bundle bundle) {
		return (JSONRESTCommand)MetadataAdapterTool.objectFromBundle(bundle);
	}

	/**
	 * Hash and equality depend only on the full URL, including query parameters. Tag, headers,
	 * payload and method are ignored. The URL is rebuilt on each call, so calling setRequest or
	 * setBaseUrl while the command sits in a hash set changes its hash and the set can no longer
	 * find it.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		String urlString = this.getUrl();
		result = prime * result + ((urlString == null) ? 0 : urlString.hashCode());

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

		if (!(obj instanceof JSONRESTCommand)) {
			return false;
		}

		JSONRESTCommand other = (JSONRESTCommand) obj;
		
		// Two commands that differ only in payload or tag compare equal here.
		String urlString = this.getUrl();
		String otherUrlString = other.getUrl();

		if (urlString == null) {
			if (otherUrlString != null)
				return false;
		} else if (!urlString.equals(otherUrlString))
			return false;

		return true;
	}

}
