/*
 * Gives static access to typed APIRequest builders; getGCMRegisterBuilder returns a fresh
 * GCMRegisterBuilder each time. Each setter validates its input, writes it into the builder's
 * APIRequest and returns the builder for chaining. A failed validation is not thrown: catchError
 * adds it to one ErrorFilling, which build() throws at the end, so a caller sees every invalid
 * field at once rather than only the first.
 */
package com.dalrodex.utils.http.rest.data.request;

import com.dalrodex.utils.http.rest.exception.InvalidData;

/**
 * class to expose DSL for building {@link APIRequest APIRequest} Objects<br/>
 * each {@link APIRequest APIRequest} has it own setters
 * 
 * @see APIRequest.Builder
 * @see #getGCMRegisterBuilder()
 *
 */
public abstract class RequestBuilder {
    
    /**
     * Every call returns a new builder backed by a new APIRequest, so two registrations never
     * share state.
     */
    public static GCMRegisterBuilder getGCMRegisterBuilder() {
        return new GCMRegisterBuilder();
    }

    
    /** builder for the GCM registration {@link APIRequest APIRequest} */
    public static class GCMRegisterBuilder extends APIRequest.Builder {

        /**
         * sets the advertising id as the path id of the request
         */
        public final GCMRegisterBuilder setAdvertisingId(CharSequence advertisingId) {
            try {
                com.dalrodex.utils.tools.Validator.validateId(advertisingId);
                // The id becomes the request's path id rather than a payload key. A second call
                // replaces the earlier path ids.
                setPathIds(advertisingId.toString());
            } catch (InvalidData error) {
                // The error is recorded and the chain goes on; it surfaces only when build() is
                // called.
                catchError(error);
            }

            return this;
        }

        public final GCMRegisterBuilder setAndroidId(CharSequence androidId) {
            try {
                com.dalrodex.utils.tools.Validator.validateId(androidId);
                // Stored as the CharSequence given, while the other id setters store toString().
                mAPIRequest.setKeyValue(APIRequestParams.KEY_ANDROID_ID, androidId);
            } catch (InvalidData error) {
                catchError(error);
            }

            return this;
        }

        public final GCMRegisterBuilder setIMSI(CharSequence imsi) {
            try {
                // Written under KEY_IMSI without a Validator.validateId call.
                mAPIRequest.setKeyValue(APIRequestParams.KEY_IMSI, imsi);
            } catch (InvalidData error) {
                catchError(error);
            }
            return this;
        }

        public final GCMRegisterBuilder setClientId(CharSequence clientId) {
            try {
                com.dalrodex.utils.tools.Validator.validateId(clientId);
                mAPIRequest.setKeyValue(APIRequestParams.KEY_CLIENT_ID, clientId.toString());
            } catch (InvalidData error) {
                catchError(error);
            }
            return this;
        }

        public final GCMRegisterBuilder setGCMId(CharSequence gcmId) {
            try {
                com.dalrodex.utils.tools.Validator.validateId(gcmId);
                mAPIRequest.setKeyValue(APIRequestParams.KEY_GCM_ID, gcmId.toString());
            } catch (InvalidData error) {
                catchError(error);
            }
            return this;
        }

        public final GCMRegisterBuilder setAppId(CharSequence appId) {
            try {
                com.dalrodex.utils.tools.Validator.validateId(appId);
                mAPIRequest.setKeyValue(APIRequestParams.KEY_APP_ID, appId.toString());
            } catch (InvalidData error) {
                catchError(error);
            }
            return this;
        }

        public final GCMRegisterBuilder setOSValue(CharSequence osValue) {
            try {
                com.dalrodex.utils.tools.Validator.validateId(osValue);
                mAPIRequest.setKeyValue(APIRequestParams.KEY_OS, osValue.toString());
            } catch (InvalidData error) {
                catchError(error);
            }
            return this;
        }

        public final GCMRegisterBuilder setIsTestDevice(boolean isTestDevice) {
            // Stored as a JSON boolean under KEY_IS_TEST_DEVICE, with no validation.
            mAPIRequest.setKeyValue(APIRequestParams.KEY_IS_TEST_DEVICE, isTestDevice);
            return this;
        }
    }
}
