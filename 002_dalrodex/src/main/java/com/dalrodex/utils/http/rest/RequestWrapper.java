/*
 * Adapts an IRESTCommand to a Volley JSON request and routes its outcome back. createRequest
 * builds a wrapper that is both success and error listener of the request it creates. Each
 * callback first hands the result to the command, optionally logs, then passes the command to a
 * delegate held only weakly. CustomJsonObjectRequest carries merged headers, an optional
 * User-Agent and optional gzip, and turns every response body into a JSONObject: gunzipped when
 * enabled and announced, an empty body giving an empty object.
 */
package com.dalrodex.utils.http.rest;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.dalrodex.utils.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper to control serialization and deserialization of your Rest api call
 */
public class RequestWrapper implements Response.ErrorListener, Response.Listener<JSONObject> {

  /**
   * Listener waiting for response {@link #onResponse(org.json.JSONObject)} or {@link #onErrorResponse(com.android.volley.VolleyError)}
   */
  public interface RequesManagerDelegate {

    /**
     * Receives the same command passed to createRequest, after its onResponse or onErrorResponse
     * has run, so the outcome is read from the command itself.
     */
    void onRequestComplete(IRESTCommand<JSONObject> command);
  }

  /**
   * Compile-time true, so both callbacks always log. toString also needs L.isEnabled() before it
   * adds body and headers.
   */
  public static final boolean SHOW_FULL_LOG = true;

  public static final String KEY_WRAP_ARRAY = "wrap_array";

  /**
   * Weak so the wrapper, which the Volley request references as its listeners, does not keep the
   * delegate alive. Once collected, results are dropped without notice.
   */
  private WeakReference<RequestWrapper.RequesManagerDelegate> mListenerReference;

  private IRESTCommand<JSONObject> mRestCommand;
  private JsonRequest<JSONObject> mJsonRequest;

  /* package */
  static JsonRequest<JSONObject> createRequest(IRESTCommand<JSONObject> command, final RequestWrapper.RequesManagerDelegate listener) {
    // Only the request is returned. The wrapper stays reachable through the request's listener
    // references.
    return new RequestWrapper(command, listener).mJsonRequest;
  }

  /**
   * Create wrapper for your REST request
   */
  private RequestWrapper(IRESTCommand<JSONObject> command, final RequestWrapper.RequesManagerDelegate listener) {
    mRestCommand = command;
    mListenerReference = new WeakReference<>(listener); // listener
    // Must run after mRestCommand is set, because createJsonObjectRequest reads method, URL,
    // payload and headers from it.
    mJsonRequest = createJsonObjectRequest(this);
  }

  @Override
  public void onResponse(JSONObject response) {
    // The command stores the response first, so the log line and the delegate can read it back
    // through getResponse().
    mRestCommand.onResponse(response);
    if (SHOW_FULL_LOG) {
      L.d(mJsonRequest.toString());
      L.d(mRestCommand.getResponse().toString());
    }
    sendResultToHandlerTarget();
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    // Same order as onResponse: the command records the error before getError() is read for the
    // log and before the delegate is called.
    mRestCommand.onErrorResponse(error);
    if (SHOW_FULL_LOG) {
      L.w(mJsonRequest.toString());
      L.w(mRestCommand.getError().getErrorMsg());
    }
    sendResultToHandlerTarget();
  }

  private final void sendResultToHandlerTarget() {
    // Null when the delegate has been garbage-collected; the call is then skipped.
    RequesManagerDelegate delegate = mListenerReference.get();
    if (delegate != null) {
      delegate.onRequestComplete(mRestCommand);
    }
  }

