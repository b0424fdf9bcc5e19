/*
 * Tracks a grace period before a rooted device is blocked, and reports that state to the React
 * side. getDaysLeftBeforeBlocking is the core: it reads flags and a start date from a private
 * preferences file, detects rooting or takes debug overrides, and when the count reaches zero it
 * revokes EULA acceptance and logs the user out. handleAgreeSecurityWarning records that a banner
 * was acknowledged and, the first time, stamps the start date later counts are measured from.
 * getDeviceInfoBundle packages the count, the root result and whether a banner should show.
 */
package com.lanretro.mobile.idsafe.wrapper

import android.content.Context
import android.content.SharedPreferences
import android.icu.util.Calendar
import android.os.Bundle
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.lanretro.mobile.idsafe.AppVaultBridge
import com.lanretro.mobile.idsafe.util.DebugPreferences
import com.lanretro.mobile.idsc.shared.util.RootDetectUtil
import com.lanretro.mobile.idsc.shared.util.Utils
import com.lanretro.mobile.safebrowser.license.LicenseManager
import java.util.Date

class DeviceInfoWrapper(reactContext: ReactContext) : BaseReactWrapper(reactContext) {
    /**
     * Preferences file holding the block flag, the grace start date and the two banner-shown
     * flags.
     */
    private val preferencesName = "SECURITY_CHECK_BLOCK_USER"
    private val prefs: SharedPreferences =
        reactContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
    private val debugPreferences = DebugPreferences(reactContext)
    /**
     * Length of the grace period in days; also the count returned while no start date is stored.
     */
    private val graceDays = 60

    init {
        init()
    }

    override fun init() {
        listen("DeviceInfoEvent")
    }

    override fun onMfwEvent(
        eventInfo: ReadableMap,
        successCallBack: Callback,
        failureCallBack: Callback
    ) {
        when (eventInfo.getString("DeviceInfoEvent")) {
            "DeviceInfoEvent" -> {
                // A value equal to the channel name itself is answered with failure and no
                // arguments.
                failureCallBack.invoke()
            }
            "agreeSecurityWarning" -> {
                handleAgreeSecurityWarning(successCallBack)
            }
            "closeApp" -> {
                handleCloseApp(successCallBack)
            }
        }
    }


    private fun handleAgreeSecurityWarning(successCallBack: Callback) {
        // Computed first, so a count at or below zero has already triggered logout before any
        // banner logic runs.
        val daysLeft = getDaysLeftBeforeBlocking()
        val editor = prefs.edit()

        // Debug override: reports success on every call without touching the stored flags or the
        // start date.
        if (debugPreferences.forceShowWarningBanner()) {
                successCallBack.invoke(true)
                return
        }

        when {
            // Grace window is 60 down to 4 inclusive. Only the first agreement sets the flag and
            // stamps the start date; later calls in this window invoke neither callback, so the
            // date is never moved forward.
            daysLeft in graceDays downTo 4 -> {
                if (!prefs.getBoolean("securityGraceBannerShown", false)) {
                    editor.putBoolean("securityGraceBannerShown", true)
                    val currentDate = Calendar.getInstance().timeInMillis
                    editor.putLong("securityCheckBlockUserStartDate", currentDate)
                    editor.apply()
                    successCallBack.invoke(true)
                }
            }
            // The final three days use a separate flag, so a second banner needs its own
            // acknowledgement; the start date is left as it is.
            daysLeft in 1..3 -> {
                if (!prefs.getBoolean("securityWarningBannerShown", false)) {
                    editor.putBoolean("securityWarningBannerShown", true)
                    editor.apply()
                    successCallBack.invoke(true)
                }
            }
            else -> {
                // Any count outside 1..60 returns without invoking the callback.
                return
            }
        }
    }

    private fun handleCloseApp(successCallBack: Callback) {
        // finish closes only the current Activity, and success is reported even when there is
        // none.
        val activity = getReactContext().currentActivity
        activity?.finish()
        successCallBack.invoke(true)
    }

