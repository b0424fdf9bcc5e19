/*
 * Holds the fields of an incoming push message as Gson binds them from the message data, and
 * channel stays -1 when the message carries none.
 */
package com.pritario.firebase.spoc

import com.google.gson.annotations.SerializedName

class SPOCNotificationPayload {
    @SerializedName("entity")
    var entity: String? = null

    @SerializedName("payload")
    var payload: String? = null

    @SerializedName("revision")
    var revision: String? = null

    @SerializedName("channel")
    var channel: Int = -1

    override fun toString(): String {
        return "SPOCNotificationPayload(entity=$entity, payload=$payload, revision=$revision, channel=$channel)"
    }
}
