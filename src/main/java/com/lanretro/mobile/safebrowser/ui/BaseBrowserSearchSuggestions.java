package com.lanretro.mobile.safebrowser.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListAdapter;

/**
 * Class to serve data to the SearchSuggestion list.
 */
public class BaseBrowserSearchSuggestions {
    private static final String TAG = "BaseBrowserSearchSuggestions";

    public static final int SEARCH_HANDLER_ADAPTER_INIT_START = 1;
    public static final int SEARCH_HANDLER_ADAPTER_INIT_FINISHED = 2;
    public static final int SEARCH_HANDLER_SEND_SEARCH_REQUEST = 3;

    public static final int SEARCH_DELAY_MILLIS = 500;

    private ListAdapter adapter;
    private Context context;
    private Handler handler;
    private Thread searchThread;

    private void sendAdapterMessage() {
        // Any INIT_FINISHED still queued is dropped, so the handler only gets the newest adapter.
        // Only messages that have not been delivered yet can be removed.
        Message msg = handler.obtainMessage(SEARCH_HANDLER_ADAPTER_INIT_FINISHED);
        msg.obj = adapter;
        handler.removeMessages(SEARCH_HANDLER_ADAPTER_INIT_FINISHED);
        handler.sendMessage(msg);
    }

    private synchronized void searchInBackground(final String query) {
        // A search already running is interrupted before a new thread replaces it. An older search
        // that still finishes drops its adapter, since only the current search thread may post.
        if (searchThread != null && searchThread.isAlive()) {
            searchThread.interrupt();
        }

        searchThread = new Thread(new Runnable() {
            public void run() {
                handler.sendEmptyMessage(SEARCH_HANDLER_ADAPTER_INIT_START);
                // The adapter is built on the worker thread and published under the lock, only by
                // the search that is still current.
                ListAdapter result = new CombinedBarAdapter(context, query);
                synchronized (BaseBrowserSearchSuggestions.this) {
                    if (searchThread != Thread.currentThread()) {
                        return;
                    }
                    adapter = result;
                    sendAdapterMessage();
                }
            }
        });
        searchThread.start();
    }

    /**
     * Sends request to the search suggestion adapter.
     * @param context Context of the calling activity.
     * @param handler The Handler which will be posted messages.
     * @param query The wildcard of the requested suggestions.
     */
    public void sendSearchRequest(Context context, Handler handler, String query){

        // A null context makes the request a no-op. No message goes to the handler, and the stored
        // handler and context stay as they were.
        if(context == null) {
            Log.d(TAG, "sendSearchRequest - context cannot be null");
            return;
        }
        else this.context = context;

        this.handler = handler;
        startSearch(query);
    }

    /**
     * Starts background search in case the wildcard length >= 2.
     * Else, it sends a null adapter to the handler.
     */
    public void startSearch(String wildcard) {
        // Queries that are null or shorter than two characters get a null adapter and no
        // background thread, so the handler can clear its list. For example "a" clears the list
        // and "ab" starts a search.
        boolean suggestionSearchValidity = wildcard != null
                && wildcard.length() >= 2;
        if (suggestionSearchValidity) {
            searchInBackground(wildcard);
        } else {
            synchronized (this) {
                if (searchThread != null) {
                    searchThread.interrupt();
                    searchThread = null;
                }
                this.adapter = null;
                sendAdapterMessage();
            }
        }
    }

}
