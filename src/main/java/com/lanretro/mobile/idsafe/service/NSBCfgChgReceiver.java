package com.lanretro.mobile.idsafe.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The type Nsb cfg chg receiver.
 */
public class NSBCfgChgReceiver extends BroadcastReceiver {

    /**
     * Static so receiver instances created by the system reach the listener registered by the app;
     * null means broadcasts are ignored.
     */
    private static ConfigChangeListener listener;

    /**
     * Sets listener.
     *
     * @param l the l
     */
    public static void setListener(final ConfigChangeListener l) {
        listener = l;
    }

    @Override
    public void onReceive(final Context context, final Intent receivedIntent) {
        // A missing cmd_id defaults to 0, which matches neither command.
        final int cmdId = receivedIntent.getIntExtra("cmd_id", 0);
        // Copied to a local so a concurrent setListener cannot null it between the check and the
        // call.
        final ConfigChangeListener currentListener = listener;

        if (currentListener == null) {
            return;
        }

        if(cmdId == 6) {
            currentListener.onClearCache();
        } else if (cmdId == 7) {
            currentListener.onClearHistory();
        }
    }

    /**
     * The interface Config change listener.
     */
    public interface ConfigChangeListener {
        /**
         * On clear cache.
         */
        void onClearCache();

        /**
         * On clear history.
         */
        void onClearHistory();
    }
}
