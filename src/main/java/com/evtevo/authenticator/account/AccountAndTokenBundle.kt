/*
 * Pairs an account with its OIDC tokens and decides whether the pair can be shared. A bundle is
 * valid only when both parts are present and valid. The account needs a non-empty GUID and an
 * identity provider named in the comma-separated shared-IDP property, and the token info needs a
 * non-empty refresh token.
 */
package com.evtevo.authenticator.account

import androidx.annotation.VisibleForTesting
import com.google.gson.annotations.SerializedName
import com.evtevo.authenticator.oidctoken.OidcTokenInfo
import com.lanretro.propertymanager.PropertyManager
import com.lanretro.symlog.SymLog

@VisibleForTesting
const val KEY_SHARED_IDP_LIST = "crossappsso.shared_idps"

data class AccountAndTokenBundle(
    @SerializedName("account") val account: Account?,
    @SerializedName("oidc_token_info") val oidcTokenInfo: OidcTokenInfo?
) {

    fun isValid(propertyManager: PropertyManager) =
        (account?.isValid(propertyManager) ?: false) && (oidcTokenInfo?.isValid() ?: false)

}

@VisibleForTesting
internal fun Account.isValid(propertyManager: PropertyManager): Boolean {
    // A missing property gives null, which makes every IDP unacceptable. Entries are not trimmed,
    // so "a, b" matches "a" and " b" but not "b".
    val sharedIdpList = propertyManager.getProperty(KEY_SHARED_IDP_LIST)?.split (",")

    val idpAcceptable = sharedIdpList?.any { it.equals(idp, ignoreCase = true) } ?: false

    SymLog.d("auth.AccountManager", "valid account: ${accountGuid.isNotEmpty()}, idpAcceptable: ${idpAcceptable}")

    return accountGuid.isNotEmpty() && idpAcceptable
}

@VisibleForTesting
internal fun OidcTokenInfo.isValid() = !refreshToken.isNullOrEmpty()
