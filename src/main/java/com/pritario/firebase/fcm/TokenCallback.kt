/*
 * Bridges the Play services token Task into a coroutine. The continuation is resumed once, with
 * the token on success or with an empty string after the failure is logged.
 */
package com.pritario.firebase.fcm

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import io.sentry.android.core.SentryLogcatAdapter
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class TokenCallback(private val cont: Continuation<String>) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        if (!task.isSuccessful) {
            SentryLogcatAdapter.w("FCMServiceManager", "Fetching FCM registration token failed", task.exception)
            cont.resume("")
            return
        }
        val token = task.result
        SentryLogcatAdapter.w("FCMServiceManager", "FCM token $token")
        cont.resume(token)
    }
}
