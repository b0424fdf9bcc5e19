/*
 * Base dialog for unlocking the vault. It receives UnlockVaultTask callbacks, closes its progress
 * dialog and passes success or cancellation to unlockListener. Failures are turned into user
 * messages through showMessage, which subclasses supply. Failed password attempts are counted in
 * IdscPreference: every fifth failure sets a lock period, and the fifteenth logs the user out.
 */
package com.lanretro.mobile.idsafe.autofillservice.authentication

import android.app.ProgressDialog
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.lanretro.idsc.IdscPreference
import com.lanretro.idsc.exception.AccountNotExistException
import com.lanretro.idsc.exception.AuthExpireException
import com.lanretro.idsc.exception.IdscException
import com.lanretro.idsc.exception.NAGUIDMismatchException
import com.lanretro.idsc.exception.PINInCorrectAttemptsExceededException
import com.lanretro.idsc.exception.PINInCorrectException
import com.lanretro.idsc.exception.RatingThresholdException
import com.lanretro.idsc.exception.ServerSideException
import com.lanretro.mobile.idsafe.AppVaultBridge
import com.lanretro.mobile.idsafe.R
import com.lanretro.mobile.idsafe.ui.tasks.UnlockVaultTask
import com.lanretro.mobile.idsafe.util.Utils
import com.lanretro.mobile.idsafe.vaultunlock.VaultUnlockListener
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager
import com.lanretro.secureenclave.KeyDataException
import com.lanretro.vault.exception.InvalidVaultPasswordException
import com.lanretro.vault.exception.VaultNotFoundException
import com.lanretro.vault.exception.VaultVersionImcompatibleException
import io.sentry.android.core.SentryLogcatAdapter
import java.io.IOException
import javax.net.ssl.SSLException

abstract class UnlockVaultBaseDialog : DialogFragment(), UnlockVaultTask.UnlockVaultListener {
    /**
     * When this is null, success and cancellation only close the progress dialog.
     */
    var unlockListener: VaultUnlockListener? = null
    private var progressDialog: ProgressDialog? = null

    /**
     * The dialog is dismissed only while the host activity exists and is not finishing. Errors are
     * logged and not rethrown, and the reference is cleared only after a successful dismiss.
     */
    private fun dismissProgressDialog() {
        val activity = activity
        if (activity != null
            && !activity.isFinishing
        ) {
            if (progressDialog != null && progressDialog!!.isShowing) {
                try {
                    progressDialog!!.dismiss()
                    progressDialog = null
                } catch (e: Exception) {
                    SentryLogcatAdapter.e(
                        TAG,
                        "Exception: " + e.message
                    )
                }
            }
        }
    }

    private fun handleAttemptsExceeded() {
        // Stores a pin setting through ConfigurationManager for the current NA GUID before showing
        // the attempts-exceeded message.
        ConfigurationManager.getInstance().setPin(
            2, IdscPreference.getNaGuid()
        )
        showMessage(R.string.exceeded_incorrect_pin_login_attempts)
    }

    protected abstract fun showMessage(resId: Int)
    private fun handlePinIncorrect() {
        // The fail count is only read here, not changed. Exactly three failures get their own
        // warning, and any other count gets the general message.
        if (IdscPreference.getPinFailCount() == 3) {
            showMessage(R.string.alert_pin_incorrect_on_third_time)
        } else {
            showMessage(R.string.incorrect_pin)
        }
    }

    private fun handlePasswordFailure() {
        // The count is incremented and saved before it is checked. The 15 check comes first, so
        // 14→15 shows a toast, resets the count to 0 and logs out. 4→5 and 9→10 set a lock period,
        // and other values show the plain error.
        var passwordFailCount = IdscPreference.getPasswordFailCount()
        IdscPreference.setPasswordFailCount(++passwordFailCount)
        if (passwordFailCount >= 15) {
            // This message uses a Toast directly rather than showMessage, because logout follows
            // right after.
            Toast.makeText(
                activity,
                getString(R.string.na_auth_expired, getString(R.string.brand_name)),
                Toast.LENGTH_SHORT
            ).show()
            IdscPreference.setPasswordFailCount(0)
            AppVaultBridge.logout("Auto", "Password maximum try attempted", null)
        } else if (passwordFailCount % 5 == 0) {
            showMessage(R.string.exceeds_incorrect_password_attempts)
            Utils.setVaultPasswordLockPeriod()
        } else {
            showMessage(R.string.vault_password_error)
        }
    }

    /**
     * Uses the same activity guard as the progress dialog, so dismissing during teardown is
     * skipped and does not throw.
     */
    override fun dismiss() {
        val activity = activity
        if (activity != null
            && !activity.isFinishing
        ) {
            try {
                super.dismiss()
            } catch (e: Exception) {
                SentryLogcatAdapter.e(
                    TAG,
                    "Exception: " + e.message
                )
            }
        }
    }

    /**
     * Branches are tested in order, and the first match wins. SSLException is a subclass of
     * IOException, so SSL errors hit the silent branch before the connection-failure message. Any
     * type below that extends IdscException would get the generic message. Subclasses may override
     * this method.
     */
    protected open fun handleException(exception: Exception?) {
        if (exception == null) {
            showMessage(R.string.open_vault_error)
        } else if (exception is VaultNotFoundException) {
            showMessage(R.string.need_to_setup_idsafe_account)
        } else if (exception is VaultVersionImcompatibleException) {
            showMessage(R.string.vault_version_imcompatible)
        } else if (exception is RatingThresholdException) {
            showMessage(R.string.vault_ratelimt_error)
        } else if (exception is IdscException) {
            showMessage(R.string.idsc_error)
        } else if (exception is InvalidVaultPasswordException) {
            handlePasswordFailure()
        } else if (exception is SSLException) {
            // no message shown here
            return
        } else if (exception is IOException) {
            showMessage(R.string.connect_to_idsc_failed)
        } else if (exception is AuthExpireException || exception is NAGUIDMismatchException) {
            // no message shown here
            return
        } else if (exception is PINInCorrectException) {
            handlePinIncorrect()
        } else if (exception is PINInCorrectAttemptsExceededException) {
            handleAttemptsExceeded()
        } else if (exception is ServerSideException) {
            showMessage(R.string.vault_connection_issue)
        } else if (exception is AccountNotExistException) {
            showMessage(R.string.pin_not_found_message)
        } else if (exception is KeyDataException) {
            showMessage(R.string.idsc_error)
        } else {
            showMessage(R.string.unknown_error)
        }
    }

    override fun unlockCancelled() {
        dismissProgressDialog()
        if (unlockListener != null) {
            unlockListener!!.unlockCancelled()
        }
    }

    /**
     * On failure the listener is not notified; the user only sees a message.
     */
    override fun unlockFailed(exception: Exception?) {
        dismissProgressDialog()
        handleException(exception)
    }

    /**
     * The progress dialog is closed before the listener is told, so the listener's own work starts
     * without it on screen.
     */
    override fun unlockSuccess() {
        dismissProgressDialog()
        if (unlockListener != null) {
            unlockListener!!.unlockSuccess()
        }
    }

    companion object {
        private const val TAG = "UnlockVaultBaseDialog"
    }
}
