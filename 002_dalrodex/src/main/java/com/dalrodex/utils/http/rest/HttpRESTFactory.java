/*
 * Creates the Volley-backed REST manager and ties completion messages to the looper passed in.
 */
package com.dalrodex.utils.http.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalrodex.utils.http.IResponseHandler;

import org.json.JSONObject;

public class HttpRESTFactory implements IRESTFactory<JSONObject> {
	
	private Context mContext;
	
	public HttpRESTFactory(Context context) {
		mContext = context;
	}

	@Override
	public IRESTManager<JSONObject> createRESTmanager(Looper looper,
			IResponseHandler responseHandler) {
		// The response handler is the Handler callback, so it receives each completed command on
		// that looper's thread.
		Handler handler = new Handler(looper, responseHandler);		
		return new HttpRESTManager(mContext, handler);
	}

}
