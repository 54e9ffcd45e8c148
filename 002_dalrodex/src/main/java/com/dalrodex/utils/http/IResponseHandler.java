package com.dalrodex.utils.http;

import android.os.Handler;
import android.os.Message;

/**
 * Used for delivering API results.
 */
public interface IResponseHandler extends Handler.Callback {
	/**
	 * Registers listener for api result. All listener will be notified after each
	 * api response.
	 * @param listener object which implements IClientAPIListener.
	 */
	void registerListener(IClientAPIListener listener);

	/**
	 * Unregisters listener for api result. 
	 * @param listener object which implements IClientAPIListener.
	 */
	void unregisterListener(IClientAPIListener listener);

	
	/**
	 * Clears all listeners  
	 */
	void clear();
	
	/**
	 * No-op handler that APIClient uses until REST settings are given. Listeners registered on it
	 * are discarded. Returning false from handleMessage lets the Handler fall back to its own
	 * handleMessage.
	 */
	public static final IResponseHandler NULL = new IResponseHandler() {			
			@Override
			public void unregisterListener(IClientAPIListener listener) {				
			}
			
			@Override
			public void registerListener(IClientAPIListener listener) {				
			}
			
			@Override
			public boolean handleMessage(Message msg) {
				return false;
			}
			
			@Override
			public void clear() {				
			}
		};
}
