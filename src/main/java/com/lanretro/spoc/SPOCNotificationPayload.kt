/*
 * Plain holder for a SPOC notification's entity, payload, revision and channel as nullable
 * strings. Its toString prints all four, including the raw payload text.
 */
package com.lanretro.spoc

class SPOCNotificationPayload {
    var entity: String? = null
    var payload: String? = null
    var revision: String? = null
    var channel: String? = null

    override fun toString(): String {
        return "SPOCNotificationPayload(entity=$entity, payload=$payload, revision=$revision, channel=$channel)"
    }


}
