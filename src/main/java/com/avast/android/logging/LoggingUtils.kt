/*
 * Holds the log-tag check; require throws IllegalArgumentException, so empty and whitespace-only
 * tags both fail.
 */
package com.avast.android.logging

object LoggingUtils {

    /**
     * A log tag must have visible text; a blank tag is rejected.
     */
    @JvmStatic
    fun validateTag(tag: String) {
        require(tag.isNotBlank()) { "Log tag must not be blank." }
    }
}
