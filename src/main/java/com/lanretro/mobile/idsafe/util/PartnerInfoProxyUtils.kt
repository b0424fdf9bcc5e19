/*
 * Mirrors partner id, unit id and info from PartnerInfoManager into PartnerInfoProxy. init copies
 * all three values and registers a listener on "partner.pref"; the listener then copies only the
 * value whose key changed. destroy unregisters that same listener instance.
 */
package com.lanretro.mobile.idsafe.util

import android.content.Context
import android.content.SharedPreferences
import com.lanretro.mobile.partner.PartnerInfoProxy
import com.lanretro.sso.partner.PartnerInfoManager

object PartnerInfoProxyUtils {

    /**
     * Kept in a field so that the exact instance registered in init can be unregistered in
     * destroy.
     */
    private val prefListener = SharedPreferences.OnSharedPreferenceChangeListener { pref, key ->
        onPrefChanged(pref, key)
    }

    private fun pushPartnerInfo() {
        PartnerInfoProxy.partnerId = PartnerInfoManager.partnerId
        PartnerInfoProxy.partnerUnitId = PartnerInfoManager.partnerUnitId
        PartnerInfoProxy.partnerInfo = PartnerInfoManager.partnerInfo?.toString()
    }

    /**
     * Values are re-read from PartnerInfoManager rather than from pref. Unknown keys are ignored,
     * and a null partnerInfo stays null instead of becoming a string.
     */
    private fun onPrefChanged(pref: SharedPreferences, key: String?) {
        when(key) {
            "prefPartnerId" -> PartnerInfoProxy.partnerId = PartnerInfoManager.partnerId
            "prefPartnerUnitId" -> PartnerInfoProxy.partnerUnitId = PartnerInfoManager.partnerUnitId
            "prefPartnerInfo" -> PartnerInfoProxy.partnerInfo = PartnerInfoManager.partnerInfo?.toString()
        }
    }

    fun destroy(ctx: Context) {
        ctx.getSharedPreferences("partner.pref", Context.MODE_PRIVATE)
            .unregisterOnSharedPreferenceChangeListener(prefListener)
    }

    fun getSharedPrefListener(): SharedPreferences.OnSharedPreferenceChangeListener {
        return prefListener;
    }

    /**
     * Registers before the first full copy, so the listener is already active when that copy is
     * made.
     */
    public fun init(ctx: Context) {
        ctx.getSharedPreferences("partner.pref", Context.MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(prefListener)
        pushPartnerInfo()
    }
}
