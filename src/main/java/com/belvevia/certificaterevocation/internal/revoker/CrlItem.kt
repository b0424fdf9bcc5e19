/*
 * Holds revoked-certificate entries as typed values and converts them to the Base64 strings that
 * the revocation builders accept.
 */
package com.belvevia.certificaterevocation.internal.revoker

import java.math.BigInteger
import javax.security.auth.x500.X500Principal

/**
 * A revoked certificate entry: its issuer and the serial numbers revoked under it.
 */
internal data class CrlItem(val issuerDistinguishedName: X500Principal, val serialNumbers: List<BigInteger>)

/**
 * Hands the entries on to com.appmattus's builder, which holds the revocation check itself.
 */
internal fun Set<CrlItem>.addTo(addCrl: (String, List<String>) -> Unit) {
    /**
     * One addCrl call per entry: the issuer's DER encoding and each serial's two's-complement
     * bytes, all in Base64, so serial 255 gives bytes 00 FF, "AP8="; an empty set makes no calls.
     */
    forEach { item ->
        addCrl(
            com.belvevia.certificatetransparency.internal.utils.Base64.toBase64String(item.issuerDistinguishedName.encoded),
            item.serialNumbers.map { com.belvevia.certificatetransparency.internal.utils.Base64.toBase64String(it.toByteArray()) }
        )
    }
}
