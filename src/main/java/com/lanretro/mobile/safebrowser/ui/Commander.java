/*
 * Static helpers that issue commands through explicit intents tagged with an integer "cmd_id".
 * Browsing commands start the given activity class, while cache and history clearing go as
 * broadcasts to NSBCfgChgReceiver, limited to this package. Each code must match what the
 * receiving side expects.
 */
package com.lanretro.mobile.safebrowser.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanretro.mobile.safebrowser.service.NSBCfgChgReceiver;

/**
 * Sends command intents to activities and to the configuration change receiver.
 */
public class Commander
{
    /**
     * Command 1 opens a new tab. A null activity sends nothing, and a null url leaves out
     * "key_url" entirely.
     */
    public static void sendNewTabIntent(Activity activity, String url, Class<?> clazz)
    {
        if (activity != null)
        {
            Intent intent = new Intent(activity, clazz);
            intent.putExtra("cmd_id", 1);
            if (url != null)
            {
                intent.putExtra("key_url", url);
            }
            activity.startActivity(intent);
        }
    }

    /**
     * Command 9 opens a new tab for url and also carries the login guid; both extras are always
     * put, even when null.
     */
    public static void sendNewTabIntent(Activity activity, String url, String loginGuid, Class<?> clazz)
    {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra("cmd_id", 9);
        intent.putExtra("key_url", url);
        intent.putExtra("login_guid", loginGuid);
        activity.startActivity(intent);
    }

    /**
     * Commands 4 here and 5 below start and end private browsing on the given activity class.
     */
    public static void sendStartPrivateBrowsingIntent(Activity activity, Class<?> clazz)
    {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra("cmd_id", 4);
        activity.startActivity(intent);
    }

    public static void sendEndPrivateBrowsingIntent(Activity activity, Class<?> clazz)
    {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra("cmd_id", 5);
        activity.startActivity(intent);
    }

    /**
     * Sent only within this app as an explicit broadcast; command code 7 clears history, and a
     * null context is ignored.
     */
    public static void sendClearHistoryIntent(Context ctx)
    {
        if (ctx == null)
        {
            return;
        }
        Intent imsg = new Intent(ctx, NSBCfgChgReceiver.class);
        imsg.setPackage(ctx.getPackageName());
        imsg.putExtra("cmd_id", 7);
        ctx.sendBroadcast(imsg);
    }

    /**
     * Same broadcast path as sendClearHistoryIntent, with command code 6 to clear the cache.
     */
    public static void sendClearCacheIntent(Context ctx)
    {
        if (ctx == null)
        {
            return;
        }
        Intent imsg = new Intent(ctx, NSBCfgChgReceiver.class);
        imsg.setPackage(ctx.getPackageName());
        imsg.putExtra("cmd_id", 6);
        ctx.sendBroadcast(imsg);
    }
}
