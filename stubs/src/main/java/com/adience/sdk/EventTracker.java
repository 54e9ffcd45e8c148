/*
 * Stand-in for the Adience SDK's event tracker: it logs each revenue event under the tag "Adience".
 */
package com.adience.sdk;

import android.util.Log;

public class EventTracker {

    public void sendRevenueEvent(String currency, float price, String productId) {
        Log.i(SdkAgent.TAG, "sendRevenueEvent currency=" + currency + " price=" + price + " productId=" + productId);
    }
}
