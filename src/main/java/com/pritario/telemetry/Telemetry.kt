/*
 * Routes analytics calls to the backends registered at startup. initialize builds one Trackable
 * per Config into an EnumMap keyed by ServiceType, and every later call reads that map, so
 * initialize must run first or the calls find no services. The broadcast methods (track, identify,
 * union, remove) loop over all entries and test each for Identifiable or TimeTrackable, while the
 * methods taking a ServiceType reach only that entry. The map is shared state of the singleton,
 * and the shown code takes no lock around it.
 */
package com.pritario.telemetry

import android.content.Context
import android.util.Log
import com.pritario.telemetry.mixpanel.Mixpanel
import com.pritario.telemetry.pingimplement.PingImplement
import org.json.JSONArray
import org.json.JSONObject
import java.util.EnumMap

/**
 * Telemetry Router
 */

object Telemetry {

    /**
     * Holds at most one service per ServiceType. Iteration follows enum order, so with all three
     * present, calls reach MixPanel, then MixPanelAnonymous, then PingDB.
     */
    private val services = EnumMap<ServiceType, Trackable>(ServiceType::class.java)

    /**
     * Adds or replaces entries without clearing old ones: two Configs with the same type leave
     * only the last one's service, and a second call keeps services of types it does not list.
     */
    fun initialize(context: Context, configs: ArrayList<Config>) {
        for (item in configs) {
            when (item.serviceType) {
                // Both Mixpanel types build the same Mixpanel class; the Config passed along
                // carries the difference.
                ServiceType.MixPanelAnonymous, ServiceType.MixPanel -> {
                    services[item.serviceType] = Mixpanel(context, item)
                }
                ServiceType.PingDB -> {
                    services[item.serviceType] = PingImplement(context, item)
                }
                else -> {
                    // nothing
                }
            }
        }
    }

    /**
     * Services that do not implement Identifiable are skipped without notice.
     */
    fun identify(id: String) {
        for (item in services.entries) {
            if (item.value is Identifiable) {
                (item.value as Identifiable).identify(id)
            }
        }
    }

    /**
     * Only MixPanel is acted on, and any other type is ignored. The cast is unchecked, so a
     * MixPanel entry must exist and implement Identifiable, or the cast throws.
     */
    fun set(serviceType: ServiceType = ServiceType.MixPanel, properties: JSONObject) {
        when (serviceType) {
            ServiceType.MixPanel -> {
                (services[ServiceType.MixPanel] as Identifiable).set(properties)
            }

            else -> {
                // nothing
            }
        }
    }

    fun union(property: String, value: Any) {
        // Wraps the single value in a one-element array, so union("tags", "beta") sends ["beta"].
        // The same array instance goes to every Identifiable service.
        val array = JSONArray()
        array.put(value)
        for (item in services.entries) {
            if (item.value is Identifiable) {
                (item.value as Identifiable).union(property, array)
            }
        }
    }

    fun remove(property: String, value: Any) {
        for (item in services.entries) {
            if (item.value is Identifiable) {
                (item.value as Identifiable).remove(property, value)
            }
        }
    }

    /**
     * Starts the timer on the chosen service if it is registered and TimeTrackable. The loop below
     * then calls start on every TimeTrackable service, the chosen one included.
     */
    fun startTrackingTime(serviceType: ServiceType, eventName: String) {
        when (serviceType) {
            ServiceType.MixPanelAnonymous -> {
                if (services[ServiceType.MixPanelAnonymous] is TimeTrackable) {
                    (services[ServiceType.MixPanelAnonymous] as TimeTrackable).start(eventName)
                }
            }
            ServiceType.MixPanel -> {
                if (services[ServiceType.MixPanel] is TimeTrackable) {
                    (services[ServiceType.MixPanel] as TimeTrackable).start(eventName)
                }
            }
            ServiceType.PingDB -> {
                if (services[ServiceType.PingDB] is TimeTrackable) {
                    (services[ServiceType.PingDB] as TimeTrackable).start(eventName)
                }
            }
            else -> {
                // nothing
            }
        }
        for (item in services) {
            if (item.value is TimeTrackable) {
                (item.value as TimeTrackable).start(eventName)
            }
        }
    }

    /**
     * Unlike startTrackingTime, this reaches only the chosen service; an unregistered or
     * non-TimeTrackable type does nothing.
     */
    fun stopTrackingTime(serviceType: ServiceType, eventName: String, eventProperties: Map<String, Any>?, instant: Boolean) {
        when (serviceType) {
            ServiceType.MixPanelAnonymous -> {
                if (services[ServiceType.MixPanelAnonymous] is TimeTrackable) {
                    (services[ServiceType.MixPanelAnonymous] as TimeTrackable).stop(eventName, eventProperties, instant)
                }
            }
            ServiceType.MixPanel -> {
                if (services[ServiceType.MixPanel] is TimeTrackable) {
                    (services[ServiceType.MixPanel] as TimeTrackable).stop(eventName, eventProperties, instant)
                }
            }
            ServiceType.PingDB -> {
                if (services[ServiceType.PingDB] is TimeTrackable) {
                    (services[ServiceType.PingDB] as TimeTrackable).stop(eventName, eventProperties, instant)
                }
            }
            else -> {
                // nothing
            }
        }
    }

    /**
     * Sends the event to every registered service in enum order; instant defaults to false.
     */
    fun track(eventName: String, eventProperties: Map<String, Any>?, instant: Boolean = false) {
        for (item in services) {
            item.value.track(eventName, eventProperties, instant)
        }
    }

    /**
     * Sends to one service only. The safe call skips an unregistered type, and only the two
     * Mixpanel types log the event to Logcat first.
     */
    fun track(serviceType: ServiceType, eventName: String, eventProperties: Map<String, Any>?, instant: Boolean) {
        when (serviceType) {
            ServiceType.MixPanel -> {
                Log.d("MixPanel", "$eventName: $eventProperties")
                services[ServiceType.MixPanel]?.track(eventName, eventProperties, instant)
            }
            ServiceType.MixPanelAnonymous -> {
                Log.d("MixPanelAnonymous", "$eventName: $eventProperties")
                services[ServiceType.MixPanelAnonymous]?.track(eventName, eventProperties, instant)
            }
            ServiceType.PingDB -> {
                services[ServiceType.PingDB]?.track(eventName, eventProperties, instant)
            }
            else -> {
                // nothing
            }
        }
    }
}
