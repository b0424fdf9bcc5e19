/*
 * Decides whether an autofill request can be answered with keyboard inline suggestions.
 */
package com.evtevo.autofill.autofillservice

import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.service.autofill.FillRequest
import android.util.Log

private const val TAG = "PwmInlineSuggestionUtil"

object PwmInlineSuggestionUtils {
    fun getSDKVersion(): Int = SDK_INT

    /**
     * True only on API 30 (R) or later, with an inline suggestions request that allows at least
     * one suggestion and gives at least one presentation spec. The SDK check comes first because
     * FillRequest.getInlineSuggestionsRequest exists only from API 30, and each failed check logs
     * its reason.
     */
    fun isEligibleForInlineSuggestionFlow(fillRequest: FillRequest): Boolean {
        if (getSDKVersion() < Build.VERSION_CODES.R) {
            Log.i(TAG, "OS is not supporting inline suggestion flow")
            return false
        }

        val inlineSuggestionsRequest = fillRequest.inlineSuggestionsRequest
        if (null == inlineSuggestionsRequest) {
            Log.i(TAG, "Keyboard is not supporting inline suggestions")
            return false
        }
        if (inlineSuggestionsRequest.maxSuggestionCount < 1) {
            Log.i(TAG, "Maximum supported inline suggestion count is zero")
            return false
        }

        val inlinePresentationSpecs = inlineSuggestionsRequest.inlinePresentationSpecs
        if (inlinePresentationSpecs.size < 1) {
            Log.i(TAG, "Inline suggestion presentation spec not found")
            return false
        }

        return true
    }
}
