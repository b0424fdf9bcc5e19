/*
 * Keeps one shared clipboard listener that restarts the clipboard timer in TimeBasedEventManager
 * each time the primary clip changes; attach and detach add and remove it on the system clipboard.
 */
package com.lanretro.mobile.idsafe.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import com.lanretro.mobile.idsafe.TimeBasedEventManager;

public class ClipBoardListenerManager
{

    private static final String logTag = "ClipBoardListenerManager";
    /**
     * A single static instance, so detach removes exactly the listener that attach added.
     */
    static private ClipboardManager.OnPrimaryClipChangedListener clipChangedListener;

    static
    {
        clipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                Log.d(logTag, "==== Clip Board change listener");
                TimeBasedEventManager.INSTANCE.startClipBoardTimer();
            }
        };
    }

    /**
     * The Context is used only to look up the clipboard service; the listener stays registered
     * until detachClipboardTimer is called.
     */
    public static void attachClipboardTimer(Context mContext) {
        Log.d(logTag, "==== Attach Clipboard Timer");
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(clipChangedListener);
    }

    public static void detachClipboardTimer(Context mContext) {
        Log.d(logTag, "==== Detach Clipboard Timer");
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.removePrimaryClipChangedListener(clipChangedListener);
    }
}
