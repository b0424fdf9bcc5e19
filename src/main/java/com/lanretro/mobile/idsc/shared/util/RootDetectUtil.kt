/*
 * Runs a RootBeer root check in the background, stores the result in private shared preferences,
 * and reports per-check details to telemetry when the device looks rooted. init starts the check,
 * and isDeviceRooted only reads the stored flag. Because of that split, isDeviceRooted returns
 * false until the background check has saved a result.
 */
package com.lanretro.mobile.idsc.shared.util

import android.content.Context
import android.util.Log
import com.pritario.telemetry.ServiceType
import com.pritario.telemetry.Telemetry
import com.scottyab.rootbeer.RootBeer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object RootDetectUtil {
    private fun startRootCheck(context: Context) {
        // The probes run on the IO dispatcher, so init returns before any result is saved.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val rootBeer = RootBeer(context)
                val isDeviceRooted = rootBeer.isRooted
                Log.d("RootManager", "isDeviceRooted : " + rootBeer.isRooted)
                // The status is saved before reporting, so it is already stored if the telemetry
                // step throws.
                saveRootStatus(context, isDeviceRooted)
                if (isDeviceRooted) reportRootedDevice(rootBeer)
            } catch (exception: Exception) {

            }
        }
    }

    private fun reportRootedDevice(rootBeer: RootBeer) {
        // Each entry runs its own RootBeer probe, so the event shows which individual checks came
        // back true.
        val details = HashMap<String, Boolean>()
        details["Root Management App Detected"] = rootBeer.detectRootManagementApps()
        details["Potentially Dangerous App Detected"] = rootBeer.detectPotentiallyDangerousApps()
        details["SU Binary Detected"] = rootBeer.checkForBinary("su")
        details["Dangerous Props Detected"] = rootBeer.checkForDangerousProps()
        details["RW Path access Detected"] = rootBeer.checkForRWPaths()
        details["Test Keys Detected"] = rootBeer.detectTestKeys()
        details["SU Access Enabled"] = rootBeer.checkSuExists()
        details["Native Root Access Enabled"] = rootBeer.checkForRootNative()
        details["Magisk Binary Detected"] = rootBeer.checkForMagiskBinary()
        Telemetry.track(ServiceType.MixPanel, "Rooted Device Detected", details, true)
    }

    private fun saveRootStatus(context: Context, isRooted: Boolean) {
        // The file name "rootManager" and the key "isRooted" must match those read in
        // isDeviceRooted. apply updates memory at once and writes to disk asynchronously.
        val pref = context.getSharedPreferences("rootManager", Context.MODE_PRIVATE)
        val edit = pref.edit()
        edit.putBoolean("isRooted", isRooted)
        edit.apply()
    }

    fun init(context: Context) {
        startRootCheck(context)
    }

    /**
     * Defaults to false when no check has stored a value yet.
     */
    fun isDeviceRooted(context: Context): Boolean {
        val sharedPrefs = context.getSharedPreferences("rootManager", Context.MODE_PRIVATE)
        return sharedPrefs.getBoolean("isRooted", false)
    }
}
