/*
 * The kinds of secondary authentication a setup can end with, including none.
 */
package com.evtevo.authenticator.authentication

enum class SecondaryAuthenticationType {
    Biometric, Pin, None
}
