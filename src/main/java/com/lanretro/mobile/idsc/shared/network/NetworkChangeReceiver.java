package com.lanretro.mobile.idsc.shared.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.lanretro.mobile.idsc.shared.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Network change broadcast receiver to notify network related elements that the status of network connectivity has changed.
 *
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private final static String logTag = NetworkChangeReceiver.class.getSimpleName();
    /**
     * Observer callback definitions. Notify interested parties that the network connectivity status has changed.
     */
    public interface NetworkChangeListener {
        void onNetworkChange();
    }

    private final static NetworkChangeReceiver instance = new NetworkChangeReceiver();
    /**
     * list of listeners to network connectivity changes
     */
    private static List<NetworkChangeListener> listeners = new ArrayList<NetworkChangeListener>();

    /**
     * Notify all network related elements of the changes in the network connectivity.
     */
    private void notifyListeners() {
        Log.v(logTag, "notifyNetworkChanged - notifying registered network listeners");
        // Listeners are called while holding the lock, so a listener that registers or unregisters
        // from another thread waits, and one that changes the list from inside onNetworkChange on
        // this thread throws ConcurrentModificationException.
        synchronized (listeners) {
            for (NetworkChangeListener listener : listeners)
                listener.onNetworkChange();
        }
    }

    /**
     * register network connectivity broadcast intents on Nougat and above.
     */
    public static void registerConnectivityAction(@NotNull Context context) {
        // Registers the single shared instance at runtime only on Nougat and above; older versions
        // are left to any receiver declared elsewhere. Registering twice is not guarded here.
        if (Utils.isNougatAndAbove()) {
            context.registerReceiver(instance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Registers an observer callback listener
     * @param listener - observer callback for network connectivity change
     */
    public static void registerListener(NetworkChangeListener listener) {
        Log.v(logTag, "registerListener - enter registerListener");
        synchronized (listeners) {
            // Duplicates are allowed; a listener added twice is notified twice and needs two
            // unregister calls.
            listeners.add(listener);
        }
        Log.v(logTag, "registerListener - leave registerListener");
    }

    /**
     * Remove an observer callback listener from the list of network status change observers.
     * @param listener - observer callback for network connectivity change
     * @return - true if the listener was found and removed, false otherwise
     */
    public static boolean unregisterListener(NetworkChangeListener listener) {
        Log.v(logTag, "unregisterListener - enter unregisterListener");
        synchronized (listeners) {
            // remove an observer
            Iterator<NetworkChangeListener> iter = listeners.iterator();
            while (iter.hasNext()) {
                NetworkChangeListener observer = iter.next();
                // Removes only the first match found by equals; a null listener entry would throw
                // here.
                if (observer.equals(listener)) {
                    iter.remove();
                    return true;
                }
            }

        }
        Log.v(logTag, "unregisterListener - leave unregisterListener");
        return false;
    }

    /**
     * Broadcast intent handler for broadcast events of network connectivity actions.
     *
     * @param context - context
     * @param intent - intent broadcasted
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Size is read without the lock; the check only skips work when no one is registered.
        if (listeners.size() == 0) {
            Log.d(logTag, "onReceive - no network change listeners registered!");
            return;
        }
        // notify listeners on a connectivity change
        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Log.d(logTag, "onReceive - network status changed intent received...");
            notifyListeners(); // so interested observers get notified that network has changed
        }
    }
}
