/*
 * Manages a user PIN: it screens candidate PINs for weak patterns, stores only a SHA-512 hex hash
 * of the chosen PIN in a SecureSharedPreference, and compares later input against that hash. A
 * failure counter in ordinary private SharedPreferences gates verification. savePin and clearPin
 * reset the counter, and verifyPin resets it on a match and raises it on a mismatch. Four failures
 * lock verification out.
 */
package com.evtevo.authenticator.authentication

import android.content.Context
import com.evtevo.securecache.SecureSharedPreference
import java.math.BigInteger
import java.security.MessageDigest
import java.security.spec.MGF1ParameterSpec
import kotlin.text.Regex

class PINManager constructor(private val context: Context) {
    enum class PINStatus {
        VALID, INVALID_REPEAT, INVALID_SEQUENCE, INVALID_OTHER,
        INVALID_NOT_MATCH, INVALID_TOO_MANY_INCORRECT_ATTEMPTS
    }

    companion object {
        private const val PIN_STORAGE_BACKING_NAME = "authenticatorPinStorage"
        private const val PIN_KEY_ALIAS = "authenticatorPinKeystoreAlias"
        private const val KEY_PIN = "keyPin"
        private const val PIN_SHARED_PREFERENCE_DATA_BACKING_NAME = "authenticatorPinSharedPreference"
        private const val KEY_PIN_RETRY_COUNT = "keyPinRetryCount"

        private val commonPins = hashSetOf(
                "1212", "1004", "2000", "6969", "1122", "1313", "2001", "1010",
                "2580", "0852", "9012", "8901", "7890")
    }

    /**
     * Hash the input pin by SHA-512
     */
    private fun hashPin(pin: String): String = BigInteger(1, MessageDigest
        .getInstance(MGF1ParameterSpec.SHA512.digestAlgorithm).digest(pin.toByteArray())).toString(16)

    /**
     * Uses the same limit of four as remainingPinAttempts, so the two must change together.
     */
    val isPinRetryAllowed: Boolean
        get() = getRetryCount() < 4

    /**
     * Wrong PINs still allowed before the lockout.
     */
    val remainingPinAttempts: Int
        get() = 4 - getRetryCount()

    val isPinSaved: Boolean
        get() = !SecureSharedPreference(context, PIN_STORAGE_BACKING_NAME, PIN_KEY_ALIAS)
            .getString(KEY_PIN, "").isNullOrEmpty()

    /**
     * Determine in pin is in the sequential form (such as 1234 or 4321)
     */
    private fun isSequential(pin: String): Boolean {
        // CharDifference gives left minus right, so "1234" yields [-1,-1,-1] and "4321" yields
        // [1,1,1]. A PIN of one or zero characters gives an empty list, where all is true, so it
        // counts as sequential.
        val diff = pin.asSequence().zipWithNext(CharDifference.INSTANCE)
        return diff.all { it == 1 } || diff.all { it == -1 }
    }

    /**
     * Validate the pin
     * Rejects pins with a character repeated three or more times in a row, commonly used pins
     * and ascending or descending sequences
     */
    fun validatePinInput(pin: String): PINStatus = when {
        // matches needs the whole string to fit, so only PINs made of one character repeated three
        // or more times, such as "0000", land here. A PIN like "1112" goes on to the later checks.
        pin.matches(Regex("(.)\\1{2,}")) -> PINStatus.INVALID_REPEAT
        // The common-PIN lookup applies only to all-digit input. "1234" is not in the set but is
        // caught as a sequence next.
        pin.matches(Regex("[0-9]+")) && commonPins.contains(pin) -> PINStatus.INVALID_OTHER
        isSequential(pin) -> PINStatus.INVALID_SEQUENCE
        else -> PINStatus.VALID
    }

    /**
     * Validate the second pin input for set a new PIN number
     */
    fun validatePinReInput(pin1: String, pin2: String): PINStatus = when {
        // A mismatch is reported before any weakness, and only pin1 is checked because both are
        // equal past this point.
        pin1 != pin2 -> PINStatus.INVALID_NOT_MATCH
        else -> validatePinInput(pin1)
    }

    fun savePin(pin: String) {
        SecureSharedPreference(context, PIN_STORAGE_BACKING_NAME, PIN_KEY_ALIAS)
                .putString(KEY_PIN, hashPin(pin)).apply()
        setRetryCount(0)
    }

    fun clearPin() {
        SecureSharedPreference(context, PIN_STORAGE_BACKING_NAME, PIN_KEY_ALIAS)
                .remove(KEY_PIN).apply()
        setRetryCount(0)
    }

    fun verifyPin(pinInput: String): PINStatus = when {
        // This is checked before the comparison, so after four recorded failures even the correct
        // PIN gets this status until savePin or clearPin resets the count.
        !isPinRetryAllowed -> PINStatus.INVALID_TOO_MANY_INCORRECT_ATTEMPTS
        // With no PIN saved the stored value is "", which never equals a hex hash, so every input
        // counts as a failure.
        SecureSharedPreference(context, PIN_STORAGE_BACKING_NAME, PIN_KEY_ALIAS)
            .getString(KEY_PIN, "") == hashPin(pinInput) -> PINStatus.VALID.also {
            setRetryCount(0)
        }
        else -> PINStatus.INVALID_NOT_MATCH.also {
            // For example, going from 3 to 4 failures makes isPinRetryAllowed false.
            setRetryCount(getRetryCount() + 1)
        }
    }

    private fun getRetryCount(): Int = context.getSharedPreferences(PIN_SHARED_PREFERENCE_DATA_BACKING_NAME, Context.MODE_PRIVATE)
        .getInt(KEY_PIN_RETRY_COUNT, 0)

    private fun setRetryCount(retryCount: Int) {
        context.getSharedPreferences(PIN_SHARED_PREFERENCE_DATA_BACKING_NAME, Context.MODE_PRIVATE)
            .edit().putInt(KEY_PIN_RETRY_COUNT, retryCount).apply()
    }

    /**
     * It keeps no state, so one shared INSTANCE serves every call.
     */
    private class CharDifference private constructor(): (Char, Char) -> Int {
        companion object {
            val INSTANCE: CharDifference = CharDifference()
        }

        override fun invoke(p1: Char, p2: Char): Int = (p1 - p2)
    }
}
