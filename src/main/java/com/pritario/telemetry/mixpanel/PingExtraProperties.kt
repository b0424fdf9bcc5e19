/*
 * Supplies the extra properties that Mixpanel.track merges beneath each event's own.
 */
package com.pritario.telemetry.mixpanel

import android.content.Context

interface PingExtraProperties {
    fun getExtraProperties(context: Context): MutableMap<String, Any>?
}
