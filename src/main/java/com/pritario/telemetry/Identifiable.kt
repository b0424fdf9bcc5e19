/*
 * Declares profile operations that Telemetry forwards to each registered service that implements
 * this interface.
 */
package com.pritario.telemetry

import org.json.JSONArray
import org.json.JSONObject

interface Identifiable {

    fun reset()

    fun identify(userId: String?)

    fun set(properties: JSONObject)

    fun union(property: String, value: JSONArray)

    fun remove(property: String, value: Any)
}
