/*
 * Receives SPOC push messages and turns remote vault-unlock requests into a notification or an
 * in-app broadcast. onMessageReceived acts only on channel 36. It Base64-decodes the payload,
 * parses it as JSON and checks the signed-in account. For a matching account, a backgrounded app
 * saves the request and posts an accept/reject notification, while a foregrounded app gets a local
 * broadcast. A different account or no sign-in goes to notifyUnlockRequest, which posts a
 * sign-in/cancel notification or sends the same broadcast. Both notification paths go through
 * showUnlockNotification under one ID and channel. A token refresh re-registers on an IO coroutine
 * scope tied to job.
 */
package com.lanretro.mobile.idsafe.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.util.Base64
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.pritario.firebase.spoc.SpocManager
import com.lanretro.idsc.IdscPreference
import com.lanretro.mobile.idsafe.R
import com.lanretro.mobile.idsafe.SafeBrowserApp
import com.lanretro.mobile.idsafe.cloudconnect.SSOAccountInfo
import com.lanretro.mobile.idsafe.ping.PingImplement
import com.lanretro.mobile.idsafe.ping.TelemetryManager
import com.lanretro.mobile.idsafe.ping.sendMobileUnlockRegistrationNotification
import com.lanretro.mobile.idsafe.ping.sendMobileUnlockSignInNotification
import com.lanretro.mobile.idsafe.ui.EntryActivity
import com.lanretro.mobile.idsafe.ui.TransparentActivity
import com.lanretro.mobile.idsafe.util.Utils
import com.lanretro.remotevaultunlock.vaultunlock.data.NotificationPayload
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RemoteUnlockNotificationListener(val context: Context) : SpocManager.SPOCListener {

    /**
     * Parent job of ioDispatcherScope; cancelling it cancels any registration still running from
     * onFCMTokenRefreshed.
     */
    val job: CompletableJob = Job()
    val ioDispatcherScope: CoroutineScope = CoroutineScope(Dispatchers.IO + job)

    /**
     * Builds the notification, creates its channel and posts it. Any failure is reported and
     * rethrown, so each caller's catch sends the matching failure telemetry.
     */
    private fun showUnlockNotification(
        intent: PendingIntent,
        firstButtonText: String,
        firstButtonIntent: PendingIntent,
        secondButtonText: String,
        secondButtonIntent: PendingIntent,
        message: String,
        notificationID: Int,
        notificationChannel: String
    ) {
        try {
            val uri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // The second button's action is added before the first, so it appears first in the
            // notification's action row.
            val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(context, notificationChannel)
                .setContentTitle(context.getString(R.string.vault_unlock_request))
                .setSmallIcon(R.drawable.icon_password_manager)
                .setContentText(
                    context.getString(
                        R.string.remote_unlock_notification_message,
                        context.getString(R.string.app_name)
                    )
                )
                .setColor(context.resources.getColor(R.color.extra_brand))
                .setContentIntent(intent)
                .addAction(R.drawable.ic_transparent, secondButtonText, secondButtonIntent)
                .addAction(R.drawable.ic_transparent, firstButtonText, firstButtonIntent)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSound(uri)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose ID already exists does not change the importance, lights or
            // vibration the user already has. These settings only take effect the first time.
            val notificationChannelObj: NotificationChannel =
                NotificationChannel(notificationChannel, context.getString(R.string.passwordless_unlock_feature_name), NotificationManager.IMPORTANCE_HIGH)
            notificationChannelObj.enableLights(true)
            notificationChannelObj.enableVibration(true)
            notificationChannelObj.setLightColor(Color.YELLOW)
            notificationChannelObj.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            notificationManager.createNotificationChannel(notificationChannelObj)
            notificationManager.notify(notificationID, notificationBuilder.build())
        } catch (exp: Exception) {
            PingImplement.getInstance()
                .remoteUnlockErrorMessage(context, "remote_unlock_error_message", exp.message)
            // Rethrown after the ping, so the failure reaches the caller's telemetry as well.
            throw exp
        }
    }

    /**
     * Handles requests the signed-in account cannot act on. The reason is passed to the sign-in
     * action, and the raw decoded payload goes with each intent.
     */
    private fun notifyUnlockRequest(payload: String?, reason: String) {
        if (SafeBrowserApp.isAppInBackground()) {
            val intent = Intent(context, TransparentActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("inappAlert", true)
            intent.putExtra("payload", payload)
            // Request codes 102, 103 and 104 keep these three PendingIntents apart. They target
            // the same activity, and extras do not count when Android matches them, so with equal
            // codes FLAG_UPDATE_CURRENT would merge them.
            val inAppIntent: PendingIntent =
                PendingIntent.getActivity(context, 102, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val signInIntent = Intent(context, TransparentActivity::class.java)
            signInIntent.putExtra("action", "signin")
            signInIntent.putExtra("signinCause", reason)
            signInIntent.putExtra("payload", payload)
            // Same ID that is passed to notify below, so the activity receives the ID of the shown
            // notification.
            signInIntent.putExtra("notification_id", 50)
            val analyticsSignIn = PendingIntent.getActivity(context, 103, signInIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val cancelIntent = Intent(context, TransparentActivity::class.java)
            cancelIntent.putExtra("action", "cancel")
            cancelIntent.putExtra("payload", payload)
            cancelIntent.putExtra("notification_id", 50)
            val analyticsCancel: PendingIntent =
                PendingIntent.getActivity(context, 104, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            try {
                val firstBtnText = context.resources.getString(R.string.remote_unlock_signin_btn)
                val secondBtnText = context.resources.getString(R.string.remote_unlock_cancel_btn)
                val signInReason = context.getString(
                    R.string.remote_unlock_signin_error_message,
                    context.getString(R.string.passwordless_unlock_feature_name),
                    context.getString(R.string.brand_name)
                )

                showUnlockNotification(
                    inAppIntent,
                    firstBtnText,
                    analyticsSignIn,
                    secondBtnText,
                    analyticsCancel,
                    signInReason,
                    50,
                    "remoteUnlockNotificationChannel"
                )
                // "Shown" is sent only after the notification was posted. On failure, the
                // exception message is sent in its place.
                TelemetryManager.sendMobileUnlockSignInNotification("Shown", null)
            } catch (exp: Exception) {
                TelemetryManager.sendMobileUnlockSignInNotification(null, exp.message)
            }
        } else {
            // When the app is in the foreground, no notification is posted. The payload goes to
            // in-process receivers of this action.
            val intentAction = Intent("com.lanretro.idsafe.vault.remote.unlock.request")
            intentAction.putExtra("payload", payload)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentAction)
        }
        // Incremented on every call, whichever branch ran.
        PingImplement.getInstance()
            .incrementByOne(context, "remote_unlock_request_received_invalid_account")
    }

    override fun onMessageReceived(entityID: String, revision: String?, channel: Int, payload: String?) {
        // Messages on any other channel are ignored completely, including the counter below.
        if (channel == 36) {
            // A null or empty payload returns before the counter below, so it is not counted.
            if (payload.isNullOrEmpty()) {
                return
            }
            try {
                // The payload is Base64 text of UTF-8 JSON. Bad Base64, bad JSON or a missing
                // field throws, and the catch below swallows it.
                val decodedString = Base64.decode(payload, Base64.NO_WRAP)
                val decodedPayload = String(decodedString, Charsets.UTF_8)
                val notificationPayload = Gson().fromJson(decodedPayload, NotificationPayload::class.java)
                var unlockRequest = Utils.parseUnlockRequestPayload(notificationPayload.request)
                unlockRequest.uTime
                if (SSOAccountInfo.isSSOLoggedIn()) {
                    val naGuid = IdscPreference.getNaGuid()
                    // Compared ignoring case. A mismatch means the request is meant for another
                    // account, so the sign-in prompt is shown.
                    if (!naGuid.equals(notificationPayload.naguid, true)) {
                        notifyUnlockRequest(decodedPayload, "Remote unlock logged in to different account")
                    } else {
                        // Clears any stored payload before handling the new one. In the background
                        // branch, the new request is then saved in its place.
                        Utils.clearNotificationPayload(context)
                        if (SafeBrowserApp.isAppInBackground()) {

                            Utils.saveRemoteUnlockRequest(context, decodedPayload)
                            val intent = Intent(context, EntryActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.putExtra("inappAlert", true)
                            intent.putExtra("payload", decodedPayload)
                            val inAppIntent: PendingIntent = PendingIntent
                                .getActivity(context, 102, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                            val acceptIntent = Intent(context, TransparentActivity::class.java)
                            acceptIntent.putExtra("action", "accept")
                            // The accept and reject actions carry only the inner request string,
                            // while the content intent carries the whole decoded payload.
                            acceptIntent.putExtra("payload", notificationPayload.request)
                            acceptIntent.putExtra("notification_id", 50)
                            val analyticsAccept = PendingIntent
                                .getActivity(context, 100, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                            val cancelIntent = Intent(context, TransparentActivity::class.java)
                            cancelIntent.putExtra("action", "reject")
                            cancelIntent.putExtra("notification_id", 50)
                            cancelIntent.putExtra("payload", notificationPayload.request)
                            val analyticsCancel = PendingIntent
                                .getActivity(context, 101, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                            // Time text for the message, taken from the parsed request. The
                            // message also includes desktopInfo.location from the payload.
                            val time = Utils.getNotificationTime(unlockRequest)
                            try {
                                val firstBtnText = context.resources.getString(R.string.remote_unlock_accept_btn)
                                val secondBtnText = context.resources.getString(R.string.remote_unlock_reject_btn)
                                val remoteUnlockMessage = context.getString(
                                    R.string.remote_unlock_more_info_message,
                                    context.getString(R.string.passwordless_unlock_feature_name),
                                    time,
                                    notificationPayload.desktopInfo.location
                                )

                                showUnlockNotification(
                                    inAppIntent,
                                    firstBtnText,
                                    analyticsAccept,
                                    secondBtnText,
                                    analyticsCancel,
                                    remoteUnlockMessage,
                                    50,
                                    "remoteUnlockNotificationChannel"
                                )
                                TelemetryManager.sendMobileUnlockRegistrationNotification("Shown", null)
                            } catch (exp: Exception) {
                                TelemetryManager.sendMobileUnlockRegistrationNotification(null, exp.message)
                            }
                        } else {
                            val intentAction = Intent("com.lanretro.idsafe.vault.remote.unlock.request")

                            intentAction.putExtra("payload", decodedPayload)
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intentAction)
                        }
                    }
                } else {
                    notifyUnlockRequest(decodedPayload, "Remote unlock NA not signed-in")
                }
            } catch (exp: Exception) {
                // Malformed payloads are ignored
            }
            // Counted for every non-empty channel-36 message, including payloads that failed to
            // parse or were for another account.
            PingImplement.getInstance()
                .incrementByOne(context, "remote_unlock_request_received_valid_account")
        }
    }

    override fun onFCMTokenRefreshed(token: String) {
        // Registration runs on the IO dispatcher, so this callback returns without waiting for it.
        ioDispatcherScope.launch {
            SpocFCMRegisterManager.registerSpoc()
        }
    }
}
