/*
 * Copies the SSO account type's id, domain and sso flag into SSOAccountInfoProxy. This happens
 * once at init and again whenever the "SSOAccountType" key changes in the "SSOAccountInfo"
 * preferences. A null account type leaves the proxy's previous values in place.
 */
package com.lanretro.mobile.idsafe.util

import android.content.Context
import android.content.SharedPreferences
import com.lanretro.mobile.idsafe.cloudconnect.SSOAccountInfo
import com.lanretro.mobile.sso.SSOAccountInfoProxy

object SSOAccountInfoProxyUtils {

    private val prefListener = SharedPreferences.OnSharedPreferenceChangeListener { pref, key ->
        onSsoPrefChanged(pref, key)
    }

    /**
     * Other keys are ignored. The value is re-read from SSOAccountInfo rather than from pref.
     */
    private fun onSsoPrefChanged(pref: SharedPreferences, key: String?) {
        if (key == "SSOAccountType") {
            val accountType = SSOAccountInfo.getAccountType();
            if (accountType != null) {
                pushAccountType(accountType);
            }
        }
    }

    private fun pushAccountType(accountType: SSOAccountInfo.AccountType) {
        SSOAccountInfoProxy.id = accountType.id
        SSOAccountInfoProxy.domain = accountType.domain
        SSOAccountInfoProxy.sso = accountType.sso
    }

    public fun init(ctx: Context) {
        ctx.getSharedPreferences("SSOAccountInfo", Context.MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(prefListener)
        val accountType = SSOAccountInfo.getAccountType()
        if (accountType != null) {
            pushAccountType(accountType)
        }
    }
}
