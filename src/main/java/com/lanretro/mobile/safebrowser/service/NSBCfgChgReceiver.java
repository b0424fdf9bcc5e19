/*
 * Relays broadcast commands to one statically registered listener: a "cmd_id" extra of 6 clears
 * the cache, 7 clears history, and any other value, or no listener, does nothing.
 */
package com.lanretro.mobile.safebrowser.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NSBCfgChgReceiver extends BroadcastReceiver {

    /**
     * Static, so only the most recently set listener receives commands; setting null turns
     * relaying off.
     */
    private static ConfigChangeListener listener;


    public static void setListener(ConfigChangeListener baseActivity) {
        listener = baseActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, which falls to the default branch.
        int intExtra = intent.getIntExtra("cmd_id", 0);
        if(listener == null){
            return;
        }
        switch(intExtra){
            case 6:
                listener.onClearCache();
                break;
            case 7:
                listener.onClearHistory();
                break;
            default:
                break;
        }
    }

    public interface ConfigChangeListener{
        void onClearCache();
        void onClearHistory();
    }

}
