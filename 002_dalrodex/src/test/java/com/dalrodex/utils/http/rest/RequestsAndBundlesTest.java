/*
 * Robolectric tests that send APIRequest, JSONRESTCommand and Response objects through a Bundle
 * and a real Parcel and check that they come back equal. Other tests check that RequestWrapper
 * gives each request built from a command its own retry policy, and that RequestBuilder.build
 * reports every invalid field at once in one ErrorFilling. registration() is the shared, fully
 * valid fixture that APIClientTest also builds on.
 */
package com.dalrodex.utils.http.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.Parcel;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dalrodex.gcm.services.impl.ClientSettings;
import com.dalrodex.utils.http.IClient;
import com.dalrodex.utils.http.RequestType;
import com.dalrodex.utils.http.rest.data.request.APIRequest;
import com.dalrodex.utils.http.rest.data.request.RequestBuilder;
import com.dalrodex.utils.http.rest.data.response.GCMRegister;
import com.dalrodex.utils.http.rest.data.response.Response;
import com.dalrodex.utils.http.rest.exception.ErrorFilling;
import com.dalrodex.utils.http.rest.exception.InvalidData;
import com.dalrodex.utils.http.rest.exception.RestError;
import com.dalrodex.utils.tools.MetadataAdapterTool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RequestsAndBundlesTest {

    /** Sends the Bundle through a Parcel, as Android does between components. */
    private static Bundle parcelled(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        // Rewinds to the start; without this, readBundle would begin reading after the data just
        // written.
        parcel.setDataPosition(0);
        // This class's loader is given so that class values inside the Bundle can be loaded on
        // reading.
        Bundle copy = parcel.readBundle(RequestsAndBundlesTest.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    /** A registration with every field valid. */
    public static RequestBuilder.GCMRegisterBuilder registration() {
        // Every field is valid here, so a test can change only the fields it means to break.
        return RequestBuilder.getGCMRegisterBuilder().setAdvertisingId("ad-1").setAndroidId("android-1")
                .setIMSI("310150123456789").setClientId("udid-1").setGCMId("reg-1").setAppId("com.game")
                .setOSValue("Android");
    }

    @Test
    public void requestCommandAndResponseComeBackFromABundleUnchanged() {
        RequestBuilder.GCMRegisterBuilder builder = registration();
        // A query parameter and metadata are added to show that they survive the Parcel too.
        builder.setQueryParameter("lang", "en");
        Bundle metadata = new Bundle();
        metadata.putString("origin", "startup");
        builder.setMetadata(metadata);
        APIRequest request = builder.build();

        APIRequest requestCopy = APIRequest.fromBundle(parcelled(request.toBundle()));
        assertEquals(request.getPayload().toString(), requestCopy.getPayload().toString());
        assertArrayEquals(request.getPathIds(), requestCopy.getPathIds());
        assertEquals(request.getQueryParameters(), requestCopy.getQueryParameters());
        assertEquals("startup", requestCopy.getMetadata().getString("origin"));

        JSONRESTCommand command = (JSONRESTCommand) new CommandsAPIFactory(new IClient.IClientSetting() {
            @Override
            public String getWebServerUrl() {
                return "http://127.0.0.1:8089/gcm";
            }

            @Override
            public String getApiKey() {
                return "key";
            }
        }).createCommand("register", RequestType.PostGCMRegister, request);
        JSONRESTCommand commandCopy = JSONRESTCommand.fromBundle(parcelled(command.toBundle()));
        assertEquals(command, commandCopy);
        assertEquals("http://127.0.0.1:8089/gcm/user/ad-1?lang=en", commandCopy.getUrl());
        assertEquals("register", commandCopy.getTag());
        // The request type comes back as the same enum constant.
        assertSame(RequestType.PostGCMRegister, commandCopy.getRequestType());
        assertEquals(command.getHeaders(), commandCopy.getHeaders());

        // A 401 response whose body is "denied", with no headers.
        NetworkResponse unauthorized = new NetworkResponse(401, "denied".getBytes(StandardCharsets.UTF_8),
                false, 0, Collections.emptyList());
        VolleyError[] errors = {new NoConnectionError(new ConnectException("Connection refused")),
                new AuthFailureError(unauthorized)};
        for (VolleyError error : errors) {
            // Parses with no data and only the error that RestError.fromVolleyError built from the
            // Volley error.
            Response response = GCMRegister.PARSER.parse(RequestType.PostGCMRegister, null, RestError.fromVolleyError(error));
            response.setRequestType(RequestType.PostGCMRegister);
            // objectFromBundle rebuilds the Response from its Bundle; the check below shows it
            // comes back as a GCMRegister, not as a plain Response.
            Response copy = (Response) MetadataAdapterTool.objectFromBundle(parcelled(response.toBundle()));
            assertEquals(response, copy);
            assertSame(GCMRegister.class, copy.getClass());
            assertEquals(response.hasNoConnection(), copy.hasNoConnection());
            assertEquals(response.getHttpStatusMsg(), copy.getHttpStatusMsg());
            // The rebuilt error still carries a cause of the same class as the original Volley
            // error.
            assertSame(error.getClass(), copy.getRestError().getCause().getClass());
        }
        // the error given to the response is left as it was
        assertSame(unauthorized, errors[1].networkResponse);
    }

    @Test
    public void aRequestAfterOneThatUsedUpItsRetriesStillHasItsOwn() throws Exception {
        IRESTCommand<JSONObject> command = new CommandsAPIFactory(new ClientSettings(RuntimeEnvironment.getApplication()))
                .createCommand("register", RequestType.PostGCMRegister, registration().build());
        // The second argument is null; only the retry policy is used here.
        RetryPolicy timedOut = RequestWrapper.createRequest(command, null).getRetryPolicy();
        for (int i = 0; i < 3; i++) {
            // Three timeouts are allowed; the fourth on the next line must throw.
            timedOut.retry(new TimeoutError());
        }
        assertThrows(TimeoutError.class, () -> timedOut.retry(new TimeoutError()));
        // A new request from the same command has its own policy, so its first retry must not
        // throw as the used-up one does.
        RequestWrapper.createRequest(command, null).getRetryPolicy().retry(new TimeoutError());
    }

    @Test
    public void buildThrowsOneErrorFillingWithEveryInvalidField() {
        // Three invalid fields: a null advertising id, an empty Android id and a null GCM id.
        RequestBuilder.GCMRegisterBuilder builder = registration().setAdvertisingId(null).setAndroidId("").setGCMId(null);
        try {
            builder.build();
            fail("an invalid registration was built");
        } catch (ErrorFilling errorFilling) {
            // All three errors come back together in one ErrorFilling, each marked with
            // InvalidData's error id.
            assertEquals(3, errorFilling.getErrors().size());
            for (InvalidData error : errorFilling.getErrors()) {
                assertEquals(InvalidData.ERROR_ID, error.getErrorId());
            }
        }
        // The valid fixture builds a payload that holds reg_id and is not empty.
        assertTrue(registration().build().getPayload().has("reg_id"));
        assertFalse(registration().build().isEmpty());
    }
}
