package com.lanretro.android.machineidentifier;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * <p>Provides a device identifier derived from the device's Android ID</p>
 *
 * <p>Sample Usage </p>
 * <blockquote><pre>
 * MachineIdentifier.initialize(this);
 * String mid = MachineIdentifier.getInstance().getMID();
 * </pre></blockquote>
 *
 */


public class MachineIdentifier {

    private String mMID;

    private static MachineIdentifier mInstance = null;

    private UUID mUUID;

    private MachineIdentifier(@NonNull Context cx) {
        // The application context is used so the singleton never holds an Activity.
        mMID = Settings.Secure.getString(cx.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // nameUUIDFromBytes gives a name-based UUID, so the same Android ID always yields the same
        // MID. A null Android ID makes getBytes throw NullPointerException here.
        mUUID = UUID.nameUUIDFromBytes(mMID.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Provides access to the MachineIdentifier object.
     * If initialize(cx: Context) has not called prior to calling this method, app will crash
     *
     * @return MachineIdentifier object
     * @throws java.lang.IllegalStateException when initialize(cx: Context) has not been called to create instance
     */

    public static MachineIdentifier getInstance() {
        if (mInstance == null)
            throw new IllegalStateException("Not initialized yet. ");
        return mInstance;
    }

    /**
     * Initializes the MID, this must be called on the Main Thread
     *
     * @param cx Application Context
     * @throws java.lang.IllegalArgumentException when Context is null
     * @throws java.lang.IllegalThreadStateException when calling thread is not MainThread
     */

    public static void initialize(@NonNull Context cx) {
        // The thread check runs before the null check, so a null context passed off the main
        // thread gets IllegalThreadStateException.
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalThreadStateException();
        if (cx == null)
            throw new IllegalArgumentException();
        // Only the first call builds the instance, and later contexts are ignored. The main-thread
        // rule keeps this check-then-set on one thread.
        if (mInstance == null)
            mInstance = new MachineIdentifier(cx);
    }

    /**
     * Get the UUID representation of the MID.
     *
     * @return The UUID representation of the MID
     */

    UUID getUUID() { return mUUID; }

    /**
     * Get the string representation of the MID.
     *
     * @return The string representation of the MID
     */

    public String getMID(){ return getUUID().toString();}
}
