/*
 * Sends an HTTP request through Volley with an optional string body, decodes a 200 response into
 * an instance of the given class with Gson, and passes it to the listener. The constructor stores
 * the headers, params, target class and listener, and installs a retry policy built from the
 * timeout, so each request carries its own timeout. Any other status becomes an error, as do
 * decoding failures, and Volley reports both through the error listener.
 */
package com.evtevo.authenticator.oidctoken.volley

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonRequest
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lanretro.symlog.SymLog
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

/**
 * Make an HTTP request and returns a parsed object from JSON.
 *
 * @param <T> JSON type of response expected.
 */
open class GsonRequest<T>(method: Int
                     , url: String
                     , mHeaders: MutableMap<String, String>?
                     , mParams : MutableMap<String, String>?
                     , requestBody: String?
                     , timeoutMs: Int = 30000
                     , mClazz: Class<T>?
                     , mListener: Response.Listener<T>
                     , errorListener: Response.ErrorListener?)
    : JsonRequest<T>(method, url, requestBody, mListener, errorListener) {

    /**
     * Null means getHeaders falls back to Volley's default headers.
     */
    private val headers: MutableMap<String, String>?
    private val params : MutableMap<String, String>?
    private val clazz: Class<T>?
    private val listener: Response.Listener<T>
    private val gson: Gson

    init {
        headers = mHeaders
        params = mParams
        this.clazz = mClazz
        this.listener = mListener
        gson = Gson()

        // Uses the caller's timeout, 30 seconds unless given, with Volley's default retry count
        // and backoff multiplier.
        setRetryPolicy(DefaultRetryPolicy(
            timeoutMs,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
    }

    override fun deliverResponse(response: T) {
        listener.onResponse(response)
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        return headers ?: super.getHeaders()
    }

    @Throws(AuthFailureError::class)
    override fun getParams(): MutableMap<String, String>? {
        // Returned exactly as passed in, so it may be null.
        return params
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<T> {
        // Only exactly 200 is parsed; a 201 or 204, for example, becomes a VolleyError that
        // carries the response.
        return if (response.statusCode == 200) {
            try {
                SymLog.d(TAG, "GsonRequest: get a network response:")
                SymLog.d(TAG, "GsonRequest: header: ${response.headers}")

                val bytes = response.data
                // Reads the charset from the Content-Type header, or uses Volley's default charset
                // when the header names none.
                val charsetName = HttpHeaderParser.parseCharset(response.headers)
                val charset = Charset.forName(charsetName)
                val jsonString = String(bytes, charset)

                SymLog.d(TAG, "GsonRequest: response data length - ${jsonString.length}")

                // Attaching the parsed cache headers lets Volley's disk cache store this response
                // and later revalidate it.
                Response.success(
                    gson.fromJson(jsonString, clazz),
                    HttpHeaderParser.parseCacheHeaders(response)
                )

            } catch (e: UnsupportedEncodingException) {
                SymLog.e(TAG, "GsonRequest: UnsupportedEncodingException while parsing response. ${e.message}")
                Response.error(ParseError(response))
            } catch (e: JsonSyntaxException) {
                SymLog.e(TAG, "GsonRequest: JsonSyntaxException while parsing response. ${e.message}")
                Response.error(ParseError(response))
            }
        } else {
            Response.error(VolleyError(response))
        }
    }

    companion object {
        private const val TAG = "auth.GsonRequest"
    }
}
