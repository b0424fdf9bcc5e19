/*
 * Checks the SDK level first, then asks the package manager for the watch and leanback (TV)
 * features; either feature makes the device unsupported.
 */
package com.lanretro.mobile.idsafe.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * Whether the app runs on this device: a phone or tablet on Android 8.0 (API 26, the manifest's
 * minSdkVersion) or later. Watches and TVs are not supported.
 */
object APPVerifier {

    fun isDeviceSupported(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false
        }
        val pm = context.packageManager
        return !pm.hasSystemFeature(PackageManager.FEATURE_WATCH)
                && !pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }
}
