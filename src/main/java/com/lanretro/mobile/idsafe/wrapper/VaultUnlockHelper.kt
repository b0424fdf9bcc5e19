/*
 * Unlocks the vault for the React layer using a password, a PIN or a fingerprint, and reports each
 * outcome as a string code or boolean through React callbacks. unlockVault is the entry point: it
 * checks that a cache or network is available, then either runs performUnlock on the IO scope or
 * first shows a biometric prompt whose listener calls performUnlock on success. Failures are
 * turned into codes by handleUnlockException and exceptionResponseMap, with password failures
 * counted in IdscPreference to lock or log out. A successful unlock runs unlockSuccess, which
 * broadcasts the unlock and starts post-unlock work.
 */
package com.lanretro.mobile.idsafe.wrapper

import android.content.Intent
import android.hardware.biometrics.BiometricPrompt
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactContext
import com.lanretro.biometric.AuthenticationListener
import com.lanretro.biometric.AuthenticationResult
import com.lanretro.biometric.BiometricManager
import com.lanretro.biometric.exception.NoBiometricSupportedException
import com.lanretro.idsc.IdscPreference
import com.lanretro.idsc.data.type.SecureString
import com.lanretro.idsc.exception.AccountNotExistException
import com.lanretro.idsc.exception.AuthExpireException
import com.lanretro.idsc.exception.IdscException
import com.lanretro.idsc.exception.NAGUIDMismatchException
import com.lanretro.idsc.exception.PINInCorrectAttemptsExceededException
import com.lanretro.idsc.exception.PINInCorrectException
import com.lanretro.idsc.exception.RatingThresholdException
import com.lanretro.idsc.exception.ServerSideException
import com.lanretro.idsc.exception.UnableToRetrieveAccessTokenException
import com.lanretro.mobile.idsafe.AppVaultBridge
import com.lanretro.mobile.idsafe.R
import com.lanretro.mobile.idsafe.ui.BaseFragment
import com.lanretro.mobile.idsafe.util.PostVaultUnlockUtils
import com.lanretro.mobile.idsafe.util.Utils
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager
import com.lanretro.secureenclave.KeyDataException
import com.lanretro.util.EncryptPINUtil
import com.lanretro.util.IdscUtils
import com.lanretro.vault.VaultManager
import com.lanretro.vault.exception.InvalidVaultPasswordException
import com.lanretro.vault.exception.VaultNotFoundException
import com.lanretro.vault.exception.VaultVersionImcompatibleException
import java.io.IOException
import java.io.UnsupportedEncodingException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.reflect.KClass
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Both coroutine scopes below share one job, so cancelling job cancels the IO work and the
 * main-thread work together.
 */
class VaultUnlockHelper(val reactContext: ReactContext) {
    private val logTag = VaultUnlockHelper::class.java.simpleName

    /**
     * Lookup uses the exact runtime class, not inheritance, so SSLPeerUnverifiedException and
     * SSLException each get their own code, and an IOException subclass that is not listed here
     * gets "UnknownError".
     */
    val exceptionResponseMap: Map<KClass<out Exception>,String> = mapOf(
        VaultNotFoundException::class to "VaultNotFound",
        VaultVersionImcompatibleException::class to "VaultVersionInCompatible",
        RatingThresholdException::class to "ServerRateLimited",
        IdscException::class to "GenericServerError",
        SSLPeerUnverifiedException::class to "SSLPeerUnverified",
        SSLException::class to "SSLGenericError",
        AuthExpireException::class to "SessionExpired",
        NAGUIDMismatchException::class to "NAGUIDMismatchException",
        PINInCorrectAttemptsExceededException::class to "PINRetryExhausted",
        ServerSideException::class to "PINServerError",
        AccountNotExistException::class to "PINNotFound",
        KeyDataException::class to "KeyDataException",
        IOException::class to "GenericServerError"
    )

