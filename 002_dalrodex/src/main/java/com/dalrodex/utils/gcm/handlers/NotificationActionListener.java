/*
 * Handles the broadcast sent when a shown notification is tapped. createIntent packs the message
 * text as an extra into a PendingIntent, and onReceive parses it back into a Message and passes it
 * to IPushManager.onNotificationClicked.
 */
package com.dalrodex.utils.gcm.handlers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrodex.gcm.services.IPushManager;
import com.dalrodex.gcm.services.ServiceProvider;
import com.dalrodex.utils.L;
import com.dalrodex.utils.gcm.data.Message;
import com.dalrodex.utils.tools.MetadataAdapterTool;

public class NotificationActionListener extends BroadcastReceiver{

	public static final String ACTION = "com.dalrodex.utils.intent.NOTIFICATIONACTION";
	public static final String PARAM_MSG = "param_msg";
	
	public static PendingIntent createIntent(Context context, String msg) {
		Intent i = new Intent(ACTION);
		i.putExtra(PARAM_MSG, msg);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels the previous PendingIntent, so only the
		// most recently created one still delivers.
		return PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Message msg = MetadataAdapterTool.toObject(intent.getExtras().getString(PARAM_MSG), Message.class);
		
		// A null or empty message is only logged and never reaches the push manager.
		if (msg != null && !msg.isEmpty()) {
			ServiceProvider.getInstance(IPushManager.class).onNotificationClicked(msg);
		} 
		else {
			L.e("GcmIntentService.onHandleIntent: the message is empty");
		}
	}

}
