/*
 * Schedules a one-shot wall-clock alarm that broadcasts ACTION, and on receiving that broadcast
 * initialises ServiceProvider and calls onStartup on the IPushManager, so push startup runs again
 * at the chosen time. The caller computes the retry time; this class only sets the alarm and
 * reacts to it.
 */
package com.dalrodex.utils.gcm.handlers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrodex.gcm.services.IPushManager;
import com.dalrodex.gcm.services.ServiceProvider;

public class AutomaticRetryExponentialBackOff extends BroadcastReceiver{

	public static final String ACTION = "com.dalrodex.utils.intent.RETRY_BACKOFF";
	public static final String PARAM_TIME = "param_last_try_time";
	

	public static void startRetryExponentialBackOff(Context context, long retryTime) {
		
		Intent retryIntent = new Intent(ACTION);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier retry PendingIntent, so only
		// the most recently scheduled time fires.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, retryIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC reads retryTime as absolute epoch milliseconds and does not wake a sleeping device.
		alarmManager.set(AlarmManager.RTC, retryTime, pi);
	
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && ACTION.equals(intent.getAction())) {
			
			// The provider is initialised with this context before the manager is looked up.
			ServiceProvider.init(context);
			ServiceProvider.getInstance(IPushManager.class).onStartup();
		}
	}
}
