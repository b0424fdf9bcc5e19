/*
 * Registers or disables this device's FCM push token with a SPOC server for one channel.
 * spocRegister and spocDisableNotification fetch a token from FCMServiceManager and wrap it in a
 * one-entry protobuf registration array, with revision 0 for register and 1 for disable.
 * sendSPOCRequest checks that array, then POSTs the serialized bytes on the IO dispatcher to the
 * server URL joined with the API name. It turns any non-200 result or I/O failure into a
 * SpocEndpointException. Each call opens and disconnects its own connection.
 */
package com.pritario.firebase.spoc

import android.annotation.SuppressLint
import android.util.Log
import com.pritario.firebase.fcm.FCMServiceManager
import com.pritario.firebase.spoc.SpocEndpointException.StatusCode
import com.lanretro.spoc.messages.Spoc
import io.sentry.android.core.SentryLogcatAdapter
import java.io.DataOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SPOCFCMClient(spocServerURL: String, traceIdPrefix: String, channel: Int) {
    private val TAG = SPOCFCMClient::class.java.name

    private val TRACE_ID_HEADER_NAME = "X-NLOK-Trace-ID"
    /**
     * Channel written into every registration this client builds; it is fixed at construction.
     */
    private var channel: Int

    /**
     * The API name is appended with no separator, so a base ending in "/v1/" sends registrations
     * to ".../v1/token".
     */
    private var spocServerURL = ""

    private var traceIdPrefix: String

    /**
     * Enum to keep track of what API we are calling.
     */

    enum class SPOCRequestType(val api: String) {
        /**
         * Each api value becomes the last path segment of the request URL.
         */
        REGISTER("token"),
        DISABLE_NOTIFICATION("disableNotification")
    }

    init {
        this.spocServerURL = spocServerURL
        this.traceIdPrefix = traceIdPrefix
        this.channel = channel
    }


    /**
     * Takes the HTTP response code and returns the corresponding SpocEndpointException
     *
     * @param responseCode the HTTP response code that came back from the request.
     * @param response     the info from the response.
     * @return the appropriate SpocEndpointException for the given responseCode
     */
    private fun toEndpointException(
        responseCode: Int,
        response: String?
    ): SpocEndpointException {
        // HttpURLConnection reports -1 when no valid HTTP status line can be read, so any negative
        // code maps to CONNECTION rather than to a server status.
        if (responseCode < 0) {
            return SpocEndpointException(
                StatusCode.CONNECTION,
                "ResponseCode is -1.  Connection was never made"
            )
        }
        val statusCode: StatusCode
        // Only the listed codes get their own status; 403 becomes SHARED_SECRET, and any other
        // code, such as 500 or 302, falls through to SERVER_ERROR.
        statusCode = when (responseCode) {
            HttpURLConnection.HTTP_BAD_REQUEST -> StatusCode.BAD_REQUEST
            HttpURLConnection.HTTP_UNAUTHORIZED -> StatusCode.AUTHENTICATION
            HttpURLConnection.HTTP_PROXY_AUTH -> StatusCode.PROXY_AUTHENTICATION
            HttpURLConnection.HTTP_FORBIDDEN -> StatusCode.SHARED_SECRET
            HttpURLConnection.HTTP_NOT_FOUND -> StatusCode.NOT_FOUND
            HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> StatusCode.GATEWAY_TIMEOUT
            HttpURLConnection.HTTP_UNAVAILABLE -> StatusCode.SERVICE_UNAVAILABLE
            else -> StatusCode.SERVER_ERROR
        }
        return SpocEndpointException(statusCode, response)
    }

    /**
     * Throws rather than returning false when the array is null, uninitialised or empty, so
     * callers see BAD_REQUEST with a specific message.
     */
    private fun hasNotificationService(registrationArray: Spoc.SpocRegistrationArray?): Boolean {
        // check for valid request
        if ((registrationArray == null) || !registrationArray.isInitialized
            || registrationArray.registrationCount <= 0
        ) {
            throw SpocEndpointException(
                StatusCode.BAD_REQUEST,
                "Incorrect or Missing Registration information."
            )
        }
        // Returns true as soon as any registration carries at least one notification service; the
        // token values themselves are not inspected.
        for (reg in registrationArray.registrationList) {
            if (reg.notificationServiceCount > 0) {
                return true
            }
        }
        return false
    }

    private suspend fun sendDisableNotification(fcmToken: String, channel: Int, entityID: String?) {
        Log.d(
            "SPOCFCMClient",
            "SPOC: spocDisableNotification: fcmToken: $fcmToken, channel: $channel, entityID: $entityID"
        )
        // A single registration with revision 1 that carries the FCM token as a high-priority FCM
        // service; sendRegister builds the same shape with revision 0.
        val registrationArray = Spoc.SpocRegistrationArray.newBuilder().addRegistration(
            Spoc.SpocRegistration.newBuilder().setChannel(channel).setEntity(entityID).setRevision(1)
                .addNotificationService(
                    Spoc.NotificationService.newBuilder().setRegistrationID(fcmToken)
                        .setPriority(Spoc.MessagePriority.HIGH)
                        .setServiceType(Spoc.NotificationService.NotificationServiceType.NS_FCM)
                )
        ).build()
        sendSPOCRequest(registrationArray, SPOCRequestType.DISABLE_NOTIFICATION);

    }

    suspend fun spocDisableNotification(entityID: String?) {
        // A token is fetched on every call; a failed fetch yields an empty string, which still
        // passes the check because only service counts are examined.
        val fcmToken: String = FCMServiceManager.getToken()
        sendDisableNotification(fcmToken, channel, entityID)
    }

    private suspend fun sendRegister(fcmToken: String, entityID: String?) {
        Log.d(
            "SPOCFCMClient",
            "SPOC: spocRegister: fcmToken: $fcmToken, channel: $channel, entityID: $entityID"
        )
        val registrationArray = Spoc.SpocRegistrationArray.newBuilder().addRegistration(
            Spoc.SpocRegistration.newBuilder().setChannel(channel).setEntity(entityID).setRevision(0)
                .addNotificationService(
                    Spoc.NotificationService.newBuilder().setRegistrationID(fcmToken)
                        .setPriority(Spoc.MessagePriority.HIGH)
                        .setServiceType(Spoc.NotificationService.NotificationServiceType.NS_FCM)
                )
        ).build()
        sendSPOCRequest(registrationArray, SPOCRequestType.REGISTER);

    }

    suspend fun spocRegister(entityID: String?) {
        val fcmToken = FCMServiceManager.getToken()
        sendRegister(fcmToken, entityID)
    }

    /**
     * @param registrationArray A protobuff built to match Spoc.proto format
     * @param requestType       The type of registration call to be made for the SPOCRequest
     * @throws SpocEndpointException If the request failed
     */
    @SuppressLint("LongLogTag")
    suspend fun sendSPOCRequest(
        registrationArray: Spoc.SpocRegistrationArray, requestType: SPOCRequestType
    ) = withContext(Dispatchers.IO) {
        // The check runs inside the IO context, so its SpocEndpointException reaches the caller
        // before any connection is opened.
        val hasNotificationService = hasNotificationService(registrationArray)
        if (!hasNotificationService) {
            throw SpocEndpointException(
                StatusCode.BAD_REQUEST,
                "Invalid content. No appId or push token in request"
            )
        }

        // (1) Build the connection
        val connectionUrl = String.format("%s%s", spocServerURL, requestType.api)
        // Failures while opening are split: a bad URL becomes BAD_REQUEST and any other I/O error
        // becomes CONNECTION, both keeping the cause.
        val connection: HttpsURLConnection = try {
            val url = URL(connectionUrl)
            val conn = url.openConnection() as HttpsURLConnection
            conn.setSSLSocketFactory(SSLSocketFactory.getDefault() as SSLSocketFactory?)
            conn
        } catch (e: MalformedURLException) {
            throw SpocEndpointException(
                StatusCode.BAD_REQUEST,
                String.format("Invalid SPOC URL. %s", connectionUrl),
                e
            )
        } catch (e: IOException) {
            throw SpocEndpointException(
                StatusCode.CONNECTION,
                String.format("Failed to open connection to %s", connectionUrl),
                e
            )
        }
        try {
            // (2) Set the connection parameters
            connection.readTimeout = 5000
            connection.doInput = true
            connection.doOutput = true
            connection.requestMethod = "POST"
            connection.addRequestProperty("User-Agent", SpocUtils.getUserAgent())
            connection.addRequestProperty("Content-Type", "application/x-protobuf")
            // serializedSize equals the length of the toByteArray output written below, so the
            // declared length matches the body.
            connection.addRequestProperty(
                "Content-Length",
                "" + registrationArray.serializedSize
            )
            connection.addRequestProperty("X-Symc-Presence", "enabled")
            connection.addRequestProperty("X-Symc-Expect", "304 Not Modified")
            // Asks the server not to keep the socket alive; the finally block disconnects either
            // way.
            connection.addRequestProperty("Connection", "close")
            // Each request gets a new trace id from SpocUtils, built from the configured prefix.
            connection.addRequestProperty(
                TRACE_ID_HEADER_NAME, SpocUtils
                    .generateTraceId(traceIdPrefix)
            )

            // (3) Build the request
            val outputStream = connection.outputStream
            val outputDataOut = DataOutputStream(outputStream)
            outputDataOut.write(registrationArray.toByteArray())
            outputDataOut.flush()
            // Closing the wrapper also closes the connection's output stream, which ends the body
            // before the status is read.
            outputDataOut.close()

            // (4) Connect to SPOC Endpoint
            val responseCode = connection.responseCode

            // check SPOC call result; on success the value of the log call is the result
            if (HttpURLConnection.HTTP_OK != responseCode) {
                // Any status other than 200 fails, so a 201 or a 204 is also mapped, in both cases
                // to SERVER_ERROR.
                SentryLogcatAdapter.e(TAG, responseCode.toString()!!)
                val responseMessage = connection.responseMessage
                // This is rethrown as is by the handler below, so callers see the mapped status
                // code.
                throw toEndpointException(responseCode, responseMessage)
            }
            else
                Log.d(TAG, responseCode.toString()!!)
        } catch (e: SpocEndpointException) {
            throw e
        } catch (e: Exception) {
            // Any other failure, such as an IOException or a read timeout while writing or
            // reading, is logged and rethrown as CONNECTION with the original cause.
            SentryLogcatAdapter.e(
                TAG,
                "SPOC " + requestType.api + " Request Failed" + e.localizedMessage
            )
            throw SpocEndpointException(
                StatusCode.CONNECTION,
                e.message,
                e
            )
        } finally {
            // Runs on success and on every failure that happens after the connection object
            // exists.
            connection.disconnect()
        }
    }
}
