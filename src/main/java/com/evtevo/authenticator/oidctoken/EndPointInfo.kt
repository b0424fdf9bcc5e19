/*
 * Gson model holding the token_endpoint field read from JSON, or null if that key is absent.
 */
package com.evtevo.authenticator.oidctoken

import com.google.gson.annotations.SerializedName

data class EndPointInfo(@SerializedName("token_endpoint") val tokenEndpoint: String? = null)
