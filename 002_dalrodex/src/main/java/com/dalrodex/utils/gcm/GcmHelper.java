package com.dalrodex.utils.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalrodex.gcm.services.IAppProvider;
import com.dalrodex.gcm.services.IGCMInitializer;
import com.dalrodex.utils.L;

import java.lang.ref.WeakReference;

/**
 * Helper class for GCM initialization.
 */
public class GcmHelper implements IGCMInitializer {

    private String mSenderId;
    private IGCMDelegate mDelegate;
    private SharedPreferences mPreferences;
    private Context mContext;
    private IAppProvider mAppProvider;

    // Constants
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Creates the helper.
     *
     * @param context     Context used to reach the application context and preferences.
     * @param senderId    GCM sender id.
     * @param appProvider Provider of app information.
     */
    public GcmHelper(Context context, String senderId, IAppProvider appProvider) {
        mAppProvider = appProvider;
        // The application context is kept so the helper does not hold on to a shorter-lived
        // context such as an activity.
        mContext = context.getApplicationContext();
        mSenderId = senderId;
        // The private "session" preferences hold the registration id and the app version it was
        // obtained under.
        mPreferences = mContext.getSharedPreferences("session",
                Context.MODE_PRIVATE);
    }


    public void setGCMDelegate(IGCMDelegate gcmDelegate) {
        mDelegate = gcmDelegate;
    }

    /**
     * Returns if exists a valid gcm registration id, if not null otherwise - the gcm reg id.
     *
     * @return Existing gcm reg id if exists, null otherwise.
     */
    @Override
    public final String getGCMId() {
        // Get GCM registration id
        // Check if app was updated; if so, it must clear the registration id
        // since the existing regID is not guaranteed to work with the new app version.
        int registeredVersion = mPreferences.getInt(PROPERTY_APP_VERSION,
                Integer.MIN_VALUE);
        // Get current app version
        int currentVersion = mAppProvider.getAppVersion();
        String registrationId = mPreferences.getString(PROPERTY_REG_ID, null);
        // With no stored version, the default Integer.MIN_VALUE will not equal a normal app
        // version. Example: an id stored under version 12 while the app reports 13 gives null,
        // which forces a new registration.
        return (!TextUtils.isEmpty(registrationId) && registeredVersion == currentVersion) ?
                registrationId : null;
    }

    /**
     * Perform app registration if google play services exists.
     */
    @Override
    public void registerIfNeeded() {
        // Without Play Services, a recoverable error is reported at once. The delegate must
        // already be set.
        if (mAppProvider.checkPlayServices()) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);
            String gcmRegId = getGCMId();
            // When a valid id already exists, nothing runs and the delegate is not called.
            if (TextUtils.isEmpty(gcmRegId)) {
                registerInBackground(gcm, mDelegate);
            }
        } else {
            L.i("No valid Google Play Services APK found.");
            mDelegate.onErrorRegistration(true);
        }
    }

    /**
     * Perform background registration asynchronously and store the registration id
     */
    private void registerInBackground(GoogleCloudMessaging gcm,
                                      IGCMInitializer.IGCMDelegate listener) {
        AsyncTask<Object, Void, String> asyncTask = new RegisterGCMAppTask(listener);
        // The argument order must match the casts in doInBackground: gcm, prefs, version (boxed to
        // Integer), sender id.
        asyncTask.execute(gcm, mPreferences, mAppProvider.getAppVersion(), mSenderId);
    }

    /**
     * Stores the registration value in the application's
     * {@code SharedPreferences}.
     */
    private static void storeRegistrationId(SharedPreferences prefs, String regid,
                                            int appVersion) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regid);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously. That is acceptable here because this runs on the background
        // thread.
        editor.commit();
    }

    /**
     * Perform registration in a separate thread.
     */
    private class RegisterGCMAppTask extends AsyncTask<Object, Void, String> {

        /**
         * A weak reference lets the delegate be collected while the task is pending. In that case
         * the result is dropped, though a successful id has already been stored.
         */
        WeakReference<IGCMInitializer.IGCMDelegate> mListenerReference;

        RegisterGCMAppTask(IGCMInitializer.IGCMDelegate listener) {
            mListenerReference = new WeakReference<IGCMDelegate>(listener);
        }

        @Override
        protected String doInBackground(Object... params) {
            GoogleCloudMessaging gcm = (GoogleCloudMessaging) params[0];
            SharedPreferences prefs = (SharedPreferences) params[1];
            Integer appVersion = (Integer) params[2];
            String senderId = (String) params[3];

            String regid = null;
            try {
                // The id is stored only if register returns normally. Any exception leaves regid
                // null, and the delegate then gets onErrorRegistration(true).
                regid = gcm.register(senderId);
                storeRegistrationId(prefs, regid, appVersion);
            } catch (Exception e) {
                L.e(e, "Error while getting the gcm reg id (senderId :%s)", senderId);
            }
            return regid;
        }

        @Override
        protected void onPostExecute(String regid) {
            IGCMDelegate listener = mListenerReference.get();
            if (listener != null) {
                if (regid != null) {
                    listener.onNewGCMRegistration(regid);
                } else {
                    listener.onErrorRegistration(true);
                }
            }
        }
    }
}
