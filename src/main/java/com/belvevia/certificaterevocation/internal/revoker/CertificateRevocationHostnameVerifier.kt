/*
 * Wraps a delegate verifier with a revocation check. The check is built once, at construction, by
 * CRHostnameVerifierBuilder, and Kotlin's by delegation forwards verify to it. Every CRL entry is
 * passed in through addTo, failOnError is always set, and the trust manager and logger are set
 * only when they are non-null.
 */
package com.belvevia.certificaterevocation.internal.revoker

import com.appmattus.certificaterevocation.CRHostnameVerifierBuilder
import com.appmattus.certificaterevocation.CRLogger
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.X509TrustManager

/**
 * Hostname verifier that refuses a session whose certificate chain holds a revoked certificate,
 * after delegate accepts the host name; the check is com.appmattus certificatetransparency's.
 */
internal class CertificateRevocationHostnameVerifier(
    delegate: HostnameVerifier,
    crlSet: Set<CrlItem>,
    trustManager: X509TrustManager?,
    failOnError: Boolean,
    logger: CRLogger?
) : HostnameVerifier by buildHostnameVerifier(delegate, crlSet, trustManager, failOnError, logger)

/**
 * A null trust manager or logger leaves the builder's own setting in place.
 */
private fun buildHostnameVerifier(delegate: HostnameVerifier, crlSet: Set<CrlItem>, trustManager: X509TrustManager?, failOnError: Boolean, logger: CRLogger?): HostnameVerifier =
    CRHostnameVerifierBuilder(delegate).apply {
        /**
         * Each entry reaches addCrl as Base64 strings of its issuer and serial numbers.
         */
        crlSet.addTo { issuer, serials -> addCrl(issuer, serials) }
        trustManager?.let { setTrustManager(it) }
        setFailOnError(failOnError)
        logger?.let { setLogger(it) }
    }.build()
