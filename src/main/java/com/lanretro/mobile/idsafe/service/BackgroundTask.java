/*
 * Queues browser bookmark, history and thumbnail writes onto one dedicated worker thread so that
 * callers return at once. A lazily created singleton owns a HandlerThread, which is started in its
 * constructor. The public methods wrap their arguments in a Message tagged with a what code and
 * post it. On the worker thread, the handler routes each message to the matching Bookmarks or
 * History call. Because one looper serves every message, writes run one at a time in the order
 * they were sent.
 */
package com.lanretro.mobile.idsafe.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lanretro.mobile.safebrowser.bookmark.Bookmarks;
import com.lanretro.mobile.safebrowser.history.History;
import com.lanretro.mobile.safebrowser.history.Record;

/**
 * The type Background task.
 */
public class BackgroundTask {

    /**
     * Message what codes must stay distinct because routeMessage switches on them; any other value
     * is ignored.
     */
    private static final int MSG_UPDATE_HISTORY = 1;
    private static final int MSG_UPDATE_THUMBNAIL = 2;
    private static final int MSG_ADD_BOOKMARK = 3;

    private static BackgroundTask instance;

    /**
     * Started once in the constructor, and nothing here quits it, so its looper lives as long as
     * the singleton.
     */
    private final HandlerThread workerThread = new HandlerThread("NSB OnPageFinished worker thread");
    private final Handler handler;

    private BackgroundTask() {
        // The thread must be started before getLooper is called, because the handler below is
        // bound to that looper.
        workerThread.start();
        handler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                routeMessage(msg);
            }
        };
    }

    private void saveBookmark(final MessagePayload payload) {
        // Stored with no thumbnail or favicon, stamped with the current wall-clock time in
        // milliseconds.
        Bookmarks.addBookmark(payload.url, payload.title, null, null, System.currentTimeMillis());
    }

    private void saveHistory(final Record obj) {
        History.addHistory(obj);
    }

    private void saveThumbnail(final MessagePayload payload) {
        Bookmarks.updateThumbnail(payload.url, payload.thumbnail, payload.favicon);
    }

    /**
     * Runs on the worker thread. Each cast of msg.obj matches the type that the sender method
     * stored for that what code.
     */
    private void routeMessage(final Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_HISTORY:
                saveHistory((Record)msg.obj);
                break;
            case MSG_UPDATE_THUMBNAIL:
                saveThumbnail((MessagePayload)msg.obj);
                break;
            case MSG_ADD_BOOKMARK:
                saveBookmark((MessagePayload)msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static BackgroundTask getInstance() {
        if (instance == null) {
            instance = new BackgroundTask();
        }
        return instance;
    }

    public void addBookmark(final String url, final String title ) {
        final MessagePayload payload = new MessagePayload();
        payload.url = url;
        payload.title = title;
        // obtainMessage takes a pooled Message that is already targeted at this handler, so
        // sendMessage delivers it to the worker looper.
        final Message msg = handler.obtainMessage(MSG_ADD_BOOKMARK);
        msg.obj = payload;
        handler.sendMessage(msg);
    }

    /**
     * Update webpage record.
     *
     * @param record the record
     */
    public void updateWebpageRecord(final Record record) {
        final Message msg = handler.obtainMessage(MSG_UPDATE_HISTORY);
        msg.obj = record;

        handler.sendMessage(msg);
    }

    /**
     * Update webpage thumbnail.
     *
     * @param url       the url
     * @param thumbnail the thumbnail
     * @param icon      the icon
     */
    public void updateWebpageThumbnail(final String url, final byte[] thumbnail, final byte[] icon) {
        final MessagePayload payload = new MessagePayload();
        payload.url = url;
        payload.thumbnail = thumbnail;
        payload.favicon = icon;

        final Message msg = handler.obtainMessage(MSG_UPDATE_THUMBNAIL);
        msg.obj = payload;

        handler.sendMessage(msg);
    }

    /**
     * Plain holder for whichever fields a message needs; fields a sender does not set stay null.
     */
    private static class MessagePayload {
        String url;
        String title;
        byte[] thumbnail;
        byte[] favicon;
    }
}
