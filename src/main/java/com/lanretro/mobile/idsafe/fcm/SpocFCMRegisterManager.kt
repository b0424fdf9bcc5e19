/*
 * Keeps this device registered with SPOC under listener id 36 and renews the registration once it
 * is over 30 days old. init must run first: it stores the context and preferences, adds the
 * remote-unlock listener and launches registerSpoc on the IO scope when renewal is due. On success
 * the current time is stamped into preferences; on failure a ping is sent and the stamp is left as
 * it was, so the next init tries again.
 */
package com.lanretro.mobile.idsafe.fcm

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.pritario.firebase.spoc.SpocEndpointException
import com.pritario.firebase.spoc.SpocManager
import com.lanretro.android.mid.FingerprintManager
import com.lanretro.mobile.idsafe.ping.PingImplement
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("StaticFieldLeak")
object SpocFCMRegisterManager {
    private const val PREFS_NAME = "SpocFCMReg"
    private const val KEY_LAST_REGISTERED_TIME = "last_registered_time"
    private const val RETRY_INTERVAL_MILLIS = 30L * 24 * 60 * 60 * 1000 // 30 days

    private var preferences: SharedPreferences? = null
    private var appContext: Context? = null

    /**
     * Parent of every coroutine launched by ioDispatcherScope; cancelling it stops any
     * re-registration still pending.
     */
    val job: CompletableJob = Job()
    val ioDispatcherScope = CoroutineScope(Dispatchers.IO + job)

    fun init(context: Context) {
        appContext = context
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        SpocManager.addSPOCListener(36, RemoteUnlockNotificationListener(context))
        retryIfNeeded()
    }

    /**
     * Re-registers with SPOC when the last registration is older than the retry interval.
     */
    private fun retryIfNeeded() {
        // A null result means init has not supplied preferences yet, so nothing is launched.
        if (isReRegistrationDue() == true) {
            Log.d("SpocFCMRegisterManager", "Need Retry/re-register")
            launchReRegistration()
        }
    }

    private fun getLastRegisteredTime(): Long? {
        // With no stored time the default 0 makes the elapsed time huge, so the first init after
        // install counts as due.
        return preferences?.getLong(KEY_LAST_REGISTERED_TIME, 0L)
    }

    private fun isReRegistrationDue(): Boolean? {
        val lastRegisteredTime = getLastRegisteredTime() ?: return null
        val now = System.currentTimeMillis()
        val timeSinceLastRegistration = now - lastRegisteredTime
        // The comparison is strict: at exactly 30 days (2,592,000,000 ms) renewal is not yet due.
        return timeSinceLastRegistration > RETRY_INTERVAL_MILLIS
    }

    private fun launchReRegistration() {
        Log.d("SpocFCMRegisterManager", "reRegisterSpoc")
        ioDispatcherScope.launch {
            registerSpoc()
        }
    }

    private fun saveRegisteredTime() {
        preferences?.edit()?.apply {
            putLong(KEY_LAST_REGISTERED_TIME, System.currentTimeMillis())
            apply()
        }
    }

    internal fun onRegistrationFailed() {
        val appContext = appContext
        Log.d("SpocFCMRegisterManager", "spocRegFailed")
        PingImplement.getInstance().remoteUnlockErrorMessage(
            appContext,
            "remote_unlock_error_message",
            "SPOC_REGISTRATION_FAILED"
        )
    }

    internal fun onRegistrationSuccess() {
        val appContext = appContext
        Log.d("SpocFCMRegisterManager", "spocRegSuccess")
        // This check runs before saveRegisteredTime, so it compares against the previous stamp;
        // the counter rises only when that stamp was older than 30 days.
        val isReRegistrationDue = isReRegistrationDue()
        if (isReRegistrationDue == true) {
            PingImplement.getInstance().incrementByOne(appContext, "remote_unlock_re_registration_success")
        }
        saveRegisteredTime()
    }

    /**
     * Registers this device's MID with SPOC and records the outcome.
     */
    suspend fun registerSpoc() = withContext(Dispatchers.IO) {
        try {
            val mid = FingerprintManager.getInstance().mid.toString()
            SpocManager.registerToSpoc(36, mid)
            onRegistrationSuccess()
        } catch (e: SpocEndpointException) {
            onRegistrationFailed()
        }
    }
}