    // Returns the days left in the grace period on a rooted device; 0 once the user is blocked.
    private fun getDaysLeftBeforeBlocking(): Int {
        // Once the block flag has been written, its stored value decides this; before that, the
        // first-run check does. A stored true therefore sends every later call back through this
        // branch, which re-detects rooting.
        val isAppFreshInstall =
            if (prefs.contains("securityCheckBlockUser")) prefs.getBoolean(
                "securityCheckBlockUser",
                false
            )
            else Utils.isFirstRun(getReactContext())

        val isRooted = if (debugPreferences.shouldUseDebugPreferences()) {
            debugPreferences.isRooted()
        } else {
            RootDetectUtil.isDeviceRooted(getReactContext())
        }
        val editor = prefs.edit()
        // Stores the fresh root result, so a non-rooted device leaves this branch on the next
        // call. Example: not rooted returns 60 and stores false; rooted returns 0 and stores true,
        // without logging out.
        if (isAppFreshInstall) {
            editor.putBoolean("securityCheckBlockUser", isRooted)
            editor.apply()
            return if (!isRooted) graceDays else 0
        }
        val daysLeft: Int

        // A debug days value replaces the date arithmetic entirely.
        if (debugPreferences.shouldUseDebugPreferences() && debugPreferences.daysLeft() != null) {
            daysLeft = debugPreferences.daysLeft()!!
        } else {
            // -1 means no start date yet, so the full period remains. Otherwise fieldDifference
            // gives the signed day count from now to the stored date, negative for a past date: a
            // start 10 days ago gives 60 + (-10) = 50.
            val previousDate = prefs.getLong("securityCheckBlockUserStartDate", -1)
            daysLeft = when (previousDate) {
                -1L -> graceDays
                else -> graceDays + Calendar.getInstance()
                    .fieldDifference(Date(previousDate), Calendar.DATE)
            }
        }

        // Expiry is enforced here, so any caller, including getDeviceInfoBundle, may trigger
        // logout; setting the flag sends later calls down the fresh-install branch.
        if (daysLeft <= 0) {
            LicenseManager.setEulaAccepted(false)
            AppVaultBridge.logout(
                "Auto",
                "Rooted Device Grace Period Expired",
                null
            )
            editor.putBoolean("securityCheckBlockUser", true)
            editor.apply()
            return 0

        }
        return daysLeft
    }

    /**
     * True when the banner for the current window has not been acknowledged. Outside 1..60 it is
     * always true (0 gives true), leaving the root check in getDeviceInfoBundle to decide.
     */
    private fun shouldShowWarningBanner(daysLeft: Int): Boolean {
        val bannerStatus = when {
            daysLeft in graceDays downTo 4 -> {
                prefs.getBoolean("securityGraceBannerShown", false)
            }
            daysLeft in 1..3 -> {
                prefs.getBoolean("securityWarningBannerShown", false)
            }
            else -> false
        }
        return !bannerStatus
    }

    fun getDeviceInfoBundle(): Bundle {
        val bundle = Bundle()
        val daysLeft = getDaysLeftBeforeBlocking()
        // Comes from the first-run check alone, independent of the block flag used in
        // getDaysLeftBeforeBlocking.
        bundle.putBoolean("isAppFreshInstall", Utils.isFirstRun(getReactContext()))
        // Under debug preferences the root result and the banner can be forced, so the bundle may
        // disagree with the real device; in both branches the banner shows only when rooting is
        // reported.
        if (debugPreferences.shouldUseDebugPreferences()) {
            val showWarningBanner =
                if (debugPreferences.forceShowWarningBanner()) true else shouldShowWarningBanner(daysLeft)
            val isRooted = debugPreferences.isRooted()
            bundle.putBoolean("securityRiskFound", isRooted)
            bundle.putInt("daysLeftBeforeBlocking", daysLeft)
            bundle.putBoolean("showWarningBanner", (showWarningBanner && isRooted))
        } else {
            val isRooted = RootDetectUtil.isDeviceRooted(getReactContext())
            bundle.putBoolean("securityRiskFound", isRooted)
            bundle.putInt("daysLeftBeforeBlocking", daysLeft)
            bundle.putBoolean("showWarningBanner", (shouldShowWarningBanner(daysLeft) && isRooted))
        }
        return bundle
    }

}
