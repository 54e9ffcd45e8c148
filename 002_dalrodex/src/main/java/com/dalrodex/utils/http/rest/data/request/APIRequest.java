package com.dalrodex.utils.http.rest.data.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.dalrodex.utils.http.rest.exception.ErrorFilling;
import com.dalrodex.utils.http.rest.exception.InvalidData;
import com.dalrodex.utils.tools.MetadataAdapterTool;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * placeholder for REST data
 */
public final class APIRequest {

   /**
    * empty instantiation
    */
   public static final APIRequest EMPTY_REQUEST = new APIRequest();

   /**
    * Null until Builder.setPathIds is called.
    */
   Object[] mPathIds;

   /** additional internal parameters for this End point */
   Map<String, CharSequence> mQueryParameters = Collections.emptyMap();

   Bundle mRequstMetadata;

   /** REST API data */
   JSONObject mPayload = new JSONObject();

   /** This is the DATA object expose for all extending classes that will be sent to the service */
   public final JSONObject getPayload() {
      // Returns the live object, so changes made by the caller alter what is sent.
      return mPayload;
   }

   public Object[] getPathIds() {
      return mPathIds;
   }

   /**
    * the Bundle you send will return back to you with the response,<br/>
    * this way you can send pre-parameters to be used in the response
    * 
    * @return Bundle internal bundle
    */
   public Bundle getMetadata() {
      return mRequstMetadata;
   }

   public Map<String, CharSequence> getQueryParameters() {
      return mQueryParameters;
   }

   /**
    * org.json removes the key when value is null. A JSONException, such as one from a non-finite
    * number, is swallowed and the key stays unset.
    */
   protected final void setKeyValue(String key, Object value) {
      try {
         mPayload.put(key, value);
      } catch (JSONException e) {
         // impossible -> shall NOT happen ever
      }
   }

   /**
    * set internal value in your {@link APIRequest} object
    * 
    * @param key String
    * @param value {@link JSONArray}
    */
   protected final void setKeyValue(String key, JSONArray value) {
      try {
         mPayload.put(key, value);
      } catch (JSONException e) {
         // impossible -> shall NOT happen ever
      }
   }

   @SuppressWarnings("rawtypes")
   protected final void setKeyValue(String key, Map value) {
      try {
         // The map's entries are copied into a new JSONObject. On failure the key is left unset.
         JSONObject dataJsonObject = new JSONObject(value);
         mPayload.put(key, dataJsonObject);
      } catch (JSONException e) {
         // nothing
      }
   }

   protected final <T> T getValue(String key) {
      // Unchecked cast: a wrong T fails with ClassCastException at the caller. A missing key gives
      // null.
      return (T) mPayload.opt(key);
   }

   public static APIRequest fromBundle(Bundle bundle) {
      // Expects a Bundle made by toBundle(). The payload is rebuilt from its string form. On a
      // JSONException, mPayload keeps whatever objectFromBundle produced.
      APIRequest request = (APIRequest) MetadataAdapterTool.objectFromBundle(bundle);
      try {
         request.mPayload = new JSONObject(bundle.getString("mPayLoadJSONObject"));
      } catch (JSONException e) {
         // nothing
      }
      return request;
   }

   public Bundle toBundle() {
      JSONObject payLoadJSONObject = mPayload;
      // The payload is cleared while the generic adapter runs, so it is stored only as a JSON
      // string under "mPayLoadJSONObject". It is put back right after.
      this.mPayload = null;
      Bundle bundle = MetadataAdapterTool.bundleFromObject(this);

      bundle.putString("mPayLoadJSONObject", payLoadJSONObject.toString());
      this.mPayload = payLoadJSONObject;

      return bundle;
   }

   /**
    * unless you have initiated data in the future calls -> this shall return TRUE <br/>
    * you should use this to prevent sending request and report error {code EmptyRequest}
    * 
    * @return true if request is EMPTY
    */
   public boolean isEmpty() {
      // Only the payload counts. Path ids, query parameters and metadata are ignored.
      return mPayload.length() == 0;
   }

   @Override
   public String toString() {
      JSONObject jsonObject = getPayload();
      // mPayload is null only while toBundle() is running.
      if (jsonObject == null) {
         return "null";
      }
      return jsonObject.toString();
   }

   /**
    * Builder for {@link APIRequest APIRequest} Object<br/>
    * <br/>
    * Each {@link APIRequest APIRequest} have "setters" to provide the values<br/>
    * if any error is found an {@link ErrorFilling ErrorFilling} exception will rise to provide you with all errors<br/>
    * in order to get the {@link APIRequest APIRequest} Object you should call {@link #build()}
    * 
    * @see com.dalrodex.utils.http.rest.data.request.RequestBuilder for access
    *
    */
   public static class Builder {
      /** internal Object to be built */
      protected APIRequest mAPIRequest = new APIRequest();

      /** if any errors report them */
      protected ErrorFilling mErrorFilling;

      /** package-private constructor */
      /* package */Builder() {
      }

      /**
       * append new {@link InvalidData InvalidData} error to the list of errors
       * 
       * @param error
       *           the new error
       */
      protected final void catchError(InvalidData error) {
         // The first error creates the aggregate and later ones are appended, so build() reports
         // every failure at once.
         if (mErrorFilling == null) {
            mErrorFilling = new ErrorFilling(error);
         } else {
            mErrorFilling.addError(error);
         }
      }

      public final void setPathIds(Object... ids) {
         // The varargs array is stored as given. Each call replaces the earlier ids.
         mAPIRequest.mPathIds = ids;
      }

      public final void setMetadata(Bundle data) {
         mAPIRequest.mRequstMetadata = data;
      }

      protected final void setQueryParameter(String key, String value) {
         
      }
      
      public final void setQueryParameter(String key, CharSequence value) {
         // A null or empty key or value is rejected with NullPointerException.
         if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            throw new NullPointerException("key and value should not be NULL!");
         }

         // The field starts as the immutable Collections.emptyMap(). It is replaced by a HashMap
         // before the first put.
         if (mAPIRequest.mQueryParameters == Collections.EMPTY_MAP) {
            mAPIRequest.mQueryParameters = new HashMap<String, CharSequence>(3);
         }
         mAPIRequest.mQueryParameters.put(key, value);
      }

      /**
       * Build the {@link APIRequest APIRequest} Object with all initiated fields<br/>
       * if any errors occurred while building, an {@link ErrorFilling ErrorFilling} exception will be thrown<br/>
       * from that exception you should get all list of errors to handle<br/>
       * 
       * @return {@link APIRequest APIRequest}
       */
      public final APIRequest build() {
         // Throws all collected errors. Otherwise it returns the same instance on every call, so
         // later setter calls change an already built request.
         if (mErrorFilling != null) {
            throw mErrorFilling;
         }

         return mAPIRequest;
      }

   }

}
