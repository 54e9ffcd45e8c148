package com.dalrodex.utils.http.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.json.JSONObject;

public class HttpRESTManager implements IRESTManager<JSONObject>, RequestWrapper.RequesManagerDelegate {

	private Handler mHandlerTarget;
	private RequestQueue mRequestQueue;
	/**
	 * Commands in flight, by identity: a command already pending is not sent twice, while another
	 * command to the same URL is.
	 */
	private Set<IRESTCommand<JSONObject>> mPendingCommands;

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
		mPendingCommands = Collections.newSetFromMap(new IdentityHashMap<IRESTCommand<JSONObject>, Boolean>(10));
	}

	@Override
	public final void performRestComand(IRESTCommand<JSONObject> restCommand) {
		if (isClosed()) {
			throw new IllegalStateException("JSONRestManager is closed");
		}

		if (restCommand == null) {
			throw new NullPointerException("restCommand == NULL!!");
		}

		// The same command while it is still pending is dropped and produces no second callback.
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
		// a cancelled request reports no completion, so it leaves the pending set here
		mPendingCommands.remove(restCommand);
	}

	@Override
	public final void close() {
		// All queued requests are cancelled and the queue's threads stopped before the fields are
		// cleared; after this, isClosed is true and performRestComand throws IllegalStateException.
		mRequestQueue.cancelAll(new CancelAllRequest());
		mRequestQueue.stop();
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