    /**
     * With every fifth failure locking password entry and fifteen logging the user out, the counts
     * 5 and 10 lock the password and 15 exhausts it.
     */
    private val lockEveryAttempts = 5
    private val maxPasswordAttempts = 5*3
    val job: CompletableJob = Job()
    val ioDispatcherScope = CoroutineScope(Dispatchers.IO + job)
    val mainDispatcherScope = CoroutineScope(Dispatchers.Main + job)
    /**
     * Stays null when the device reports no biometric support, which unlockVault turns into
     * "BiometricNotSupported".
     */
    var biometricManager:BiometricManager? = null

    init {
        try {
            biometricManager = BiometricManager.getInstance(reactContext)
        } catch ( biometricEx: NoBiometricSupportedException ) {

        }
    }

    /**
     * A null or zero-length token counts as absent, and a failure to read the token is treated the
     * same way.
     */
    internal fun hasAccessToken():Boolean {
        return try {
            val accessToken = IdscPreference.getAccessToken()
            accessToken != null && accessToken.length > 0
        } catch (t: UnableToRetrieveAccessTokenException) {
            false
        }
    }

    /**
     * Password entry stays locked while the current time is earlier than the stored lock expiry
     * time.
     */
    private fun isPasswordLocked(): Boolean {
        val lockTimeExpiry = IdscPreference.getVaultPasswordLockTime()
        val currentTime = System.currentTimeMillis()

        return currentTime < lockTimeExpiry
    }

    /**
     * A null exception and any class without an entry in the map both produce "UnknownError". A
     * wrong vault password goes through the failure counter instead of the map.
     */
    internal fun handleUnlockException(exception: Exception?, failureCallBack: Callback) {
        if (exception == null) {
            failureCallBack.invoke("UnknownError")
            return
        }
        when (exception) {
            is InvalidVaultPasswordException -> handlePasswordFailure(failureCallBack)
            else -> {
                if (exceptionResponseMap.containsKey(exception::class))
                    failureCallBack.invoke(exceptionResponseMap[exception::class])
                else
                    failureCallBack.invoke("UnknownError")
            }
        }
    }

