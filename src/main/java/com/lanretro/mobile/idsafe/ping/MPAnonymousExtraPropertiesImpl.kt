/*
 * Supplies two properties for anonymous analytics events: the default locale as a language tag
 * such as en-US, and the partner name, which falls back to a fixed default when no partner info
 * exists.
 */
package com.lanretro.mobile.idsafe.ping

import android.content.Context
import com.pritario.telemetry.mixpanel.PingExtraProperties
import com.lanretro.sso.partner.PartnerInfoManager
import java.util.Locale

class MPAnonymousExtraPropertiesImpl : PingExtraProperties {
    override fun getExtraProperties(context: Context): MutableMap<String, Any> {

        val hashMap = HashMap<String, Any>()

        val language = Locale.getDefault().toLanguageTag()
        hashMap["App Language"] = language

        hashMap["Partner"] = PartnerInfoManager.partnerInfo?.toString() ?: "Avast"

        return hashMap
    }


}
