/*
 * Bridges vault recovery-kit operations to React Native callbacks and manages a weekly reminder
 * that nudges the user to set up a recovery kit. Each bridge method first checks connectivity,
 * then runs the VaultManager call on an IO coroutine. It reports either the result or a short
 * error code taken from recoveryExceptionResponseMap. A successful kit creation resets the
 * reminder state, and checkAndScheduleVaultRecoveryNotification uses login count, kit presence,
 * autofill status and a stored clicked flag to decide whether to schedule or cancel the reminder.
 * Reminder state is a shown count and a clicked flag in the "recovery_pref" shared preferences,
 * and resetRecoveryFlagsOnLogout clears both.
 */
package com.lanretro.mobile.idsafe.wrapper

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.content.edit
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.lanretro.idsc.data.type.SecureString
import com.lanretro.idsc.exception.AccountNotExistException
import com.lanretro.idsc.exception.AuthExpireException
import com.lanretro.idsc.exception.IdscException
import com.lanretro.idsc.exception.NAGUIDMismatchException
import com.lanretro.idsc.exception.RatingThresholdException
import com.lanretro.idsc.exception.ServerSideException
import com.lanretro.mobile.idsafe.R
import com.lanretro.mobile.idsafe.notification.AppNotificationManager
import com.lanretro.mobile.idsafe.notification.NotificationData
import com.lanretro.mobile.idsafe.notification.recovery.RecoveryNotificationAlarmReceiver
import com.lanretro.mobile.idsafe.ui.EntryActivity
import com.lanretro.mobile.idsafe.util.NotificationPermissionUtils
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager
import com.lanretro.mobile.idsc.shared.util.Utils
import com.lanretro.vault.VaultManager
import com.lanretro.vault.exception.InvalidVaultPasswordException
import com.lanretro.vault.exception.VaultNotFoundException
import com.lanretro.vault.exception.VaultVersionImcompatibleException
import io.sentry.android.core.SentryLogcatAdapter
import javax.net.ssl.SSLException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.reflect.KClass
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object VaultRecoveryHelper {
    private val logTag = VaultRecoveryHelper::class.java.simpleName
    private val configManager = ConfigurationManager.getInstance()
    /**
     * A plain Job on the IO dispatcher, shared by getVaultRecoveryKitInfo and the reminder check;
     * nothing in this object cancels it.
     */
    private val job: CompletableJob = Job()
    private val scope = CoroutineScope(Dispatchers.IO + job)

    const val MAX_RECOVERY_NOTIFICATION_COUNT = 3

    /**
     * Lookups use the exception's exact runtime class, not its supertypes, so an unlisted subclass
     * of IdscException or SSLException falls back to "UnknownError" at the call sites;
     * SSLPeerUnverifiedException gets its own code only because it is listed itself.
     */
    val recoveryExceptionResponseMap: Map<KClass<out Exception>, String> = mapOf(
        InvalidVaultPasswordException::class to "InvalidRecoveryKey",
        VaultNotFoundException::class to "UnknownError",
        VaultVersionImcompatibleException::class to "UnknownError",
        RatingThresholdException::class to "ServerRateLimited",
        IdscException::class to "GenericServerError",
        SSLPeerUnverifiedException::class to "SSLPeerUnverified",
        SSLException::class to "SSLGenericError",
        AuthExpireException::class to "SessionExpired",
        NAGUIDMismatchException::class to "NAGUIDMismatchException",
        ServerSideException::class to "GenericServerError",
        AccountNotExistException::class to "UnknownError"
    )

    /**
     * Key of the boolean extra set on the reminder's launch intent.
     */
    const val FROM_RECOVERY_NOTIFICATION = "vaultRecoveryNotification"

    /**
     * When Utils.isOnline reports no connection, this sends "DeviceOffline" to the failure
     * callback and returns false; callers then return at once, so no coroutine starts and the
     * success callback is not called.
     */
    private fun checkOnlineAndReport(reactContext: Context, failureCallBack: Callback?): Boolean {
        if (!Utils.isOnline(reactContext)) {
            failureCallBack?.invoke("DeviceOffline")
            return false
        }
        return true
    }

    /**
     * Builds the label sent with a new recovery kit: the model alone when the user-set name equals
     * it ignoring case, otherwise both, e.g. name "Kitchen Tab" with model "SM-T500" gives
     * "Kitchen Tab (SM-T500)", while name "sm-t500" gives "SM-T500".
     */
    internal fun getDeviceName(context: Context): String {
        val deviceName = Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
        val modelName = Build.MODEL
        return if (modelName.equals(deviceName, ignoreCase = true)) {
            Build.MODEL
        } else {
            "$deviceName ${"($modelName)"}"
        }
    }

    /**
     * Creates a password-protected recovery kit on an IO coroutine and passes the boolean result
     * to the success callback, which therefore runs off the main thread.
     */
    fun createVaultRecoveryKit(context: Context, recoveryPassword: String, successCallBack: Callback?, failureCallBack: Callback?) {
        if (!checkOnlineAndReport(context, failureCallBack)) return

        GlobalScope.launch (Dispatchers.IO) {
            try {
                val result = VaultManager.getInstance().createVaultRecoveryKitV2(
                    getDeviceName(context),
                    SecureString(recoveryPassword),
                )
                // Only a true result resets the reminder, setting the shown count to zero and
                // cancelling any pending alarm; a false result leaves both as they were.
                if (result) {
                    clearNotificationShownCount(context)
                    cancelRecoveryNotification(context)
                }
                successCallBack?.invoke(result)
            } catch (e: Exception) {
                SentryLogcatAdapter.e(logTag, "createVaultRecoveryKit: ", e)
                // Failures become the mapped code, or "UnknownError" for any exception class
                // missing from the map.
                val errorMessage = (recoveryExceptionResponseMap[e.javaClass.kotlin]?:"UnknownError")
                failureCallBack?.invoke(errorMessage)
            }
        }
    }
    
    /**
     * Uses the same online check, coroutine and error mapping as creation, but passes the raw
     * password string and leaves reminder state untouched.
     */
    fun downloadRecoveryKit(context: Context, recoveryPassword: String, successCallBack: Callback?, failureCallBack: Callback?) {
        if (!checkOnlineAndReport(context, failureCallBack)) return
        GlobalScope.launch (Dispatchers.IO) {
            try {
                val result = VaultManager.getInstance().downloadRecoveryKit(recoveryPassword)
                successCallBack?.invoke(result)
            } catch (e: Exception) {
                SentryLogcatAdapter.e(logTag, "downloadRecoveryKit: ", e)
                val errorMessage = (recoveryExceptionResponseMap[e.javaClass.kotlin]?:"UnknownError")
                failureCallBack?.invoke(errorMessage)
            }
        }
    }

    /**
     * Fetches recovery-kit metadata, downloading it when forceDownload is true, and gives React
     * either a map or null when no kit comes back.
     */
    fun getVaultRecoveryKitInfo(context: Context, forceDownload: Boolean, successCallBack: Callback?, failureCallBack: Callback?) {
        if (!checkOnlineAndReport(context, failureCallBack)) return

        scope.launch {
            try {
                val recoveryMap = VaultManager.getInstance().getRecoveryKitV2(forceDownload)
                recoveryMap?.let {
                    val result = Arguments.createMap()
                    result.putString("algorithm", it.nodeAlgorithm)
                    result.putString("recoveryType", it.sourceType)
                    result.putString("recoveryDeviceIdentity", it.sourceIdentifier)
                    // React maps have no long type, so the timestamp is sent as a double.
                    result.putDouble("recoveryLastUpdate", it.lastUpdate.toDouble())
                    // The kit counts as set up only with a positive timestamp and a non-empty
                    // source type, e.g. lastUpdate 0 with a type set still gives false.
                    result.putBoolean("recoverySetUp",  (it.lastUpdate > 0L && it.sourceType.isNotEmpty()))
                    successCallBack?.invoke(result)
                } ?: run {
                    successCallBack?.invoke(null)
                }
            } catch (e: Exception) {
                SentryLogcatAdapter.e(logTag, "getVaultRecoveryKitInfo: ", e)
                val errorMessage = (recoveryExceptionResponseMap[e.javaClass.kotlin]?:"UnknownError")
                failureCallBack?.invoke(errorMessage)
            }
        }
    }

    /**
     * Fixed id and channel; scheduling and cancelling both rebuild this same data.
     */
    private fun buildRecoveryNotification(context: Context): NotificationData {
        return NotificationData.Builder()
            .id(200)
            .title(context.getString(R.string.recovery_notification_title))
            .desc(context.getString(R.string.recovery_notification_desc))
            .channelID("RECOVERY_CHANNEL_ID")
            .channelName(context.getString(R.string.recovery_notification_channel_name))
            .build()
    }

    /**
     * Request code 502 and an intent for the same component give the same PendingIntent identity
     * on every call, because extras are ignored in that comparison; FLAG_UPDATE_CURRENT refreshes
     * the extra, and FLAG_IMMUTABLE supplies the mutability flag that newer Android versions
     * require.
     */
    private fun buildNotificationIntent(context: Context): PendingIntent {
        val intent = Intent(context, EntryActivity::class.java).apply {
            this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            this.putExtra(FROM_RECOVERY_NOTIFICATION, true)
        }
        return PendingIntent.getActivity(
            context,
            502,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Schedules or cancels the weekly reminder from vault state, returning before any coroutine
     * starts when notification permission is missing.
     */
    fun checkAndScheduleVaultRecoveryNotification(context: Context) {
        if(!NotificationPermissionUtils.hasNotificationPermission(context)){
            return
        }
        scope.launch {
            if (!VaultManager.getInstance().isVaultOpen()) {
                return@launch
            }

            if (!NotificationPermissionUtils.hasNotificationPermission(context)) {
                return@launch
            }

            val loginCount = VaultManager.getInstance().getLoginNum()
            // Forces a fresh download; any failure ends the coroutine without scheduling or
            // cancelling, so an already scheduled alarm stays as it was.
            val isVaultRecoveryKitSetup = try {
                VaultManager.getInstance().getRecoveryKitV2(true) != null
            } catch (e: Exception) { return@launch }
            val isAutofillEnabled = com.lanretro.mobile.idsafe.util.Utils.isAutofillServiceEnabledWithFallback(context)

            // Remind only after at least five logins, when no recovery kit exists yet
            if (loginCount >= 5 && !isVaultRecoveryKitSetup && isAutofillEnabled && !isRecoveryNotificationClicked(context)) {
                // All four conditions must hold, e.g. 5 logins, no kit, autofill on and not
                // clicked schedules the reminder, while 4 logins or a clicked reminder cancels it
                // instead.
                scheduleNextRecoveryNotification(context)
            } else {
                cancelRecoveryNotification(context)
            }
        }
    }

    fun getNotificationShownCount(context: Context): Int {
        return context.getSharedPreferences("recovery_pref", Context.MODE_PRIVATE)
            .getInt("recovery_notification_shown_count", 0)
    }

    /**
     * Reads the count and writes count + 1, e.g. 2 becomes 3; edit applies asynchronously by
     * default, so the value is written to disk after memory is updated.
     */
    fun incrementNotificationShownCount(context: Context) {
        val prefs = context.getSharedPreferences("recovery_pref", Context.MODE_PRIVATE)
        val count = getNotificationShownCount(context)
        prefs.edit{ putInt("recovery_notification_shown_count", count + 1) }
    }

    fun clearNotificationShownCount(context: Context) {
        val prefs = context.getSharedPreferences("recovery_pref", Context.MODE_PRIVATE)
        prefs.edit{ putInt("recovery_notification_shown_count", 0) }
    }

    /**
     * 604800000 ms is 7 × 24 × 3600 × 1000; the trigger is wall-clock time measured from this
     * call.
     */
    fun scheduleNextRecoveryNotification(context: Context) {
        // one week from now
        val triggerTime = System.currentTimeMillis() + 604800000L
        AppNotificationManager.scheduleNotification(context, buildRecoveryNotification(context), triggerTime, buildNotificationIntent(context), null, RecoveryNotificationAlarmReceiver::class.java)
    }

    internal fun cancelRecoveryNotification(context: Context) {
        AppNotificationManager.cancelNotification(context, buildRecoveryNotification(context), buildNotificationIntent(context), null, RecoveryNotificationAlarmReceiver::class.java)
    }

    fun isRecoveryNotificationClicked(context: Context): Boolean {
        return context.getSharedPreferences("recovery_pref", Context.MODE_PRIVATE)
            .getBoolean("recovery_notification_clicked", false)
    }

    /**
     * Stores the flag and cancels the alarm whatever the value; while the flag is true,
     * checkAndScheduleVaultRecoveryNotification only cancels and never schedules.
     */
    fun recoveryNotificationClicked(context: Context, value: Boolean) {
        context.getSharedPreferences("recovery_pref", Context.MODE_PRIVATE)
            .edit{ putBoolean("recovery_notification_clicked", value) }
        cancelRecoveryNotification(context)
    }

    /**
     * Sets the clicked flag back to false last, which cancels once more, so a later check may
     * schedule the reminder again.
     */
    fun resetRecoveryFlagsOnLogout(context: Context) {
        clearNotificationShownCount(context)
        cancelRecoveryNotification(context)
        recoveryNotificationClicked(context, false)
    }
}
