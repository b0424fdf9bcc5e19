/*
 * Holds one process-wide Context; reading it before it is assigned throws.
 */
package com.evtevo.autofill

import android.content.Context

class AutofillSDK {
    companion object {
        lateinit var appInstance: Context
    }
}
