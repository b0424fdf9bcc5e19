/*
 * Sends numbered commands, carried in the cmd_id extra, either as explicit broadcasts to
 * NSBCfgChgReceiver or as intents that start a given activity class. The broadcast methods return
 * quietly when the context is null. The activity methods do not check their activity argument for
 * null.
 */
package com.lanretro.mobile.idsafe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanretro.mobile.safebrowser.service.NSBCfgChgReceiver;

/**
 * This utility class can send command intent to specific activity class
 * according to the sub type
 * 
 */
public class Commander {

    public static void sendClearCacheIntent(Context context) {
        if (context == null) {
            return;
        }
        // An explicit broadcast: the component and package route it to the receiver in the
        // manifest.
        Intent intent = new Intent(context, NSBCfgChgReceiver.class);
        intent.setPackage(context.getPackageName());
        // Command 6 here, and 7 in sendClearHistoryIntent, is the only difference between the two
        // broadcast methods.
        intent.putExtra("cmd_id", 6);
        context.sendBroadcast(intent);
    }

    public static void sendClearHistoryIntent(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, NSBCfgChgReceiver.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra("cmd_id", 7);
        context.sendBroadcast(intent);
    }

    public static void sendEndPrivateBrowsingIntent(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("cmd_id", 5);
        activity.startActivity(intent);
    }

    public static void sendNewTabIntent(Activity activity, String url, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("cmd_id", 1);
        // key_url is left out entirely when url is null.
        if (null != url) {
            intent.putExtra("key_url", url);
        }
        activity.startActivity(intent);
    }

    public static void sendStartPrivateBrowsingIntent(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("cmd_id", 4);
        activity.startActivity(intent);
    }

    public static void sendNewTabIntent(Activity activity, String url, String guid, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        // Unlike the three-argument overload, this one sends command 9 and always puts both
        // key_url and login_guid, even when they are null.
        intent.putExtra("cmd_id", 9);
        intent.putExtra("key_url", url);
        intent.putExtra("login_guid", guid);
        activity.startActivity(intent);
    }
}
