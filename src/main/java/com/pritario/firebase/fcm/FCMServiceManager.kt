/*
 * Passes Firebase Cloud Messaging events on to registered listeners and fetches the current
 * registration token. Callers feed in onMessageReceived and onTokenReceived. Every listener that
 * was added and not yet removed gets each event, in the order it was added.
 */
package com.pritario.firebase.fcm

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import kotlin.coroutines.suspendCoroutine

object FCMServiceManager {
    private val listenerList = mutableListOf<FirebaseMessagingServiceListener>()

    fun addFirebaseMessagingServiceListener(listener: FirebaseMessagingServiceListener) {
        listenerList.add(listener)
    }

    /**
     * Suspends until the token task completes; TokenCallback resumes with the token, so a failed
     * fetch returns an empty string rather than throwing.
     */
    suspend fun getToken(): String = suspendCoroutine { cont ->
        FirebaseMessaging.getInstance().token.addOnCompleteListener(TokenCallback(cont))
    }

    fun onMessageReceived(remoteMessage: RemoteMessage) {
        listenerList.forEach {
            it.onMessageReceived(remoteMessage)
        }
    }

    fun onTokenReceived(token: String) {
        listenerList.forEach {
            it.onTokenReceived(token)
        }
    }

    fun removeFirebaseMessagingServiceListener(listener: FirebaseMessagingServiceListener) {
        listenerList.remove(listener)
    }

    interface FirebaseMessagingServiceListener {
        fun onTokenReceived(token: String)

        fun onMessageReceived(remoteMessage: RemoteMessage)
    }
}
