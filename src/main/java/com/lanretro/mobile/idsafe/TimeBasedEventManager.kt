package com.lanretro.mobile.idsafe

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Log
import com.lanretro.idsc.IdscPreference
import com.lanretro.mobile.idsafe.cloudconnect.SSOAccountInfo
import com.lanretro.mobile.idsafe.util.ClipBoardUtils
import com.lanretro.mobile.idsafe.util.ClipboardWrapper
import com.lanretro.mobile.idsafe.waxjs.IdscWaxInterface
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager
import com.lanretro.mobile.idsc.shared.util.Utils
import com.lanretro.vault.VaultManager
import io.sentry.android.core.SentryLogcatAdapter
import java.lang.ref.WeakReference

/**
 * TimeBasedEventManager is used to listen time based events like logout
 */
object TimeBasedEventManager {
    const val VAULT_PASSWORD_LOCK_SESSION_MINUTE = 5
    const val MAX_PASSWORD_TRY = 5

    const val THREE_MAX_PASSWORD_TRY = 15
    private lateinit var autoLogoutHandler: Handler
    private lateinit var autoLogoutThread: HandlerThread
    private var contextRef = WeakReference<Context?>(null)
    /**
     * Handles what=3 on the main thread, since clearing the WebView cache must run there.
     */
    private val uiCallback: Handler.Callback =
        Handler.Callback { msg -> handleUiMessage(msg) }
    private val uiHandler = Handler(Looper.getMainLooper(), uiCallback)
    /**
     * Initializes the TimeBasedEventManager, the context reference will be used as needed.
     * @param context
     */
    fun init(context: Context) {
        contextRef = WeakReference(context)
    }

    // Handle the message that the main ui thread needs to handle
    private fun handleUiMessage(msg: Message): Boolean {
        when (msg.what) {
            // clear the WebView cache
            3 -> Utils.clearWebViewAppCache(contextRef.get())
        }
        return true
    }

