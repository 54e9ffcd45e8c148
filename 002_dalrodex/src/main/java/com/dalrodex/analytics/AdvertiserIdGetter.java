package com.dalrodex.analytics;

import android.content.Context;

import com.dalrodex.utils.L;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id from Play services. It blocks, so it must be called off the main
 * thread.
 */
public final class AdvertiserIdGetter {

    private AdvertiserIdGetter() {
    }

    /**
     * @return the advertising id, or null when it can't be had
     */
    public static String getAdvertiserId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            L.e(e, "Unable to get the advertising id");
            return null;
        }
    }
}
