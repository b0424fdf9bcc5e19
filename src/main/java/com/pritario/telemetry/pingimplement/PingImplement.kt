/*
 * Sends telemetry events through the Ping library. Construction keeps only a weak reference to the
 * context and initializes Ping with the default config. track merges the delegate's extra
 * properties, the event's own properties, the fixed super properties and the event name into one
 * map. It turns every value into a string, then either sends the map at once or queues it. Once
 * the context has been collected, extra properties are dropped and nothing is sent, and send
 * failures are logged rather than thrown.
 */
package com.pritario.telemetry.pingimplement

import android.content.Context
import com.pritario.telemetry.Config
import com.pritario.telemetry.Trackable
import com.pritario.telemetry.mixpanel.PingExtraProperties
import com.lanretro.ping.Ping
import com.lanretro.ping.PingConfig
import io.sentry.android.core.SentryLogcatAdapter
import java.lang.ref.WeakReference

class PingImplement(context: Context, config: Config) : Trackable {
    /**
     * Weak, so this object does not keep the context alive.
     */
    private var contextRef: WeakReference<Context> = WeakReference(null)


    private val superProperties: Map<String, Any>

    init {
        contextRef = WeakReference(context)
        Ping.initialize(context, PingConfig.DEFAULT)

        // properties attached to every event
        superProperties = config.superProperties ?: HashMap()
    }

    /**
     * Delegate that computes context-dependent properties for each event; it may be null.
     */
    private var extraProperties: PingExtraProperties? = config.extraPropertiesDelegate

    private fun buildExtraProperties(): Map<String, Any>? {
        val context = contextRef.get()
        context ?: return null
        return extraProperties?.getExtraProperties(context)
    }

    private fun queuePing(pingEvents: Map<String, String>) {
        try {
            val context = contextRef.get()
            context ?: return
            // queued for a later upload
            Ping.getInstance(context).sendPing(pingEvents)
        } catch (e: Exception) {
            SentryLogcatAdapter.e("BasePing", "Exception while transfering data to ping server : ", e)
        }

    }

    private fun sendPingImmediately(pingEvents: Map<String, String>) {
        try {
            val context = contextRef.get()
            context ?: return
            // sent right away instead of being queued
            Ping.getInstance(context).sendPingNow(pingEvents)

        } catch (e: Exception) {
            SentryLogcatAdapter.e("BasePing", "Exception while transfering data to ping server : ", e)
        }

    }

    override fun track(eventName: String, eventProperties: Map<String, Any>?, instant: Boolean) {
        val hashMap: MutableMap<String, Any>

        // buildExtraProperties is called here and again below, so the delegate runs twice per
        // event.
        if (buildExtraProperties().isNullOrEmpty()) {
            hashMap = HashMap()
        } else {
            // start with the extra ping properties
            hashMap = this.buildExtraProperties()!! as MutableMap<String, Any>

        }

        if (eventProperties != null) {
            // Later puts win: event properties override extra ones, super properties override
            // both, and "T" overrides them all. For example, extra {a:1}, event {a:2} and super
            // {a:3} give a = "3".
            hashMap.putAll(eventProperties)
        }

        if (superProperties.isNotEmpty()) {
            hashMap.putAll(superProperties)
        }
        // "T" holds the name of the event
        hashMap.put("T", eventName)

        // ping values are sent as strings
        val data = hashMap.mapValues { it.value.toString() }

        // The flag chooses between an immediate send and the queue.
        if (instant) {
            sendPingImmediately(data)
        } else {
            queuePing(data)
        }
    }


}
