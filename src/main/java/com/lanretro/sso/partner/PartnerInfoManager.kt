/*
 * Keeps the current partner in private shared preferences as three strings (partner ID, unit ID
 * and partner code) and keeps them consistent. Setting both IDs looks up the matching Partners
 * entry through partnerIDMap, and setting a partner writes its IDs back through partnerInfoMap.
 * Because of this, each setter can trigger the others, and the cached-value guards end that chain
 * once values repeat. Getters always read preferences, so context must be assigned before any
 * property or canKeepEmail is used.
 */
package com.lanretro.sso.partner

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
object PartnerInfoManager {
    const val PARTNER_PREF = "partner.pref"
    const val KEY_PARTNER_UNIT_ID = "prefPartnerUnitId"
    const val KEY_PARTNER_ID = "prefPartnerId"
    const val KEY_PARTNER_INFO = "prefPartnerInfo"
    lateinit var context: Context

    // Last values handed to the setters, used to skip repeated writes
    private var cachedPartnerId : String? = null
    private var cachedPartnerUnitId : String? = null
    private var cachedPartnerInfo : Partners? = null

    /**
     * Keyed by "partnerID-partnerUnitId"; for example, "1003610-13149" maps to BT. It is filled
     * together with partnerInfoMap in init.
     */
    var partnerIDMap = HashMap<String, Partners>()
    var partnerInfoMap = HashMap<Partners ,String>()
    var dontKeepEmail = arrayOf<Partners>(Partners.BT, Partners.EE, Partners.LENOVO, Partners.DT)


    /**
     * Returns true when no partner is stored, since a null partnerInfo is not in dontKeepEmail.
     */
    fun canKeepEmail () : Boolean {
       return !dontKeepEmail.contains(partnerInfo)
    }

    private fun readPref (key: String) : String? {
        return context.getSharedPreferences(PARTNER_PREF, 0).getString(key, null)
    }

    private fun writePref (key: String, value: String?) {
        context.getSharedPreferences(PARTNER_PREF, 0).edit().let {
            it.putString(key, value)
            it.apply()
        }
    }

    var partnerId: String?
        get () = readPref (KEY_PARTNER_ID)
        set (value) {
            // Skips only when the value matches both the cache and the stored preference; after a
            // restart the cache is null, so setting null still clears a stored ID.
            if (value == cachedPartnerId && value == partnerId) return
            this.cachedPartnerId = value
            writePref(KEY_PARTNER_ID, value)
            resolvePartnerInfo ()
        }

    var partnerUnitId: String?
        get () = readPref (KEY_PARTNER_UNIT_ID)
        set (value) {
            // Unlike partnerId, only the cache is checked here, not the stored preference.
            if (value == cachedPartnerUnitId) return
            this.cachedPartnerUnitId = value
            writePref(KEY_PARTNER_UNIT_ID, value)
            resolvePartnerInfo ()
        }

    var partnerInfo: Partners?
        get () = Partners.getPartners (readPref (KEY_PARTNER_INFO))
        set (value) {
            if (value == cachedPartnerInfo && value == partnerInfo) return
            this.cachedPartnerInfo = value
            writePref(KEY_PARTNER_INFO, value?.toString())
            applyPartnerInfoToIds ()
        }

    fun setPartnerInfo (partnerInfoString: String?) {
        partnerInfo = Partners.getPartners (partnerInfoString)
    }

    private fun applyPartnerInfoToIds () {
        partnerInfo?.let {
            if (partnerInfoMap.containsKey (it)) {
                // Values built in init always contain one dash, so index 1 exists.
                val values = partnerInfoMap.get (it)!!.split("-")
                partnerId = values.get (0)
                partnerUnitId = values.get (1)
            }
        }
    }

    private fun resolvePartnerInfo () {
        partnerId?.let {
            partnerUnitId?.let {
                if (partnerIDMap.containsKey(partnerId + "-" + partnerUnitId)) {
                    partnerInfo = partnerIDMap.get(partnerId + "-" + partnerUnitId)
                }
            }
        }
    }

    init {
        Partners.values().forEach {
            partnerIDMap.put (it.partnerID + "-" + it.partnerUnitId, it)
            partnerInfoMap.put (it, it.partnerID + "-" + it.partnerUnitId)
        }
    }
}
