/*
 * Runs bookmark, history and thumbnail writes on one dedicated worker thread. Public methods pack
 * their arguments into a Message and post it to a Handler bound to that thread's looper;
 * handleMessage2 then dispatches on the message code to the storage call. Because the looper
 * handles one message at a time, writes queued here run in the order they were posted, one after
 * another. A single shared instance is created lazily by getInstance.
 */
package com.lanretro.mobile.safebrowser.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lanretro.mobile.safebrowser.bookmark.Bookmarks;
import com.lanretro.mobile.safebrowser.history.History;
import com.lanretro.mobile.safebrowser.history.Record;

public class BackgroundTask {
    private static BackgroundTask instance;

    /**
     * Carries the fields each message kind needs; unused fields stay null, since a bookmark has no
     * images and a thumbnail update has no title.
     */
    private static class MessagePayload {
        String url;
        String title;
        byte[] thumbnail;
        byte[] icon;
    }


    private final HandlerThread workerThread;
    private final Handler handler;

    private BackgroundTask() {
        workerThread = new HandlerThread("NSB OnPageFinished worker thread");
        // The thread has to be running before getLooper is called below, because the handler is
        // bound to its looper.
        workerThread.start();

        handler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Forwards each message to handleMessage2, so dispatch happens on the worker
                // thread.
                BackgroundTask.this.handleMessage2(msg);
            }
        };
    }

    private void saveBookmark(MessagePayload payload) {
        long now = System.currentTimeMillis();
        // The timestamp is taken when the worker processes the message, not when addBookmark was
        // called.
        Bookmarks.addBookmark(payload.url, payload.title, null, null, now);

    }


    private void saveHistory(Record record) {
        History.addHistory(record);
    }

    private void saveThumbnail(MessagePayload payload) {
        Bookmarks.updateThumbnail(payload.url, payload.thumbnail, payload.icon);
    }


    private static final int MSG_UPDATE_HISTORY = 1;
    private static final int MSG_UPDATE_THUMBNAIL = 2;
    private static final int MSG_BOOKMARK = 3;

    /**
     * Unknown codes are ignored; each cast relies on the sender method having stored the matching
     * object type in msg.obj.
     */
    private void handleMessage2(Message msg) {
        switch (msg.what) {
            case MSG_BOOKMARK:
                saveBookmark((MessagePayload) msg.obj);
                break;
            case MSG_UPDATE_THUMBNAIL:
                saveThumbnail((MessagePayload) msg.obj);
                break;
            case MSG_UPDATE_HISTORY:
                saveHistory((Record) msg.obj);
                break;
        }
    }

    /**
     * Creates the worker thread on first use; later calls reuse the same instance and thread.
     */
    public static BackgroundTask getInstance() {
        if (instance == null) {
            instance = new BackgroundTask();
        }

        return instance;
    }

    public void addBookmark(String url, String title) {
        MessagePayload payload = new MessagePayload();
        payload.url = url;
        payload.title = title;


        Message msg = handler.obtainMessage(MSG_BOOKMARK);
        msg.obj = payload;
        // Returns at once; the bookmark is written later on the worker thread.
        handler.sendMessage(msg);
    }


    public void updateWebpageRecord(Record record) {
            Message msg = handler.obtainMessage(MSG_UPDATE_HISTORY);
            msg.obj = record;
            handler.sendMessage(msg);
    }

    /**
     * The byte arrays go into the message as passed, so changes the caller makes before the worker
     * runs are what gets written.
     */
    public void updateWebpageThumbnail(String url, byte[] thumbnail, byte[] icon) {
        final MessagePayload payload = new MessagePayload();
        payload.url = url;
        payload.thumbnail = thumbnail;
        payload.icon = icon;

        Message msg = handler.obtainMessage(MSG_UPDATE_THUMBNAIL);
        msg.obj = payload;
        handler.sendMessage(msg);
    }


}
