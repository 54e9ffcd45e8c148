/*
 * Turns push-message actions into Android activity launches and status-bar notifications. The open
 * methods each build a view or launch intent and pass it to tryToStartActivity, which adds the
 * new-task flag and reports failure as false instead of throwing. sendNotification packs the whole
 * message as JSON into a pending intent, so tapping the notification hands the message back to
 * NotificationActionListener. Every notification is posted under the same id.
 */
package com.dalrodex.gcm.services.impl;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalrodex.gcm.services.IAndroidServiceProvider;
import com.dalrodex.utils.L;
import com.dalrodex.utils.gcm.data.Message;
import com.dalrodex.utils.gcm.handlers.MarketLink;
import com.dalrodex.utils.gcm.handlers.NotificationActionListener;
import com.dalrodex.utils.tools.MetadataAdapterTool;

public class AndroidServiceProvider implements IAndroidServiceProvider {

    /**
     * Fixed id passed to notify, so a new notification replaces the one still shown rather than
     * stacking.
     */
    public final static int NOTIFICATION_ID = 19860309;

    public AndroidServiceProvider(Context context) {
        this.mContext = context;
    }

    // OPEN MARKET
    // ------------

    @Override
    public void openMarket(Message msg) {
        // The market address text comes from MarketLink built for this message and is parsed into
        // a view intent.
        MarketLink link = MarketLink.buildUpon(mContext).setMessage(msg).build();

        Intent openMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.toString()));
        tryToStartActivity(openMarketIntent);

    }

    // OPEN APP
    // ========

    @Override
    public void openApp(String packageName) {
        // getLaunchIntentForPackage returns null for a package that is not installed or has no
        // launcher entry; the null intent then fails inside tryToStartActivity and the call does
        // nothing.
        Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        tryToStartActivity(launchIntent);
    }

    // OPEN URL
    // ========

    @Override
    public void openURL(String url) {
        Intent openURLIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        tryToStartActivity(openURLIntent);
    }

    // HELPER
    // --------

    /**
     * @param intent
     * @return true if we run the intent, false otherwise
     */
    public boolean tryToStartActivity(Intent intent) {
        try {
            // Needed because the context may not be an activity, and starting an activity from a
            // non-activity context without the new-task flag throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {

            // this basically means that the intent isnt available
            return false;
        }
    }

    // NOTIFICATIONS
    // =============

    @SuppressLint("InlinedApi")
    @Override
    public void sendNotification(Message message) {
        Log.e("GCM", "PushMsgManager : sendNotification");

        // The message travels inside the pending intent as JSON, so the tap handler can rebuild it
        // without any other stored state.
        PendingIntent intent = NotificationActionListener.createIntent(mContext, MetadataAdapterTool.toJson(message));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setContentTitle(message.getTitle())
                .setSmallIcon(findIcon(message))
                .setContentText(message.getText())
                .setContentIntent(intent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);

        // Notification priority only exists from Jelly Bean on, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private int findIcon(Message message) {
        // A result of 0 is treated as no matching drawable, and the stock info icon is used
        // instead, since a notification needs a real small icon.
        int iconIdentifier = MetadataAdapterTool.getDrawableResource(mContext, message.getIcon());
        if (iconIdentifier == 0) {
            // fallback system drawable
            iconIdentifier = android.R.drawable.ic_dialog_info;
            L.e("PushMsgHandler.findIcon: the icon not found <%s>", message.getIcon());
        }
        return iconIdentifier;
    }

    private Context mContext;

}
