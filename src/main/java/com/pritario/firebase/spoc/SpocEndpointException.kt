/*
 * Carries a StatusCode category along with the message and an optional cause, so callers can tell
 * kinds of failure apart without parsing text.
 */
package com.pritario.firebase.spoc

class SpocEndpointException : Exception {
    enum class StatusCode {
        NONE, CONNECTION, BAD_REQUEST, SHARED_SECRET, AUTHENTICATION, SERVER_ERROR, GATEWAY_TIMEOUT, NOT_FOUND, SERVICE_UNAVAILABLE, PROXY_AUTHENTICATION
    }

    val statusCode: StatusCode

    constructor(status: StatusCode, message: String?) : super(message) {
        this.statusCode = status
    }

    /**
     * Keeps the given exception as the cause, so its stack trace stays attached.
     */
    constructor(status: StatusCode, message: String?, e: Exception?) : super(message, e) {
        this.statusCode = status
    }

    companion object {
        private const val serialVersionUID = 2614531678070837416L
    }
}
