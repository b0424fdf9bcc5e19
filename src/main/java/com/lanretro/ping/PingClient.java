/*
 * Sends one stored ping to the ping server as a form-encoded POST and blocks until it finishes.
 * Each call builds its own single-thread Volley queue and adds the machine identifier in front of
 * the task content. It then waits up to 30 seconds on a future and reads the HTTP status captured
 * while parsing. The call counts as sent only on status 200, and the queue is stopped afterwards
 * whatever happens.
 */
package com.lanretro.ping;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.lanretro.propertymanager.PropertyManager;
import com.lanretro.symlog.SymLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * HTTP client. Sends pings to Ping Endpoint server.
 */

class PingClient {

    /**
     * A new queue is made per call, with a disk cache under the app cache dir's "volley" folder.
     */
    private RequestQueue createRequestQueue(@NonNull Context context) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        DiskBasedCache cache = new DiskBasedCache(cacheDir);

        BasicNetwork network = new BasicNetwork(new HurlStack());

        // One network dispatcher thread
        final int QUEUE_SIZE = 1;
        return new RequestQueue(cache, network, QUEUE_SIZE);
    }

    /**
     * @param context apps context
     * @param task object
     * @return boolean
     */
    boolean sendPingRequest(@NonNull Context context, @NonNull PingDatabase.PingTask task) {
        final String TAG = "PingClient";
        // The server address is read from the "ping.ServerAddress" property on every call.
        final String  pingServerUrl = new PropertyManager().getProperties().getProperty("ping.ServerAddress");
        RequestQueue requestQueue = createRequestQueue(context);

        boolean isPingSentSuccessfully = false;
        try {
            // Only the MID is URL-encoded here; task.content is appended unchanged, so it must
            // already be encoded key=value pairs. Example: MID "a b" and content "x=1" give
            // "MID=a+b&x=1".
            String pingContent = "MID=" + URLEncoder.encode(ServiceFactory.getInstance().getMachineIdentifier().getMID(), "UTF-8") +
                    "&" + task.content;

            // Observe network result to change the flag
            final int[] networkResult = new int[1];

            // Make BLOCKING http request
            RequestFuture<String> networkFuture = RequestFuture.newFuture();

            // The future serves as both success and error listener, so a failed request surfaces
            // as an ExecutionException from get below.
            StringRequest pingStringRequest = new StringRequest(Request.Method.POST, pingServerUrl,  networkFuture, networkFuture) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        return pingContent.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        SymLog.e(TAG, "error while encoding ping data : " + uee.getMessage());
                    }
                    return null;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=utf-8";
                }

                // Records the status of any reply Volley passes on for parsing, so the caller can
                // tell 200 apart from other statuses such as 204.
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // intentionally set the observe value here
                    networkResult[0] = response.statusCode;
                    return super.parseNetworkResponse(response);
                }
            };

            // Caching is off, so every call reaches the server.
            pingStringRequest.setShouldCache(false);
            // A 30000 ms timeout, 0 retries and backoff multiplier 1 give exactly one attempt.
            pingStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
            requestQueue.add(pingStringRequest);
            // The request is added before start, so it is dispatched as soon as the single network
            // thread runs.
            requestQueue.start();
            final long TIMEOUT_IN_MILLISECONDS = 30000;
            // Throws TimeoutException if no response or error arrives within 30 seconds.
            networkFuture.get(TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS);

            // If parsing never ran, the slot is still 0 and the result is false.
            isPingSentSuccessfully = networkResult[0] == HttpURLConnection.HTTP_OK;
        }
        catch(UnsupportedEncodingException | InterruptedException | ExecutionException | TimeoutException e) {
            // These failures are logged and give false.
            SymLog.e(TAG, "exception occurred while sending ping http request : " + e.getMessage());
        }
        finally {
            // Stops this call's dispatcher threads, since the queue is not reused.
            requestQueue.stop();
        }
        return isPingSentSuccessfully;
    }
}
