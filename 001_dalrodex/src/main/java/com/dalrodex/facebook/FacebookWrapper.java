/*
 * Drives the Facebook SDK entirely through reflection, so the calling code needs no compile-time
 * link to it and copes with either of two package layouts. Class lookups try the older
 * com.facebook names first and fall back to the com.facebook.appevents names, and the static
 * isRetryFindClass flag, shared by the logger and constants lookups, picks which name to try.
 * initAppEventsLogger must run before logEvent, because logEvent does nothing while the cached
 * appEventLogger is null. Event and parameter names are read from static fields of the constants
 * class, and reflection failures are logged and swallowed, not thrown.
 */
package com.dalrodex.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dalrodex.iap_utils.Transaction;
import com.dalrodex.utils.L;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacebookWrapper {

    private static final String TAG = FacebookWrapper.class.getSimpleName();

    /**
     * The public event names are field names, not values: getEventName reads the static field with
     * this name on the constants class to get the string Facebook expects.
     */
    public static final String EVENT_NAME_INITIATED_CHECKOUT = "EVENT_NAME_INITIATED_CHECKOUT";

    public static final String EVENT_NAME_PURCHASED = "EVENT_NAME_PURCHASED";

    /**
     * These four are likewise field names on the constants class, resolved to bundle keys in
     * getBundleForFBTracking.
     */
    private static final String EVENT_PARAM_NUM_ITEMS = "EVENT_PARAM_NUM_ITEMS";

    private static final String EVENT_PARAM_CONTENT_TYPE = "EVENT_PARAM_CONTENT_TYPE";

    private static final String EVENT_PARAM_CONTENT_ID = "EVENT_PARAM_CONTENT_ID";

    private static final String EVENT_PARAM_CURRENCY = "EVENT_PARAM_CURRENCY";

    private static final String APP_EVENTS_CONSTANTS_CLASS_NAME_V2 = "com.facebook.appevents.AppEventsConstants";

    private static final String APP_EVENTS_CONSTANTS_CLASS_NAME = "com.facebook.AppEventsConstants";

    private static final String APP_EVENTS_LOGGER_CLASS_NAME_V2 = "com.facebook.appevents.AppEventsLogger";

    private static final String APP_EVENTS_LOGGER_CLASS_NAME = "com.facebook.AppEventsLogger";

    private static final String ACTIVATE_METHOD_NAME = "activateApp";

    private static final String DEACTIVATE_METHOD_NAME = "deactivateApp";

    private static final String LOG_EVENT_METHOD_NAME = "logEvent";

    private static final String FB_SDK_VERSION_CLASS_NAME = "com.facebook.FacebookSdkVersion";

    private static final String FB_SDK_VERSION_FIELD_NAME = "BUILD";

    /**
     * checkIfSupportFbVersion warns whenever the parsed major version is at most this value.
     */
    private static final int MINIMAL_FB_VERSION_SUPPORT = 3;

    private static final String UNSUPPORTED_FB_SDK_VERSION_WARNING_MESSAGE = "The Facebook SDK version you are using %s is incompatible with Dalrodex SDK. We require minimum of Facebook SDK version %d.";

    /**
     * Shared by getClassObject and getAppEventsConstantsClassObject: false means try the older
     * name, true the appevents name. It is reset to false after any successful lookup but stays
     * true after both names fail, so the next getClassObject call tries only the appevents name
     * before returning null.
     */
    private static boolean isRetryFindClass = false;

    /**
     * Set by initAppEventsLogger; while it is null, logEvent only logs an error and returns.
     */
    private static Object appEventLogger;

    /**
     * Filled on the first successful constants lookup and never cleared.
     */
    private static Object appEventsConstantsClass;

    public static void activateApp(Activity activity) {
        toogleAppState(activity, ACTIVATE_METHOD_NAME);
    }

    public static void deactivateApp(Activity activity) {
        toogleAppState(activity, DEACTIVATE_METHOD_NAME);
    }

    @SuppressWarnings("unchecked")
    public static void toogleAppState(Activity activity, String methodName) {
        Class<?> clazz = getClassObject();
        if (clazz == null) {
            L.d("%s clazz == null.",TAG);
            return;
        }

        try {
            // Looks up a public static method taking a Context; the Activity is passed as that
            // Context, and the receiver is null because the method is static.
            Method method = clazz.getMethod(methodName, Context.class);

            try {
                method.invoke(null, activity);
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
                logException(e);
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
                logException(e);
            }
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
            logException(e);
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
            logException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static void initAppEventsLogger(Context context) {
        // The body runs only until a logger has been obtained; if newLogger returns null or
        // throws, the next call tries again.
        if (appEventLogger == null) {
            // The SDK is initialized before newLogger is called on the logger class.
            initFacebookSdk(context);
            Class<?> clazz = getClassObject();
            if (clazz == null) {
                L.d("%s clazz == null.", TAG);
                return;
            }

            try {
                Method method = clazz.getMethod("newLogger", Context.class);
                if (method == null) {
                    L.d("%s method == null.", TAG);
                }
                appEventLogger = method.invoke(null, context);
                if (appEventLogger == null) {
                    L.d("%s appEventLogger == null.", TAG);
                }

            }
            catch (NoSuchMethodException e) {
                e.printStackTrace();
                logException(e);
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
                logException(e);
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
                logException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static void initFacebookSdk(Context context) {
        String className = "com.facebook.FacebookSdk";
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
            L.d("%s %s was found.", TAG, className);
        }
        catch (ClassNotFoundException e1) {
            // Without FacebookSdk, initialization is skipped quietly and the caller still goes on
            // to look up the logger class.
            L.d("%s %s was not found.", TAG, "FacebookSdk");
            return;
        }

        try {
            Method method = clazz.getMethod("sdkInitialize", Context.class);
            method.invoke(null, context);

        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
            logException(e);
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
            logException(e);
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
            logException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static void logEvent(String customEventName, Transaction transaction) {
        if (appEventLogger == null) {
            L.e("%s unable to log event %s", TAG, customEventName);
            return;
        }

        Class<?> clazz = getClassObject();

        try {
            // Resolves logEvent(String, double, Bundle) on the logger class; it is then invoked as
            // an instance method on the cached appEventLogger.
            Method method = clazz.getMethod(LOG_EVENT_METHOD_NAME, String.class, double.class, Bundle.class);

            try {
                // An unknown custom name yields an empty string, and then nothing is sent.
                String eventName = getEventName(customEventName);
                if (!TextUtils.isEmpty(eventName)) {
                    // The decimal part is optional in this pattern. "$0.99" gives 0.99 and "$5"
                    // gives 5; without digits the price stays -1.
                    Pattern p = Pattern.compile("(\\d+(?:\\.\\d+)?)");
                    Matcher m = p.matcher(transaction.getPrice());
                    double price = -1;
                    if (m.find()) {
                        price = Double.parseDouble(m.group(1));
                    }
                    Bundle b = getBundleForFBTracking(transaction);

                    // print the bundle for debug purpose
                    for (String key : b.keySet()) {
                        L.i(key + " : " + b.get(key));
                    }
                    method.invoke(appEventLogger, eventName, price, b);
                    L.d("%s log Facebook event %s", TAG, eventName);
                }
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
                logException(e);
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
                logException(e);
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
                logException(e);
            }
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
            logException(e);
        }
    }

    public static void checkIfSupportFbVersion() {

        Class<?> fbSDKVersionClass;
        String sdkVersion;
        String[] items;
        int majorVersion;

        try {
            fbSDKVersionClass = Class.forName(FB_SDK_VERSION_CLASS_NAME);
            if (fbSDKVersionClass == null) {
                return;
            }
            Field sdkVersionField = fbSDKVersionClass.getField(FB_SDK_VERSION_FIELD_NAME);
            sdkVersionField.setAccessible(true);
            sdkVersion = (String) sdkVersionField.get(null);

            // Only the part before the first dot counts: "3.23.1" gives 3, which is at most 3 and
            // triggers the warning, while "4.0.0" gives 4 and passes silently.
            items = sdkVersion.split("\\.");
            if (items.length > 0) {
                try {
                    majorVersion = Integer.parseInt(items[0]);
                    if (majorVersion <= MINIMAL_FB_VERSION_SUPPORT) {
                        warnUnsupportedSdkVersion(sdkVersion);
                    }
                }
                catch (NumberFormatException e) {
                    // A non-numeric leading part, such as a build string starting with letters, is
                    // only logged; no warning is shown.
                    L.e("%s Can't parse FB SDK version", TAG);
                }
            }
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private static void warnUnsupportedSdkVersion(String actualVersion) {
        Log.w(TAG, String.format(UNSUPPORTED_FB_SDK_VERSION_WARNING_MESSAGE, actualVersion,
            MINIMAL_FB_VERSION_SUPPORT));
    }

    /**
     * Returns the logger class, trying the older name first; a ClassNotFoundException sets
     * isRetryFindClass and recurses once with the appevents name. With only the appevents layout
     * present, the first try fails, the retry succeeds and the flag is reset to false, so the
     * constants lookup later also starts from the older name.
     */
    private static Class getClassObject() {
        try {
            String className = APP_EVENTS_LOGGER_CLASS_NAME;
            if (isRetryFindClass) {
                className = APP_EVENTS_LOGGER_CLASS_NAME_V2;
            }
            Class<?> clazz = Class.forName(className);
            L.d("%s instantiated.", TAG);
            isRetryFindClass = false;
            return clazz;
        }
        catch (ClassNotFoundException e1) {
            if (!isRetryFindClass) {
                isRetryFindClass = true;
                return getClassObject();
            }
            else {
                logException(e1);
                return null;
            }
        }
    }

    private static Class getAppEventsConstantsClassObject() {
        // Only the first successful lookup does any work; after that the cached class is returned
        // whatever isRetryFindClass holds.
        if (appEventsConstantsClass == null) {
            try {
                String className = APP_EVENTS_CONSTANTS_CLASS_NAME;
                if (isRetryFindClass) {
                    className = APP_EVENTS_CONSTANTS_CLASS_NAME_V2;
                }
                appEventsConstantsClass = Class.forName(className);
                L.d("%s instantiated.", APP_EVENTS_CONSTANTS_CLASS_NAME);
                isRetryFindClass = false;
                return (Class) appEventsConstantsClass;
            }
            catch (ClassNotFoundException e) {
                // Same single-retry scheme as getClassObject; after a second failure the cache
                // stays null and null is returned below.
                if (!isRetryFindClass) {
                    isRetryFindClass = true;
                    return getAppEventsConstantsClassObject();
                }
                else {
                    logException(e);
                }
            }
        }
        return (Class) appEventsConstantsClass;
    }

    private static String getEventName(String customEventName) {
        try {
            Class<?> clazz = getAppEventsConstantsClassObject();
            if (clazz == null) {
                L.d("%s clazz == null.", APP_EVENTS_CONSTANTS_CLASS_NAME);
                return "";
            }

            // The custom name must exactly match a public static field, for example
            // EVENT_NAME_PURCHASED; otherwise NoSuchFieldException is logged and an empty string
            // returned.
            Field field = clazz.getField(customEventName);
            return (String) field.get(null);
        }
        catch (NoSuchFieldException e) {
            e.printStackTrace();
            logException(e);
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
            logException(e);
        }
        return "";
    }

    private static Bundle getBundleForFBTracking(Transaction transaction) {
        try {
            Class<?> clazz = getAppEventsConstantsClassObject();
            if (clazz == null) {
                L.d("%s clazz == null.", APP_EVENTS_CONSTANTS_CLASS_NAME);
                return null;
            }

            Bundle parameters = new Bundle();

            // Each key is the value of the matching constants field; the values are a fixed item
            // count of "1" and content type "product", plus the product id and currency from the
            // transaction.
            parameters.putString((String) clazz.getField(EVENT_PARAM_NUM_ITEMS).get(null), "1");

            parameters.putString((String) clazz.getField(EVENT_PARAM_CONTENT_TYPE).get(null), "product");

            parameters.putString((String) clazz.getField(EVENT_PARAM_CONTENT_ID).get(null),
                transaction.getProductId());

            parameters.putString((String) clazz.getField(EVENT_PARAM_CURRENCY).get(null), transaction.getCurrency());

            return parameters;
        }
        catch (NoSuchFieldException e) {
            e.printStackTrace();
            logException(e);
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
            logException(e);
        }
        // Null is returned when the constants class or any of the four fields cannot be read.
        return null;
    }

    private static void logException(Exception e) {
        // Logs the exception's simple class name and message as a single debug line.
        L.d("%s Unable to instansiate %s. Cause: %s", e.getClass().getSimpleName(), APP_EVENTS_LOGGER_CLASS_NAME,
            e.getMessage());
    }
}
