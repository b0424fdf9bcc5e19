/*
 * Wraps a Mixpanel SDK instance behind the Trackable, Identifiable and TimeTrackable interfaces,
 * built from a Config that must carry a non-empty token. The SDK instance and the Context are held
 * only through weak references. So every method first fetches the instance, does nothing once it
 * is gone, and runs its SDK call inside synchronized on that instance. Tracked events merge
 * properties from the config's PingExtraProperties delegate with the caller's own. Profile writes
 * apply only after identify has run.
 */
package com.pritario.telemetry.mixpanel

import android.content.Context
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.pritario.telemetry.Config
import com.pritario.telemetry.Identifiable
import com.pritario.telemetry.TimeTrackable
import com.pritario.telemetry.Trackable
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

class Mixpanel(context: Context, val config: Config) : Trackable, Identifiable, TimeTrackable {
    private var apiRef: WeakReference<MixpanelAPI> = WeakReference(null)
    private var superProperties: Map<String, Any>
    private var token: String?
    private var extraPropertiesDelegate: PingExtraProperties?
    private var contextRef: WeakReference<Context> = WeakReference(null)

    init {
        token = config.token
        if (token.isNullOrEmpty()) {
            throw IllegalStateException("No token")
        }
        // This same map is registered again after every reset, so config values outlive a reset.
        superProperties = config.superProperties ?: HashMap()
        val api = MixpanelAPI.getInstance(
            context,
            token,
            JSONObject(superProperties),
            !config.isAnonymous
        )
        apiRef = WeakReference(api)
        // If NAGUID is a non-empty String, the new instance identifies as that user at once.
        // Values of any other type are ignored.
        val uid = superProperties["NAGUID"]
        var uidString: String? = null

        if (uid is String) {
            uidString = uid
        }
        extraPropertiesDelegate = config.extraPropertiesDelegate
        contextRef = WeakReference(context)
        if (!uidString.isNullOrEmpty()) {
            identify(uidString)
        }
    }

    fun flush() {
        val api = apiRef.get() ?: return
        synchronized(api) {
            api.flush()
        }
    }

    override fun identify(userId: String?) {
        if (config.isAnonymous) {
            return
        }
        // Identification happens only once. After identify("a"), a call to identify("b") leaves
        // "a" in place. identify(null) or identify("") resets first, so a later identify("b")
        // takes effect.
        if (userId.isNullOrEmpty()) {
            reset()
            return
        }
        val api = apiRef.get() ?: return
        synchronized(api) {
            if (!api.people.isIdentified) {
                api.registerSuperPropertiesMap(mapOf("NAGUID" to userId))
                api.identify(userId, true)
            }
        }
    }

    override fun remove(property: String, value: Any) {
        val api = apiRef.get() ?: return
        synchronized(api) {
            if (api.people.isIdentified) {
                api.people.remove(property, value)
            }
        }
    }

    override fun reset() {
        val api = apiRef.get() ?: return
        synchronized(api) {
            api.reset()
            // After the reset, the config map is registered again, including any NAGUID it
            // contains.
            api.registerSuperPropertiesOnceMap(superProperties)
        }
    }

    override fun set(properties: JSONObject) {
        val api = apiRef.get() ?: return
        synchronized(api) {
            if (api.people.isIdentified) {
                api.people.set(properties)
            }
        }
    }


    override fun start(eventName: String) {
        val api = apiRef.get() ?: return
        synchronized(api) {
            api.timeEvent(eventName)
        }
    }

    override fun stop(eventName: String, eventProperties: Map<String, Any>?, instant: Boolean) {
        // In Mixpanel, stop == track, stop is just a semantic for start.
        track(eventName, eventProperties, instant)
    }

    override fun track(eventName: String, eventProperties: Map<String, Any>?, instant: Boolean) {
        var finalProperties: MutableMap<String, Any>? = fetchExtraProperties()
        if (eventProperties != null) {
            if (finalProperties == null) {
                finalProperties = HashMap()
            }
            // Caller properties are added last and win on shared keys: extras {"Context": "A"}
            // plus {"Context": "B"} sends "B". putAll writes into the map the delegate returned,
            // and with neither source, null goes to trackMap.
            finalProperties.putAll(eventProperties)
        }
        val api = apiRef.get() ?: return
        synchronized(api) {
            api.trackMap(eventName, finalProperties)
            if (instant) {
                // instant flushes at once instead of leaving the event for a later flush.
                api.flush()
            }
        }
    }

    override fun union(property: String, value: JSONArray) {
        val api = apiRef.get() ?: return
        synchronized(api) {
            if (api.people.isIdentified) {
                api.people.union(property, value)
            }
        }
    }

    /**
     * Returns null when the Context has been collected or no delegate was configured.
     */
    private fun fetchExtraProperties(): MutableMap<String, Any>? {
        var result: MutableMap<String, Any>? = null
        val context = contextRef.get()
        if (context != null && extraPropertiesDelegate != null) {
            result = extraPropertiesDelegate!!.getExtraProperties(context)
        }
        return result
    }
}
