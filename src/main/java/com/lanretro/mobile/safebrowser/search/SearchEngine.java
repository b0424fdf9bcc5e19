/*
 * Fetches search-term suggestions over HTTP and leaves decoding of the response to a subclass.
 * startSearch URL-encodes the keyword, appends it to the primary prefix and blocks on a Volley
 * request through fetchSuggestions; if that yields null it repeats the request with the fallback
 * prefix. Subclasses pass both prefixes to the constructor and implement parseResponse.
 */
package com.lanretro.mobile.safebrowser.search;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class SearchEngine
{
    private RequestQueue requestQueue;

    private String primaryUrl;
    private String fallbackUrl;

    public SearchEngine(String primaryUrl, String fallbackUrl, Context context) {
        this.primaryUrl = primaryUrl;
        this.fallbackUrl = fallbackUrl;
        // Each instance builds its own request queue from the given context.
        requestQueue = Volley.newRequestQueue(context);
    }

    private String[] fetchSuggestions(String queryURL) {
        RequestFuture<String> future = RequestFuture.newFuture();
        // The future is both the success and the error listener, so a network error surfaces from
        // get as an ExecutionException.
        StringRequest request = new StringRequest(queryURL, future, future);

        requestQueue.add(request);

        try {
            // Blocks the calling thread for up to 120000 ms (2 * 60 * 1000, two minutes) waiting
            // for the body.
            String response = future.get(2 * 60 * 1000, TimeUnit.MILLISECONDS);
            return parseResponse(response);
        } catch (InterruptedException e) {
            SentryLogcatAdapter.e("SearchEngine", "InterruptedException while trying to search");
        } catch (ExecutionException e) {
            SentryLogcatAdapter.e("SearchEngine", "ExecutionException while trying to search");
        } catch (TimeoutException e) {
            SentryLogcatAdapter.e("SearchEngine", "TimeoutException while trying to search");
        }

        // An interruption, request error or timeout all end here with null, which startSearch
        // reads as failure.
        return null;
    }

    public String[] startSearch(String keyword) {
        String[] data = null;

        try {
            // Spaces become "+" and reserved characters are percent-escaped, so "a&b c" becomes
            // "a%26b+c"; if UTF-8 were unsupported the raw keyword would be used unchanged.
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            SentryLogcatAdapter.e("SearchEngine", "Unsupported Charset on URLEncoding");
        }

        Log.d("SearchEngine", "search started: " + primaryUrl + keyword);
        data = fetchSuggestions(primaryUrl + keyword);

        // The fallback runs only when the primary attempt returned null; an empty array counts as
        // success.
        if ((data == null) && (null != fallbackUrl)) {
            Log.d("SearchEngine", "search started: " + fallbackUrl + keyword);
            data = fetchSuggestions(fallbackUrl + keyword);
        }

        if (null != data) {
            Log.d("SearchEngine", "get " + data.length + "suggestions");
        } else {
            Log.d("SearchEngine", "get search suggestion failed ");
        }

        return data;
    }

    /**
     * Returns the suggestions parsed from the response body, or null to signal that the fetch
     * failed.
     */
    protected abstract String[] parseResponse(String rawResp);
}
