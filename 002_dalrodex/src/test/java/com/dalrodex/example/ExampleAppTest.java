/*
 * Runs the push flow once under Robolectric, against a RegistrationServer started by
 * APIClientTest. The device is set up, ServiceProvider is initialized and startup registration
 * waits on the backend. Then a GCM RECEIVE broadcast becomes a GcmIntentService run that shows a
 * notification, and tapping it opens an activity. Each stage is printed, and the end checks the
 * registration JSON, the notification, the market link and the two analytics lines.
 */
package com.dalrodex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalrodex.gcm.services.IPushManager;
import com.dalrodex.gcm.services.ServiceProvider;
import com.dalrodex.utils.gcm.GcmIntentService;
import com.dalrodex.utils.http.APIClientTest;
import com.mominis.logger.RemoteLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import backend.RegistrationServer;

/**
 * The example: an app's part of the push flow, with Robolectric as Android. It registers the device
 * with the backend stand-in, then a push message arrives and its notification is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleAppTest {

    /**
     * The payload as GCM's "data" extra. Every field that Message.isEmpty checks is filled, and
     * the execution asks for a market link to com.other.game with a not_installed condition on
     * that same package.
     */
    static final String MESSAGE = "{\"campaign_id\":\"c-42\",\"campaign_name\":\"spring\",\"title\":\"New levels\","
            + "\"text\":\"Ten new levels are out\",\"icon\":\"ic_levels\",\"execution\":{\"action\":\"market\","
            + "\"destination\":\"com.other.game\",\"conditions\":{\"not_installed\":[\"com.other.game\"]}}}";

    @Test
    public void registersShowsAPushAndOpensItsMarketLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RegistrationServer backend = APIClientTest.startBackend();
        // The backend is stopped in finally, so a failed assertion doesn't leave it running.
        try {
            // the device: Play services, an Android id and a readable IMSI
            PackageInfo playServices = new PackageInfo();
            playServices.packageName = "com.google.android.gms";
            shadowOf(app.getPackageManager()).installPackage(playServices);
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
            shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("310150123456789");

            // the app's two calls
            ServiceProvider.init(app);
            ServiceProvider.getInstance(IPushManager.class).onStartup();
            // Registration completes asynchronously, so the main looper is run until the backend
            // holds one registration.
            APIClientTest.runMainLooperUntil(() -> backend.getRegistrations().size() == 1);
            System.out.println("registration kept by the backend: " + backend.getRegistrations());

            // GCM delivers a push message to the app
            shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
            // GcmBroadcastReceiver hands this intent on as a wakeful started service rather than
            // handling it itself.
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                    .putExtra("data", MESSAGE));
            shadowOf(app.getMainLooper()).idle();
            // Robolectric only records started services, so the recorded intent is fed to a
            // GcmIntentService built here.
            Intent serviceIntent = shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService(GcmIntentService.class, serviceIntent).create().handleIntent();

            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification shown = shadowOf(notifications).getAllNotifications().get(0);
            System.out.println("notification shown: " + shown.extras.getString(Notification.EXTRA_TITLE) + " / "
                    + shown.extras.getString(Notification.EXTRA_TEXT) + " / icon " + shown.icon);

            // the user taps it
            shown.contentIntent.send();
            shadowOf(app.getMainLooper()).idle();
            Intent opened = shadowOf(app).getNextStartedActivity();
            System.out.println("intent opened: " + opened.getAction() + " " + opened.getData());
            for (String line : analytics()) {
                System.out.println("analytics: " + line);
            }

            // The backend keys registrations by the advertising id that the library saved in the
            // preferences file advertising_id, so that id finds the JSON the device sent.
            String registration = backend.getRegistrations().get(
                    app.getSharedPreferences("advertising_id", Context.MODE_PRIVATE).getString("id", null));
            // client_id and the tail of reg_id are random 36-character ids, so a pattern matches
            // them, while the Android id and IMSI must come back exactly.
            assertTrue(registration, registration.matches("\\{\"android_id\":\"a1b2c3d4e5f60718\",\"IMSI\":\"310150123456789\","
                    + "\"client_id\":\"[-0-9a-f]{36}\",\"reg_id\":\"com.dalrodex:240518390417:[-0-9a-f]{36}\","
                    + "\"app_id\":\"com.dalrodex\",\"os\":\"Android\"\\}"));
            assertEquals("New levels", shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Ten new levels are out", shown.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(17301659, shown.icon);
            // The URL-encoded referrer is
            // utm_source=dalrodex&utm_medium=notification&utm_content=spring&utm_campaign=c-42,
            // built from the campaign name and id.
            assertEquals("market://details?id=com.other.game&referrer=utm_source%3Ddalrodex%26utm_medium%3Dnotification"
                    + "%26utm_content%3Dspring%26utm_campaign%3Dc-42", opened.getDataString());
            // There is one analytics line for the display and one for the click, each naming the
            // action, destination, icon and campaign, with an empty Reason.
            assertEquals("[com.dalrodex/notification/event=Displayed/Action=Market/destination=com.other.game/icon=ic_levels"
                    + "/campaign_name=spring/campaign_id=c-42/Reason=, com.dalrodex/notification/event=Clicked/Action=Market"
                    + "/destination=com.other.game/icon=ic_levels/campaign_name=spring/campaign_id=c-42/Reason=]",
                    analytics().toString());
        } finally {
            backend.stop();
        }
    }

    /**
     * RemoteLogger writes each analytics line to the Android log under its tag, so ShadowLog gives
     * them back in order.
     */
    private static List<String> analytics() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag(RemoteLogger.TAG)) {
            lines.add(line.msg);
        }
        return lines;
    }
}
