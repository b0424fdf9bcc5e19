/*
 * Builds and caches a user-agent string from the app's version name and the Android release, and
 * makes trace IDs by appending a random UUID to an optional prefix. init(context) must run before
 * getUserAgent returns anything but "Unknown".
 */
package com.pritario.firebase.spoc

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import io.sentry.android.core.SentryLogcatAdapter
import java.util.UUID

object SpocUtils {

    private const val VERSION_EXPRESSION = "IDSafe/%s/Android/%s/CC/1"

    private var userAgent: String? = null

    fun getUserAgent(): String {
        return userAgent ?: "Unknown"
    }

    private fun initUserAgent(context: Context) {
        // Computed only once, so later calls keep the first value.
        if (userAgent == null) {
            val version = try {
                // API 33 and above use the PackageInfoFlags overload, and older versions take an
                // int flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.getPackageInfo(
                        context.packageName,
                        PackageManager.PackageInfoFlags.of(0L)
                    )
                        .versionName
                } else {
                    context.packageManager.getPackageInfo(context.packageName, 0).versionName
                }
            } catch (e: PackageManager.NameNotFoundException) {
                SentryLogcatAdapter.e("SpocUtils", "get package info failed: " + e.message, e)
                "Unknown"
            }
            userAgent = String.format(VERSION_EXPRESSION, version, Build.VERSION.RELEASE)
        }
    }

    fun generateTraceId(traceIdPrefix: String?): String {
        // A null prefix yields the bare UUID.
        return (traceIdPrefix ?: "") + UUID.randomUUID()
    }

    fun init(context: Context) {
        initUserAgent(context)
    }

}
