/*
 * Robolectric tests of APIClient against a local RegistrationServer listening on the port of
 * DalrodexConfig's GCM API URL. Requests run on Volley dispatcher threads, and responses come back
 * on the main looper. The tests pump the main looper with runMainLooperUntil while the listener
 * field records each response and its tag in arrival order. The tests check success, a wrong API
 * key, no server, tag subscriptions, listener removal, two requests to one URL, a cancelled
 * command sent again, and release stopping the dispatcher threads. startBackend and
 * runMainLooperUntil are public and static so PushFlowTest can use them too.
 */
package com.dalrodex.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.dalrodex.gcm.services.impl.ClientSettings;
import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.utils.http.rest.CommandsAPIFactory;
import com.dalrodex.utils.http.rest.HttpRESTFactory;
import com.dalrodex.utils.http.rest.IRESTCommand;
import com.dalrodex.utils.http.rest.IRESTManager;
import com.dalrodex.utils.http.rest.RequestsAndBundlesTest;
import com.dalrodex.utils.http.rest.data.request.APIRequest;
import com.dalrodex.utils.http.rest.data.response.GCMRegister;
import com.dalrodex.utils.http.rest.data.response.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class APIClientTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled in step with responses by the same listener, so index i of both lists belongs to the
     * same response.
     */
    private final List<String> tags = new ArrayList<String>();
    private final List<Response> responses = new ArrayList<Response>();
    private final IClientAPIListener listener = new IClientAPIListener() {
        @Override
        public void onResponse(String tag, Response data) {
            tags.add(tag);
            responses.add(data);
        }
    };
    private RegistrationServer server;

    /** The backend stand-in, on the port of the settings' URL. */
    public static RegistrationServer startBackend() throws Exception {
        DalrodexConfig config = DalrodexConfig.getInstance();
        // URI.getPort gives -1 for a URL without an explicit port, and the InetSocketAddress built
        // from it rejects that.
        return new RegistrationServer(URI.create(config.getGCMAPIurl()).getPort(), config.getGameApiKey());
    }

    /** Runs the main looper, where responses are delivered, until the condition holds. */
    public static void runMainLooperUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The deadline is 20000 ms, that is 20 seconds from the first check.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives the network threads time to finish before the next pass over
            // the looper.
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a condition that became true on the last pass still
        // passes; otherwise the test fails with "timed out".
        assertTrue("timed out", condition.call());
    }

    private APIClient client(IClient.IClientSetting settings) {
        // Responses are handled on the main looper, which is why every test has to pump it to see
        // results.
        APIClient client = new APIClient.Builder(context)
                .setRESTSettings(new HttpRESTFactory(context), new ResponseHandlerAPI())
                .setHandleLoop(Looper.getMainLooper())
                .setAPISetting(settings)
                .build();
        // Every client gets the shared recording listener; tests that build a manager without
        // APIClient register it on the handler themselves.
        client.registerListener(listener);
        return client;
    }

    private static APIRequest registration(String advertisingId) {
        // Only the advertising id changes, and it is the part of the URL after /user/ that the
        // backend uses as its key.
        return RequestsAndBundlesTest.registration().setAdvertisingId(advertisingId).build();
    }

    private void awaitResponses(final int count) throws Exception {
        // Uses >= so a response beyond the expected count cannot stall the wait.
        runMainLooperUntil(() -> responses.size() >= count);
    }

    @After
    public void stopBackend() {
        // Null when the test never started a backend.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void registrationReachesTheBackendAndTheListenerGetsSuccess() throws Exception {
        server = startBackend();
        client(new ClientSettings(context)).request(RequestType.PostGCMRegister, registration("ad-1"), "register");
        awaitResponses(1);

        Response response = responses.get(0);
        assertEquals("register", tags.get(0));
        assertTrue(response instanceof GCMRegister);
        assertTrue(response.isSuccess());
        assertEquals(200, response.getHttpStatusCode());
        assertEquals(RequestType.PostGCMRegister, response.getRequestType());
        // The exact body the backend kept under ad-1, including the IMSI from the fixture and the
        // order of the keys as sent.
        assertEquals("{\"android_id\":\"android-1\",\"IMSI\":\"310150123456789\",\"client_id\":\"udid-1\",\"reg_id\":\"reg-1\","
                + "\"app_id\":\"com.game\",\"os\":\"Android\"}", server.getRegistrations().get("ad-1"));
    }

    @Test
    public void wrongApiKeyGivesTheHttpStatusAndMessage() throws Exception {
        server = startBackend();
        // The URL is correct and only the key is wrong, so the backend answers 401 instead of
        // failing to connect.
        client(new IClient.IClientSetting() {
            @Override
            public String getWebServerUrl() {
                return DalrodexConfig.getInstance().getGCMAPIurl();
            }

            @Override
            public String getApiKey() {
                return "wrong";
            }
        }).request(RequestType.PostGCMRegister, registration("ad-1"));
        awaitResponses(1);

        Response response = responses.get(0);
        // A request sent without a tag is reported under IClient's simple class name.
        assertEquals(IClient.class.getSimpleName(), tags.get(0));
        assertFalse(response.isSuccess());
        assertEquals(401, response.getHttpStatusCode());
        // The status message carries the body of the backend's 401 answer.
        assertEquals("{\"error\":\"missing or wrong X-API-Key\"}", response.getHttpStatusMsg());
        // The server did answer, so this is not a no-connection case.
        assertFalse(response.hasNoConnection());
        assertTrue(server.getRegistrations().isEmpty());
    }

    @Test
    public void noServerGivesNoConnection() throws Exception {
        // No backend is started, so the request cannot connect, yet the listener must still get
        // one response.
        client(new ClientSettings(context)).request(RequestType.PostGCMRegister, registration("ad-1"));
        awaitResponses(1);

        assertEquals(41, responses.get(0).getHttpStatusCode());
        assertTrue(responses.get(0).hasNoConnection());
    }

    @Test
    public void simpleListenerGetsOnlyItsTagsAndUnregisteredListenersNothing() throws Exception {
        server = startBackend();
        final List<String> subscribed = new ArrayList<String>();
        SimpleClientAPIListaner simple = new SimpleClientAPIListaner() {
            @Override
            protected void onAPIResult(String apiTag, Response data) {
                subscribed.add(apiTag);
            }
        };
        simple.addSubscription("a");
        APIClient client = client(new ClientSettings(context));
        client.registerListener(simple);

        client.request(RequestType.PostGCMRegister, registration("ad-a"), "a");
        client.request(RequestType.PostGCMRegister, registration("ad-b"), "b");
        // Waits on the shared listener, which sees both responses, while the subscribed listener
        // must only record "a".
        awaitResponses(2);
        assertEquals("[a]", subscribed.toString());

        client.unregisterListener(listener);
        client.unregisterListener(simple);
        client.request(RequestType.PostGCMRegister, registration("ad-c"), "a");
        // No listener is left to signal, so the wait is on the backend having kept the third
        // registration.
        runMainLooperUntil(() -> server.getRegistrations().size() == 3);
        // The sleep and the idle give the third response a chance to be delivered, so the checks
        // below prove it reached neither listener.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, responses.size());
        assertEquals("[a]", subscribed.toString());
    }

    @Test
    public void twoRequestsToOneUrlAreBothSentAndACancelledCommandCanBeSentAgain() throws Exception {
        server = startBackend();
        APIClient client = client(new ClientSettings(context));
        client.request(RequestType.PostGCMRegister, registration("ad-1"), "a");
        // The fixture keeps advertising id ad-1, so both requests go to the same URL and differ
        // only in their bodies.
        client.request(RequestType.PostGCMRegister, RequestsAndBundlesTest.registration().setAndroidId("android-2").build(), "b");
        awaitResponses(2);
        // Sorted because the two responses may arrive in either order.
        Collections.sort(tags);
        assertEquals("[a, b]", tags.toString());

        ResponseHandlerAPI handler = new ResponseHandlerAPI();
        handler.registerListener(listener);
        // Built directly from the factory with its own handler, without APIClient, to drive a
        // single command.
        IRESTManager<JSONObject> manager = new HttpRESTFactory(context).createRESTmanager(Looper.getMainLooper(), handler);
        IRESTCommand<JSONObject> command = new CommandsAPIFactory(new ClientSettings(context))
                .createCommand("again", RequestType.PostGCMRegister, registration("ad-2"));
        manager.performRestComand(command);
        manager.cancelRestComand(command);
        // The same command object is sent, cancelled and sent again, and must still yield one
        // response tagged "again".
        manager.performRestComand(command);
        awaitResponses(3);
        assertEquals("[a, b, again]", tags.toString());
    }

    private static int dispatcherThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Counts live Volley dispatcher threads anywhere in the JVM, so threads left by
            // earlier clients raise the baseline taken in the test.
            if (thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void releaseEndsTheClientsThreadsAndARequestAfterItThrows() throws Exception {
        final int before = dispatcherThreads();
        final APIClient client = client(new ClientSettings(context));
        // Building a client starts new dispatcher threads.
        assertTrue(dispatcherThreads() > before);
        client.release();
        // The threads end after release, and the count returns to what it was before the client
        // was built.
        runMainLooperUntil(() -> dispatcherThreads() == before);
        // After release, a request throws NullPointerException instead of being queued.
        assertThrows(NullPointerException.class,
                () -> client.request(RequestType.PostGCMRegister, registration("ad-1")));
    }
}
