/*
 * Decides whether a push message may be shown, returning null when every check passes or else the
 * first failing Reason. The installed-app list is fetched once in the constructor from
 * IAppProvider, and the two time checks read activation and last-display times from the
 * repository. Checks run in order: launch target installed, required and forbidden apps, gap since
 * last notification, gap since activation.
 */
package com.dalrodex.utils.gcm.handlers;

import android.text.TextUtils;

import com.dalrodex.gcm.services.IAppProvider;
import com.dalrodex.gcm.services.IPushMsgReporisotry;
import com.dalrodex.utils.gcm.data.Message;
import com.dalrodex.utils.gcm.data.MessageExecution;
import com.dalrodex.utils.gcm.data.MessageExecutionConditions;
import com.dalrodex.utils.gcm.handlers.NotificationLogInfo.Reason;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageExecutor {

	private static final long MILLISECONDS_IN_HOUR = 60 * 60 * 1000;
	/**
	 * Snapshot taken at construction; apps installed later are not seen by this instance.
	 */
	private List<String> mInstalledAppList;
	private IPushMsgReporisotry mStorage;

	public MessageExecutor(IAppProvider appProv, IPushMsgReporisotry storage) {
		mStorage = storage;
		mInstalledAppList = appProv.getInstalledApps();
	}

	/**
	 * A message with no execution or no conditions passes unchecked. The action must be non-null
	 * because it is lower-cased, which makes the launch comparison case-insensitive.
	 */
	public Reason checkMesageExecution(Message msg) {
		Reason failureCause;
				
		MessageExecution execution = msg.getExecution();
		if (execution == null) {
			return null;
		}
		MessageExecutionConditions conditions = execution.getExecutionConditions();
		if (conditions == null) {
			return null;
		}

		final String action = execution.getAction().toLowerCase();
		
		if (MessageExecution.ACTION_LAUNCH.equals(action)) {
			failureCause = checkMessageDestinationExecution(execution);
			
			if (failureCause != null) {
				return failureCause;
			}
		}
		
		failureCause = checkApps(conditions.getInstalled(), conditions.getNotInstalled());
		if (failureCause != null) {
			return failureCause;
		}
		
		failureCause = checkDelayBetweenNotificationsHours(conditions.getDelayBetweenNotificationsHours());
		if (failureCause != null) {
			return failureCause;
		}
		
		failureCause = checkMinimumDelayHours(conditions.getMinimumDelayHours());
		if (failureCause != null) {
			return failureCause;
		}
		return null;
	}

	private Reason checkMessageDestinationExecution(MessageExecution execution) {
		if (execution == null) {
			return null;
		}
		// For launch the destination is the package to open, so it is checked as a one-element
		// required list.
		List<String> mustBeInstalledList = new ArrayList<String>(Arrays.asList(execution.getDestination()));
		return checkInstalledApp(mustBeInstalledList);
	}

	private Reason checkMinimumDelayHours(int minimumDelayHours) {
		
		// Passes only once now is strictly later than activation plus the hours; e.g. 2 hours with
		// activation at T requires now > T + 7,200,000 ms. The long constant keeps the product in
		// long arithmetic.
		if (System.currentTimeMillis() > MILLISECONDS_IN_HOUR * minimumDelayHours + mStorage.getActivationTime()) {
			return null;
		}
		return Reason.MIN_DELAY_FROM_ACTIVATION;
	}

	private Reason checkDelayBetweenNotificationsHours(int delayBetweenNotificationsHours) {
		
		// Same rule, measured from the date of the last displayed message.
		if (System.currentTimeMillis() > MILLISECONDS_IN_HOUR * delayBetweenNotificationsHours + mStorage.getLastDisplayedMsgDate()) {
			return null;
		}
		return Reason.MIN_DELAY_FROM_NOTIFICATION;
	}

	/**
	 * Required apps are checked before forbidden ones, so a message failing both reports
	 * APP_MISSING.
	 */
	private Reason checkApps( List<String> mustBeInstalledList, List<String> mustNotBeInstalledList) {
		Reason installedApp = null;
		Reason missingApp = null;
		if (mustBeInstalledList != null && !mustBeInstalledList.isEmpty()) {
			installedApp = checkInstalledApp(mustBeInstalledList);
			if (installedApp != null) {
				return installedApp;
			}
		}
		if  (mustNotBeInstalledList != null  && !mustNotBeInstalledList.isEmpty()) {
			missingApp = checkNotInstalledApp(mustNotBeInstalledList);
			if (missingApp != null) {
				return missingApp;
			}
		}
		return null;
		
	}

	private Reason checkInstalledApp(List<String> mustBeInstalledList) {
		// Counts matching pairs and passes only if the count equals the required list's size; e.g.
		// required [a, b] with installed [a, c] gives 1 of 2, so APP_MISSING.
		int counter = 0;
		for (String mustBeInstalledApp : mustBeInstalledList) {
			for (String installedApp : mInstalledAppList) {
				if (TextUtils.equals(mustBeInstalledApp, installedApp)) {
					counter++;
				}
			}
		}
		if (counter == mustBeInstalledList.size()) {
			return null;
		}
		return Reason.APP_MISSING;
	}

	private Reason checkNotInstalledApp(List<String> mustNotBeInstalledList) {
		// Fails with APP_INSTALLED on the first forbidden package found installed.
		for (String mustNotBeInstalledApp : mustNotBeInstalledList) {
			for (String installedApp : mInstalledAppList) {
				if (TextUtils.equals(mustNotBeInstalledApp, installedApp)) {
					return Reason.APP_INSTALLED;
				}
			}
		}
		return null;
	}			
}
