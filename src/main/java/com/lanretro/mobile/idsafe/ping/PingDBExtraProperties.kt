/*
 * Supplies extra properties that hold only the partner info under AA; when none is known it
 * returns an empty map, never null.
 */
package com.lanretro.mobile.idsafe.ping

import android.content.Context
import com.pritario.telemetry.mixpanel.PingExtraProperties
import com.lanretro.sso.partner.PartnerInfoManager

class PingDBExtraProperties : PingExtraProperties {
    override fun getExtraProperties(context: Context): MutableMap<String, Any>? =
        HashMap<String, Any>().apply {
            PartnerInfoManager.partnerInfo?.let { put("AA", it.toString()) }
        }

}
