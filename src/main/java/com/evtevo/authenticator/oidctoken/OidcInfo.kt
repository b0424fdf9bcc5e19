/*
 * Holds a stored OIDC session: the current tokens, refresh lifetime, endpoint, machine id and
 * optional user agent. It converts to and from JSON through Provider's shared Gson, so token
 * fields marked Exclude are left out of the saved form.
 */
package com.evtevo.authenticator.oidctoken

import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.lanretro.symlog.SymLog

data class OidcInfo(
		@SerializedName("oidc_tokens") private var oidcTokenInfo: OidcTokenInfo,
		@SerializedName("refresh_token_lifetime") val refreshTokenLifetime: Long,
		@SerializedName("oidc_config_or_token_endpoint") val configOrTokenEndPoint: String,
		@SerializedName("machine_id") val machineId: String,
		@SerializedName("user_agent") val userAgent: String? = null
) {


	/**
	 * Starts at construction time and is reset by setOidcTokenInfo; it is serialized, so the last
	 * refresh time survives a save and reload.
	 */
	@SerializedName("oidctokens_last_refresh_ts")
	var oidcTokensLastRefreshTime: Long = System.currentTimeMillis()

	fun getOidcTokenInfo(): OidcTokenInfo {
		return oidcTokenInfo
	}

	// Replacing the tokens also records the time of the refresh.
	fun setOidcTokenInfo(oidcTokenInfo: OidcTokenInfo) {
		this.oidcTokenInfo = oidcTokenInfo
		oidcTokensLastRefreshTime = System.currentTimeMillis()
	}

	fun toJson(): String {
		return Provider.instance.gson.toJson(this)
	}

	@Suppress("SpellCheckingInspection")
	companion object {
		/**
		 * Returns null when the JSON is malformed, and Gson also yields null for null input, so
		 * callers must handle null either way.
		 */
		fun fromJson(oidcInfoJson: String?): OidcInfo? {
			return try {
				Provider.instance.gson.fromJson(oidcInfoJson, OidcInfo::class.java)
			} catch (e: JsonSyntaxException) {
				SymLog.e("auth.OidcInfo", "Error converting json to OidcInfo class", e)
				null
			}
		}
	}
}