    /**
     * The stored count is raised before the checks, so it persists across calls. The exhausted
     * case is tested first. At 15 failures the result is "VaultPasswordRetryExhausted", not a
     * lock, even though 15 is a multiple of 5. At 7 failures the result is "InvalidVaultPassword".
     */
    private fun handlePasswordFailure(failureCallBack: Callback) {
        val failedCount = IdscPreference.getPasswordFailCount() + 1
        IdscPreference.setPasswordFailCount(failedCount)
        val code: String = when {
            // Too many failures: log the user out and close the activity
            failedCount >= maxPasswordAttempts -> {
                // The toast, the reset of the failure count to zero, the logout and the finishing
                // of the activity run later on the main thread. The code string is returned to the
                // caller without waiting for them.
                mainDispatcherScope.launch {
                    Toast.makeText(
                        reactContext,
                        reactContext.getString(
                            R.string.na_auth_expired,
                            reactContext.getString(R.string.brand_name)
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                    IdscPreference.setPasswordFailCount(0);
                    AppVaultBridge.manualLogout("Auto", "Password maximum try attempted", null)
                    reactContext.currentActivity?.finish()
                }
                "VaultPasswordRetryExhausted"
            }

            // Every few failures the password entry is locked for a period
            failedCount % lockEveryAttempts == 0 -> {
                Utils.setVaultPasswordLockPeriod()
                "VaultPasswordLocked"
            }
            else ->
                "InvalidVaultPassword"
        }
        failureCallBack.invoke(code)
    }

    /**
     * A wrong PIN is reported as is and is not added to the password failure count.
     */
    internal fun sendIncorrectPin(failureCallBack: Callback) {
        var errorCode = "IncorrectPIN"

        failureCallBack.invoke(errorCode)
    }

    /**
     * An encrypted copy of the PIN is stored only if fingerprint hardware is available and nothing
     * is saved yet under this account's key. Once a copy exists, later PINs do not replace it.
     */
    internal fun storePinForFingerprint(pin: String) {
        val encryptPINUtil = EncryptPINUtil(reactContext)
        if (encryptPINUtil.fingerprintAvailable()) {
            val encryptedPINkey = IdscUtils.getPrefKeyUsingNaAccount() + "_encryptedPIN"
            if (ConfigurationManager.getInstance().getEncryptedPIN(encryptedPINkey) == null) {
                encryptPINUtil.createNewKeys(encryptedPINkey)
                encryptPINUtil.encryptString(pin, encryptedPINkey)
            }
        }
    }

    /**
     * Checks run in order. A locked password is rejected before any secret or vault check, and a
     * missing secret for a password or PIN is rejected before the background work starts.
     */
    private fun performUnlock(secret:String?,type: BaseFragment.AuthenticationType, successCallBack:Callback, failureCallBack:Callback) {
        if ( type == BaseFragment.AuthenticationType.kPassword && isPasswordLocked() ){
            failureCallBack.invoke("VaultPasswordLocked")
        }
        else if ( (type == BaseFragment.AuthenticationType.kPassword || type == BaseFragment.AuthenticationType.kPin) && secret == null ) {
            failureCallBack.invoke("UnknownError")
        }
        else {
            ioDispatcherScope.launch {
                try {
                    // Read before the vault is opened, so that unlockSuccess learns whether a
                    // cache existed before this unlock.
                    val cacheAvailableBeforeUnlock = VaultManager.getInstance().hasCache();
                    // A password or fingerprint unlock with an empty local vault and no access
                    // token is reported as "IOException" without trying to open the vault.
                    if ((type == BaseFragment.AuthenticationType.kPassword || type == BaseFragment.AuthenticationType.kFingerPrint) && VaultManager.getInstance().isLocalVaultEmpty() && !hasAccessToken()) {
                        failureCallBack.invoke("IOException")
                    } else {
                        // The earlier checks make sure secret is non-null for the password and PIN
                        // branches. Any other type gives a null result, and then neither callback
                        // is called.
                        val openVaultResult = when (type) {
                            BaseFragment.AuthenticationType.kPassword -> {
                                VaultManager.getInstance().openVaultUsingPassword(secret!!)
                            }
                            BaseFragment.AuthenticationType.kPin -> VaultManager.getInstance().openVaultUsingPin(secret!!)
                            BaseFragment.AuthenticationType.kFingerPrint -> VaultManager.getInstance().openVaultSeamlessly()
                            else -> null
                        }

                        val exception = openVaultResult?.exception
                        if (exception != null) {
                            if ( type == BaseFragment.AuthenticationType.kPin )
                                when ( exception ) {
                                    is PINInCorrectException -> sendIncorrectPin(failureCallBack)
                                    is PINInCorrectAttemptsExceededException -> {
                                        // When PIN attempts are exhausted, the PIN setting and the
                                        // randomized keypad are changed for this account before
                                        // the error goes to the map, which gives
                                        // "PINRetryExhausted".
                                        ConfigurationManager.getInstance().setPin(
                                            2,
                                            IdscPreference.getNaGuid()
                                        )
                                        ConfigurationManager.getInstance().setRandomizeKeypadEnable(false,IdscPreference.getNaGuid())
                                        handleUnlockException(exception,failureCallBack)
                                    }
                                    else -> {
                                        // A PIN exception with a mapped class uses the map. Any
                                        // other PIN exception becomes "PINAccessUnAvailable"
                                        // instead of "UnknownError".
                                        if ( exceptionResponseMap.containsKey(exception::class) ) {
                                            handleUnlockException(exception,failureCallBack)
                                        } else {
                                            failureCallBack.invoke("PINAccessUnAvailable")
                                        }
                                    }
                                }
                            else handleUnlockException(exception,failureCallBack)
                        } else if ( openVaultResult?.result == true ) {
                            // The success callback is called before the post-unlock work. Only a
                            // password unlock passes its secret on, so that its hash is stored.
                            if ( type == BaseFragment.AuthenticationType.kPin ) storePinForFingerprint(secret!!)
                            successCallBack.invoke(true)
                            unlockSuccess(cacheAvailableBeforeUnlock, if ( type == BaseFragment.AuthenticationType.kPassword ) secret else null)
                        } else if ( openVaultResult?.result == false ) {
                            // The vault answered without an exception but did not open, so this is
                            // reported through the success callback as false.
                            successCallBack.invoke(false)
                        }
                    }
                } catch (e: UnsupportedEncodingException) {
                    failureCallBack.invoke()
                }
            }
        }
    }

    @Throws(UnsupportedEncodingException::class)
    fun unlockSuccess(hasCacheVaultBeforeUnlock:Boolean, secret:String? = null) {
        // After any successful unlock, the fingerprint failure count is reset and a local
        // broadcast announces the unlock before the post-unlock activities start.
        ConfigurationManager.getInstance().setFingerprintAuthFailedCount(0)
        LocalBroadcastManager.getInstance(reactContext)
            .sendBroadcast(Intent("com.lanretro.mobile.idsafe.BROADCAST_VAULT_UNLOCKED"))
        PostVaultUnlockUtils.initiatePostUnlockActivities(reactContext, hasCacheVaultBeforeUnlock)
        // Present only for password unlocks. The password is wrapped in SecureString before its
        // encrypted hash is stored.
        secret?.let { password ->
            PostVaultUnlockUtils.storeEncryptedVaultPasswordHash(SecureString(password))

        }
    }

    /**
     * Without a cached vault and without a network there is nothing to open, so the call fails
     * early with "NetworkUnavailable".
     */
    fun unlockVault(secret:String?,type: BaseFragment.AuthenticationType, successCallBack:Callback, failureCallBack:Callback) {
        if ( !VaultManager.getInstance().hasCache() && !IdscUtils.isNetworkAvailable(reactContext) ){
            failureCallBack.invoke("NetworkUnavailable")
        } else {
            if (type == BaseFragment.AuthenticationType.kFingerPrint) {
                // For a fingerprint, the vault is opened only after the biometric prompt succeeds,
                // in the listener's success branch.
                biometricManager?.let {
                    it.authenticate(
                        BiometricAuthListener(
                            successCallBack,
                            failureCallBack
                        ), null
                    )
                } ?: failureCallBack.invoke("BiometricNotSupported")
            } else {
                // Password and PIN unlocks start on the IO scope. performUnlock then launches its
                // own IO coroutine for the vault work.
                ioDispatcherScope.launch {
                    performUnlock(secret, type, successCallBack, failureCallBack)
                }
            }
        }
    }

    /**
     * Declared inner so it can reach the enclosing biometricManager and performUnlock. Each
     * outcome that reports a result removes this listener so it is not called again.
     */
    inner class BiometricAuthListener(val successCallBack:Callback, val failureCallBack:Callback) : AuthenticationListener {

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
            // The two lockout errors get their own codes. Every other platform error code becomes
            // "BiometricError".
            when (errorCode) {
                BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT -> {
                    sendFailureCallback("BiometricLockOut")
                }
                BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT -> {
                    sendFailureCallback("BiometricLockOutPermanent")
                }
                else -> sendFailureCallback("BiometricError")
            }
        }

        override fun onAuthenticationResult(result: AuthenticationResult?) {
            when (result) {
                AuthenticationResult.SUCCESS -> {
                    // Starts the seamless vault open with no secret, then unregisters the
                    // listener.
                    performUnlock(null,BaseFragment.AuthenticationType.kFingerPrint,successCallBack,failureCallBack);
                    biometricManager?.removeAuthenticationListener(this)
                }
                AuthenticationResult.CANCELLED -> {
                    sendFailureCallback("BiometricCancelled")
                }
                AuthenticationResult.NO_BIOMETRIC -> {
                    sendFailureCallback("BiometricNotEnrolled")
                }
                null -> {
                    sendFailureCallback("BiometricError")
                }
                else -> {}
            }
        }

        /**
         * Reports the error, then unregisters this listener from the biometric manager.
         */
        fun sendFailureCallback(error: String) {
            failureCallBack.invoke(error)
            biometricManager?.removeAuthenticationListener(this)
        }
    }
}
