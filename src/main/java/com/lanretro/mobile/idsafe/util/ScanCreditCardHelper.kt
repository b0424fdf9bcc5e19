/*
 * Runs a camera credit-card scan with the card.io scanner and hands the parsed result back through
 * one pending callback. startScan checks for a camera and then for the camera permission, and
 * either launches the scanner, asks for the permission, or fails at once. The host activity must
 * forward its permission result (request code 201) to onRequestPermissionsResult and its activity
 * result (request code 202) to onActivityResult, which finish the flow. The callback is held in
 * shared state and cleared after its first success or failure. The time between launch and result
 * is measured to report the scan interval and, in one case, to close the vault.
 */
package com.lanretro.mobile.idsafe.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.lanretro.idsc.IdscPreference
import com.lanretro.mobile.idsafe.R
import com.lanretro.mobile.idsafe.model.CreditCardInfo
import com.lanretro.mobile.idsafe.ping.PingImplement
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager
import com.lanretro.mobile.idsc.shared.util.PermissionUtils
import com.lanretro.vault.VaultManager
import io.card.payment.CardIOActivity
import io.card.payment.CreditCard
import java.util.concurrent.TimeUnit

object ScanCreditCardHelper {
    /**
     * Error codes passed to ScanCreditCardCallback.onFailure; the callback gets at most one result
     * per scan, since both notify methods clear it.
     */
    const val ERROR_CAMERA_NOT_AVAILABLE = 1
    const val ERROR_CANCELLED = 2
    const val CAMERA_PERMISSION_DENIED = 3

    /**
     * Only one scan can be pending: a new startScan replaces any earlier callback, and
     * notifySuccess or notifyFailure clears it so later results are dropped.
     */
    private var pendingCallback: ScanCreditCardCallback? = null
    /**
     * Set in launchScanner and read in onActivityResult to compute lastCallTimeTaken.
     */
    private var scanStartTime: Long = 0
    /**
     * Milliseconds from launch to result of the most recent scan; only updated when a scan
     * succeeds.
     */
    var lastCallTimeTaken: Long = 0

    interface ScanCreditCardCallback {
        fun onSuccess(info: CreditCardInfo)
        fun onFailure(error: Int)
    }

