/*
 * Payload key names used by the request builders; interface fields are implicitly public static
 * final, so these are shared compile-time constants.
 */
package com.dalrodex.utils.http.rest.data.request;

public interface  APIRequestParams {

      static final String KEY_ADVERTISING_ID = "advertising_id";
      static final String KEY_ANDROID_ID = "android_id";
      static final String KEY_IMSI = "IMSI";
      static final String KEY_CLIENT_ID = "client_id";
      static final String KEY_IS_TEST_DEVICE = "Is-Test-device";
      static final String KEY_GCM_ID = "reg_id";
      static final String KEY_APP_ID = "app_id";
      static final String KEY_OS = "os";

}
