/*
 * Lets other apps read one diagnostics log, NPWDiagnostics.log in the app's private files
 * directory, through a content URI under AUTHORITY. onCreate builds the URI matcher that openFile
 * later consults; any matching URI opens that same log file for reading only. The remaining
 * ContentProvider operations do nothing and return 0 or null.
 */
package com.lanretro.mobile.idsc.shared.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import io.sentry.android.core.performance.AppStartMetrics;

import java.io.File;
import java.io.FileNotFoundException;

public class CachedFileProvider extends ContentProvider {
    private UriMatcher uriMatcher;

    public static final String AUTHORITY = "com.lanretro.mobile.idsafe.gmailattach.provider";

    @Override
    public boolean onCreate() {
        // These Sentry AppStartMetrics calls wrap provider creation so its time counts toward the
        // app start measurement.
        AppStartMetrics.onContentProviderCreate(this);
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "*", 1);
        AppStartMetrics.onContentProviderPostCreate(this);
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Log.v("CachedFileProvider - openFile", "Called with uri: '" + uri + "'." + uri.getLastPathSegment());
        // The segment's value and the requested mode are both ignored.
        switch (uriMatcher.match(uri)) {
            case 1:
                // If the log does not exist yet, ParcelFileDescriptor.open throws
                // FileNotFoundException to the caller.
                String absolutePath = getContext().getFileStreamPath("NPWDiagnostics.log").getAbsolutePath();
                return ParcelFileDescriptor.open (new File(absolutePath), ParcelFileDescriptor.MODE_READ_ONLY);
            default:

                Log.v("CachedFileProvider - openFile", "Unsupported uri: '" + uri + "'.");
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        }
    }



    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
