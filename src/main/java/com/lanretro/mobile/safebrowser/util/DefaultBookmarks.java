/*
 * Seeds the bookmark store from two parallel string-array resources, one of URLs and one of
 * titles. setContext must run before the constructor, which reads both arrays through the static
 * context.
 */
package com.lanretro.mobile.safebrowser.util;

import android.content.Context;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.safebrowser.bookmark.Bookmarks;

public class DefaultBookmarks {

    private static Context sContext;

    /*
     * Add a default Bookmarks list
     */
    public DefaultBookmarks() {
        String[] bmUrlList = sContext.getResources().getStringArray(R.array.default_bookmark_url);
        String[] bmTitleList =
                sContext.getResources().getStringArray(R.array.default_bookmark_title);
        // Walks the arrays from the last index down, so the first entry is added last. The title
        // array must have at least as many items as the URL array.
        for (int i = bmUrlList.length - 1; i >= 0; i--) {
            Bookmarks.addBookmark(bmUrlList[i], bmTitleList[i], null, null,
                    System.currentTimeMillis());
        }
    }

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

}
