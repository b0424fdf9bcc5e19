/*
 * Callback through which a setup step reports its finished result, or asks to switch to another
 * authentication type with a header title.
 */
package com.evtevo.authenticator.authentication

import android.os.Bundle

import androidx.annotation.StringRes

import com.evtevo.authenticator.R

interface SetupCallBack {
 fun onSetupComplete(authType: SecondaryAuthenticationType, result: SecondaryAuthenticationSetupResult, data: Bundle = Bundle())
 fun onSwitchType(newType: SecondaryAuthenticationType, @StringRes title: Int = R.string.authenticator_setup_pin_header)
}
