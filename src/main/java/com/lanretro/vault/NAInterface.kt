package com.lanretro.vault

/**
 *  Provides the required authentication information.
 */
interface NAInterface {
    /**
     NA = NamedApplicationId
     */
    fun getNA(): String

    /**
     NAG = NamedApplicationGuid
     */
    fun getNAGuid(): String

    /**
     User JWT token.
     */
    fun getAccessToken(): String

    /**
     The Idm "sourceType" of the identities signing in.
     */
    fun getAccountType(): String?

    /**
     Updates the cached accountType value.
     @param id The Idm "sourceType" of the identity signing in.
     */
    fun setAccountType(id: String)
}
