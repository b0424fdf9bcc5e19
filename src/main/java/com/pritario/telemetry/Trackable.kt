/*
 * Required of every service Telemetry stores; track sends one named event.
 */
package com.pritario.telemetry

interface Trackable {

    fun track(
        eventName: String,
        eventProperties: Map<String, Any>?,
        instant: Boolean
    )
}
