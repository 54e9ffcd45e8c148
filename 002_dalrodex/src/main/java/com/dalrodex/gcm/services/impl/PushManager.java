/*
 * Connects GCM registration, incoming push messages and notification clicks to the app's
 * repository, analytics and Android services. onStartup records the activation time and asks
 * GcmHelper to register, and GcmHelper answers through onNewGCMRegistration or
 * onErrorRegistration. A new registration id is sent to the server by RegisterAsyncTask. A failure
 * schedules a retry whose delay grows from the last error time stored in the repository. Received
 * messages are checked for duplicates, shown or rejected, and every outcome, like every click, is
 * logged through makeLog.
 */
package com.dalrodex.gcm.services.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrodex.gcm.services.IAnalytics;
import com.dalrodex.gcm.services.IAndroidServiceProvider;
import com.dalrodex.gcm.services.IAppProvider;
import com.dalrodex.gcm.services.IClientDataProvider;
import com.dalrodex.gcm.services.IGCMInitializer;
import com.dalrodex.gcm.services.IPushManager;
import com.dalrodex.gcm.services.IPushMsgReporisotry;
import com.dalrodex.utils.L;
import com.dalrodex.utils.gcm.GcmHelper;
import com.dalrodex.utils.gcm.data.Message;
import com.dalrodex.utils.gcm.data.MessageExecution;
import com.dalrodex.utils.gcm.handlers.AutomaticRetryExponentialBackOff;
import com.dalrodex.utils.gcm.handlers.MessageExecutor;
import com.dalrodex.utils.gcm.handlers.NotificationLogInfo;
import com.dalrodex.utils.http.APIClient;
import com.dalrodex.utils.http.IClient;
import com.dalrodex.utils.http.RequestType;
import com.dalrodex.utils.http.ResponseHandlerAPI;
import com.dalrodex.utils.http.rest.HttpRESTFactory;
import com.dalrodex.utils.http.rest.data.request.RequestBuilder;

import java.io.IOException;

public class PushManager implements IPushManager, IGCMInitializer.IGCMDelegate {

    /**
     * Five minutes in milliseconds (300,000), the delay used after the first registration failure.
     */
    private static final long DEFAULT_RETRY_TIME = 5 * 60 * 1000;


    private Context mContext;
    private IClient mAPIClient;
    private IPushMsgReporisotry mPushRepo;
    private IGCMInitializer mGcmHelper;
    private IClientDataProvider mClientDataProvider;
    private IClient.IClientSetting mSettings;
    private IAppProvider mAppProvider;
    private IAndroidServiceProvider mAndroidServiceProvider;

    private IAnalytics mAnalytics;

    public PushManager(Context context, IPushMsgReporisotry pushRepo, String gcmSenderId,
                       IClientDataProvider clientDataProvider,
                       IClient.IClientSetting settings, IAppProvider appProvider,
                       IAndroidServiceProvider androidServiceProvider,
                       IAnalytics analytics) {

        mContext = context;
        mPushRepo = pushRepo;
        mClientDataProvider = clientDataProvider;
        mSettings = settings;
        mAppProvider = appProvider;
        mAndroidServiceProvider = androidServiceProvider;

        mGcmHelper = new GcmHelper(mContext, gcmSenderId, mAppProvider);
        // The delegate must be set here, before onStartup, because GcmHelper reports both success
        // and failure only through it.
        mGcmHelper.setGCMDelegate(this);

        APIClient.Builder builderClientAPI = new APIClient.Builder(mContext);
        builderClientAPI.setRESTSettings(new HttpRESTFactory(mContext),
                new ResponseHandlerAPI());
        // Responses to API requests are handled on the main looper.
        builderClientAPI.setHandleLoop(Looper.getMainLooper());
        builderClientAPI.setAPISetting(mSettings);
        mAPIClient = builderClientAPI.build();

        mAnalytics = analytics;
    }

    @Override
    public void onStartup() {
        // The activation time is stored before registration starts. GcmHelper only registers when
        // no id is stored for the current app version, so an already registered app gets no
        // onNewGCMRegistration and sends nothing to the server.
        mPushRepo.setActivationTime(System.currentTimeMillis());
        mGcmHelper.registerIfNeeded();
    }

    /**
     * Called when new gcm id obtained.
     *
     * @param gcmRegId Value of gcm id which obtained.
     */
    @Override
    public void onNewGCMRegistration(String gcmRegId) {
        L.d("GCM: onObtainRegistrationId=%s", gcmRegId);
        if (!TextUtils.isEmpty(gcmRegId)) {
            // registered: the next failure starts the back-off again from the default time
            mPushRepo.setLastRegisterGCMErrorTime(0);
            // Runs only for a non-empty id; an empty one is logged and ignored, with no retry
            // scheduled.
            gcmRegister();
        }
    }

    /**
     * Called when an error occurred during the registration process.
     *
     * @param isRecoverable Is error is recoverable (connection)
     */
    @Override
    public void onErrorRegistration(boolean isRecoverable) {
        L.e("PushNotificationCampaign.onErrorRegistration: isRecoverable=%b", isRecoverable);
        // Every error is handled the same way, whatever the isRecoverable value.
        scheduleRetryExponentialBackOff();
    }

