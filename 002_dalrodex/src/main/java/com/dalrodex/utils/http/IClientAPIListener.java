package com.dalrodex.utils.http;

import com.dalrodex.utils.http.rest.data.response.Response;

/**
 * Used for delivering API results.
 */
public interface IClientAPIListener {
	/**
	 * Delivers results from api back to application. Do that in same thread as main handler
	 * Update UI here.
	 * Receiving Response object. It contains information about request and data, which will be parsed by response parser.
	 * @param tag Tag for api call, you can set it on the moment of command creating
	 * @param data Response data.
	 */
	void onResponse(String tag, Response data);
	
	/**
	 * No-op listener that ignores every response; usable wherever a non-null listener is needed.
	 */
	public static final IClientAPIListener NULL = new IClientAPIListener() {
			@Override
			public void onResponse(String tag,
					Response data) {
			}
		};
}