    private fun initAutoLogoutHandler() {
        // Priority 19 is THREAD_PRIORITY_BACKGROUND, so timer work stays off the main thread at
        // low priority.
        autoLogoutThread = HandlerThread(
            "IDSC Work Thread", 19
        )
        autoLogoutThread.start()
        autoLogoutHandler = object : Handler(autoLogoutThread.looper) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    // auto logout
                    1 -> {
                        //Sending message to handler of main ui thread to clear webView cache
                        val clearWebViewCacheMsg =
                            uiHandler.obtainMessage(3)
                        clearWebViewCacheMsg.sendToTarget()
                        // dismiss capture credit card dialog when session expired
                        val dialogCreditCard = IdscWaxInterface.dialogSelectCreditCard
                        dialogCreditCard?.dismiss()
                        if (VaultManager.getInstance().isVaultOpen()) {
                            AppVaultBridge.closeVault()
                        }
                    }
                    // clear the clipboard
                    2 -> {
                        // Writes 49 numbered entries so clipboard history managers that keep
                        // recent items lose the copied secret before the final clear.
                        for (i in 1..49) {
                            ClipboardWrapper.setText(
                                contextRef.get(),
                                String.format("Empty clipboard attempt #%d", i)
                            )
                        }
                        // clearPrimaryClip exists only from API 28; older releases get a single
                        // space instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) // API 28
                            ClipboardWrapper.clearClipBoard(contextRef.get())
                        else
                            ClipboardWrapper.setText(contextRef.get(), " ")
                        Log.v("TimeBasedEventManager", "Cleared the Clipboard")
                        // The clear listener is reattached only in the foreground, since
                        // background apps cannot observe clipboard changes on newer Android.
                        if (!SafeBrowserApp.isAppInBackground()) {
                            ClipboardWrapper.attachClearClipBoardListener(contextRef.get())
                        }
                    }
                }
                super.handleMessage(msg)
            }
        }
    }

    /**
     * Starts timer to logout current vault in idle state
     */
    fun startAutoLogoutTimer() {
        val autoLogOutTime: Int =
            ConfigurationManager.getInstance().getAutoLogoutTime(IdscPreference.getNaGuid())
        // -1 means auto logout is disabled; 0 means "immediately" and is given a 5 s grace
        // instead.
        if (autoLogOutTime > -1 && VaultManager.getInstance().isVaultOpen()) {
            if (autoLogOutTime > 0) {
                autoLogoutHandler.sendEmptyMessageDelayed(
                    1,
                    (autoLogOutTime * 1000).toLong()
                )
            } else {
                //if autoLogOutTime symbolic "immediately", wait 5 seconds
                autoLogoutHandler.sendEmptyMessageDelayed(1, 5000)
            }
            Log.v("TimeBasedEventManager", "AutoLogout Timer started")
        }
    }

    /**
     * Stops idle state timer
     */
    fun stopAutoLogoutTimer() {
        if (VaultManager.getInstance().isVaultOpen()) {
            // Message 1 is removed only while the vault is open; a closed vault has no pending
            // logout to cancel.
            autoLogoutHandler.removeMessages(1)
        }
        Log.v("TimeBasedEventManager", "Timer canceled")
    }

    /**
     * Returns the callback that handles messages on the main ui thread
     * @return Handler.Callback
     */
    fun getUiHandler(): Handler.Callback {
        return uiCallback
    }

    /**
     * Checks if Vault needs to be logged out
     * @return boolean true if vault was logout
     */
    fun logoutVaultIfAutoLockTimeExpired(): Boolean {
        val hasSSOAccountLoggedIn: Boolean = SSOAccountInfo.isSSOLoggedIn()
        var vaultIsClosed = false
        if (hasSSOAccountLoggedIn && VaultManager.getInstance().isVaultOpen()) {
            val backgroundStartTime: Long =
                ConfigurationManager.getInstance().appBackgroundStartTime
            val autoLogoutTime: Long =
                ConfigurationManager.getInstance().getAutoLogoutTime(IdscPreference.getNaGuid()).toLong()
            // don't close vault if auto log out is disabled
            if (autoLogoutTime == -1L) return false
            // With background start 10,000 ms and a 60 s timeout, the vault expires at 70,000 ms
            // elapsed realtime; 0 gives 15,000 ms.
            val expectedExpireTime: Long =
                backgroundStartTime + (if (autoLogoutTime > 0) autoLogoutTime * 1000 else 5000)
            // -1 means no background start was recorded, so nothing expires.
            if (backgroundStartTime != -1L && SystemClock.elapsedRealtime() >= expectedExpireTime) {
                // dismiss capture credit card dialog when session expired
                val dialogCreditCard = IdscWaxInterface.dialogSelectCreditCard
                dialogCreditCard?.dismiss()
                AppVaultBridge.closeVault()
                vaultIsClosed = true
            }
        }
        // Reset on every path past the disabled check, so one background period is measured only
        // once.
        ConfigurationManager.getInstance()
            .appBackgroundStartTime = -1
        return vaultIsClosed
    }

    /**
     * Overwrites the clipboard repeatedly, then clears it
     */
    fun clearClipBoard() {
        for (i in 1..49) {
            try {
                ClipboardWrapper.setText(
                    contextRef.get(),
                    String.format("Empty clipboard attempt #%d", i)
                )
            } catch (ex: Exception) {
                SentryLogcatAdapter.e("TimeBasedEventManager", "Exception: " + ex.message)
                // Stops overwriting after the first failure but still attempts the final clear
                // below.
                break
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) // API 28
            ClipboardWrapper.clearClipBoard(contextRef.get())
        else
            ClipboardWrapper.setText(contextRef.get(), " ")
        Log.v("TimeBasedEventManager", "Cleared the Clipboard")
        if (!SafeBrowserApp.isAppInBackground()) {
            ClipboardWrapper.attachClearClipBoardListener(contextRef.get())
        }
    }

    /**
     * started clear clip board timer
     */
    fun startClipBoardTimer() {
        val context = contextRef.get()
        if (context != null) {
            ClipBoardUtils.setClearClipBoardAlarm(context)
        }
    }

    /**
     * Runs on first access of the object, so the worker thread exists before any timer is started.
     */
    init {
        initAutoLogoutHandler()
    }
}
