/*
 * Replaces WebIconDatabase.getInstance() under Robolectric with one shared object whose every
 * method does nothing, so the browser's calls to open, request, retain or release favicons return
 * at once and no listener ever receives an icon.
 */
package com.lanretro.mobile.safebrowser;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no WebView provider behind WebIconDatabase.getInstance(); the browser only opens
 * the favicon store, so an empty store stands in for it.
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {
    /**
     * Held in one static field, so every getInstance() call returns the same object.
     */
    private static final WebIconDatabase ICONS = new WebIconDatabase() {
        @Override
        public void open(String path) {
        }

        @Override
        public void close() {
        }

        @Override
        public void removeAllIcons() {
        }

        @Override
        public void requestIconForPageUrl(String url, IconListener listener) {
        }

        @Override
        public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
        }

        @Override
        public void retainIconForPageUrl(String url) {
        }

        @Override
        public void releaseIconForPageUrl(String url) {
        }
    };

    @Implementation
    protected static WebIconDatabase getInstance() {
        return ICONS;
    }
}