    fun startScan(activity: Activity, callback: ScanCreditCardHelper.ScanCreditCardCallback) {
        // The callback is stored before any check so that the early failures below also reach it.
        this.pendingCallback = callback
        if (!hasCameraFeature(activity)) {
            notifyFailure(ERROR_CAMERA_NOT_AVAILABLE)
            PingImplement.getInstance().creditCardScanNoCameraAvailable(activity)
            return
        }
        // With permission, scan now. If no rationale is needed, ask the system and continue in
        // onRequestPermissionsResult. If a rationale would be shown, report
        // CAMERA_PERMISSION_DENIED without asking.
        if (hasCameraPermission(activity)) {
            launchScanner(activity)
        } else if (!PermissionUtils.getInstance().shouldShowPermissionRationale(activity, Manifest.permission.CAMERA)) {
            // 201: camera permission request code
            PermissionUtils.getInstance().requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), 201)
        } else {
            notifyFailure(CAMERA_PERMISSION_DENIED)
        }
    }

    /**
     * Configures the card.io screen: expiry is required, CVV and postal code are not, and the
     * confirmation screen is skipped. The app's overlay layout, guide color and instruction text
     * are applied.
     */
    private fun buildScanIntent(context: Context): android.content.Intent {
        val scanIntent = android.content.Intent(context, CardIOActivity::class.java)
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true)
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false)
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false)
        scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_INSTRUCTIONS, context.resources.getString(R.string.scan_cc_instruction))
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false)
        scanIntent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, false)
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true)
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_PAYPAL_ACTIONBAR_ICON, false)
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true)
        scanIntent.putExtra(CardIOActivity.EXTRA_GUIDE_COLOR, context.getColor(R.color.cc_scan_accentHighContrast))
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true)
        scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_OVERLAY_LAYOUT_ID, R.layout.activity_new_card_scanning)
        return scanIntent

    }

    /**
     * Check whether the current device has the capacity of scanning credit card
     * @return whether this device has camera feature
     */
    fun hasCameraFeature(context: Context): Boolean {
        // FEATURE_CAMERA_ANY is true for any front, back or external camera, so a device with only
        // a front camera passes.
        val pm = context.packageManager
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    /**
     * Check whether we have CAMERA permission to scan credit card
     * @return whether the permission is granted
     */
    fun hasCameraPermission(context: Context): Boolean {
        return PermissionUtils.getInstance().hasSelfPermission(context, Manifest.permission.CAMERA)
    }

    /**
     * Turns the scanner's result intent into CreditCardInfo, or returns null when there is no scan
     * result extra, which onActivityResult treats as a cancel.
     */
    fun getCreditCardInfo(context: android.content.Context, data: android.content.Intent?): CreditCardInfo? {
        if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            val creditCardInfo = CreditCardInfo()
            val scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT) as CreditCard?
            val scanCardNumber = scanResult?.formattedCardNumber
            creditCardInfo.nameOnCard = scanResult?.cardholderName
            // The formatted number has spaces between digit groups; removing them turns "1234 5678
            // 9012 3456" into "1234567890123456".
            creditCardInfo.cardNumber = scanCardNumber?.replace(Regex(" "), "")
            val cardTypeName = scanResult?.cardType?.getDisplayName(null)
            val storedCardTypeArray = context.resources.getStringArray(R.array.card_type)
            // A display name found in R.array.card_type is used as cardType; a missing one is
            // stored as the "other" card type.
            var contains = false
            // A null display name matches no entry and so ends up as the other card type below.
            for (mCardType in storedCardTypeArray) {
                if (cardTypeName == mCardType) {
                    contains = true
                    creditCardInfo.cardType = mCardType
                }
            }
            if (!contains) {
                creditCardInfo.cardType = context.resources.getString(R.string.card_type_other)
            }

            // A month and year of both 0 mean no expiry was read, so the fields are stored as
            // empty strings rather than "0".
            if (scanResult?.expiryMonth == 0 && scanResult.expiryYear == 0) {
                creditCardInfo.expMonth = ""
                creditCardInfo.expYear = ""
            } else {
                // Otherwise the numbers are stored as text with no zero padding, e.g. month 7
                // becomes "7".
                creditCardInfo.expMonth = scanResult?.expiryMonth.toString()
                creditCardInfo.expYear = scanResult?.expiryYear.toString()
            }
            return creditCardInfo
        } else {
            // Cancelled; the host's callback counts it on ERROR_CANCELLED
            return null
        }
    }

    fun onActivityResult(context: android.content.Context, requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        when (requestCode) {
            // 202: card scan request code
            202 -> {
                val creditCardInfo = getCreditCardInfo(context, data)
                if (creditCardInfo != null) {
                    notifySuccess(creditCardInfo)
                    // The duration runs from launchScanner to this result, so it includes all time
                    // spent in the scanner; the callback has already been notified before it is
                    // measured.
                    lastCallTimeTaken = System.currentTimeMillis() - scanStartTime
                    // toSeconds truncates: 299999 ms gives 299 s, below the 300 s limit, while
                    // 300000 ms gives 300 s and triggers the close below when autoLogout is 0.
                    val timeTakenSeconds = TimeUnit.MILLISECONDS.toSeconds(lastCallTimeTaken).toInt()
                    val autoLogout = ConfigurationManager.getInstance().getAutoLogoutTime(IdscPreference.getNaGuid())
                    // With auto logout time 0, close the vault if the scan took five minutes or more.
                   if (autoLogout == 0 && timeTakenSeconds >= (5 * 60)) {
                        VaultManager.getInstance()?.closeVault()
                        PingImplement.getInstance().creditCardScanTimedOut(context)
                   }
                   // The interval is reported for every successful scan, whether or not the vault
                   // was closed.
                   PingImplement.getInstance().creditCardScanInterval(context, timeTakenSeconds)
                } else {
                    // A cancelled or empty scan is reported as ERROR_CANCELLED.
                    notifyFailure(ERROR_CANCELLED)
                }
            }
        }
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // 201: camera permission request code
            201 -> {
                // Only the first permission and grant result are checked, and the name compare
                // ignores case; empty arrays, as from an interrupted request, count as denied.
                if (permissions.isNotEmpty() && permissions[0].equals(Manifest.permission.CAMERA, true)
                    && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchScanner(activity)
                } else {
                    notifyFailure(CAMERA_PERMISSION_DENIED)
                }
            }
        }
    }

    private fun launchScanner(activity: Activity) {
        // Request code 202 must match the case in onActivityResult; the start time is taken after
        // the launch call returns.
        activity.startActivityForResult(buildScanIntent(activity), 202)
        scanStartTime = System.currentTimeMillis()
    }

    private fun notifySuccess(creditCardInfo: CreditCardInfo) {
        // Clearing after the call makes the callback one-shot, so a duplicate result forwarded
        // later is ignored.
        pendingCallback?.onSuccess(creditCardInfo)
        pendingCallback = null
    }

    private fun notifyFailure(error: Int) {
        pendingCallback?.onFailure(error)
        pendingCallback = null
    }
}
