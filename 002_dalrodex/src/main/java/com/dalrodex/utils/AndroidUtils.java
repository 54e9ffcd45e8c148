package com.dalrodex.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class AndroidUtils {

    private AndroidUtils() {
    }

    /**
     * @return the subscriber id (IMSI), or null where it can't be read
     */
    public static String getSubscriberId(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getSubscriberId();
        } catch (Exception e) {
            L.w("Unable to read the subscriber id: %s", e);
            return null;
        }
    }

    /**
     * @return the market link of the package, carrying the referrer, which must be URL-encoded
     */
    public static String getMarketUrl(Context context, String packageName, String referrer) {
        return String.format("market://details?id=%s&referrer=%s", packageName, referrer);
    }
}
