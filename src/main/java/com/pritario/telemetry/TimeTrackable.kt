/*
 * Lets a service time an event, matched by name, between start and stop.
 */
package com.pritario.telemetry

interface TimeTrackable {

    fun start(eventName: String)

    fun stop(
        eventName: String,
        eventProperties: Map<String, Any>?,
        instant: Boolean
    )
}
