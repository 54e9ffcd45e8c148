/*
 * Stand-in for the Facebook SDK's app events logger: it logs each call under the tag
 * "AppEventsLogger", an event as its name, value and parameters.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp " + context.getPackageName());
    }

    public static void deactivateApp(Context context) {
        Log.i(TAG, "deactivateApp " + context.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        TreeMap<String, Object> sorted = new TreeMap<String, Object>();
        for (String key : parameters.keySet()) {
            sorted.put(key, parameters.get(key));
        }
        Log.i(TAG, "logEvent " + eventName + " " + valueToSum + " " + sorted);
    }
}
