/*
 * Routes app and React Native telemetry requests to the Telemetry library's three services: an
 * identified MixPanel stream, an anonymous MixPanel stream and a PingDB ping stream. initialize
 * registers one Config per service, with device, app and user properties gathered at that moment.
 * Incoming React Native events go through processTelemetryInfo. It either tracks MixPanel events
 * at once or adds one to per-event counters in preferences for PingDB. setAlarm schedules a
 * broadcast to PingMonitor one day interval ahead. executeScheduledTask, when the DAILY check
 * passes, reads those counters, sends one PingDB ping per configured context and resets them to
 * zero.
 */
package com.lanretro.mobile.idsafe.ping

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.format.DateUtils
import android.util.Log
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.pritario.telemetry.Config
import com.pritario.telemetry.ServiceType
import com.pritario.telemetry.Telemetry
import com.lanretro.android.mid.FingerprintManager
import com.lanretro.idsc.IdscPreference
import com.lanretro.idsc.IdscProperties
import com.lanretro.mobile.idsafe.R
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager
import com.lanretro.mobile.idsc.shared.util.Utils
import com.lanretro.mobile.safebrowser.util.Preference
import com.lanretro.util.DeviceInfo
import com.lanretro.util.SymUtil
import com.lanretro.vault.VaultManager
import io.sentry.android.core.SentryLogcatAdapter
import org.json.JSONObject

object TelemetryManager {
    /**
     * Each interval is a lambda, so the property is parsed again on every call and a changed value
     * takes effect at once; a non-numeric value falls back to the DateUtils default in
     * milliseconds.
     */
    private val weekInterval = { parseInterval(IdscProperties.getWeekInterval(), DateUtils.WEEK_IN_MILLIS) }
    private val dayInterval = { parseInterval(IdscProperties.getDayInterval(), DateUtils.DAY_IN_MILLIS) }
    private val fiveMinuteInterval = { 300000L } // 5 minutes in milliseconds

    /**
     * Kept only in memory, so it starts at 0 in each new process; shouldSendPing reads it as a
     * count of elapsed days.
     */
    private var dailyCount = 0

    /**
     * A value's toString gives its name, which shouldSendPing uses as the preference key prefix,
     * e.g. DAILY reads "DAILYTimeStamp".
     */
    private enum class PingType {
        WEEKLY, IDSAFE, MISC, ERROR, DAILY
    }

    /**
     * The user info map is computed when this config is built inside initialize, so values such as
     * Install Source reflect the state at that time.
     */
    private fun buildMixPanelConfig(context: Context): Config {
        return Config(ServiceType.MixPanel,
            context.getString(R.string.mixpanel_token),
            buildUserInfo(context) as Map<String, Any>,
            MPExtraPropertiesImpl(),
            null
        )
    }

    /**
     * Carries only app-level info, with no MID or NAGUID, for events sent to the anonymous
     * service.
     */
    private fun buildMixPanelAnonymousConfig(context: Context): Config {
        return Config(ServiceType.MixPanelAnonymous,
            context.getString(R.string.mixpanel_anonymous_token),
            buildAppInfo(context) as Map<String, Any>,
            MPAnonymousExtraPropertiesImpl(),
            null,
            true
        )
    }

    private fun buildPingDbConfig(context: Context): Config {
        return Config(ServiceType.PingDB,
            "",
            buildPingParams(context) as Map<String, Any>,
            PingDBExtraProperties(),
            null)
    }


    private fun getSkuId(ctx: Context) : String {
        return ctx.getString(R.string.sku_id)
    }

    /**
     * Common fields attached to PingDB pings; MID is the fingerprint MID rendered as a string, and
     * "error" is always "0" here.
     */
    private fun buildPingParams(context: Context): Map<String, Any?> {
        val params: HashMap<String, Any?> = HashMap<String, Any?>()
        // common ping params
        params["product"] =
            ConfigurationManager.getInstance().getPingProductName()
        params["version"] =
            Utils.getVersion(context, "3726")
        params["language"] = SymUtil.getLanguage()
        params["region"] = SymUtil.getCountryCode()
        params["module"] = "12100"
        params["MID"] = FingerprintManager.getInstance().mid.toString()
        params["error"] = "0"
        params["OS"] = DeviceInfo.getOS()
        params["sku"] = getSkuId(context)

        return params
    }

