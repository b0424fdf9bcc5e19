/*
 * Static helpers that each read the active network from the ConnectivityManager system service and
 * answer from its NetworkInfo. All three treat a missing service or no active network as offline,
 * returning false, -1 and false.
 */
package com.lanretro.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether, and over which kind of network, the device can reach the internet.
 */
public final class NetworkReachability {

    private NetworkReachability() {
    }

    /**
     * True when there is an active network; with requireConnected it must also be connected (not
     * just connecting).
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context, boolean requireConnected) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return false;
        }
        // A network that is still connecting returns true when requireConnected is false and false
        // when it is true.
        return requireConnected ? info.isConnected() : info.isConnectedOrConnecting();
    }

    /** The ConnectivityManager type (TYPE_WIFI, TYPE_MOBILE ...) of the connected network, or -1. */
    @SuppressWarnings("deprecation")
    public static int getConnectedNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Also -1 when the active network is still only connecting.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    @SuppressWarnings("deprecation")
    public static boolean isRoaming(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isRoaming();
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, which is handled the same as having no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
