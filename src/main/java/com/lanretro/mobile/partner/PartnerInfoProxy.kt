/*
 * Holds partner identifiers as process-wide mutable values, which PartnerUtil reads to build URL
 * parameters and decide partner status.
 */
package com.lanretro.mobile.partner

object PartnerInfoProxy {
    var partnerId: String? = null
    var partnerUnitId: String? = null
    var partnerInfo: String? = null
}
