package com.dalrodex.utils.http.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashSet;

import org.json.JSONObject;

public class HttpRESTManager implements IRESTManager<JSONObject>, RequestWrapper.RequesManagerDelegate {

	private Handler mHandlerTarget;
	private RequestQueue mRequestQueue;
	/**
	 * Commands in flight. JSONRESTCommand equality is by URL alone, so this set deduplicates by
	 * URL.
	 */
	private HashSet<IRESTCommand<JSONObject>> mPendingCommands;

	public HttpRESTManager(Context context, Handler handlerTarget) {
		if (handlerTarget == null) {
			throw new NullPointerException("HandlerTarget == NULL!!");
		}

		if (context == null) {
			throw new NullPointerException("context == NULL!!");
		}

		mHandlerTarget = handlerTarget;
		// The queue holds the application context, not the caller's context.
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		mPendingCommands = new HashSet<IRESTCommand<JSONObject>>(10);
	}

	@Override
	public final void performRestComand(IRESTCommand<JSONObject> restCommand) {
		if (isClosed()) {
			throw new IllegalStateException("JSONRestManager is closed");
		}

		if (restCommand == null) {
			throw new NullPointerException("restCommand == NULL!!");
		}

		// A command equal to one still pending (same URL) is dropped and never produces a
		// callback.
		if (mPendingCommands.add(restCommand)) {
			mRequestQueue.add(RequestWrapper.createRequest(restCommand, this));
		}
	}

	@Override
	public final void onRequestComplete(IRESTCommand<JSONObject> restCommand) {
		if (!isClosed()) {
			// The message's what is the rest ID (the request type ordinal) and its obj is the
			// command. After close, completions are discarded.
			Message.obtain(mHandlerTarget, restCommand.getRestID(), restCommand).sendToTarget();
			mPendingCommands.remove(restCommand);
		}
	}

	@Override
	public final void cancelRestComand(final IRESTCommand<JSONObject> restCommand) {
		mRequestQueue.cancelAll(restCommand);
	}

	@Override
	public final void close() {
		// All queued requests are cancelled before the fields are cleared; after this, isClosed is
		// true and performRestComand throws IllegalStateException.
		mRequestQueue.cancelAll(new CancelAllRequest());
		mRequestQueue = null;
		mHandlerTarget = null;
		mPendingCommands = null;
	}

	private final boolean isClosed() {
		return mHandlerTarget == null || mRequestQueue == null || mPendingCommands == null;
	}
	
	private static final class CancelAllRequest implements RequestQueue.RequestFilter {
		@Override
		public boolean apply(Request<?> request) {
			return true;
		}		
	}
}
