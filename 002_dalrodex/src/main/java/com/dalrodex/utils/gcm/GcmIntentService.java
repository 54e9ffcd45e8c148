/*
 * Receives GCM intents on the IntentService worker thread and sorts them by message type.
 * Send-error and deleted types are only logged. A regular message has its "data" extra parsed into
 * a Message, which goes to the IPushManager from ServiceProvider. A null or empty result is logged
 * to analytics as an INVALID_JSON rejection.
 */
package com.dalrodex.utils.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalrodex.gcm.services.IAnalytics;
import com.dalrodex.gcm.services.IPushManager;
import com.dalrodex.gcm.services.ServiceProvider;
import com.dalrodex.gcm.services.impl.Analytics;
import com.dalrodex.utils.L;
import com.dalrodex.utils.gcm.data.Message;
import com.dalrodex.utils.gcm.handlers.NotificationLogInfo;
import com.dalrodex.utils.tools.MetadataAdapterTool;

public class GcmIntentService extends IntentService {

    public static final int NOTIFICATION_ID = 19860309;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // The type is read before the extras check, but only intents with non-empty extras are
        // examined.
        String messageType = gcm.getMessageType(intent);
        if (extras != null && !extras.isEmpty()) { // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                L.e("GcmIntentService.onHandleIntent: error=%s", messageType);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                L.e("GcmIntentService.onHandleIntent: error=%s", messageType);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // A parse that yields null is treated the same as an empty message below.
                Message message = MetadataAdapterTool.toObject(extras.getString("data"),
                        Message.class);
                if (message != null && !message.isEmpty()) {
                    // The manager is looked up for each message, so duplicate checking and display
                    // happen in PushManager on this worker thread.
                    IPushManager pushManager = ServiceProvider.getInstance(IPushManager.class);
                    pushManager.onMsgReceived(message);
                } else {
                    L.e("GcmIntentService.onHandleIntent: the message is empty");
                    // A new Analytics is created here because no PushManager log builder is
                    // available for a message that could not be parsed.
                    IAnalytics analytics = new Analytics();
                    analytics.logAnalytics(String.format(NotificationLogInfo.INVALID_JSON_MSG,
                            getPackageName(), NotificationLogInfo.Event.REJECTED,
                            NotificationLogInfo.Reason.INVALID_JSON));
                }
            }
        }
        // This runs for every intent, including ones with no extras or an error type, so the wake
        // lock held for the intent is released on every path.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