  private static final JsonRequest<JSONObject> createJsonObjectRequest(RequestWrapper wrapper) {

    // The wrapper is passed twice: Volley calls its onResponse on success and its onErrorResponse
    // on failure.
    CustomJsonObjectRequest request = new CustomJsonObjectRequest(
            wrapper.mRestCommand.getMethodType(),
            wrapper.mRestCommand.getUrl(),
            wrapper.mRestCommand.getPayload(),
            wrapper,
            wrapper);

    // Command headers are merged into the request's own map; null or empty maps are ignored.
    request.setHeaders(wrapper.mRestCommand.getHeaders());
    // Tagging with the command lets Volley's RequestQueue.cancelAll(tag) cancel this request
    // through that command object.
    request.setTag(wrapper.mRestCommand);
    // Volley policy: 10000 ms initial timeout, at most 3 retries, backoff multiplier 1.
    // Each request gets its own policy, since a policy counts its request's retries.
    request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    return request;
  }

  public static class CustomJsonObjectRequest extends JsonRequest<JSONObject> {
    /**
     * Key for header "Content-Encoding"  value "gzip"
     */
    private static final String HEADER_ENCODING = "Content-Encoding";

    /**
     * Key for headers "User-Agent"
     */
    private static final String HEADER_USER_AGENT = "User-Agent";

    /**
     * Key for header "Accept-Encoding"  value "gzip"
     */
    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

    /**
     * Value for headers "Accept-Encoding" and "Content-Encoding"
     */
    private static final String ENCODING_GZIP = "gzip";

    protected Map<String, String> mParams;
    protected Map<String, String> mHeaders;
    /**
     * Filled only in parseNetworkResponse and read only by toString.
     */
    protected Map<String, String> mHeadersResponse;
    private String mUserAgent;
    private boolean mGzipEnabled;
    /**
     * Copy of the serialized payload kept for toString; null when no payload was given.
     */
    private String mRequestBody;

    /**
     * @param jsonRequest A {@link JSONObject} to post with the request. Null is allowed and
     *                    indicates no parameters will be posted along with request.
     */
    public CustomJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
      // The payload is serialized here; a null payload sends no body.
      super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
      mRequestBody = (jsonRequest == null) ? null : jsonRequest.toString(); // for log
      // Starts empty so setHeaders and getHeaders can put into it without null checks.
      mHeaders = new HashMap<>(4); // init an empty Map
    }

    /**
     * add or merge a new values for header
     */
    public final void setHeaders(Map<String, String> headers) {
      // putAll makes a later value replace an earlier one under the same key.
      if (headers != null && headers.size() > 0) {
        mHeaders.putAll(headers);
      }
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
      mHeadersResponse = response.headers; // for log

      String jsonString = null;
      String charset = "UTF-8";
      // Gunzips only when enableGzip() was called and the response declares gzip. An IOException
      // leaves jsonString null, so the raw bytes are used instead.
      if (mGzipEnabled && isGzipped(mHeadersResponse)) {
        try {
          jsonString = new String(decompressResponse(response.data), charset);
        } catch (IOException e) {
          // fall back to the raw body below
        }
      }

      if (jsonString == null) {
        try {
          // The body is always decoded as UTF-8, whatever charset the response declares.
          jsonString = new String(response.data, charset);
        } catch (UnsupportedEncodingException e) {
          return Response.error(new ParseError(e));
        }
      }

      try {
        JSONObject responseObject = null;

        // An empty body, such as a 204 reply, becomes a successful empty JSONObject rather than a
        // parse error.
        if (TextUtils.isEmpty(jsonString)) {
          responseObject = new JSONObject();
        } else {
          responseObject = new JSONObject(jsonString);
        }
        return Response.success(responseObject, HttpHeaderParser.parseCacheHeaders(response));
      } catch (JSONException je) {
        // Any body that is not a JSON object, for example "[1]" or plain "OK", ends here and
        // reaches onErrorResponse as a ParseError.
        return Response.error(new ParseError(je));
      }
    }

    public final void setParams(Map<String, String> params) {
      mParams = params;
    }

    public final void addParam(String key, Object value) {
      if (mParams == null) {
        mParams = new HashMap<>();
      }
      // The map is created on first use. Values go through String.valueOf, so a null value is
      // stored as "null".
      mParams.put(key, String.valueOf(value));
    }

