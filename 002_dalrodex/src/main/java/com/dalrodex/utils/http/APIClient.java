package com.dalrodex.utils.http;

import android.content.Context;
import android.os.Looper;

import com.dalrodex.utils.http.rest.CommandsAPIFactory;
import com.dalrodex.utils.http.rest.IRESTCommand;
import com.dalrodex.utils.http.rest.IRESTFactory;
import com.dalrodex.utils.http.rest.IRESTManager;
import com.dalrodex.utils.http.rest.data.request.APIRequest;

import org.json.JSONObject;

/**
 * Class for API usage. 
 */
public class APIClient implements IClient{
	 
	private IRESTManager<JSONObject> mRestManager;
	private CommandsAPIFactory mCommandsAPIFactory;
	/**
	 * Starts as the no-op handler, so registering or unregistering listeners before
	 * setRESTSettings is called does nothing and does not fail.
	 */
	private IResponseHandler mResponseHandlerAPI = IResponseHandler.NULL;	

	/**
	 * Builder for API Client. 
	 */
	public static final class Builder {
		private APIClient mClient;
		private Looper mLooper;
		
		public Builder(Context context) {
			mClient = new APIClient();
			// Defaults to the looper of the thread that creates the builder; this is null on a
			// thread without a looper.
			mLooper = Looper.myLooper();
		}
		
		/**
		 * Set Rest settings for API.
		 * 
		 * @param restFactory Factory for rest manager. If you want to change library for connection it is the right place for it. 
		 * @param responseHandlerAPI Handler for response.
		 * @return This.
		 * @throws NullPointerException If restFactory or responseHandlerAPI is null. 
		 */
		public Builder setRESTSettings(IRESTFactory<JSONObject> restFactory, IResponseHandler responseHandlerAPI) {
			if(restFactory == null) {
				throw new NullPointerException("restFactory == null");
			}
			
			if(responseHandlerAPI == null) {
				throw new NullPointerException("responseHandlerAPI == null");
			}
			
			mClient.mResponseHandlerAPI = responseHandlerAPI;
			// The looper is read at this call, so setHandleLoop only takes effect if it is called
			// before setRESTSettings.
			mClient.mRestManager = restFactory.createRESTmanager(mLooper, responseHandlerAPI);
			return this;
		}
		
		/**
		 * Set APISetting for REST. If you won't set it exception <code>java.lang.NullPointerException: You should set APISetting! </code> will be thrown. 
		 * @param apiSetting Api setting for API usage.
		 * @return This.
		 */
		public Builder setAPISetting(IClientSetting apiSetting) {
			mClient.mCommandsAPIFactory = new CommandsAPIFactory(apiSetting);
			return this;
		}
		
		/**
		 * Set handler Loop for Api client. By default looper is handler for current thread. 
		 * @param looper looper for handler. If looper null then exception <code>java.lang.NullPointerException: looper == null</code> will be thrown
		 * @return This.
		 */
		public Builder setHandleLoop(Looper looper) {
			if(looper == null) {
				throw new NullPointerException("looper == null");
			}
			
			mLooper = looper;
			return this;
		}
		
		/**
		 * Build APIClient.
		 * @return New instance of APIClient.
		 */
		public final APIClient build() {
			// Only the API setting is checked; without setRESTSettings the manager stays null and
			// request or release throws NullPointerException.
			if(mClient.mCommandsAPIFactory == null) {
				throw new NullPointerException("You should set APISetting!");
			}
			
			return mClient;
		}
	}
	
	private APIClient() {
		
	}

	@Override
	public void request(RequestType requestType, APIRequest request) {
		// Without an explicit tag, responses carry the simple name of IClient as their tag.
		sendRestCommand(mCommandsAPIFactory.createCommand(IClient.class.getSimpleName(), requestType, request));
	}

	@Override
	public void request(RequestType requestType, APIRequest request, String tag) {
		sendRestCommand(mCommandsAPIFactory.createCommand(tag, requestType, request));
	}

	@Override
	public void registerListener(IClientAPIListener listener) {
		mResponseHandlerAPI.registerListener(listener);
	}

	@Override
	public void unregisterListener(IClientAPIListener listener) {
		mResponseHandlerAPI.unregisterListener(listener);
	}
	
	@Override
	public final void release() {
		mResponseHandlerAPI.clear();
		// Once the manager is null, any later request throws NullPointerException.
		mRestManager.close();
		mRestManager = null;		
	}

	private final void sendRestCommand(IRESTCommand<JSONObject> restCommand) {
		mRestManager.performRestComand(restCommand);
	}
}
