package com.evtevo.authenticator.authentication

import android.os.Bundle
import androidx.annotation.StringRes
import com.evtevo.authenticator.R

/**
 * Implemented by the hosting activity to receive the result of a reset flow.
 */
interface ResetCallBack {
    /**
     * data defaults to an empty bundle; the PIN flow fills it with the new PIN under "key_pin".
     */
    fun onResetComplete(authType: SecondaryAuthenticationType, result: SecondaryAuthenticationResult, data: Bundle = Bundle())
    /**
     * title defaults to the reset PIN header string.
     */
    fun onSwitchType(newType: SecondaryAuthenticationType, @StringRes title: Int = R.string.authenticator_reset_pin_header)
}
