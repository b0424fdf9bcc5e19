/*
 * Runs the same WebView download flow on the DownloadManager class from the thirdParty package,
 * with receivers registered through LocalBroadcastManager. onDownloadStart picks a file name from
 * the URL path, or from a quoted name in an attachment Content-Disposition. It enqueues the file
 * into the public Downloads directory and stores the download's content URI and MIME type under
 * its id. onComplete resolves that URI to a file path, opens it with ACTION_VIEW or shows a
 * dialog, removes the entry, and unregisters both receivers once the map is empty. The map is
 * static, so all instances share it, and every access synchronizes on it.
 */
package com.lanretro.mobile.safebrowser.download;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.DownloadListener;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.safebrowser.ping.PingImplement;
import com.lanretro.mobile.thirdParty.android.app.DownloadManager;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.File;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadHandlerForPreHoneyComb implements DownloadListener {
    private String TAG = "DownloadHandlerForPreICS";
    private Context mContext;
    /**
     * Maps each download id to its download content URI and the MIME type reported by the WebView.
     * Emptiness decides when receivers are registered or removed.
     */
    private static final Map<Long, Map.Entry<Uri,String>> mDownloadItemIds = new HashMap<Long, Map.Entry<Uri,String>>();

    public DownloadHandlerForPreHoneyComb(Context context) {
        mContext = context;
    }

    /**
     * Separate tries so an IllegalArgumentException for one receiver does not skip unregistering
     * the other.
     */
    private void unRegisterReceivers() {
        try {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(onComplete);
        } catch (IllegalArgumentException e) {
            SentryLogcatAdapter.e(TAG, "unregisterReceiver error.", e);
        }

        try {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(onNotificationClick);
        } catch (IllegalArgumentException e) {
            SentryLogcatAdapter.e(TAG, "unregisterReceiver error.", e);
        }
    }

    BroadcastReceiver onComplete = new BroadcastReceiver() {

        public void onReceive(Context ctxt, Intent intent) {
            synchronized (mDownloadItemIds) {
                // The id arrives as a local broadcast under the "extra_download_id" key.
                long downloadId = intent.getExtras().getLong("extra_download_id");
                if (mDownloadItemIds.containsKey(downloadId)) {
                    Map.Entry<Uri, String> entry = mDownloadItemIds.get(downloadId);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    Uri extLink = entry.getKey();
                    if(extLink != null){
                        // Reads the DATA column to get the file system path of the finished
                        // download. With no row or a null path the method returns early and the
                        // entry stays in the map.
                        Cursor cursor = ctxt.getContentResolver().query(extLink,
                                new String[]{MediaStore.Images.Media.DATA}, null, null, null);

                        if (cursor == null || !cursor.moveToFirst()) {
                            return;
                        }
                        String path = cursor.getString(0);
                        cursor.close();
                        if(path == null){
                            return;
                        }
                        install.setDataAndType(Uri.fromFile(new File(path)), entry.getValue());
                        PackageManager pm = ctxt.getPackageManager();
                        // Available handlers are checked up front instead of catching
                        // ActivityNotFoundException. An empty result shows a dialog naming the
                        // file by the text after its last '/'.
                        List<ResolveInfo> activities = pm.queryIntentActivities(install, 0);
                        if (activities.isEmpty()) {
                            String fileName = path.substring(path.lastIndexOf('/')+1);
                            final AlertDialog alertDialog = new AlertDialog.Builder(ctxt).create();
                            alertDialog.setTitle(R.string.download_no_app);
                            alertDialog.setMessage(ctxt.getString(R.string.download_no_app_can_open, fileName, entry.getValue()));
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } else {
                            ctxt.startActivity(install);
                        }
                        mDownloadItemIds.remove(downloadId);
                    }
                }
                if (mDownloadItemIds.isEmpty()) {
                    unRegisterReceivers();
                }
            }
        }
    };

    BroadcastReceiver onNotificationClick = new BroadcastReceiver() {

        public void onReceive(Context ctxt, Intent intent) {
            // Starts the downloads view without checking that any activity resolves it.
            Intent myIntent = new Intent("android.intent.action.VIEW_DOWNLOADS");
            mContext.startActivity(myIntent);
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
            DownloadManager dm = new DownloadManager(mContext.getContentResolver(),
                    mContext.getPackageName());
            Toast.makeText(mContext, mContext.getString(R.string.download_hint_toast), Toast.LENGTH_SHORT).show();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            String uriHost = null;
            Uri uri = Uri.parse(url);
            uriHost = uri.getHost();
            request.setTitle(fileName);
            request.setDescription(uriHost);
            request.setAllowedNetworkTypes(3)
                    .setVisibleInDownloadsUi(true);

            request.setShowRunningNotification(true);
            request.setMimeType(mimetype);
            String finalFileName = uri.getPath();
            finalFileName = finalFileName.substring(finalFileName.lastIndexOf('/') + 1);
            String regex = "attachment";
            // For headers starting with "attachment", the regex keeps only the text inside the
            // first quoted pair: 'attachment; filename="r/b.txt"' gives "r/b.txt", then "b.txt"
            // after the last '/'. Without quotes nothing matches and the header value is kept as
            // is.
            final Boolean isMatch = (contentDisposition != null) && contentDisposition.startsWith(regex);
            if (isMatch) {
                finalFileName = (String) contentDisposition.replaceAll(".*?\"(.*?)\"", "$1");
                finalFileName = finalFileName.substring(finalFileName.lastIndexOf('/') + 1);
            }

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, finalFileName);
            long downloadId = dm.enqueue(request);
            synchronized (mDownloadItemIds) {
                // Both local receivers are registered only on the empty-to-non-empty transition,
                // mirroring the unregister in onComplete.
                if (mDownloadItemIds.isEmpty()) {
                    LocalBroadcastManager.getInstance(mContext).registerReceiver(onNotificationClick,
                            new IntentFilter("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED"));
                    LocalBroadcastManager.getInstance(mContext).registerReceiver(onComplete,
                            new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
                }
                // This content URI is what onComplete later queries for the file path.
                Uri downloadUri = dm.getDownloadUri(downloadId);
                Map.Entry<Uri, String> extLinkEntry = new AbstractMap.SimpleEntry<Uri, String> (downloadUri,mimetype);
                mDownloadItemIds.put(downloadId, extLinkEntry);

            }
            // Counted only after a successful enqueue; exceptions skip it.
            PingImplement.getInstance().pingNoOfFilesDownloaded(mContext);
            Log.v(TAG, "downloadId = " + downloadId);

        }catch (NoClassDefFoundError ex){
            // NoClassDefFoundError means the download classes are missing at runtime, so the user
            // sees the unsupported-download toast.
            SentryLogcatAdapter.e(TAG, "download error.", ex);
            Toast.makeText(mContext, mContext.getString(R.string.no_support_download), Toast.LENGTH_SHORT).show();
        } catch (IllegalArgumentException e) {
            SentryLogcatAdapter.e(TAG, "Error : "+ e.getMessage());
            Toast.makeText(mContext, mContext.getString(R.string.only_http_https), Toast.LENGTH_SHORT).show();
        }
    }
}
