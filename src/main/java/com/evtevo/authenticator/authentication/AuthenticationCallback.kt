/*
 * Declares the single hook through which a secondary authentication step reports its outcome.
 */
package com.evtevo.authenticator.authentication

interface AuthenticationCallback {
    fun onAuthenticationComplete(result: SecondaryAuthenticationResult)
}
