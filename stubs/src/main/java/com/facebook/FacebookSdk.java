/*
 * Stand-in for the Facebook SDK, which the app brings; FacebookWrapper finds it by reflection.
 * It logs what it receives under the tag "FacebookSdk".
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
    }
}
