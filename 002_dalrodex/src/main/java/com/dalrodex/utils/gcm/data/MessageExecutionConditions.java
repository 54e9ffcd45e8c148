/*
 * Holds the gates MessageExecutor checks before a message may run: package names that must be
 * present, names that must be absent, and two waiting periods in hours.
 */
package com.dalrodex.utils.gcm.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MessageExecutionConditions {

	/**
	 * Both lists start as empty lists, and MessageExecutor skips a check whose list is null or
	 * empty; the JSON key for notInstalled is not_installed.
	 */
	@Expose
	private List<String> installed = new ArrayList<String>(0);
	@Expose
	@SerializedName(value = "not_installed")
	private List<String> notInstalled = new ArrayList<String>(0);
	/**
	 * Hours measured from the last displayed message; zero passes as soon as that time has gone
	 * by.
	 */
	@Expose
	private int delayBetweenNotificationsHours;
	@Expose
	private int minimumDelayHours;
	
	public MessageExecutionConditions(){ }
	
	public List<String> getInstalled() {
		return installed;
	}
	public List<String> getNotInstalled() {
		return notInstalled;
	}
	public int getDelayBetweenNotificationsHours() {
		return delayBetweenNotificationsHours;
	}
	public int getMinimumDelayHours() {
		return minimumDelayHours;
	}
}
