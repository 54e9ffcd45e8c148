/*
 * Robolectric tests that drive the push manager from ServiceProvider through startup, registration
 * retries, the message history, incoming messages and notification taps. Each test gets services
 * set up against its own application in the @Before method, and pushManager() fetches the
 * IPushManager from that registry. Messages enter by building GcmIntentService with a "data" extra
 * and calling handleIntent directly. Results are read back from the shadowed AlarmManager and
 * NotificationManager, a local RegistrationServer, and the lines RemoteLogger writes to the
 * Android log. The expected log strings therefore depend on how those log lines lay out their path
 * after "/notification/".
 */
package com.dalrodex.utils.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.provider.Settings;

import com.dalrodex.gcm.services.IGCMInitializer;
import com.dalrodex.gcm.services.IPushManager;
import com.dalrodex.gcm.services.IPushMsgReporisotry;
import com.dalrodex.gcm.services.ServiceProvider;
import com.dalrodex.gcm.services.impl.FileSystemPushMsgRepo;
import com.dalrodex.utils.http.APIClientTest;
import com.mominis.logger.RemoteLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import backend.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class PushFlowTest {

    /**
     * One minute in milliseconds, 60 * 1000 = 60000, so the five-minute retry delay reads as 5 *
     * MINUTE = 300000.
     */
    private static final long MINUTE = 60 * 1000;

    /**
     * RobolectricTestRunner gives each test a fresh application, so packages, settings and alarms
     * set in one test do not carry into the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startApp() {
        // Runs before every test so the services exist for this test's application before any test
        // calls pushManager().
        ServiceProvider.init(app);
    }

    private static IPushManager pushManager() {
        return ServiceProvider.getInstance(IPushManager.class);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with Robolectric's shadow package manager so lookups by that name
        // find it. Used for the Play services package and for apps named in message conditions.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void receive(String data) {
        // Puts the raw message string under the "data" extra and calls handleIntent synchronously,
        // so the message is fully handled before receive returns.
        Robolectric.buildIntentService(GcmIntentService.class, new Intent().putExtra("data", data)).create().handleIntent();
    }

    /** Gives the device Play services and an Android id, starts up and waits until the backend keeps the registration. */
    private void registerWithPlayServices(RegistrationServer backend) throws Exception {
        // Registration is only attempted once this package is present; without it startup fails,
        // as the retry tests rely on.
        install("com.google.android.gms");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        pushManager().onStartup();
        // Pumps the main looper until the backend has kept exactly one registration;
        // runMainLooperUntil fails the test after its timeout.
        APIClientTest.runMainLooperUntil(() -> backend.getRegistrations().size() == 1);
    }

    private static String message(String campaignId, String action, String destination, String conditions) {
        // conditions is pasted raw inside the conditions object, so callers pass already-quoted
        // pairs and "" gives an empty object. For example, message("c1", "market",
        // "com.other.game", "") ends in "destination":"com.other.game","conditions":{}}}.
        return "{\"campaign_id\":\"" + campaignId + "\",\"campaign_name\":\"spring\",\"title\":\"t\",\"text\":\"x\","
                + "\"icon\":\"ic\",\"execution\":{\"action\":\"" + action + "\",\"destination\":\"" + destination
                + "\",\"conditions\":{" + conditions + "}}}";
    }

    private static List<String> reasons() {
        List<String> reasons = new ArrayList<String>();
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag(RemoteLogger.TAG)) {
            // Keeps the text after "/notification/" (14 characters) and replaces the greedy match
            // from the first to the last remaining slash with one space. For example, "a/x/b"
            // becomes "a b". A text with a single slash has no match and is kept as it is, which
            // is why the invalid_json entries keep "Event=Rejected/Reason=". A line without
            // "/notification/" gives indexOf -1, so it is kept from index 13.
            reasons.add(line.msg.substring(line.msg.indexOf("/notification/") + 14).replaceAll("/.*/", " "));
        }
        return reasons;
    }

    @Test
    public void failedRegistrationRetriesWhenTheAlarmIsDueWaitingTwiceTheTimeSinceTheLastFailure() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // no Play services on the device
        long firstFrom = System.currentTimeMillis();
        // No Play services package is installed here, so startup fails and schedules the first
        // retry.
        pushManager().onStartup();
        long firstTo = System.currentTimeMillis();
        // peek leaves the alarm scheduled, so it can still be fired below.
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, first.getType());
        // firstFrom and firstTo bracket the startup call, so the trigger must fall between 5
        // minutes after each.
        assertBetween(firstFrom + 5 * MINUTE, first.getTriggerAtMs(), firstTo + 5 * MINUTE);

        // the alarm goes off: the retry receiver starts up again, which fails again
        Thread.sleep(500);
        // The 500 ms sleep before this line makes the gap since the first failure large enough to
        // measure.
        long secondFrom = System.currentTimeMillis();
        alarms.fireAlarm(first);
        // Runs the work the fired alarm queued on the main looper, so the second startup has
        // failed before the next alarm is read.
        shadowOf(app.getMainLooper()).idle();
        long secondTo = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm second = alarms.getNextScheduledAlarm();
        // The bounds use the shortest (secondFrom - firstTo) and longest (secondTo - firstFrom)
        // possible gap since the first failure. For example, with firstTo = 1000 and secondFrom =
        // 1500, the lower bound is 1500 + 2 * 500 = 2500.
        assertBetween(secondFrom + 2 * (secondFrom - firstTo), second.getTriggerAtMs(), secondTo + 2 * (secondTo - firstFrom));
    }

    @Test
    public void failureAfterASuccessfulRegistrationWaitsTheFirstFiveMinutesAgain() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        pushManager().onStartup();
        // Takes the retry alarm from the failed first startup off the list, so the check below
        // only sees the alarm set by the later failure.
        alarms.getNextScheduledAlarm();

        RegistrationServer backend = APIClientTest.startBackend();
        try {
            registerWithPlayServices(backend);
        } finally {
            // Stopped in finally so the port is freed even when registration times out.
            backend.stop();
        }

        long from = System.currentTimeMillis();
        ((IGCMInitializer.IGCMDelegate) pushManager()).onErrorRegistration(true);
        long to = System.currentTimeMillis();
        // After a success the next failure starts over at five minutes instead of doubling an
        // earlier delay.
        assertBetween(from + 5 * MINUTE, alarms.getNextScheduledAlarm().getTriggerAtMs(), to + 5 * MINUTE);
    }

    @Test
    public void historyThatFailedToOpenIsFreeForTheNextThread() throws Exception {
        // a file where the history's folder should be
        File folder = new File(Environment.getExternalStorageDirectory(), "com.dalrodex.utils");
        // The parent must exist before createNewFile can put a plain file at the path where the
        // history expects a folder.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        FileSystemPushMsgRepo repo = new FileSystemPushMsgRepo(app);
        // Opening fails because the folder path is taken by a file.
        assertThrows(IOException.class, repo::open);

        // With the file gone, a second open can create the folder.
        assertTrue(folder.delete());
        FutureTask<IPushMsgReporisotry.IHistoryModifier> open = new FutureTask<>(repo::open);
        Thread other = new Thread(open);
        // A daemon thread, so an open that blocks forever cannot keep the JVM from exiting.
        other.setDaemon(true);
        other.start();
        // The 5-second limit makes get throw TimeoutException if the failed open left the history
        // held, so the test fails instead of hanging. release() then hands the history back.
        open.get(5, TimeUnit.SECONDS).release();
    }

    private static void assertBetween(long from, long actual, long to) {
        // The failure message shows all three values, for example "1000 <= 999 <= 2000".
        assertTrue(from + " <= " + actual + " <= " + to, from <= actual && actual <= to);
    }

    @Test
    public void startupWithTheIdStoredForThisVersionSendsNothing() throws Exception {
        RegistrationServer backend = APIClientTest.startBackend();
        try {
            registerWithPlayServices(backend);
            // The JSON body the backend kept for the single registered id.
            String registration = backend.getRegistrations().values().iterator().next();
            // no readable IMSI on this device: the registration goes without it
            assertTrue(registration, !registration.contains("IMSI"));

            // Emptied so any registration sent by the second startup would show up.
            backend.getRegistrations().clear();
            // Sets up the services again, as on a new start of the app, while the stored
            // registration stays.
            ServiceProvider.init(app);
            pushManager().onStartup();
            // The sleep and the idle give a request time to reach the backend and its response
            // time to be delivered before the check.
            Thread.sleep(300);
            shadowOf(app.getMainLooper()).idle();
            assertTrue(backend.getRegistrations().isEmpty());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void messagesAreRejectedForDuplicatesConditionsAndInvalidJson() {
        pushManager().onStartup();
        install("com.installed.app");

        // c1 is shown; the repeat of c1 on the next line is rejected as a duplicate.
        receive(message("c1", "market", "com.other.game", ""));
        receive(message("c1", "market", "com.other.game", ""));
        // One listed app is not installed, so the "installed" condition fails with app_missing.
        receive(message("c2", "market", "com.other.game", "\"installed\":[\"com.installed.app\",\"com.missing.app\"]"));
        // An app under "not_installed" is present, so the message is rejected with app_installed.
        receive(message("c3", "market", "com.other.game", "\"not_installed\":[\"com.installed.app\"]"));
        // Coming soon after c1 was displayed, a one-hour gap between notifications rejects this
        // message.
        receive(message("c4", "market", "com.other.game", "\"delayBetweenNotificationsHours\":1"));
        receive(message("c5", "market", "com.other.game", "\"minimumDelayHours\":1"));
        // A launch action whose destination is not installed is also rejected with app_missing.
        receive(message("c6", "launch", "com.missing.app", ""));
        // Truncated JSON; the next message parses but lacks the other fields, and both are logged
        // as invalid_json.
        receive("{\"campaign_id\":\"c7\"");
        receive("{\"campaign_id\":\"c8\"}");

        assertEquals("[event=Displayed Reason=, event=Rejected Reason=duplicate, event=Rejected Reason=app_missing,"
                + " event=Rejected Reason=app_installed, event=Rejected Reason=minDelayFromNotification,"
                + " event=Rejected Reason=minDelayFromActivation, event=Rejected Reason=app_missing,"
                + " Event=Rejected/Reason=invalid_json, Event=Rejected/Reason=invalid_json]", reasons().toString());
        // Only c1 got through, so exactly one notification was posted.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void tapOnLaunchStartsTheAppAndAnyOtherActionOpensTheUrl() throws Exception {
        pushManager().onStartup();
        install("com.other.game");
        // A launcher activity is registered for the package so that the launch intent resolves to
        // com.other.game.Main.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other.game");
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = "com.other.game";
        main.activityInfo.name = "com.other.game.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, main);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        receive(message("c1", "launch", "com.other.game", ""));
        // Sending the notification's content intent acts as the user's tap.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        // Runs the work the tap queued on the main looper before the started activity is read.
        shadowOf(app.getMainLooper()).idle();
        assertEquals(new ComponentName("com.other.game", "com.other.game.Main"),
                shadowOf(app).getNextStartedActivity().getComponent());

        receive(message("c2", "open_url", "https://example.org/spring", ""));
        Notification second = shadowOf(notifications).getAllNotifications().get(0);
        second.contentIntent.send();
        shadowOf(app.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // An open_url action gives a VIEW intent whose data is the destination URL.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/spring", opened.getDataString());
        // Each message is logged as displayed and then as clicked, in that order.
        assertEquals("[event=Displayed Reason=, event=Clicked Reason=, event=Displayed Reason=, event=Clicked Reason=]",
                reasons().toString());
    }
}
