package com.mominis.logger;

import android.util.Log;

/**
 * The shared logger for analytics lines. Each line is written to the Android log under the tag
 * "RemoteLogger".
 */
public class RemoteLogger {

    public static final String TAG = "RemoteLogger";

    private static final Factory sFactory = new Factory();

    public static Factory getFactory() {
        return sFactory;
    }

    public void logAnalytics(String logAnalyticsInfo) {
        Log.i(TAG, logAnalyticsInfo);
    }

    public static class Factory {

        private final RemoteLogger mRemoteLogger = new RemoteLogger();

        public RemoteLogger getRemoteLogger() {
            return mRemoteLogger;
        }
    }
}
