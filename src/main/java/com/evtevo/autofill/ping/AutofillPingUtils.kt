/*
 * Copies ping properties into a new map, leaving out the domain and subdomain entries.
 */
package com.evtevo.autofill.ping

object AutofillPingUtils {

    private val sensitiveKeys = arrayOf(AutoFillEventRecorder.DOMAIN, AutoFillEventRecorder.SUB_DOMAIN)

    fun removeSensitiveProps(props: Map<String, String>): Map<String, String> {
        return buildMap {
            props.forEach {
                // Keys are dropped only on exact string match with the recorder's Domain or
                // Subdomain key tokens.
                if (!sensitiveKeys.contains(it.key)) {
                    put(it.key, it.value)
                }
            }
        }
    }
}
