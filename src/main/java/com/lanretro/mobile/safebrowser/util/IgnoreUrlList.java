/*
 * Stores per-user lists of URLs to ignore, in a table reached through the BrowserQuery singleton.
 * URLs are lowercased on both insert and lookup, so matching ignores case. One lazily created
 * shared instance serves every caller.
 */
package com.lanretro.mobile.safebrowser.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanretro.mobile.safebrowser.db.BrowserQuery;

public class IgnoreUrlList{

    private static IgnoreUrlList sInstance;

    public static synchronized IgnoreUrlList getInstance() {
        if (sInstance == null) sInstance = new IgnoreUrlList();
        return sInstance;
    }

    public boolean clear() {
        int count = BrowserQuery.getInstance().deleteIgnoreUrlTable(null, null);
        // Called with no selection; any non-negative count counts as success.
        return count >= 0;
    }

    public boolean isUrlIgnored(long userName, String url) {
        if (url == null) return false;
        url = url.toLowerCase();
        // Exact match on both the user key and the lowercased url.
        Cursor query = BrowserQuery.getInstance().queryIgnoreUrlTable(
                new String[] {"_id"},
                "user_name=? AND ignore_url=?",
                new String[]{String.valueOf(userName), url}, null, null, null);
        if(query != null) {
            try {
                int count = query.getCount();
                if (count > 0) return true;
            } finally {
                // The finally block closes the cursor even when the early return of true is taken.
                query.close();
            }
        }
        return false;
    }

    public boolean addIgnoreUrl(long userName, String url) {
        if (url == null) return false;
        url = url.toLowerCase();
        ContentValues values = new ContentValues();
        values.put("user_name", userName);
        values.put("ignore_url", url);
        long id = BrowserQuery.getInstance().insertIgnoreUrlTable(values);
        // -1 from the insert counts as failure.
        return id != -1;
    }
}
