/*
 * Routes telemetry events from the React Native layer to native ping calls. During construction it
 * subscribes to two event names and fills instantTMap from a string-array resource. onMfwEvent
 * then picks one target for each event: a rate-app dialog ping, the unlock-retry counters, an
 * instant ping when the "context-event" key is in the map, or a plain counter increment through
 * sendPing. Events missing the context or event key are only forwarded to TelemetryManager, and
 * only when they carry telemetryInfo.
 */
package com.lanretro.mobile.idsafe.wrapper

import android.content.Context
import android.util.Log
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.lanretro.mobile.idsafe.R
import com.lanretro.mobile.idsafe.ping.PingImplement
import com.lanretro.mobile.idsafe.ping.PingRateAppDialog
import com.lanretro.mobile.idsafe.ping.TelemetryManager

class TelemetryWrapper(reactContext: ReactContext?): BaseReactWrapper(reactContext){

    /**
     * One singleton instance, shared by the instant-ping branch and sendPing.
     */
    private val pingImplement = PingImplement.getInstance()
    private val feedbackContext = "FeedbackRequest"
    private val addressContext = "AddressDetail"

    // Instant Telemetry map <"context-event", "ns">
    val instantTMap = hashMapOf<String, String>()

    /**
     * Runs during construction, so instantTMap is filled before any event can be looked up in it.
     */
    init {
        init()
    }

    private fun sendTelemetryInfo(eventInfo: ReadableMap) {
        if (eventInfo.hasKey("telemetryInfo")) {
            TelemetryManager.processTelemetryInfo(applicationContext, eventInfo)
        }
    }

    /**
     * Each resource entry has the form "ns|context|event1,event2"; entries that do not split into
     * exactly three parts are skipped. For example, "n1|Ctx|a,b" adds the keys "Ctx-a" and
     * "Ctx-b", both mapped to "n1". A later entry that produces the same key overwrites the
     * earlier one.
     */
    private fun loadInstantTelemetryMap(ctx: Context) {
        var telemetryInstantParams: Array<String> = ctx.resources.getStringArray(R.array.rn_telemetry_instant)
        for (s in telemetryInstantParams) {
            val sParts = s.split("|")
            if(sParts.size == 3) {
                val ns = sParts[0]
                val context = sParts[1]
                val events = sParts[2]
                val eventArray = events.split(",")
                for(s1 in eventArray) {
                    instantTMap["$context-$s1"] = ns
                }
            }
        }
    }

    override fun init() {
        listen("telemetryEvent")
        listen("trackEvent")
        val ctx = reactContext

        loadInstantTelemetryMap(ctx)
    }

    /**
     * successCallBack runs after every branch below, including a null context with no map hit. It
     * does not run on either early return, and failureCallBack is never called.
     */
    override fun onMfwEvent(eventInfo: ReadableMap?, successCallBack: Callback?, failureCallBack: Callback?) {
        // Without both keys the event is handed to sendTelemetryInfo, which does nothing unless
        // telemetryInfo is present.
        if (!eventInfo!!.hasKey("telemetryContext") || !eventInfo.hasKey("telemetryEvent")) {
            sendTelemetryInfo(eventInfo)
            return
        }
        val telemetryValue = eventInfo.getString("telemetryValue")
        val telemetryContext: String? = eventInfo.getString("telemetryContext")
        val telemetryEvent: String?= eventInfo.getString("telemetryEvent")

        if (telemetryEvent == null) {
            return
        }

        // The equals calls pass ignoreCase false, so "feedbackrequest" does not match.
        if (feedbackContext.equals(telemetryContext, false)) {
            PingRateAppDialog.sendPingForRateAppDialog(telemetryEvent)
        } else  if (telemetryContext.equals(feedbackContext, false)) {
            PingRateAppDialog.sendPingForRateAppDialog(telemetryEvent)
        } else if (telemetryContext.equals("UnlockRetries", false)) {

            PingImplement.getInstance().SumOfFailedUnlock(applicationContext, 0)
            PingImplement.getInstance().SumOfSuccessRetryUnlock(applicationContext)
        } else if (null != instantTMap["$telemetryContext-$telemetryEvent"]) {
            pingImplement.sendInstantPing(applicationContext, instantTMap["$telemetryContext-$telemetryEvent"],telemetryEvent,telemetryValue)

        } else if (telemetryContext != null) {
            sendPing(telemetryContext, telemetryEvent)
        }

        successCallBack?.invoke()
    }

    /**
     * The counter key is a plain concatenation with no separator, so "Home" and "Open" give
     * "HomeOpen".
     */
    fun sendPing(eventContext: String, eventIdentifier: String) {
        Log.d("TelemetryWrapper", "ReactNative Ping: $eventContext:$eventIdentifier")
        pingImplement.incrementByOne(applicationContext, eventContext+eventIdentifier)
    }

    companion object
}
