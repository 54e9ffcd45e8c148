package com.dalrodex.utils.http;

import com.dalrodex.utils.http.rest.data.request.APIRequest;

/**
 * User API interface. Allows you to perform request for server.
 */
public interface IClient {

	/**
	 * Api method that allows you to register the device for GCM notifications.
	 */
	public static final int POST_GCM_REGISTER = 1;
	
	/**
	 * Interface that must be implemented by developers for API usage.
	 */
	public static interface IClientSetting {

		/**
		 * This method returns url to web-server.
		 * 
		 * @return web-server url.
		 */
		String getWebServerUrl();

		/**
		 * This method returns api key.
		 * 
		 * @return api key
		 */
		String getApiKey();
	}

	/**
	 * Perform 'request' work. After work add to <code>responseHandlerAPI</code> message with
	 * the executed rest command.
	 * 
	 * @param requestType
	 *            Type of request that must be done
	 * @param request
	 *            Request data.
	 * 
	 */
	void request(RequestType requestType, APIRequest request);

	/**
	 * Perform 'request' work. After work add to <code>responseHandlerAPI</code> message
	 * with the executed rest command. To given response tag always
	 * will be contain given 'tag'.
	 * 
	 * @param requestType
	 *            Type of request that must be done
	 * @param request
	 *            Request data.
	 * @param tag
	 *            Tag for calls. It allows you identify command by tag.
	 */
	void request(RequestType requestType, APIRequest request, String tag);

	/**
	 * Registers listener for api result. All listener will be notified after each
	 * api response.
	 * 
	 * @param listener
	 *            object which implements IClientAPIListener.
	 */
	void registerListener(IClientAPIListener listener);

	/**
	 * Unregisters listener for api result.
	 * 
	 * @param listener
	 *            object which implements IClientAPIListener.
	 */
	void unregisterListener(IClientAPIListener listener);
	
	/**
	 * Clear all listeners and release all resources.
	 * IClient will no longer available. 
	 */
	void release();
}
