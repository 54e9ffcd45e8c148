/*
 * Describes what a push message does when acted on: an action, a destination, an optional referrer
 * and optional conditions that gate execution. The action is compared by callers against the three
 * ACTION constants after lower-casing.
 */
package com.dalrodex.utils.gcm.data;

import com.google.gson.annotations.Expose;

public class MessageExecution {
	
	public static final String ACTION_OPEN_URL = "open_url";
	public static final String ACTION_MARKET = "market";
	public static final String ACTION_LAUNCH = "launch";
	
	
	@Expose
	private String action;
	@Expose
	private String destination;
	@Expose
	private String referrer;
	private MessageExecutionConditions conditions;
	
	public MessageExecution() { }

	/**
	 * True when either action or destination is null or zero-length; referrer and conditions are
	 * not checked, so a message with only those two fields set counts as non-empty.
	 */
	public boolean isEmpty() {
		return action == null || destination == null || action.length() == 0 || destination.length() == 0;
	}
	
	public String getAction() {
		return action;
	}

	public String getDestination() {
		return destination;
	}

	public String getReferrer() {
		return referrer;
	}

	public MessageExecutionConditions getExecutionConditions() {
		return conditions;
	}
	
}
