/*
 * Wraps java.util.Base64's basic encoder and decoder: standard alphabet, padded, no line breaks;
 * decode throws IllegalArgumentException on malformed input.
 */
package com.belvevia.certificatetransparency.internal.utils

/**
 * Base64 decoding for the revocation builders' CRL entries.
 */
internal object Base64 {
    fun decode(data: String): ByteArray = java.util.Base64.getDecoder().decode(data)

    fun toBase64String(data: ByteArray): String = java.util.Base64.getEncoder().encodeToString(data)
}
