/*
 * Stand-in for the Adience SDK's service: the stand-in runs no service process of its own, so no
 * process of the app is one.
 */
package com.adience.sdk;

import android.app.Application;
import android.util.Log;

public class SdkService {

    public static boolean isServiceProcess(Application application) {
        Log.i(SdkAgent.TAG, "isServiceProcess " + application.getPackageName());
        return false;
    }
}
