/*
 * Stand-in for the Facebook SDK's version holder. BUILD is the version of the SDK on the device.
 */
package com.facebook;

public final class FacebookSdkVersion {

    public static String BUILD = "4.0.0";
}
