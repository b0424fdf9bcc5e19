/*
 * Resolves the OIDC token endpoint. If the configured URL is an OpenID discovery document, it
 * fetches that document with a Volley GET and reports the token endpoint from it; otherwise it
 * passes the URL back unchanged. The result always arrives through CallBack, and the request queue
 * is started before the fetch and stopped in both completion handlers.
 */
package com.evtevo.authenticator.oidctoken

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.evtevo.authenticator.oidctoken.volley.GsonRequest
import com.lanretro.symlog.SymLog

@Suppress("unused")
class OidcTokenEndPointLoader(
        private val mCtx: Context,
        private val mConfigOrTokenEndPoint: String
) {

	private fun requestTokenEndPoint(callBack: CallBack) {
		val requestQueue = Provider.instance.getRequestQueue(mCtx)
		requestQueue.start()
		// The response is parsed into EndPointInfo, and each outcome stops the queue before
		// calling back.
		requestQueue.add(GsonRequest(
				Request.Method.GET,
				mConfigOrTokenEndPoint,
				null, null, null,
				5000,
				EndPointInfo::class.java,
				{ onEndPointLoaded(requestQueue, callBack, it) },
				{ onEndPointError(requestQueue, callBack, it) }
		))
	}

	private fun onEndPointLoaded(requestQueue: RequestQueue, callBack: CallBack, info: EndPointInfo) {
		requestQueue.stop()
		SymLog.d("auth.OidcEPLoader", "Successfully get endpoint: ${info.tokenEndpoint}")
		callBack.onConfigurationLoaded(info.tokenEndpoint)
	}

	private fun onEndPointError(requestQueue: RequestQueue, callBack: CallBack, e: VolleyError) {
		requestQueue.stop()
		SymLog.e("auth.OidcEPLoader", "Failed to get token endpoint url from config server.", e)
		// A failed fetch is reported as a null endpoint instead of an exception, so implementers
		// of CallBack must accept null.
		callBack.onConfigurationLoaded(null)
	}

	fun getOidcTokenEndPoint(callBack: CallBack) {
		// Only an exact suffix match triggers a fetch: a URL ending in
		// "/.well-known/openid-configuration" is fetched, but one with a trailing slash after it
		// is treated as the token endpoint itself.
		if (mConfigOrTokenEndPoint.endsWith("/.well-known/openid-configuration")) {
			requestTokenEndPoint(callBack)
		} else {
			callBack.onConfigurationLoaded(mConfigOrTokenEndPoint)
		}
	}

	interface CallBack {
		fun onConfigurationLoaded(tokenEndpoint: String?)
	}
}
