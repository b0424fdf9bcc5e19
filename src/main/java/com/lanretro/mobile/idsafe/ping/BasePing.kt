/*
 * Sends analytics pings by building a fresh map of shared product and device fields, adding a T
 * value and the caller's keys, then passing the map to the Ping singleton. init must be called
 * first on the same instance, because it stores the Context used both to build the map and to send
 * it, and each inheriting object holds its own Context.
 */
package com.lanretro.mobile.idsafe.ping

import android.content.Context
import android.util.Log
import com.lanretro.android.mid.FingerprintManager
import com.lanretro.mobile.idsafe.R
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager
import com.lanretro.mobile.idsc.shared.util.Utils
import com.lanretro.ping.Ping
import com.lanretro.ping.PingConfig
import com.lanretro.sso.partner.PartnerInfoManager
import com.lanretro.util.DeviceInfo
import com.lanretro.util.SymUtil

open class BasePing {

    private lateinit var context: Context
    private val moduleId: String = "12100"

    protected val COLUMN_INFO = "info"

    /**
     * Returns a new map on every call, so keys added for one ping never carry into the next.
     */
    private fun buildPingParams(): HashMap<String, String> {
        val pingParams = hashMapOf<String, String>()
        pingParams.putAll(context.buildCommonParams())
        return pingParams
    }

    private fun Context.buildCommonParams(): Map<String, String> {
        val params = hashMapOf<String, String>()
        params["product"] =
                ConfigurationManager.getInstance().pingProductName
        params["version"] = Utils.getVersion(this, "3726")
        params["language"] = SymUtil.getLanguage()
        params["region"] = SymUtil.getCountryCode()
        params["module"] = moduleId
        params["MID"] = FingerprintManager.getInstance().mid.toString()
        params["error"] = "0"
        params["OS"] = DeviceInfo.getOS()
        params["sku"] = getSkuId(this)
        // AA is present only when partner info is known; otherwise the key is left out rather than
        // sent empty.
        PartnerInfoManager.partnerInfo?.let {
            params["AA"] = it.toString()
        }
        return params
    }

    private fun getSkuId(context: Context): String {
        return context.getString(R.string.sku_id)
    }

    /**
     * Errors from the ping library are caught and logged here, so callers never see them, and the
     * debug log line is written only when sendPing returns normally.
     */
    private fun sendPing2(params: HashMap<String, String>) {
        try {
            Ping.getInstance(context).sendPing(params)
            Log.d(com.lanretro.ping.PingImplement.TAG, "Sending Ping :  $params")
        } catch (e: Exception) {
            Log.e("BasePing", "Exception while transfering data to ping server : ", e)
        }
    }

    fun init(ctx: Context) {
        this.context = ctx
        Ping.initialize(ctx, PingConfig.DEFAULT)
    }

    fun sendInstantPing(tValue: String, pingKey: String, pingValue: String) {
        val pingParams = buildPingParams()
        pingParams["T"] = tValue
        pingParams[pingKey] = pingValue
        sendPing2(pingParams)
    }

    /**
     * Entries from map are added after T, so they replace T or any shared field with the same key;
     * a map holding error=1 sends 1 instead of 0.
     */
    fun sendInstantPing(tValue: String, map: HashMap<String, String>) {
        val pingParams = buildPingParams()
        pingParams["T"] = tValue
        pingParams.putAll(map)
        sendPing2(pingParams)
    }

}
