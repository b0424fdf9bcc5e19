/*
 * Fill data kinds as bit flags: each non-zero value is its own bit, so kinds combine with or and
 * are tested with and. GENERIC, 0, sets no bit.
 */
package com.evtevo.autofill.autofillservice

import android.annotation.TargetApi
import android.os.Build

@TargetApi(Build.VERSION_CODES.O)
object FillInfo {

    val FILL_DATA_TYPE_GENERIC = 0
    val FILL_DATA_TYPE_PASSWORD : Int = 1 shl 0 // 1
    val FILL_DATA_TYPE_ADDRESS : Int = 1 shl 1
    val FILL_DATA_TYPE_CREDIT_CARD = 1 shl 2 // 4
    val FILL_DATA_TYPE_USERNAME: Int = 1 shl 3
    val FILL_DATA_TYPE_EMAIL_ADDRESS: Int = 1 shl 4 // 16
    val FILL_DATA_TYPE_OTP: Int = 1 shl 5 // 32
    val FILL_DATA_TYPE_PHONE_AS_USERNAME: Int = 1 shl 6 // 64
}
