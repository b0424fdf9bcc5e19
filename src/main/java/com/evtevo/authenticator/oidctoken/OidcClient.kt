/*
 * Refreshes OIDC tokens by posting a refresh_token grant to the identity server's token endpoint
 * with Volley, and reports the outcome through an OidcTokens.OidcCallback. A Builder collects the
 * context, the endpoint source and an optional user agent, machine id and scope, and build() fixes
 * them together with the old tokens and requester id into a client. refreshToken() first asks the
 * endpoint loader for the token URL, then builds a form-encoded body and queues a Gson-parsed
 * request. The success and error listeners route the response to one of the callback's methods,
 * and the queue is started before each request and stopped once that request finishes.
 */
package com.evtevo.authenticator.oidctoken

import android.content.Context
import android.text.TextUtils

import androidx.annotation.VisibleForTesting

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.evtevo.authenticator.oidctoken.volley.GsonRequest
import com.lanretro.symlog.SymLog

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset

/**
 * The class help to get the OIDC access token from identity server.
 */
open class OidcClient private constructor(private val context: Context,
                                          private val endPointLoader: OidcTokenEndPointLoader,
                                          private val tokenInfo: OidcTokenInfo,
                                          private val requesterId: String,
                                          private val scope: String?,
                                          private val extraHeaders: Map<String, String>) {

  private fun errorListener(callBack: OidcTokens.OidcCallback) =
    Response.ErrorListener { volleyError -> onRequestError(callBack, volleyError) }

  /**
   * Only auth-failure and server errors are inspected. Their body is decoded with the charset from
   * the response headers (UTF-8 by default) and parsed as an OIDC error, and if that yields an
   * object and the status is 400 to 409, the tokens are reported expired. For example, a 400 with
   * a JSON error body ends in onOidcTokensExpired, while a 500, a timeout, or a body that fails to
   * parse falls through to onOidcTokensRequestFailed.
   */
  private fun onRequestError(callBack: OidcTokens.OidcCallback, volleyError: VolleyError) {
    if (volleyError is AuthFailureError || volleyError is ServerError) {
      try {
        val response = volleyError.networkResponse
        val charset = HttpHeaderParser.parseCharset(response.headers, Charsets.UTF_8.name())
        val errorMsg = String(response.data, charset = Charset.forName(charset))
        SymLog.e(MODULE_NAME, "Error when refresh token: $errorMsg")
        val error = Provider.instance.gson.fromJson(errorMsg, OidcError::class.java)
        if (error != null) {
          val status = volleyError.networkResponse.statusCode
          SymLog.e(MODULE_NAME, "Error Status Code:$status")
          if (status in 400..409) {
            SymLog.e(MODULE_NAME, "error type:${error.type}, error description:${error.description}")
            callBack.onOidcTokensExpired()
            // Returning here keeps the generic failure callback below from also firing.
            return
          }
        }
      } catch (encodingError: UnsupportedEncodingException) {
        SymLog.e(MODULE_NAME, "Encoding error when refresh token: ", encodingError)
      } catch (jsonError: JsonSyntaxException) {
        SymLog.e(MODULE_NAME, "Malformed json error when refresh token: ", jsonError)
      }
    }

    callBack.onOidcTokensRequestFailed()
  }

  private fun successListener(callBack: OidcTokens.OidcCallback) =
    Response.Listener<OidcTokenInfo> { oidcTokens -> onRequestSuccess(callBack, oidcTokens) }

  /**
   * A null parsed body counts as a failed request, not a refresh.
   */
  private fun onRequestSuccess(callBack: OidcTokens.OidcCallback, oidcTokens: OidcTokenInfo?) {
    SymLog.d(MODULE_NAME, "Got OIDC token response")

    if (oidcTokens != null) {
      callBack.onOidcTokensRefreshed(oidcTokens)
    } else {
      callBack.onOidcTokensRequestFailed()
    }
  }

  /**
   * The finished-listener is registered before the queue starts, so it stops the queue once this
   * request completes, whether it succeeded or failed. The headers are copied into a new mutable
   * map for the request.
   */
  private fun performRequest(method: Int, url: String, data: String,
                             responseListener: Response.Listener<OidcTokenInfo>,
                             errorListener: Response.ErrorListener) {
    val queue = Provider.instance.getRequestQueue(context)

    queue.addRequestFinishedListener<OidcTokenInfo> { request ->
      stopQueue(queue, request)
    }
    queue.start()

    queue.add(object : GsonRequest<OidcTokenInfo>(method, url, extraHeaders.toMutableMap(), null,
      data, 5000, OidcTokenInfo::class.java, responseListener,
      errorListener) {

      // The body is a URL-encoded form rather than JSON, so the content type is overridden, with
      // the charset taken from the request's parameter encoding.
      override fun getBodyContentType() = "application/x-www-form-urlencoded; " +
              "charset=" + paramsEncoding
    })
  }

  private fun <T> stopQueue(queue: RequestQueue, request: Request<T>) {
    SymLog.d(MODULE_NAME, "Stopping the request queue")
    queue.stop()
  }

  @Suppress("MemberVisibilityCanBePrivate", "unused")
  class Builder
  /**
   * Constructor.
   *
   * @param mContext         context of the application.
   * @param configOrTokenEndPoint identity server endpoint or fully
   *                         formatted URL for client to request new tokens.
   */
  constructor(private val mContext: Context, configOrTokenEndPoint: String) {
    // Resolves the token URL from configOrTokenEndPoint when a refresh runs. It is created once
    // per builder and shared by every client that builder produces.
    private val endPointLoader: OidcTokenEndPointLoader
    private var userAgent: String? = null
    private var machineId: String? = null
    private var scope: String? = null

    init {
      endPointLoader = OidcTokenEndPointLoader(mContext, configOrTokenEndPoint)
    }

    /**
     * Set the user agent for the request.
     *
     * @param userAgent user agent.
     *
     * @return builder
     */
    fun userAgent(userAgent: String?): Builder {
      this.userAgent = userAgent
      return this
    }

    /**
     * Set the machine id for the request.
     *
     * @param machineId machine id.
     *
     * @return builder
     */
    fun machineId(machineId: String): Builder {
      this.machineId = machineId
      return this
    }

    /**
     * Set the scope for the request.
     *
     * @param scope scope.
     *
     * @return builder
     */
    fun scope(scope: String?): Builder {
      this.scope = scope
      return this
    }

    /**
     * Build the OIDC client.
     *
     * @param oldTokens the old tokens, which have a valid refresh token,
     * and it can be used to refresh
     * @return OIDC client which can refresh the oidc tokens
     */
    fun build(requesterId: String, oldTokens: OidcTokenInfo): OidcClient {
      // Only a non-empty user agent and machine id become headers, so there are at most two
      // entries, and a null or empty value is left out rather than sent blank.
      val headers = HashMap<String, String>(2)
      if (!TextUtils.isEmpty(userAgent)) {
        headers[HEADER_USER_AGENT] = userAgent!!
      }
      if (!TextUtils.isEmpty(machineId)) {
        headers[HEADER_MACHINE_ID] = machineId!!
      }
      // Later setter calls do not affect this client, since they change only builder fields and
      // the headers map is new for each build.
      return OidcClient(mContext, endPointLoader, oldTokens, requesterId, scope, headers)
    }

  }

  /**
   * Request to get the new OIDC tokens.
   *
   * @param callback the callback to the caller.
   */
  fun refreshToken(callback: OidcTokens.OidcCallback) {
    // The loader supplies the endpoint through a callback, and nothing is sent until it does.
    endPointLoader.getOidcTokenEndPoint(object : OidcTokenEndPointLoader.CallBack {
      override fun onConfigurationLoaded(tokenEndpoint: String?) {
        // A null or empty endpoint fails the refresh at once, without a network call.
        if (tokenEndpoint == null || tokenEndpoint.isEmpty()) {
          SymLog.e(MODULE_NAME, "Failed to get new token due to no valid tokenEndpoint.")
          callback.onOidcTokensRequestFailed()
          return
        }

        // Builds the body as
        // grant_type=refresh_token&refresh_token=<token>&scope=<scope>&redirect_uri=<requesterId>,
        // with each value URL-encoded as UTF-8. The scope pair is left out when scope is null.
        val data = StringBuilder()
        try {
          data.append("grant_type=${URLEncoder.encode("refresh_token", Charsets.UTF_8.name())}")
          data.append("&refresh_token=${URLEncoder.encode(tokenInfo.refreshToken, Charsets.UTF_8.name())}")
          if (scope != null) {
            data.append("&scope=${URLEncoder.encode(scope, Charsets.UTF_8.name())}")
          }
          data.append("&redirect_uri=${URLEncoder.encode(requesterId, Charsets.UTF_8.name())}")
        } catch (encodingError: UnsupportedEncodingException) {
          SymLog.e(MODULE_NAME, "Failed to encode the data.")
        }

        // The request body carries the refresh token, so it is not logged.
        SymLog.d(MODULE_NAME, "Send POST request to $tokenEndpoint")
        performRequest(Request.Method.POST, tokenEndpoint, data.toString(),
          successListener(callback), errorListener(callback))
      }
    })
  }

  /**
   * Shape of an OAuth error body. Gson fills the fields from the error and error_description keys
   * and leaves null any that are absent.
   */
  @VisibleForTesting
  internal class OidcError {
    @SerializedName("error")
    val type: String? = null
    @SerializedName("error_description")
    val description: String? = null
  }

  /**
   * The log tag and the names of the two optional headers that Builder.build sets.
   */
  companion object {
    private const val MODULE_NAME = "auth.OidcClient"
    private const val HEADER_USER_AGENT = "User-Agent"
    private const val HEADER_MACHINE_ID = "X-Symc-Machine-Id"
  }
}
