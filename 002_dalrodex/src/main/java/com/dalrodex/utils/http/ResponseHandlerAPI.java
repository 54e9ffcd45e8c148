/*
 * Receives finished REST commands as Handler messages, parses each response with the parsing
 * module of its request type, and passes the parsed result with the command's tag to every
 * registered listener. The listeners are held in a set built over a ConcurrentHashMap.
 */
package com.dalrodex.utils.http;

import android.os.Message;

import com.dalrodex.utils.http.rest.JSONRESTCommand;
import com.dalrodex.utils.http.rest.data.response.Response;
import com.dalrodex.utils.http.rest.exception.RestError;
import com.dalrodex.utils.tools.MetadataAdapterTool;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Obtains message from the REST manager, parses it and delivers it to the API response listeners.
 */
public class ResponseHandlerAPI implements IResponseHandler {

	private Set<IClientAPIListener> mListeners = MetadataAdapterTool
			.newSetFromMap(new ConcurrentHashMap<IClientAPIListener, Boolean>(5));	

	@Override
	public final void registerListener(IClientAPIListener listener) {
		// Null listeners are rejected on both register and unregister.
		if (listener == null) {
			throw new NullPointerException("listener == null");
		}

		mListeners.add(listener);
	}

	@Override
	public final void unregisterListener(IClientAPIListener listener) {
		if (listener == null) {
			throw new NullPointerException("listener == null");
		}
		mListeners.remove(listener);
	}

	protected final void notifiListeners(String tag, Response response) {
		for(IClientAPIListener listener : mListeners){
			listener.onResponse(tag, response);
		}
	}
	
	@Override
	public final void clear(){
		mListeners.clear();
	}
		
	@Override
	public boolean handleMessage(Message msg) {
		// A message whose obj is not a JSONRESTCommand is skipped but still counts as handled.
		if (msg.obj instanceof JSONRESTCommand) {
			JSONRESTCommand restCommand = (JSONRESTCommand) msg.obj;
			JSONObject responseJSON = restCommand.getResponse();
			RestError restError  = restCommand.getError();
			String tag = restCommand.getTag();
			RequestType requestType = restCommand.getRequestType();
			// The parser gets both the response JSON and the error. Which one is set depends on
			// whether the command's onResponse or onErrorResponse ran.
			Response response = requestType.parsingModule.parse(requestType, responseJSON, restError);
			response.setRequestType(requestType);			
			notifiListeners(tag,response);
		}

		// Returning true tells the Handler the message was handled, so its own handleMessage is
		// not called.
		return true;
	}
}
