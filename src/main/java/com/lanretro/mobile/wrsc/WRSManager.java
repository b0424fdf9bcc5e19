/*
 * Sits between callers and WRSClient. It looks up a URL's lower-cased host in an LRU cache created
 * with size 50, and asks the server only when there is no unexpired cached rating and
 * BrowserSetting still allows another call. The latest result is stored in the shared response
 * field, which isThresholdExceeds reads afterwards, so that check reflects the most recent
 * getResponse call from any caller. Because the cache is keyed by host, all paths on one host
 * share a single rating.
 */
package com.lanretro.mobile.wrsc;

import android.util.Log;

import com.lanretro.mobile.safebrowser.liveupdate.BrowserSetting;
import com.lanretro.mobile.safebrowser.util.LRUCache;

import io.sentry.android.core.SentryLogcatAdapter;

import java.net.MalformedURLException;
import java.net.URL;

public class WRSManager {

    static private WRSManager instance;
    private WRSClient client;
    private WRSClientResponse response;
    @SuppressWarnings("serial")
    private LRUCache<String, WRSClientResponse> cache = new LRUCache<String, WRSClientResponse>(50);

    private WRSManager() {
        client = WRSClient.getInstance();
        response = null;
    }

    public static synchronized WRSManager getInstance() {
        if (instance == null) {
            instance = new WRSManager();
        }
        return instance;
    }

    /**
     * Synchronized so that the cache and the shared response field are not changed by two lookups
     * at once. Returns null for an unparsable URL or when the client throws.
     */
    public synchronized WRSClientResponse getResponse(String url) {
        Log.d("NSB", "Getting response from WRS for the url passed");
        URL urlObj = null;
        try {
            urlObj = new URL(url);
        } catch (MalformedURLException e) {
            SentryLogcatAdapter.e("NSB", "WRS rating is malformed for the url passed");
        }

        // Cleared first, so a failed lookup does not leave an earlier result for
        // isThresholdExceeds to see.
        response = null;

        if (urlObj == null) {
            return response;
        }

        /* check url in the cache or not */

        if (!cache.isEmpty() && cache.containsKey(urlObj.getHost().toLowerCase())) {
            response = cache.get(urlObj.getHost().toLowerCase());
            // An expired entry is removed and then fetched again below.
            if (response != null && response.isExpired()) {
                cache.remove(urlObj.getHost().toLowerCase());
                response = null;
            }
        }

        /* query server to get response, and add the response to cache */
        if (response == null) {
            // Returns false once the WRS call limit has been reached

            if (!BrowserSetting.increaseWrsCallCounter()) {
                // When the call limit is reached, this returns a fresh THRESHOLD_EXCCED response
                // without caching it, so the next lookup for that host asks again.
                response = new WRSClientResponse();
                response.setThresholdExceed();
                return response;
            }
            try {
                // The full URL is rated, but the result is cached under its host.
                response = client.getRating(url);
            } catch (WRSClientException e) {
                SentryLogcatAdapter.e("NSB", "query failed");
            } catch (SecurityException se) {
                SentryLogcatAdapter.e("NSB", "Error : " + se.getMessage());
            }

            if (response != null) {
                // Only responses with a future expiry are cached, so the default UNKNOWN response
                // from a failed query, which has expiry 0, is not.
                if (!response.isExpired()) {
                    cache.put(urlObj.getHost().toLowerCase(), response);
                }
            }
        }
        return response;
    }

    /**
     * Not synchronized. It reads the result of the last getResponse, and if there was none, it
     * stores a fresh UNKNOWN response and returns false.
     */
    public boolean isThresholdExceeds() {
        if (response == null) {
            response = new WRSClientResponse();
        }

        if (response == null) {
            return false;
        } else {
            return response.isThresholdExceed();
        }
    }
}
