/*
 * Implements NAInterface by reading the account name and guid from the "idsc.prefs" shared
 * preferences, with an empty string when a key is absent. Account type is delegated to
 * SSOAccountInfo, and getAccessToken always returns an empty string.
 */
package com.lanretro.mobile.idsafe

import android.content.Context
import com.lanretro.mobile.idsafe.cloudconnect.SSOAccountInfo
import com.lanretro.vault.NAInterface

class NAManager(private val context: Context) : NAInterface {
    private val prefsName = "idsc.prefs"
    private val naNameKey = "na_name"
    private val naGuidKey = "na_guid"
    /**
     * Names the same file as prefsName, so the name and the guid come from one store.
     */
    private val guidPrefsName = "idsc.prefs"

    override fun getAccountType(): String? = SSOAccountInfo.getAccountType()?.toString()

    override fun getAccessToken() = ""

    override fun getNA() = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            .getString(naNameKey, "") ?: ""

    override fun getNAGuid() = context.getSharedPreferences(guidPrefsName, Context.MODE_PRIVATE)
            .getString(naGuidKey, "") ?: ""

    /**
     * The type only changes while the current type is APP_ACCOUNT; any other current type leaves
     * it untouched.
     */
    override fun setAccountType(id: String) {
        if (SSOAccountInfo.getAccountType() == SSOAccountInfo.AccountType.APP_ACCOUNT) {
            SSOAccountInfo.setAccountType(SSOAccountInfo.AccountType.getAccountType(id))
        }
    }
}
