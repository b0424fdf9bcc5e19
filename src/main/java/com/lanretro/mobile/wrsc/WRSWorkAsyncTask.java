/*
 * Runs a WRSManager lookup for one URL off the main thread and reports the outcome to a listener
 * on the main thread. execute must be given exactly three arguments in this order: RequestType,
 * RatingListener and the URL string. onPostExecute first checks the manager's shared threshold
 * state, then passes the listener either the result or UNKNOWN_ERROR.
 */
package com.lanretro.mobile.wrsc;

import android.os.AsyncTask;
import android.util.Log;

import com.lanretro.mobile.idsc.shared.util.Utils;

import io.sentry.android.core.SentryLogcatAdapter;

public class WRSWorkAsyncTask extends AsyncTask<Object, Void, WRSClientResponse> {

    public static enum RequestType {NOTIFY_RESULT, NOTIFY_RESULT_LOAD_URL, UPDATE_RATING}

    public static enum ResponseError {THRESHOLD_EXCEED, UNKNOWN_ERROR}

    public static interface RatingListener {
        public void onRatingTaskCompleted(RequestType requestType, String url, WRSClientResponse response);
        public void onRatingTaskError(ResponseError errorType);
    }

    private RatingListener listener;
    private RequestType requestType;
    private String url;

    private static String tag = "WRSWorkAsyncTask";

    private WRSClientResponse response;

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected WRSClientResponse doInBackground(Object... params) {
        // With a missing or wrong argument count, no lookup is made and the result is null.
        if (params == null || params.length != 3) {
            SentryLogcatAdapter.e(tag, "Parameter size doesn't match the specifications");
        } else {
            listener = (RatingListener) params[1];
            url = (String) params[2];
            requestType = (RequestType) params[0];
            // URLs for which Utils.isFileOrAbout is true are not looked up, so the result is null.
            if (!Utils.isFileOrAbout(this.url)) {
                response = WRSManager.getInstance().getResponse(url);
            }

        }
        return response;
    }

    @Override
    protected void onPostExecute(WRSClientResponse result) {

        if (isCancelled()) {
            return;
        }
        // This reads WRSManager's last response, which another task's lookup may have set more
        // recently than this one.
        if (WRSManager.getInstance().isThresholdExceeds()) {
            listener.onRatingTaskError(ResponseError.THRESHOLD_EXCEED);
            Log.i(tag, "wrs call threshold exceeds");
        } else {

            if (result != null) {
                listener.onRatingTaskCompleted(requestType, url, result);
            } else {
                // Reached for a bad or skipped URL and for a query that failed without a response.
                listener.onRatingTaskError(ResponseError.UNKNOWN_ERROR);
            }
        }
    }
}
