/*
 * Stores the three upload preferences (Wi-Fi only, not roaming, battery not low) in a private
 * SharedPreferences file and rebuilds a PingConfig from them.
 */
package com.lanretro.ping;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.lanretro.symlog.SymLog;

@MainThread
class PingPreferences {

    private final SharedPreferences preferences;

    PingPreferences(@NonNull Context context) {
        preferences =
            context.getSharedPreferences("Ping_Shared_Preferences", Context.MODE_PRIVATE);
    }

    PingConfig getConfig() {
        // Keys that have never been saved read as false, so before the first saveConfig all three
        // flags are off.
        return new PingConfig.Builder()
            .setWifiOnly(preferences.getBoolean("Ping_WifiOnly", false))
            .setRequiresNotRoaming(preferences.getBoolean("Ping_RequiresNotRoaming", false))
            .setRequiresBatteryNotLow(preferences.getBoolean("Ping_RequiresBatteryNotLow", false))
            .build();
    }

    void saveConfig(@NonNull PingConfig config) {
        SymLog.d("PingSharedPreferences", "setting config");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("Ping_WifiOnly", config.isWifiOnly());
        editor.putBoolean("Ping_RequiresNotRoaming", config.isRequiresNotRoaming());
        editor.putBoolean("Ping_RequiresBatteryNotLow", config.isRequiresBatteryNotLow());
        // apply() writes to disk in the background, but later getConfig calls already see the new
        // values.
        editor.apply();
    }
}
