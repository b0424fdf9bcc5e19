/*
 * Handles WebView download requests by queuing each URL with the system DownloadManager, keeping
 * the returned ids, and opening each finished file in a viewer app. onDownloadStart enqueues the
 * request and adds the new id to the list. When the list was empty beforehand, it first registers
 * a completion receiver and a notification-click receiver. onComplete opens the finished file for
 * a tracked id and removes that id, then unregisters both receivers once the list is empty. The id
 * list is shared by these paths and guarded by synchronizing on the list itself.
 */
package com.lanretro.mobile.safebrowser.download;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.DownloadListener;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.ping.PingImplement;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadHandler implements DownloadListener {
    private String TAG = "DownloadHandler";
    private Context mContext;
    /**
     * Holds ids returned by enqueue for downloads started here that have not completed yet. An
     * empty list means the receivers are not registered, so registration and unregistration both
     * key off emptiness.
     */
    private final List<Long> mDownloadItemIds = new ArrayList<Long>();
    /**
     * FileProvider.getUriForFile resolves files through a provider registered under this
     * authority, which is the package name plus the postfix.
     */
    private final String authority;
    private final String AUTHORITY_POSTFIX = ".downloads.fileprovider";

    public DownloadHandler(Context context) {
        mContext = context;
        authority = mContext.getPackageName() + AUTHORITY_POSTFIX;
    }

    /**
     * Reads status, local URI and media type from the download's row. It acts only when the status
     * is successful and a local URI exists; otherwise it returns silently.
     */
    private void openDownloadedItem(long itemId){
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(itemId);
        Cursor c = downloadManager.query(query);

        if(c.moveToFirst())
        {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = c.getInt(columnIndex);

            int fileUriIdx = c.getColumnIndex(
                    DownloadManager.COLUMN_LOCAL_URI);
            String fileUri = c.getString(fileUriIdx);

            int downloadTypeIdx = c.getColumnIndex(
                    DownloadManager.COLUMN_MEDIA_TYPE);
            String type = c.getString(downloadTypeIdx);

            c.close();

            if(status == DownloadManager.STATUS_SUCCESSFUL  && fileUri != null) {
                Uri path = Uri.parse(fileUri);
                if (path != null) {
                    if ("file".equals(path.getScheme())) {
                        File file = new File(path.getPath());
                        path = FileProvider.getUriForFile(mContext, this.authority, file);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, type);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this MIME type, so the user is told, with the
                        // last path segment shown as the file name.
                        showNoAppAlert(path.getLastPathSegment(), type);
                    }
                }
            }
        }
    }

    private void showNoAppAlert(String fileName, String type) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setTitle(R.string.download_no_app);
        alertDialog.setMessage(mContext.getString(R.string.download_no_app_can_open, fileName, type));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Each unregister has its own try because unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered. One failure must not skip the other.
     */
    private void unRegisterReceivers() {
        try {
            mContext.unregisterReceiver(onComplete);
        } catch (IllegalArgumentException e) {
            SentryLogcatAdapter.e(TAG, "unregisterReceiver error.", e);
        }

        try {
            mContext.unregisterReceiver(onNotificationClick);
        } catch (IllegalArgumentException e) {
            SentryLogcatAdapter.e(TAG, "unregisterReceiver error.", e);
        }
    }

    BroadcastReceiver onComplete = new BroadcastReceiver() {

        public void onReceive(Context ctxt, Intent intent) {
            if(intent.getExtras() == null) {
                return;
            }
            synchronized (mDownloadItemIds) {
                // getLong returns 0 when the extra is absent, which matches no id returned by
                // enqueue.
                long downloadId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                // Completions of downloads not started here are skipped, but the emptiness check
                // below still runs. The long is boxed to Long, so remove deletes the value rather
                // than treating it as an index.
                if (mDownloadItemIds.contains(downloadId)) {
                    openDownloadedItem(downloadId);
                    mDownloadItemIds.remove(downloadId);
                }
                if (mDownloadItemIds.isEmpty()) {
                    unRegisterReceivers();
                }
            }
        }
    };

    BroadcastReceiver onNotificationClick = new BroadcastReceiver() {

        public void onReceive(Context ctxt, Intent intent) {
            Intent viewDownload = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // The system downloads list is opened only when Utils.isCallable accepts the intent.
            if (Utils.isCallable(viewDownload, mContext)) {
                mContext.startActivity(viewDownload);
            }
        }
    };

    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype,
                                long contentLength) {

        Log.v(TAG, "url = " + url);
        Log.v(TAG, "userAgent = " + userAgent);
        Log.v(TAG, "contentDisposition = " + contentDisposition);
        Log.v(TAG, "mimetype = " + mimetype);
        Log.v(TAG, "contentLength = " + contentLength);
        if (url == null) {
            Log.v(TAG, "url is null.");
            return;
        }

        String fileName = "";
        try {
            fileName = url.substring(url.lastIndexOf("/") + 1);
        } catch (IndexOutOfBoundsException e) {
            SentryLogcatAdapter.e(TAG, "download file is not valid.", e);
        }

        try{
            DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            Toast.makeText(mContext,mContext.getString(R.string.download_hint_toast), Toast.LENGTH_SHORT).show();
            // The Request constructor throws IllegalArgumentException for non-http(s) URIs; the
            // second catch turns this into a toast.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            String uriHost = null;
            Uri uri = Uri.parse(url);
            uriHost = uri.getHost();
            request.setTitle(fileName);
            request.setDescription(uriHost);
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE)
                    .setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            long downloadId = -1;
            // Only on Android 10 and later is the destination set explicitly to the public
            // Downloads directory under fileName. Earlier versions use the DownloadManager default
            // location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            }
            downloadId = dm.enqueue(request);
            dm.getUriForDownloadedFile(downloadId);

            synchronized (mDownloadItemIds) {
                // Registering only when the list goes from empty to non-empty keeps each receiver
                // registered once. onComplete unregisters on the reverse transition. They are
                // exported so DownloadManager's system broadcasts can reach them.
                if (mDownloadItemIds.isEmpty()) {
                    mContext.registerReceiver(onComplete,
                            new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
                    mContext.registerReceiver(onNotificationClick,
                            new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED), Context.RECEIVER_EXPORTED);
                }
                mDownloadItemIds.add(downloadId);

            }
            Log.v(TAG, "downloadId = " + downloadId);
            // Counted only after enqueue succeeded; failures jump to the catches.
            PingImplement.getInstance().pingNoOfFilesDownloaded(mContext);

        }catch (NoClassDefFoundError ex){
            // NoClassDefFoundError means the download classes are missing at runtime, so the user
            // is told downloads are unsupported.
            SentryLogcatAdapter.e(TAG, "download error.", ex);
            Toast.makeText(mContext, mContext.getString(R.string.no_support_download), Toast.LENGTH_SHORT).show();
        } catch (IllegalArgumentException e) {
            SentryLogcatAdapter.e(TAG, "Error : "+ e.getMessage());
            Toast.makeText(mContext, mContext.getString(R.string.only_http_https), Toast.LENGTH_SHORT).show();
        }
    }
}
