/*
 * Declares the one event-sink method, with properties defaulting to empty, and a screen-view
 * helper built on it.
 */
package com.pritario.analytics

/**
 * Receives analytics events: a name and its properties.
 */
interface AnalyticsCollector {
    fun logEvent(name: String, properties: Map<String, String> = emptyMap())
}

/**
 * Reports that the user opened the screen named [screenName].
 */
fun AnalyticsCollector.logScreen(screenName: String) {
    logEvent("screen_view", mapOf("screen_name" to screenName))
}
