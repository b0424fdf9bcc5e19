/*
 * Builds an OkHttp interceptor with the revocation check once, at construction, through
 * CRInterceptorBuilder, and forwards intercept to it by Kotlin delegation. CRL entries pass
 * through addTo, failOnError is always set, and the trust manager and logger are set only when
 * non-null.
 */
package com.belvevia.certificaterevocation.internal.revoker

import com.appmattus.certificaterevocation.CRInterceptorBuilder
import com.appmattus.certificaterevocation.CRLogger
import okhttp3.Interceptor
import javax.net.ssl.X509TrustManager

/**
 * OkHttp network interceptor that refuses a connection whose certificate chain holds a revoked
 * certificate; the check is com.appmattus certificatetransparency's.
 */
internal class CertificateRevocationInterceptor(
    crlSet: Set<CrlItem>,
    trustManager: X509TrustManager?,
    failOnError: Boolean,
    logger: CRLogger?
) : Interceptor by buildInterceptor(crlSet, trustManager, failOnError, logger)

/**
 * Unlike the hostname verifier, the builder takes no delegate; a null trust manager or logger
 * keeps the builder's own setting.
 */
private fun buildInterceptor(crlSet: Set<CrlItem>, trustManager: X509TrustManager?, failOnError: Boolean, logger: CRLogger?): Interceptor =
    CRInterceptorBuilder().apply {
        crlSet.addTo { issuer, serials -> addCrl(issuer, serials) }
        trustManager?.let { setTrustManager(it) }
        setFailOnError(failOnError)
        logger?.let { setLogger(it) }
    }.build()
