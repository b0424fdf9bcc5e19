/*
 * Keeps lowercased URLs in a block-page table reached through the BrowserQuery singleton. One
 * lazily created shared instance offers check, add, remove and clear.
 */
package com.lanretro.mobile.safebrowser.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanretro.mobile.safebrowser.db.BrowserQuery;

import io.sentry.android.core.SentryLogcatAdapter;

public class BlockedPageList{

    private static BlockedPageList sInstance;

    public static synchronized BlockedPageList getInstance() {
        if (sInstance == null) sInstance = new BlockedPageList();
        return sInstance;
    }

    public boolean clear() {
        int count =
                BrowserQuery.getInstance().deleteAllBlockPageTable();
        // Any non-negative deleted count counts as success, including zero on an empty table.
        return count >= 0;
    }

    public boolean isPageBlocked(String url) {
        if (url == null) return false;
        url = url.toLowerCase();
        Cursor query = null;
        boolean result = false;
        try {
        // The lowercased url is the pattern of a LIKE comparison, so any % or _ in it act as
        // wildcards.
        query = BrowserQuery.getInstance().queryBlockPageTable(
                        new String[]{"_id"},
                        "block_url like ?",
                        new String[]{url}, null, null, null);
        int count = query.getCount();
        query.close();
        if (count > 0) result = true;
        } catch (Exception e)
        {
            // On any exception, including a null cursor reaching getCount, the error is logged and
            // the cursor closed if one was returned. The method then gives false.
            SentryLogcatAdapter.e("BlockedPageList", "Error : " + e.getMessage());
            result = false;
            if (query != null)
            {
                query.close();
            }
            query = null;
        }
        return result;
    }

    public boolean blockPage(String url) {
        if (url == null) return false;
        url = url.toLowerCase();
        ContentValues values = new ContentValues();
        values.put("block_url", url);
        long id =
                BrowserQuery.getInstance().insertBlockPageTable(values);
        // -1 from the insert is taken as failure; any other row id is success.
        return id != -1;
    }

    public boolean unblockPage(String url) {
        int count =
                BrowserQuery.getInstance().deleteBlockPageTableByUrl(url);
        // True only when exactly one row was deleted; zero or several deleted rows give false.
        // Here the url is passed as given, without lowercasing.
        return count == 1;
    }
}
