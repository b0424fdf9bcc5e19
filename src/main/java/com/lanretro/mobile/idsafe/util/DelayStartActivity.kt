/*
 * getIntent packs a PendingIntent and a delay into an intent for this activity. onCreate reads
 * them back, posts the send on the main looper after the delay, and then finishes. Without a
 * pending intent it finishes at once.
 */
package com.lanretro.mobile.idsafe.util

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

/**
 * Sends a pending intent after a delay, then finishes: used to start the app again once the
 * current activity has gone.
 */
class DelayStartActivity : Activity() {

    /**
     * Bound to the main looper, so the send and finish run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pendingIntent = intent.getParcelableExtra<PendingIntent>(EXTRA_PENDING_INTENT)
        // When the delay extra is missing it is 0, and the send is posted to run as soon as
        // possible.
        val delay = intent.getLongExtra(EXTRA_DELAY, 0L)
        if (pendingIntent == null) {
            finish()
            return
        }
        handler.postDelayed({
            try {
                pendingIntent.send()
            } catch (_: PendingIntent.CanceledException) {
            }
            finish()
        }, delay)
    }

    companion object {
        private const val EXTRA_PENDING_INTENT = "delay_start_pending_intent"
        private const val EXTRA_DELAY = "delay_start_delay"

        /**
         * Null when there is no context to start from.
         */
        @JvmStatic
        fun getIntent(context: Context?, pendingIntent: PendingIntent, delayMillis: Long): Intent? {
            if (context == null) return null
            return Intent(context, DelayStartActivity::class.java)
                .putExtra(EXTRA_PENDING_INTENT, pendingIntent)
                .putExtra(EXTRA_DELAY, delayMillis)
        }
    }
}