    @Override
    protected final Map<String, String> getParams() throws AuthFailureError {
      // Null until setParams or addParam has been called.
      return mParams;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
      // These headers are written into mHeaders itself, so after the first call they also appear
      // in toString's header dump.
      if (!TextUtils.isEmpty(mUserAgent)) {
        mHeaders.put(HEADER_USER_AGENT, mUserAgent);
      }
      if (mGzipEnabled) {
        mHeaders.put(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
      }
      return mHeaders;
    }

    public final void setUserAgent(String userAgent) {
      mUserAgent = userAgent;
    }

    public final void enableGzip() {
      mGzipEnabled = true;
    }

    /**
     * The key is looked up exactly as "Content-Encoding" in the map; only the value is compared
     * ignoring case.
     */
    private final boolean isGzipped(Map<String, String> headers) {
      return headers != null
              && !headers.isEmpty()
              && headers.containsKey(HEADER_ENCODING)
              && headers.get(HEADER_ENCODING).equalsIgnoreCase(ENCODING_GZIP);
    }

    /**
     * Copies the stream in 8192-byte chunks until read returns -1. The finally block closes both
     * streams even when reading throws, and the IOException still reaches the caller.
     */
    private static final byte[] decompressResponse(byte[] gzippedResponse) throws IOException {
      ByteArrayOutputStream byteArrayOutputStream = null;
      GZIPInputStream gis = null;
      try {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(gzippedResponse);
        gis = new GZIPInputStream(byteArrayInputStream);
        final byte[] tempBuffer = new byte[8192];
        byteArrayOutputStream = new ByteArrayOutputStream();
        int size;
        while ((size = gis.read(tempBuffer, 0, tempBuffer.length)) != -1) {
          byteArrayOutputStream.write(tempBuffer, 0, size);
        }
        return byteArrayOutputStream.toByteArray();
      } finally {
        if (gis != null) {
          gis.close();
        }
        if (byteArrayOutputStream != null) {
          byteArrayOutputStream.close();
        }
      }
    }

    private static void appendMap(StringBuilder b, Map<String, String> map) {
      Set<Map.Entry<String, String>> entries = map.entrySet();
      for (Map.Entry<String, String> entry : entries) {
        // Each entry goes on its own line as "key: value".
        b.append('\n').append(entry.getKey()).append(':').append(" ").append(entry.getValue());
      }
    }

    @Override
    public String toString() {

      String method;
      // GET and anything unlisted are printed as GET.
      switch (getMethod()) {
        case Request.Method.POST:
          method = "POST ";
          break;
        case Request.Method.PUT:
          method = "PUT ";
          break;
        case Request.Method.DELETE:
          method = "DELETE ";
          break;
        case Request.Method.HEAD:
          method = "HEAD ";
          break;
        case Request.Method.OPTIONS:
          method = "OPTIONS ";
          break;
        case Request.Method.TRACE:
          method = "TRACE ";
          break;
        case Request.Method.PATCH:
          method = "PATCH ";
          break;
        default:
          method = "GET ";
          break;
      }

      StringBuilder b = new StringBuilder(method);
      b.append(getUrl());

      if (SHOW_FULL_LOG && L.isEnabled()) {
        // A body that is null, empty or exactly "{}" is left out.
        if (mRequestBody != null && mRequestBody.length() > 0 && !"{}".equals(mRequestBody)) {
          b.append('\n').append(mRequestBody);
        }

        if (mHeaders != null && mHeaders.size() > 0) {
          b.append('\n').append("===+ header custom +====");
          appendMap(b, mHeaders);
        }

        // Response headers exist only after parseNetworkResponse has run. Before that, only the
        // request part is printed.
        if (mHeadersResponse != null && mHeadersResponse.size() > 0) {
          b.append('\n').append("===+ header response +====");
          appendMap(b, mHeadersResponse);
        }
      }
      return b.toString();
    }
  }
}
