package com.belvevia.certificaterevocation

import com.belvevia.certificaterevocation.internal.revoker.CertificateRevocationHostnameVerifier
import com.belvevia.certificaterevocation.internal.revoker.CrlItem
import com.appmattus.certificaterevocation.CRLogger
import com.belvevia.certificatetransparency.internal.utils.Base64
import java.math.BigInteger
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.X509TrustManager
import javax.security.auth.x500.X500Principal

/**
 * Collects revoked-certificate entries and settings for a CertificateRevocationHostnameVerifier
 * built around delegate.
 */
public class CRHostnameVerifierBuilder(public val delegate: HostnameVerifier) {

  private var trustManager: X509TrustManager? = null
  private val crlItems: MutableSet<CrlItem> = mutableSetOf()
  public var failOnError: Boolean = true
  public var logger: CRLogger? = null

  /**
   * Add a CRL item, pinning a revoked certificate by its issuer and serial number.
   */
  public fun addCrl(issuerDistinguishedName: String, serialNumbers: List<String>): CRHostnameVerifierBuilder = apply {
    // Both arguments are Base64. The issuer must decode to a DER-encoded X.500 name, and malformed
    // input throws here.
    val issuerName = X500Principal(Base64.decode(issuerDistinguishedName))
    // Each serial is read as a big-endian two's-complement integer; bytes 01 00 give 256, and a
    // first byte of 0x80 or above gives a negative number.
    crlItems += CrlItem(issuerName, serialNumbers.map { BigInteger(Base64.decode(it)) })
  }

  /**
   * Sets the [X509TrustManager] passed to the built verifier.
   */
  public fun setTrustManager(trustManager: X509TrustManager): CRHostnameVerifierBuilder = apply {
    this.trustManager = trustManager
  }

  /**
   * Lambda-style alternative to setTrustManager; it returns Unit, so it does not chain.
   */
  public inline fun trustManager(init: () -> X509TrustManager) {
    setTrustManager(init())
  }

  /**
   * Sets whether errors during the revocation check fail the verification.
   */
  public fun setFailOnError(failOnError: Boolean): CRHostnameVerifierBuilder = apply {
    this.failOnError = failOnError
  }

  /**
   * Sets a logger passed to the revocation check.
   */
  public fun setLogger(logger: CRLogger): CRHostnameVerifierBuilder = apply {
    this.logger = logger
  }

  public fun build(): HostnameVerifier {
    // The set is copied, so addCrl calls after build do not change the verifier. trustManager
    // stays null if it was never set.
    return CertificateRevocationHostnameVerifier(delegate, crlItems.toSet<CrlItem>(), trustManager, failOnError, logger)
  }
}
