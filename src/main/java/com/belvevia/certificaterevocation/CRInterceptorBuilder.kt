package com.belvevia.certificaterevocation

import com.belvevia.certificaterevocation.internal.revoker.CertificateRevocationInterceptor
import com.belvevia.certificaterevocation.internal.revoker.CrlItem
import com.appmattus.certificaterevocation.CRLogger
import com.belvevia.certificatetransparency.internal.utils.Base64
import okhttp3.Interceptor
import java.math.BigInteger
import javax.net.ssl.X509TrustManager
import javax.security.auth.x500.X500Principal

/**
 * Collects revoked-certificate entries and settings for an OkHttp
 * CertificateRevocationInterceptor.
 */
public class CRInterceptorBuilder {

  private var trustManager: X509TrustManager? = null
  private val crlItems: MutableSet<CrlItem> = mutableSetOf()
  public var failOnError: Boolean = true
  public var logger: CRLogger? = null

  /**
   * Add a CRL item, pinning a revoked certificate by its issuer and serial number.
   */
  public fun addCrl(issuerDistinguishedName: String, serialNumbers: List<String>): CRInterceptorBuilder = apply {
    // Issuer and serials are Base64; the issuer must decode to a DER X.500 name, and malformed
    // input throws immediately.
    val issuerName = X500Principal(Base64.decode(issuerDistinguishedName))
    // Serials are big-endian two's-complement, so bytes 01 00 become 256 and a leading byte of
    // 0x80 or higher gives a negative value.
    crlItems += CrlItem(issuerName, serialNumbers.map { BigInteger(Base64.decode(it)) })
  }

  /**
   * Sets the [X509TrustManager] passed to the built interceptor.
   */
  public fun setTrustManager(trustManager: X509TrustManager): CRInterceptorBuilder = apply {
    this.trustManager = trustManager
  }

  /**
   * Returns Unit, unlike the other setters, so it cannot be chained.
   */
  public inline fun trustManager(init: () -> X509TrustManager) {
    setTrustManager(init())
  }

  /**
   * Sets whether errors during the revocation check fail the verification.
   */
  public fun setFailOnError(failOnError: Boolean): CRInterceptorBuilder = apply {
    this.failOnError = failOnError
  }

  /**
   * Sets a logger passed to the revocation check.
   */
  public fun setLogger(logger: CRLogger): CRInterceptorBuilder = apply {
    this.logger = logger
  }

  public fun build(): Interceptor {
    // The CRL items are copied at build time, and trustManager is passed as null when it was never
    // set.
    return CertificateRevocationInterceptor(crlItems.toSet<CrlItem>(), trustManager, failOnError, logger)
  }
}
