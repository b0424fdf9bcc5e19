package com.lanretro.vault

/**
 *  Provides the required authentication information.
 */
interface NAInterface {
    /**
     NA = NamedApplicationId
     */
    val NA: String

    /**
     NAG = NamedApplicationGuid
     */
    val NAGuid: String

    /**
     User JWT token.
     */
    val accessToken: String

    /**
     The Idm "sourceType" of the identities signing in.
     */
    val accountType: String?

    /**
     Updates the cached accountType value.
     @param id The Idm "sourceType" of the identity signing in.
     */
    fun setAccountType(id: String)
}
