/*
 * Package-name constants; WHITELIST holds only PASSWORD_MGR.
 */
package com.evtevo.autofill.utils

internal object NortonApps {

    const val GMS = "com.google.android.gms"
    const val PASSWORD_MGR = "com.lanretro.mobile.idsafe"

    val WHITELIST = listOf(
            PASSWORD_MGR
    )
}
