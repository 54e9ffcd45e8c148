/*
 * Wraps the Adience SDK behind one lazily created shared instance, so app start, app stop,
 * service-process checks and revenue reporting run through calls that catch any Exception instead
 * of passing it to the caller. The event tracker is fetched once, in the constructor; if that
 * fails it stays null and every later sendRevenueEvent returns false without calling the SDK.
 */
package com.dalrodex.adience;

import android.app.Application;
import android.content.Context;

import com.adience.sdk.EventTracker;
import com.adience.sdk.SdkAgent;
import com.adience.sdk.SdkService;
import com.dalrodex.iap_utils.Transaction;
import com.dalrodex.utils.L;

public class AdienceWrapper {

    private final static String TAG = AdienceWrapper.class.getSimpleName();
    private static Object sLockObject = new Object();
    /**
     * sInstance is volatile so that a thread skipping the lock in getInstance still sees a fully
     * built instance; sLockObject only guards its creation.
     */
    private static volatile AdienceWrapper sInstance;

    private EventTracker mEventTracker;

    private AdienceWrapper() {
        try {
            // An exception here leaves mEventTracker null, and because the shared instance is
            // kept, the tracker is never fetched again.
            mEventTracker = SdkAgent.getEventTracker();
        }
        catch (Exception e) {
            // unable to initalize Adience so we cannot send revenue event to it
            L.e("Unable to intialize Adience");
        }
    }

    public static AdienceWrapper getInstance() {
        if (null == sInstance) {
            synchronized (sLockObject) {
                if (null == sInstance) {
                    sInstance = new AdienceWrapper();
                }
            }
        }
        return sInstance;
    }

    public boolean isServiceProcess(Application application) {
        boolean res = false;
        try {
            // Falls back to false when the SDK throws, so callers treat the process as not being
            // the service process.
            res = SdkService.isServiceProcess(application);
        }
        catch (Exception e) {
            L.w("isServiceProcess() crashed with exception - returning default value");
        }

        return res;
    }

    public void onDestroy(Context ctx) {
        try {
            SdkAgent.appStopped(ctx);
        }
        catch (Exception e) {
        }
    }

    public void onCreate(Context ctx) {
        try {
            SdkAgent.appStarted(ctx);
        }
        catch (Exception e) {
        }
    }

    public boolean sendRevenueEvent(Transaction transaction) {
        if (!eventTrackerInitialized()) {
            L.w("AdienceWrapper.sendRevenueEvent() falied since the class was not initialized successfully");
            return false;
        }

        float price = 0.0f;
        try {
            // The amount string is scaled down by one million, so "990000" gives 0.99. A
            // non-numeric amount throws, lands in the catch below and makes the method return
            // false.
            price = Float.parseFloat(transaction.getPriceAmount()) / 1000000.0f;
            mEventTracker.sendRevenueEvent(transaction.getCurrency(), price, transaction.getProductId());

            L.d("invoked eventTracker.sendRevenueEvent(%s, %f, %s)", transaction.getCurrency(), price,
                transaction.getProductId());
            return true;
        }
        catch (Exception e) {
            try {
                // This log call is guarded too because reading the transaction again may throw;
                // price is still 0.0 if parsing failed.
                L.w("%s Got an exception for (transaction id: %s, price: %f, getProductId: %s)", TAG,
                    transaction.getTransactionId(), price, transaction.getProductId());
            }
            catch (Exception ex) {
                L.w("AdienceWrapper.sendRevenueEvent() falied and log print failed as well");
            }
            return false;
        }
    }

    private boolean eventTrackerInitialized() {
        return mEventTracker != null;
    }

}
