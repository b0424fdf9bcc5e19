/*
 * Routes push messages to listeners grouped by integer channel, and forwards register and
 * unregister requests to one client per channel. init must run first: it hooks
 * firebaseMessagingServiceListener into FCMServiceManager and builds the client map. Without it,
 * register calls find no client and do nothing. Message data goes through Gson into
 * SPOCNotificationPayload and then to the listeners of that payload's channel, while token
 * refreshes reach listeners on every channel.
 */
package com.pritario.firebase.spoc

import android.util.Log
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.pritario.firebase.fcm.FCMServiceManager
import io.sentry.android.core.SentryLogcatAdapter
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object SpocManager {
    interface SPOCListener {
        fun onMessageReceived(entityID: String, revision: String?, channel: Int, payload: String?)
        fun onFCMTokenRefreshed(token: String)
    }

    /**
     * Cancelling this job cancels every coroutine launched through scope, including pending async
     * register and unregister calls.
     */
    val job: CompletableJob = Job()
    private val scope = CoroutineScope(Dispatchers.IO + job)

    fun getIoDispatcherScope(): CoroutineScope = scope

    private val channelListeners = HashMap<Int, ArrayList<SPOCListener>>()
    private val clients = HashMap<Int, SPOCFCMClient>()

    val firebaseMessagingServiceListener: FCMServiceManager.FirebaseMessagingServiceListener = object : FCMServiceManager.FirebaseMessagingServiceListener {
        override fun onMessageReceived(remoteMessage: RemoteMessage) {
            Log.d("SPOCManager", "onMessageReceived: ${remoteMessage.data}")
            // Round-trips the string map through JSON so Gson can bind keys to the SerializedName
            // fields, and any missing key leaves its default.
            val jObj = Gson().toJson(remoteMessage.data)
            val notification = Gson().fromJson(jObj, SPOCNotificationPayload::class.java)
            // Messages without an entity or a channel are dropped, and a channel with no listeners
            // delivers nothing.
            if (!notification.entity.isNullOrEmpty() && notification.channel != -1) {
                channelListeners[notification.channel]?.forEach {
                    it.onMessageReceived(
                        notification.entity!!,
                        notification.revision,
                        notification.channel,
                        notification.payload
                    )
                }

            }
        }

        override fun onTokenReceived(token: String) {
            Log.d("SPOCManager", "onTokenReceived: $token")
            channelListeners.forEach { it ->
                it.value.forEach { it.onFCMTokenRefreshed(token) }
            }
        }
    }

    suspend fun registerToSpoc(channel: Int, entityID: String) {
        try {
            // A channel not set up in init has no client, so the call is skipped, and any failure
            // is logged rather than rethrown.
            clients[channel]?.spocRegister(entityID)
        } catch (e: Exception) {
            e.printStackTrace()
            SentryLogcatAdapter.e("SPOCManager", "registerToSpoc: ${e.message}")
        }
    }

    suspend fun unregisterFromSpoc(channel: Int, entityID: String) {
        try {
            clients[channel]?.spocDisableNotification(entityID)
        } catch (e: Exception) {
            e.printStackTrace()
            SentryLogcatAdapter.e("SPOCManager", "unregisterFromSpoc: ${e.message}")
        }
    }

    /**
     * Returns at once, because the work runs on the IO dispatcher and its errors end in
     * registerToSpoc's log.
     */
    fun registerToSpocAsync(channel: Int, entityID: String) {
        scope.launch {
            registerToSpoc(channel, entityID)
        }
    }

    fun unregisterFromSpocAsync(channel: Int, entityID: String) {
        scope.launch {
            unregisterFromSpoc(channel, entityID)
        }
    }

    fun addSPOCListener(channel: Int, listener: SPOCListener) {
        // Creates the list for a channel's first listener, and adding the same listener twice
        // makes it receive each message twice.
        channelListeners[channel]?.add(listener) ?: run {
            channelListeners[channel] = arrayListOf(listener)
        }
    }

    fun removeSPOCListener(channel: Int, listener: SPOCListener) {
        channelListeners[channel]?.remove(listener)
    }

    fun init(spocURL: String, traceIdPrefix: String, initialChannels: List<Int>) {
        FCMServiceManager.addFirebaseMessagingServiceListener(firebaseMessagingServiceListener)
        initialChannels.forEach {
            val client = SPOCFCMClient(
                spocServerURL = spocURL,
                traceIdPrefix = traceIdPrefix,
                channel = it
            )
            // A channel listed more than once keeps only its last client.
            clients[it] = client
        }
    }
}