    private fun buildAppInfo(context: Context): Map<String, Any?> {
        val appInfo = HashMap<String, Any?>()
        val applicationLabel: CharSequence = context.packageManager.getApplicationLabel(context.applicationInfo)
        appInfo["App Name"] = applicationLabel
        appInfo["Brand Name"] = "ExampleBrand"
        appInfo["Platform"] = "Android"
        return appInfo
    }

    /**
     * NAGUID is added only when the stored value is non-empty, and Install Source only when an
     * installer is known, so either key may be absent.
     */
    private fun buildUserInfo(context: Context): Map<String, Any?> {
        val userInfo = HashMap<String, Any?>()

        val nagUid = IdscPreference.getNaGuid()
        if (nagUid.isNotEmpty()) {
            userInfo["NAGUID"] = nagUid
        }
        val mid = FingerprintManager.getInstance().mid.toString()
        userInfo["MID"] = mid
        val applicationLabel: CharSequence = context.packageManager.getApplicationLabel(context.applicationInfo)
        userInfo["App Name"] = applicationLabel
        userInfo["Brand Name"] = "ExampleBrand"
        userInfo["Platform"] = "Android"
        var source: String? = null
        // getInstallSourceInfo exists only from API 30 (R), and older releases use
        // getInstallerPackageName; both can return null for an app installed without an installer
        // package, for example through adb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            source = context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            source = context.packageManager.getInstallerPackageName(context.packageName)
        }
        if (source != null) {
            userInfo["Install Source"] = source
        }
        return userInfo
    }

    /**
     * Returns 0 when no alarm has ever been saved, which makes setAlarm schedule one.
     */
    private fun getAlarmTriggerTime(context: Context): Long {
        val preferences = context.getSharedPreferences("ping_preference", Context.MODE_PRIVATE)
        return preferences.getLong("alarm_trigger_time_key", 0L)
    }

    private fun saveAlarmTime(context: Context, alarmTime: Long) {
        val preferences = context.getSharedPreferences("ping_preference", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putLong("alarm_trigger_time_key", alarmTime)
        editor.apply()
    }

    /**
     * Reads the integer stored under the preference name, adds value and writes it back; with a
     * null context nothing is stored and only a warning is logged.
     */
    private fun incrementCount(ctx: Context?, value: Int, preference: String) {
        if (ctx != null) {
            var count = Preference.getInt(ctx, preference)
            count+=value
            Preference.setInt(ctx, preference, count)
            Log.d("TelemetryManager", "$preference: $count");
        }
        else Log.w("TelemetryManager","Unable to increment $preference due to some error.");
    }

    /**
     * Registers the three service configs as one list before any device sync, using the vault
     * state at this moment.
     */
    fun initialize(context: Context) {
        Telemetry.initialize(context,
            arrayListOf(
                buildMixPanelConfig(context),
                buildMixPanelAnonymousConfig(context),
                buildPingDbConfig(context)
            ))

        // If vault is open, update Connected Devices with current device otherwise remove it.
        if(VaultManager.getInstance().isVaultOpen()) {
            Telemetry.union("Connected Devices", Build.MODEL)
        } else {
            Telemetry.remove("Connected Devices", Build.MODEL)
        }
    }

    /**
     * Only "UpdateVaultItemCount" triggers native work; null or any other string is ignored.
     */
    private fun handleNativeDependency(nativeDependency: String?) {
        when (nativeDependency) {
            "UpdateVaultItemCount" -> {
                VaultItemCount.updateItemCount()
            }
            else -> {}
        }
    }

    /**
     * Applies the parts of one React Native event map in a fixed order: native dependency, raw
     * user properties, native user and super properties, and finally the tracked event. The
     * dependency step runs before setUserProperties, which reads VaultItemCount.itemCount.
     */
    private fun handleMixPanelEvent(eventInfo: ReadableMap) {
        val event = eventInfo.getString("telemetryEvent")
        val eventProperties = eventInfo.getMap("eventProperties")?.toHashMap()
        val nativeProps = eventInfo.getMap("nativeProperties")
        // The hasKey check makes a missing "anonymized" key count as false instead of reading an
        // absent boolean.
        val isAnonymous = if (eventInfo.hasKey("anonymized")) eventInfo.getBoolean(
            "anonymized"
        ) else false
        val nativeDependency = eventInfo.getString("nativeDependency")
        val trackEventType = eventInfo.getString("trackEvent")
        val userProperties = eventInfo.getMap("userProperties")?.toHashMap()
        nativeDependency?.let {
            if (it.isNotEmpty()) {
                handleNativeDependency(nativeDependency)
            }
        }
        // An absent or empty userProperties map sends nothing; otherwise it is set on the
        // identified MixPanel user even when the event is anonymized.
        userProperties?.let {
            if (it.isNotEmpty()) {
                Telemetry.set(ServiceType.MixPanel,JSONObject(it))
            }

        }

        // Set user properties in Mixpanel.
        nativeProps?.getArray("User")
            ?.apply {
                setUserProperties(this)
            }

        // Handle super properties
        nativeProps?.getArray("Super")?.apply {
            handleSuperProperties(this)
        }

        // Track the event in Mixpanel.
        event?.apply {
            // Anonymized events go to the anonymous service, all others to the identified one.
            val serviceType = if (isAnonymous) ServiceType.MixPanelAnonymous else ServiceType.MixPanel

            // "startTracking" and "stopTracking" begin or end a timed event with the same name;
            // any other value, including null, sends a plain track call. If event itself is null
            // nothing is tracked, though the property steps above have already run.
            when (trackEventType) {
                "startTracking" -> {
                    Telemetry.startTrackingTime(
                        serviceType,
                        this
                    )
                }
                "stopTracking" -> {
                    Telemetry.stopTrackingTime(
                        serviceType,
                        this,
                        eventProperties,
                        isAnonymous
                    )
                }
                else -> {
                    Telemetry.track(
                        serviceType,
                        this,
                        eventProperties,
                        isAnonymous
                    )
                }
            }
        }
    }

    private fun handleSuperProperties(superProperties: ReadableArray) {
        for (property in superProperties.toArrayList()) {
            // No super properties are registered.
        }
    }

    /**
     * Only the eleven vault count names listed are copied, and others in the array are skipped.
     * Values come from VaultItemCount.itemCount, and when that map or its entry is null,
     * JSONObject.put drops the key instead of storing null. The object is sent even when empty.
     */
    private fun setUserProperties(userProperties: ReadableArray) {
        val userPropertiesJSONObject: JSONObject = JSONObject()
        val propertiesInfo = userProperties.toArrayList()
        for (property in propertiesInfo) {
            if ("Total Logins" == property || "Distinct Passwords" == property
                || "Distinct Usernames" == property || "Total Addresses" == property
                || "Total Credit Cards" == property || "Total Bank Accounts" == property
                || "Total Notes" == property || "Total Authenticators" == property
                || "Total Files" == property || "Total Items Tagged" == property
                || "Total Items Untagged" == property
            ) {
                val propertyValue = VaultItemCount.itemCount?.get(property as String)
                userPropertiesJSONObject.put(property as String, propertyValue)
            }
        }
        Telemetry.set(ServiceType.MixPanel,userPropertiesJSONObject)
    }

    /**
     * Example: "86400000" parses to that many milliseconds; "1d" throws NumberFormatException, is
     * reported through SentryLogcatAdapter, and defaultInterval is returned.
     */
    private fun parseInterval(propertyInterval: String, defaultInterval: Long): Long {
        var interval = defaultInterval
        try {
            interval = propertyInterval.toLong()
        } catch (e: NumberFormatException) {
            SentryLogcatAdapter.e(
                "TelemetryManager",
                "Exception while parsing interval : ", e
            )
        }
        return interval
    }

    /**
     * Copies the stored count into payload under identifier as a string, then zeroes the
     * preference. If reading or writing throws, the error is logged, 0 is returned and payload may
     * lack the identifier.
     */
    private fun getAndResetCount(ctx: Context, payload: HashMap<String, String>, identifier: String, key : String): Int {
        try {
            val count = Preference.getInt(ctx, key)
            payload[identifier] = count.toString()
            Preference.setInt(ctx, key, 0)
            return count
        }
        catch (e : Exception) {
            SentryLogcatAdapter.e("TelemetryManager", "Exception while get and reset preference count : ", e);
        }
        return 0

    }

    /**
     * Example entry "Vault|Vault|Open,Close" with stored counts 3 under "VaultOpen" and 0 under
     * "VaultClose" sends PingDB event "Vault" with {T=Vault, Open=3, Close=0} and resets both
     * counters.
     */
    private fun sendReactNativeEventPings(ctx : Context) {
        Log.d("TelemetryManager","reactNativeEventPings()...")
        val pingEvents = ctx.resources.getStringArray(R.array.rn_telemetry)
        for (eventDetails in pingEvents) {

            // Each entry is in the form
            // PingContext|PreferencePrefix|Event1,Event2,Event3...
            // Separate this out.
            val contextDetail: Array<String> =
                eventDetails.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            // dropLastWhile removes trailing empty pieces, so an entry like "Vault|Vault|" splits
            // into two parts and is skipped, as is any entry without exactly three parts.
            if (contextDetail.size == 3) {
                val telemetryContext = contextDetail[0]
                val prefPrefix = contextDetail[1]
                val events: Array<String> =
                    contextDetail[2].split(",".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                val payload: HashMap<String, String> = HashMap()
                payload["T"] = telemetryContext
                for (event in events) {
                    // Each counter is zeroed while the payload is built, before track is called.
                    getAndResetCount(ctx, payload, event, "$prefPrefix$event")
                }
                Telemetry.track(ServiceType.PingDB,telemetryContext, payload, false)
            }
        }
    }

    /**
     * The counter name is context and event joined, e.g. "Vault" + "Open" = "VaultOpen";
     * sendReactNativeEventPings reads the same name when an entry's prefix equals this context.
     */
    private fun handleReactNativePing(context: Context, telemetryContext: String, telemetryEvent: String) {
        Log.d("TelemetryWrapper","ReactNative Ping: $telemetryContext:$telemetryEvent")

        val prefName = "$telemetryContext$telemetryEvent"
        incrementCount(context, 1, prefName)
    }

    /**
     * Each entry's serviceName is matched against the enum names "MixPanel" and "PingDB", and
     * entries matching neither are ignored. For MixPanel the whole outer eventInfo, not the entry,
     * is passed on, so every MixPanel entry handles the same event.
     */
    fun processTelemetryInfo(context: Context, eventInfo: ReadableMap) {
        eventInfo.getArray("telemetryInfo")?.apply {
            for (telemetryInfo in this.toArrayList()) {
                val hashMap = telemetryInfo as Map<*, *>
                val serviceName = hashMap["serviceName"];
                if (serviceName == ServiceType.MixPanel.name) {
                    handleMixPanelEvent(eventInfo)
                }

                if (serviceName == ServiceType.PingDB.name) {
                    // Assuming the key is always present
                    val additionalProps = hashMap["additionalProps"] as Map<*, *>
                    handleReactNativePing(context, additionalProps["telemetryContext"] as String, additionalProps["telemetryEvent"] as String)
                }
            }
        }
    }

    /**
     * Returns true on the first ping, when no timestamp is stored, or once the type's interval,
     * compared in seconds, has passed since the stored timestamp. Otherwise it passes only when
     * dailyCount days in seconds is a multiple of the interval: with dailyCount 7, a 604800 s week
     * and an 86400 s day, 7 × 86400 % 604800 = 0. With dailyCount 0 the product is 0, which also
     * passes. scheduledDays holds seconds, not days.
     */
    private fun shouldSendPing(
        ctx : Context, type : PingType) : Boolean {

        val pingDetail = type.toString()
        // Get the last ping time.
        val scheduledInterval = intervalFor(type)
        val scheduledDays = scheduledInterval / 1000
        val prevTime = Preference.getLong(ctx, "${pingDetail}TimeStamp")
        val currentTime = System.currentTimeMillis()
        val elapsedTime = ((currentTime - prevTime) / 1000)
        Log.d("TelemetryManager", "elapsed time = $elapsedTime")
        // If this is the first ping or the ping interval has expired, then return true.
        var shouldSendPing = true
        if (prevTime != 0L && elapsedTime < scheduledDays) {
            var totalTime = dailyCount * (dayInterval() / 1000)
            Log.d(
                "TelemetryManager",
                "Scheduled interval = $scheduledDays ; totalTime = $totalTime"
            )
            shouldSendPing = totalTime % scheduledDays == 0L
        }

        return shouldSendPing
    }

    /**
     * Defaults to the anonymous MixPanel service; pass false to send the event to the identified
     * user.
     */
    fun sendAutofillPings(eventID: String, event: Map<String, String?>, isAnonymous: Boolean = true) {
        Telemetry.track(if(isAnonymous) ServiceType.MixPanelAnonymous else ServiceType.MixPanel,
            eventID, event as Map<String, Any>, true)
    }

    /**
     * Null arguments become empty strings, so all three keys are always present.
     */
    fun sendSignOutTelemetry(type: String?, cause: String?, errDetails: String?) {
        val eventProperties = HashMap<String, String?>()
        eventProperties["Type"] = type ?: ""
        eventProperties["Cause"] = cause ?: ""
        eventProperties["Error Details"] = errDetails ?: ""

        Telemetry.track(
            ServiceType.MixPanel,
            "Sign out", eventProperties as Map<String, Any>,
            true
        )
    }

    /**
     * MISC, IDSAFE and WEEKLY use the week interval; ERROR and DAILY use the day interval.
     */
    private fun intervalFor(type: PingType): Long {
        return when(type) {
            PingType.MISC, PingType.IDSAFE, PingType.WEEKLY -> weekInterval()
            PingType.ERROR, PingType.DAILY -> dayInterval()
            else -> {
                dayInterval()
            }
        }
    }

    /**
     * Skips scheduling while a saved trigger time is still in the future. Example with a one-day
     * interval: a saved trigger at now+1h gives triggerTime − saved = 23h < 24h, so it returns; a
     * saved 0 on first run always schedules.
     */
    fun setAlarm(ctx: Context) {
        val alarmTriggerInterval = dayInterval()
        val currentTime = System.currentTimeMillis()
        val triggerTime = currentTime + alarmTriggerInterval
        val lastTriggerTime = getAlarmTriggerTime(ctx)
        if (triggerTime - lastTriggerTime < alarmTriggerInterval) {
            Log.d( "TelemetryManager", "Ping Alarm already set within 24 hours, not setting new alarm")
            return
        }

        val alarmIntent = Intent(ctx, PingMonitor::class.java)
        // Request code 0 with an equal intent yields the same PendingIntent each time, so set
        // replaces any earlier alarm for it; FLAG_IMMUTABLE is required from API 31.
        val pendingIntent =
            PendingIntent.getBroadcast(ctx, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC counts wall-clock time and does not wake a sleeping device, so delivery waits until
        // the device wakes.
        alarmManager.set(AlarmManager.RTC, triggerTime, pendingIntent)
        // The saved time is what later calls compare against to avoid scheduling again.
        saveAlarmTime(ctx, triggerTime)
        Log.d( "TelemetryManager", "set Alarm...")
    }

    /**
     * Sends the counter pings only when shouldSendPing passes for DAILY, which compares against
     * the stored DAILYTimeStamp preference.
     */
    fun executeScheduledTask(context: Context) {
        if (shouldSendPing(context, PingType.DAILY)) {
            sendReactNativeEventPings(context)
        }
    }
}

/**
 * Telemetry of the remote (mobile) unlock and the tags, sent to MixPanel; a null result or error is
 * sent empty.
 */
fun TelemetryManager.sendMobileUnlockSignInNotification(result: String?, error: String?) {
    sendMobileUnlockEvent("Mobile Unlock Sign In Notification", result, error)
}

/**
 * Same as the sign-in variant with a different event name; both go through sendMobileUnlockEvent.
 */
fun TelemetryManager.sendMobileUnlockRegistrationNotification(result: String?, error: String?) {
    sendMobileUnlockEvent("Mobile Unlock Registration Notification", result, error)
}

fun TelemetryManager.sendMobileUnlockRegistrationSuccess(context: String) {
    Telemetry.track(ServiceType.MixPanel, "Mobile Unlock Registration Succeeded", hashMapOf("Context" to context), true)
}

/**
 * Failure events carry both the context and the error details.
 */
fun TelemetryManager.sendMobileUnlockRegistrationFailed(context: String, error: String) {
    Telemetry.track(ServiceType.MixPanel, "Mobile Unlock Registration Failed",
        hashMapOf("Context" to context, "Error Details" to error), true)
}

/**
 * The Boolean is sent as the string "true" or "false", so every property value in these tag events
 * is a string.
 */
fun TelemetryManager.sendTagAddedTelemetry(screen: String, vaultItemType: String, isExistingTag: Boolean) {
    Telemetry.track(ServiceType.MixPanel, "Tag Added",
        hashMapOf("Screen" to screen, "Item Type" to vaultItemType, "Existing Tag" to isExistingTag.toString()), true)
}

fun TelemetryManager.sendTagRemovedTelemetry(screen: String) {
    Telemetry.track(ServiceType.MixPanel, "Tag Removed", hashMapOf("Screen" to screen), true)
}

/**
 * Shared by the two notification extensions above; being top-level and private, it is callable
 * only from this file and needs no TelemetryManager receiver.
 */
private fun sendMobileUnlockEvent(event: String, result: String?, error: String?) {
    Telemetry.track(ServiceType.MixPanel, event, hashMapOf("Result" to (result ?: ""), "Error Details" to (error ?: "")), true)
}
