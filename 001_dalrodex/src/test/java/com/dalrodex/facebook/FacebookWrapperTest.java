/*
 * Drives FacebookWrapper's static calls under Robolectric and compares the lines logged under
 * "FacebookSdk", "AppEventsLogger" and "FacebookWrapper". The first test expects one sdkInitialize
 * for the activity's package, then activation, two purchase events and deactivation, in call
 * order, each purchase carrying its price, product, currency and an item count of 1. The second
 * test sets FacebookSdkVersion.BUILD by hand and expects no line for 4.5.0 but a warning naming
 * 3.23.1.
 */
package com.dalrodex.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.dalrodex.iap_utils.Transaction;
import com.facebook.FacebookSdkVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookWrapperTest {

    /**
     * Gathers a tag's messages in logging order, so a whole sequence can be compared as one
     * List.toString text.
     */
    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void purchaseReachesTheNewerSdkWithPriceAndParameters() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        String pkg = activity.getPackageName();

        FacebookWrapper.activateApp(activity);
        FacebookWrapper.initAppEventsLogger(activity);
        FacebookWrapper.logEvent(FacebookWrapper.EVENT_NAME_PURCHASED,
                new Transaction("gold", "t1", "USD", "$0.99", "990000"));
        // a whole price has no decimal part
        FacebookWrapper.logEvent(FacebookWrapper.EVENT_NAME_PURCHASED,
                new Transaction("gold", "t2", "USD", "$5", "5000000"));
        FacebookWrapper.deactivateApp(activity);

        assertEquals("[sdkInitialize " + pkg + "]", messages("FacebookSdk").toString());
        // The logged price comes from the price amount, not the display price: 990000 gives 0.99
        // and 5000000 gives 5.0, not "$5".
        assertEquals("[activateApp " + pkg + ", logEvent purchased 0.99 {content_id=gold, content_type=product,"
                + " currency=USD, num_items=1}, logEvent purchased 5.0 {content_id=gold, content_type=product,"
                + " currency=USD, num_items=1}, deactivateApp " + pkg + "]", messages("AppEventsLogger").toString());
    }

    @Test
    public void sdkOfMajorVersionThreeOrLessIsWarnedAbout() {
        FacebookSdkVersion.BUILD = "4.5.0";
        FacebookWrapper.checkIfSupportFbVersion();
        assertTrue(ShadowLog.getLogsForTag("FacebookWrapper").isEmpty());

        FacebookSdkVersion.BUILD = "3.23.1";
        FacebookWrapper.checkIfSupportFbVersion();
        ShadowLog.LogItem warning = ShadowLog.getLogsForTag("FacebookWrapper").get(0);
        assertEquals(Log.WARN, warning.type);
        assertTrue(warning.msg.contains("3.23.1"));
    }
}
