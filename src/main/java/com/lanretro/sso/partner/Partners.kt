/*
 * Lists the known partners with their partner ID, unit ID and partner code. The code is what
 * toString returns and what getPartners matches, so a partner stored as its string can be looked
 * up again.
 */
package com.lanretro.sso.partner

enum class Partners (id: String, unitId: String, infoId: String) {

    BT ("1003610", "13149", "BT"),
    EE ("1053960", "17523", "EE"),
    LENOVO ("1060250", "18598", "LENOVO"),
    DT ("1003", "70", "dt");

    val partnerID = id
    val partnerUnitId = unitId
    val partnerInfoId = infoId

    fun partnerInfoMap(): Map<String, String> = mapOf ("partnerID" to partnerID, "partnerUnitID" to partnerUnitId, "partnerCode" to partnerInfoId )

    override fun toString(): String {
        return partnerInfoId
    }

    companion object {
        /**
         * Uses an exact, case-sensitive match; a null or unknown code gives null.
         */
        fun getPartners (partnerInfoId:  String?) : Partners? {
            for (partner in Partners.values()) {
                if (partner.partnerInfoId.equals (partnerInfoId)) {
                    return partner
                }
            }
            return null
        }
    }
}
