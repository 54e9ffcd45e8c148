package com.dalrodex.utils.http.rest;

/** 
 *  Helper for sending json message.
 */
public interface IRESTManager<T> {
	
	/**
	 * Perform rest command. Must send started tag to listener.
	 * @param restCommand Rest command that must be done.
	 */
	void performRestComand(IRESTCommand<T> restCommand);
	
	/**
	 * Cancels performing command.
	 * @param restCommand rest command that must be cancel.
	 */
	void cancelRestComand(IRESTCommand<T> restCommand);
	
	/**
	 * Close manager.  
	 */
	void close();

}
