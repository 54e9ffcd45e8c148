/*
 * Stand-in for the Adience SDK, which the app brings: only the members AdienceWrapper calls.
 * It writes what it receives to the Android log under the tag "Adience".
 */
package com.adience.sdk;

import android.content.Context;
import android.util.Log;

public class SdkAgent {

    static final String TAG = "Adience";

    private static final EventTracker sEventTracker = new EventTracker();

    public static EventTracker getEventTracker() {
        return sEventTracker;
    }

    public static void appStarted(Context context) {
        Log.i(TAG, "appStarted " + context.getPackageName());
    }

    public static void appStopped(Context context) {
        Log.i(TAG, "appStopped " + context.getPackageName());
    }
}
