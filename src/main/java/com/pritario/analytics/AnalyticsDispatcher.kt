/*
 * A single shared collector that writes each event to the log at info level under one tag.
 */
package com.pritario.analytics

import android.util.Log

/**
 * The process-wide analytics collector; events go to the log.
 */
class AnalyticsDispatcher private constructor() : AnalyticsCollector {

    override fun logEvent(name: String, properties: Map<String, String>) {
        // logScreen("Home") logs screen_view {screen_name=Home}.
        Log.i(TAG, "$name $properties")
    }

    companion object {
        private const val TAG = "Analytics"
        private val instance = AnalyticsDispatcher()

        @JvmStatic
        fun getInstance(): AnalyticsDispatcher = instance
    }
}
