/*
 * Carries the OIDC id and refresh tokens and converts them to and from JSON via Provider's Gson.
 * The access token and expiry are tagged Exclude, so they are kept in memory but never written
 * out.
 */
package com.evtevo.authenticator.oidctoken

import android.util.Log
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName

class OidcTokenInfo(
		@SerializedName("id_token") var idToken: String,
		@SerializedName("refresh_token") var refreshToken: String,
		@SerializedName("access_token") @Provider.Exclude var accessToken: String = "",
		@SerializedName("expires_in") @Provider.Exclude var expiresIn: String = ""
) {
	/**
	 * Gives Gson a no-argument constructor, so excluded fields come back as empty strings after
	 * fromJson.
	 */
	constructor() : this("", "", "", "")

	fun toJson(): String {
		return Provider.instance.gson.toJson(this)
	}

	@Suppress("SpellCheckingInspection")
	companion object {
		fun fromJson(oidcTokenInfoJson: String?): OidcTokenInfo? {
			return try {
				Provider.instance.gson.fromJson(oidcTokenInfoJson, OidcTokenInfo::class.java)
			} catch (e: JsonSyntaxException) {
				// Malformed JSON is logged at debug level and yields null.
				Log.d("auth.OidcTokenInfo", "Error converting json to OidcTokenInfo class", e)
				null
			}
		}
	}
}
