/*
 * Holds one access token in memory, tagged with the na guid that was current when it was stored
 * and with a monotonic timestamp. setAccessToken records all three values. getCachedAccessToken
 * returns the token only while it is non-empty, was stored under the same guid and is at most 25
 * minutes old. Otherwise it wipes the cache and returns null.
 */
package com.lanretro.idsc

import android.os.SystemClock
import android.util.Log

object IdscAccessTokenCache {
    private var cachedToken: String = ""
    private var cachedNaGuid: String = ""
    private var tokenTimestamp = -1L

    private fun isCacheExpired(): Boolean {
        val elapsedTime = SystemClock.elapsedRealtime() - tokenTimestamp
        Log.d("IdscAccessTokenCache", "Cache is ${elapsedTime / 1000 / 60} m and ${elapsedTime / 1000 % 60} s old")
        // The age comes from elapsedRealtime, which keeps counting through deep sleep. 25 minutes
        // is 1,500,000 ms, so a token stored 1,500,001 ms ago counts as expired.
        return elapsedTime > 25*60*1000
    }

    fun setAccessToken(accessToken: String) {
        cachedToken = accessToken
        cachedNaGuid = IdscPreference.getNaGuid()
        tokenTimestamp = SystemClock.elapsedRealtime()
    }

    fun getCachedAccessToken(): String? {
        return when {
            tokenTimestamp == -1L -> invalidateCache()
            cachedToken.isEmpty() -> invalidateCache()
            // Any change in the stored guid since setAccessToken drops the token.
            IdscPreference.getNaGuid() != cachedNaGuid -> invalidateCache()
            isCacheExpired() -> invalidateCache()
            else -> cachedToken
        }
    }

    private fun invalidateCache(): String? {
        tokenTimestamp = -1L
        cachedToken = ""
        cachedNaGuid = ""
        return null
    }

}
