package com.pridatra.catchtoy.network;

import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.pridatra.catchtoy.AppException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/**
 * Blocking HTTP calls on Volley: each call waits for its answer, so it must not run on the main
 * thread. Errors come as AppException: TYPE_HTTP_ERROR with the status as code when the server
 * answers with an error status, TYPE_NETWORK when the host cannot be reached.
 */
public class VolleyHttp {

    /**
     * 10 seconds for the one attempt; with no retries this is the whole wait.
     */
    private static final int TIMEOUT_MS = 10000;
    /**
     * Built on first use and shared by every call.
     */
    private static RequestQueue queue;

    private static synchronized RequestQueue getQueue() {
        if (queue == null) {
            // Answers are handed over on Volley's own thread: the caller blocks on a future, so
            // nothing needs the main thread (and a main-thread caller cannot dead-lock).
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 4,
                    new ExecutorDelivery(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Delivers on the network thread that finished the request, so the
                            // waiting future completes at once.
                            command.run();
                        }
                    }));
            // Started once; its four network threads stay for the life of the process, so at most
            // four requests run at a time.
            queue.start();
        }
        return queue;
    }

    /**
     * POSTs params as a form and returns the body.
     */
    public static String postRequest(String url, Map<String, String> params) throws AppException {
        return perform(Request.Method.POST, url, params);
    }

    /**
     * GETs url with params (may be null) added as query parameters and returns the body.
     */
    public static String getRequest(String url, Map<String, String> params) throws AppException {
        // Null or empty params leave url unchanged.
        if (params != null && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Values are percent-encoded; a key already in url is added again, not replaced.
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            url = builder.build().toString();
        }
        return perform(Request.Method.GET, url, null);
    }

    private static String perform(int method, String url, final Map<String, String> params) throws AppException {
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(method, url, future, future) {
            @Override
            protected Map<String, String> getParams() {
                // Null for GET, which Volley treats as no body.
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Charset from the Content-Type header, UTF-8 when none is named; the null
                    // cache entry matches setShouldCache(false).
                    return Response.success(new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "UTF-8")), null);
                } catch (UnsupportedEncodingException e) {
                    // An unknown charset name falls back to the platform default.
                    return Response.success(new String(response.data), null);
                }
            }
        };
        request.setShouldCache(false);
        // No retry: a POST must not be sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        // Lets a cancel of the future cancel the request as well.
        future.setRequest(request);
        getQueue().add(request);
        try {
            // No timeout here: the request's own 10 second timeout ends the wait with a
            // TimeoutError.
            return future.get();
        } catch (InterruptedException e) {
            throw AppException.network(e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // Only an answer with an error status carries networkResponse, so a 404 becomes
            // http(404), while timeouts and unreachable hosts fall through as network errors.
            if (cause instanceof VolleyError && ((VolleyError) cause).networkResponse != null) {
                throw AppException.http(((VolleyError) cause).networkResponse.statusCode);
            }
            throw AppException.network(cause);
        }
    }

    public static JSONObject parseJsonObject(String json) throws AppException {
        try {
            // A body that is not a JSON object is reported as a json error.
            return new JSONObject(json);
        } catch (JSONException e) {
            throw AppException.json(e);
        }
    }

    /**
     * Parses the {code, info, data} envelope and returns its data object. When code is not 0
     * the envelope itself is returned, so the caller's check of "code" sees the failure; null
     * when there is no data object.
     */
    public static JSONObject parseDataObject(String json) throws AppException {
        JSONObject root = parseJsonObject(json);
        // A missing code reads as 0, so an envelope without code counts as success.
        if (root.optInt("code") != 0) {
            return root;
        }
        // Null when data is missing or not an object, for example an array.
        return root.optJSONObject("data");
    }
}
