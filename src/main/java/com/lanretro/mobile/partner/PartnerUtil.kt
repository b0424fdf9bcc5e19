package com.lanretro.mobile.partner

object PartnerUtil {
    const val PUID = "puid"
    const val PARTNER_ID = "partnerid"

    /**
     * String.format prints unset values as "null", e.g. "puid=null&partnerid=null&layouttype=sos".
     * Values are inserted without URL encoding.
     */
    @JvmStatic
    val partnerAppendURLParams: String
        get() {
            return String.format(
                "${PUID}=%s&${PARTNER_ID}=%s&layouttype=%s",
                PartnerInfoProxy.partnerUnitId,
                PartnerInfoProxy.partnerId,
                "sos"
            )
        }

    /**
     * Only partnerInfo is checked, and a null or empty value means not a partner.
     */
    fun isPartnerUser(): Boolean {
        val customerId: String? = PartnerInfoProxy.partnerInfo
        return customerId != null && customerId.isNotEmpty()
    }
}
