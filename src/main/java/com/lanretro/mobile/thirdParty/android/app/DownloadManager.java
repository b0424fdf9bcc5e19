/*
 * Queues downloads by inserting a row into the platform's download provider through a
 * ContentResolver. Request gathers column values, starting from the URI and defaults set in its
 * constructor and changed by chained setters. enqueue copies those values, adds this manager's
 * package name and inserts the row; the id it returns is the last path segment of the new row's
 * URI, and getDownloadUri turns that id into an all-downloads URI.
 */
package com.lanretro.mobile.thirdParty.android.app;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * The download manager of the pre-Honeycomb handler: a request is handed on to the platform's
 * download provider (the one android.app.DownloadManager writes to), which fetches the file and
 * sends the completion broadcast.
 */
public class DownloadManager {
    /**
     * Inserts go to the caller's own downloads table, while lookups by id use the all-downloads
     * table.
     */
    private static final Uri MY_DOWNLOADS = Uri.parse("content://downloads/my_downloads");
    private static final Uri ALL_DOWNLOADS = Uri.parse("content://downloads/all_downloads");

    private final ContentResolver resolver;
    private final String packageName;

    public DownloadManager(ContentResolver resolver, String packageName) {
        this.resolver = resolver;
        this.packageName = packageName;
    }

    /**
     * Queues the request and returns its download id.
     */
    public long enqueue(Request request) {
        ContentValues values = request.toContentValues();
        // Added here rather than on the Request, so every queued request carries this manager's
        // package.
        values.put("notificationpackage", packageName);
        Uri row = resolver.insert(MY_DOWNLOADS, values);
        // The inserted row URI ends in its numeric id: a row URI ending in /42 yields 42.
        return Long.parseLong(row.getLastPathSegment());
    }

    public Uri getDownloadUri(long id) {
        return ContentUris.withAppendedId(ALL_DOWNLOADS, id);
    }

    public static class Request {
        private final ContentValues values = new ContentValues();

        public Request(Uri uri) {
            String scheme = uri.getScheme();
            // Only http and https are accepted; a URI with no scheme, or a file or ftp one, throws
            // before anything is stored.
            if (scheme == null || !(scheme.equals("http") || scheme.equals("https"))) {
                throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
            }
            values.put("uri", uri.toString());
            values.put("is_public_api", true);
            // Starts as destination 0; setDestinationInExternalPublicDir replaces it with 4.
            values.put("destination", 0);
        }

        public Request setTitle(CharSequence title) {
            values.put("title", title.toString());
            return this;
        }

        public Request setDescription(CharSequence description) {
            // A null description is stored as a null value rather than throwing.
            values.put("description", description == null ? null : description.toString());
            return this;
        }

        public Request setMimeType(String mimeType) {
            values.put("mimetype", mimeType);
            return this;
        }

        public Request setAllowedNetworkTypes(int flags) {
            values.put("allowed_network_types", flags);
            return this;
        }

        public Request setVisibleInDownloadsUi(boolean isVisible) {
            values.put("is_visible_in_downloads_ui", isVisible);
            return this;
        }

        /**
         * Shows a notification while the download runs (visibility 0 in the provider's terms).
         */
        public Request setShowRunningNotification(boolean show) {
            // true writes 0, false writes 2.
            values.put("visibility", show ? 0 : 2);
            return this;
        }

        public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            values.put("destination", 4);
            // subPath is resolved under the public directory for dirType and stored as a file URI
            // in the hint column.
            values.put("hint", Uri.fromFile(new File(dir, subPath)).toString());
            return this;
        }

        ContentValues toContentValues() {
            // Returns a copy, so the package name that enqueue adds never lands in the Request
            // itself.
            return new ContentValues(values);
        }
    }
}
