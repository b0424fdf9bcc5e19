package com.lanretro.ping;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.lanretro.android.machineidentifier.MachineIdentifier;
import com.lanretro.symlog.SymLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Telemetry Ping Engine
 *
 */
public final class Ping {
    private static final String TAG = "Ping";
    @VisibleForTesting
    static final AtomicBoolean initialized = new AtomicBoolean(false);

    private final Context context;

    private static final String CLIENT_TRIGGER_TIME = "ctt";

    /**
     * Private constructor
     *
     * @param context
     */
    private Ping(@NonNull Context context) {
        // Holds the application context, so an Activity passed in is not retained by this
        // instance.
        this.context = context.getApplicationContext();
    }

    /**
     * Throws if the current thread is not the main thread
     */
    private static void checkIfCallingFromMainThread() {
        // Compares loopers; a background thread with no looper gets null here and also throws.
        if(Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be invoked from the main thread");
        }
    }

    /**
     * Returns a Ping object
     *
     * @param context current apps context
     * @return Ping instance
     */
    public static @NonNull Ping getInstance(@NonNull Context context) {
        // Each call builds a new lightweight instance; the only shared state is the static
        // initialized flag.
        if (!initialized.get()) {
            throw new IllegalStateException("Not initialized");
        }
        return new Ping(context);
    }

    /**
     * Initializes the Ping library
     *
     * @param context current apps context
     * @param config  {@link PingConfig} object
     */
    @MainThread
    public static void initialize(@NonNull Context context, @NonNull PingConfig config) {
        checkIfCallingFromMainThread();

        // A second initialize is a no-op, so a config passed then is ignored; use setConfiguration
        // to change it.
        if(initialized.get()) {
            SymLog.d(TAG, "engine is already initialized");
            return;
        }

        Context applicationContext = context.getApplicationContext();

        // Initialize MachineIdentifier
        MachineIdentifier.initialize(applicationContext);

        // Initialize Config Store
        ServiceFactory.getInstance().createSession(applicationContext).saveConfig(config);

        // Order matters: the identifier and config must exist before the controller starts and
        // before an upload is queued.
        PingController.init(applicationContext);

        boolean havePingToUploadRightNow = ServiceFactory.getInstance().createContextHolder(applicationContext).hasUrgentTask();
        // An upload is always enqueued; the flag only says whether pings are already waiting to go
        // out now.
        ServiceFactory.getInstance().createStorageFactory(applicationContext).enqueueUpload(havePingToUploadRightNow);
        // Set last, so getInstance keeps throwing until every setup step has run.
        initialized.set(true);
    }

    /**
     * Tries sending all unsent pings
     */
    public void sendAllPendingPings() {
        // Storage calls run only on the main thread; other threads post the work to it.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            ServiceFactory.getInstance().createStorageFactory(context).enqueueUpload(true);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ServiceFactory.getInstance().createStorageFactory(context).enqueueUpload(true);
                }
            });
        }
    }

    /**
     * Submits the given ping data
     *
     * @param clientData ping data to be sent
     */
    public void sendPing(@NonNull Map<String, String> clientData) {
        sendPing(clientData, false);
    }

    /**
     * Submits the given ping data and trys to send it immediately
     *
     * @param clientData ping data to be sent
     */
    public void sendPingNow(@NonNull Map<String, String> clientData) {
        sendPing(clientData, true);
    }

    /**
     * Sets {@link PingConfig} configuration changes
     *
     * @param config {@link PingConfig} object
     */
    @MainThread
    public void setConfiguration(@NonNull PingConfig config) {
        checkIfCallingFromMainThread();
        ServiceFactory.getInstance().createSession(context).saveConfig(config);
    }

    private void sendPing(@NonNull Map<String, String> clientData, boolean pingImmediately) {
        // An empty map is rejected before any work is posted; a ping must carry at least one
        // field.
        if(clientData.isEmpty()) {
            SymLog.e(TAG, "clientData is empty.");
            throw new IllegalArgumentException("Ping data object is empty");
        }

        // Create a Map that can be modified
        final Map<String, String> modifiedClientData = new HashMap<>(clientData);

        // Store the current device time in the ping data
        modifiedClientData.put(CLIENT_TRIGGER_TIME, String.valueOf(System.currentTimeMillis()));

        // The copy and the trigger time are taken on the caller's thread, so ctt marks the call,
        // not when the main thread runs the insert.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            ServiceFactory.getInstance().createStorageFactory(context).insertPing(modifiedClientData, pingImmediately);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ServiceFactory.getInstance().createStorageFactory(context).insertPing(modifiedClientData, pingImmediately);
                }
            });
        }
    }
}
