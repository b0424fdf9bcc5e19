/*
 * Keeps one MID for the whole process. initialize loads it from private preferences, or creates
 * and saves it on first run; later calls return at once. Both methods lock the singleton, so a
 * reader never sees a half-set value.
 */
package com.lanretro.android.mid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The machine id (MID) of this install: a random UUID made on the first initialize and kept in the
 * app's preferences, so it stays the same until the app's data is cleared.
 */
public final class FingerprintManager {
    private static final String PREFS = "fingerprint_manager";
    private static final String KEY_MID = "mid";
    private static final FingerprintManager INSTANCE = new FingerprintManager();

    private UUID mid;

    private FingerprintManager() {
    }

    public static FingerprintManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        if (mid != null) {
            return;
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_MID, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            // commit writes to disk synchronously, so the saved id exists before mid is set.
            prefs.edit().putString(KEY_MID, stored).commit();
        }
        // fromString throws IllegalArgumentException if the stored text is not a UUID.
        mid = UUID.fromString(stored);
    }

    /** The MID, or null before initialize. */
    public synchronized UUID getMid() {
        return mid;
    }
}