    /**
     * Handles an incoming push message: rejects duplicates, then either shows
     * the notification or logs why it was rejected.
     *
     * @param message The received message.
     */
    @Override
    public void onMsgReceived(Message message) {
        try {
            // A null message returns without any analytics log.
            if (message == null) return;
            IPushMsgReporisotry.IHistoryModifier repoModifier = null;
            try {
                // The modifier is released in the finally block on every path, including the
                // duplicate return below.
                repoModifier = mPushRepo.open();
                // check duplication
                if (repoModifier.hasId(message.getCampaignId())) {
                    mAnalytics.logAnalytics(makeLog(message, NotificationLogInfo.Event.REJECTED,
                            NotificationLogInfo.Reason.DUPLICATE));
                    return;
                }
                // The campaign id is stored before the execution check, so a later copy of a
                // message rejected by that check is still reported as DUPLICATE.
                repoModifier.storeId(message.getCampaignId());
            } finally {
                if (repoModifier != null) {
                    repoModifier.release();
                    repoModifier = null;
                }
            }
            MessageExecutor executor = new MessageExecutor(mAppProvider, mPushRepo);
            // A null reason means the message may be shown; any other value is logged as the
            // rejection reason.
            NotificationLogInfo.Reason failureCause = executor.checkMesageExecution(message);
            if (failureCause == null) {
                mAndroidServiceProvider.sendNotification(message);
                mPushRepo.setLastDisplayedMsgDate(System.currentTimeMillis());
                mAnalytics.logAnalytics(makeLog(message, NotificationLogInfo.Event.DISPLAYED, null));
            } else {
                mAnalytics.logAnalytics(makeLog(message, NotificationLogInfo.Event.REJECTED,
                        failureCause));
            }
        } catch (IOException e) {
            // An IOException thrown anywhere in the block drops the message after logging, with no
            // analytics entry.
            L.e(e, "Severe error occurred while processing push message");
        }
    }

    /**
     * Schedules a registration retry after an error occurred during the registration process.
     */
    private void scheduleRetryExponentialBackOff() {
        final long currentTime = System.currentTimeMillis();
        final long lastRegisterGCMErrorTime = mPushRepo.getLastRegisterGCMErrorTime();
        // first failure waits the default time, later ones double the time since the last failure
        long timePast = (lastRegisterGCMErrorTime == 0) ?
                DEFAULT_RETRY_TIME : (currentTime - lastRegisterGCMErrorTime) << 1;
        long whenStartRetryExponentialBackOff = currentTime + timePast;
        // The current time becomes the base for the next failure's interval, until a successful
        // registration resets it to 0.
        mPushRepo.setLastRegisterGCMErrorTime(currentTime);
        AutomaticRetryExponentialBackOff.startRetryExponentialBackOff(mContext,
                whenStartRetryExponentialBackOff);
    }

    private void gcmRegister() {
        // register automatically
        AsyncTask<Object, Void, RequestBuilder.GCMRegisterBuilder> asyncTask
                = new RegisterAsyncTask();
        asyncTask.execute();
    }

    private class RegisterAsyncTask extends AsyncTask<Object, Void,
            RequestBuilder.GCMRegisterBuilder> {

        @Override
        protected RequestBuilder.GCMRegisterBuilder doInBackground(Object... params) {

            // The request fields are gathered off the main thread; the request itself is issued
            // from onPostExecute on the main thread.
            RequestBuilder.GCMRegisterBuilder requestBuilder =
                    RequestBuilder.getGCMRegisterBuilder();

            requestBuilder.setAdvertisingId(
                    mClientDataProvider.getAdvertisingID());

            requestBuilder.setAndroidId(mClientDataProvider.getAndroidID());
            requestBuilder.setIMSI(mClientDataProvider.getIMSI());
            requestBuilder.setClientId(mClientDataProvider.getDeviceUDID());
            // Reads the id GcmHelper stored in preferences just before calling
            // onNewGCMRegistration, so it matches the current app version.
            requestBuilder.setGCMId(mGcmHelper.getGCMId());
            requestBuilder.setAppId(mContext.getPackageName());

            requestBuilder.setOSValue("Android");

            return requestBuilder;
        }

        @Override
        protected void onPostExecute(RequestBuilder.GCMRegisterBuilder requestBuilder) {
            mAPIClient.request(RequestType.PostGCMRegister, requestBuilder.build());
        }
    }

    /**
     * Part of the push-campaign -
     * called when the user click on a notification
     * manage and execute the message's execution
     *
     * @param msg - The message
     */
    @Override
    public void onNotificationClicked(Message msg) {
        MessageExecution messageExecution = msg.getExecution();

        // The action is lowercased before the comparisons, and any action that is neither market
        // nor launch falls back to opening the destination as a URL.
        String action = messageExecution.getAction().toLowerCase();
        if (MessageExecution.ACTION_MARKET.equals(action)) {
            mAndroidServiceProvider.openMarket(msg);
        } else if (MessageExecution.ACTION_LAUNCH.equals(action)) {
            mAndroidServiceProvider.openApp(messageExecution.getDestination());
        } else {
            mAndroidServiceProvider.openURL(messageExecution.getDestination());
        }
        // The click is logged after the chosen action has been started.
        mAnalytics.logAnalytics(makeLog(msg, NotificationLogInfo.Event.CLICKED,
                null));
    }

    private String makeLog(Message message, NotificationLogInfo.Event event,
                           NotificationLogInfo.Reason reason) {
        NotificationLogInfo.Builder logBuilder = NotificationLogInfo.buildUpon(message);
        logBuilder.setPackageName(mContext.getPackageName());
        logBuilder.setEvent(event);
        // The reason is left unset for DISPLAYED and CLICKED logs, which pass null.
        if (reason != null) {
            logBuilder.setReason(reason);
        }
        return logBuilder.build().toString();
    }

}
