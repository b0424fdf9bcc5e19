/*
 * Wraps HTTP calls to a data-store service and an account-management service, sending protobuf
 * bodies and parsing protobuf replies into OxygenResponse objects. Most requests build a fresh
 * WebResource, take an auth header from getAuthHeader (the cached session cookie if one is held,
 * otherwise a bearer access token), and add date, user-agent, request-id and tenant headers before
 * reading the status. A 200 reply passes through saveToken, which stores any authToken cookie in
 * the shared token field for later calls. Failures send an error ping and drop the token, and most
 * of them turn 401 into AuthExpireException and 503 into RatingThresholdException.
 */
package com.lanretro.oxygen;

import android.annotation.SuppressLint;
import android.util.Log;
import android.util.Pair;

import com.lanretro.android.mid.FingerprintManager;
import com.lanretro.commons.IOUtils;
import com.lanretro.idsc.IdscClient;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.IdscProperties;
import com.lanretro.idsc.exception.AuthExpireException;
import com.lanretro.idsc.exception.RatingThresholdException;
import com.lanretro.idsc.exception.UnableToRetrieveAccessTokenException;
import com.lanretro.idsc.rest.client.ClientResponse;
import com.lanretro.idsc.rest.client.DefaultClientConfig;
import com.lanretro.idsc.rest.client.NewCookie;
import com.lanretro.idsc.rest.client.WebResource;
import com.lanretro.mobile.idsc.shared.logging.SecureLogger2;
import com.lanretro.oxygen.datastore.messages.DataStore.GetChangeListResponse2;
import com.lanretro.oxygen.datastore.messages.DataStore.NodeList;
import com.lanretro.oxygen.datastore.messages.DataStore.PutPBagMultiResponse;
import com.lanretro.oxygen.datastore.messages.DataStore.SecureDataRequest;
import com.lanretro.oxygen.datastore.messages.DataStore.SecureDataResponse;
import com.lanretro.oxygen.rest.accounts.messages.Accounts;
import com.lanretro.oxygen.rest.accounts.messages.Accounts.ChallengeData;
import com.lanretro.oxygen.rest.accounts.messages.Accounts.EncryptionKey;
import com.lanretro.util.ErrorCodeHandler;
import com.lanretro.util.IdscUtils;
import com.lanretro.util.RestRequest;
import com.lanretro.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * The lint suppression covers the String.format calls below, which put numbers into URL paths and
 * log lines using the default locale.
 */
@SuppressLint("DefaultLocale")
public class OxygenClient {
    /**
     * Status treated as rate limiting by the data-store and account calls. 503 is HTTP Service
     * Unavailable, the same value as OxygenResponse.STATUS_RATE_LIMITED.
     */
    private final int rateLimitStatus = 503;
    private IdscClient idscClient;

    // URLs
    private final String dataStoreUrl;
    private final String challengeV2Url;
    /**
     * Base URL for the encryption-key, users-key and challenge-v2 requests. dataStoreUrl serves
     * the challenge, changes, putNodes and clear requests.
     */
    private final String accountManagementUrl;

    // remember to clear when getting HTTP_UNAUTHORIZED or other errors
    private String token;

    private static final String LOG_TAG = "OxygenClient";

    /**
     * Reads the base URLs once from IdscProperties into final fields, so later property changes do
     * not reach this instance.
     */
    public OxygenClient(final IdscClient idscClient) {
        this.idscClient = idscClient;
        dataStoreUrl = IdscProperties
                .getDataStoreURL();
        challengeV2Url = IdscProperties
                .getChallengeV2Url();
        accountManagementUrl = IdscProperties
                .getAccountManagementURL();
    }

    /**
     * Returns a new resource with a default config on each call, so no two requests share a
     * builder object.
     */
    private WebResource accountManagementResource() {
        final DefaultClientConfig config = new DefaultClientConfig();
        return new WebResource(accountManagementUrl, config);
    }

    private WebResource dataStoreResource() {
        final DefaultClientConfig config = new DefaultClientConfig();
        return new WebResource(dataStoreUrl, config);
    }

    /**
     * Prefers the cached session cookie over the bearer token. With token "abc" the result is
     * ("Cookie", "authToken=abc"). With a null token it returns whatever getAccessTokenHeader
     * builds. Any failure path that calls clearToken makes the next call fall back to the bearer
     * form.
     */
    private Pair<String, String> getAuthHeader() throws IOException,
            RatingThresholdException, AuthExpireException,
            UnableToRetrieveAccessTokenException {

        // using Oxygen session if we already have one
        if (token != null) {
            Log.v(LOG_TAG, "  use token");
            SecureLogger2.log(Level.INFO, this.getClass().getName(),
                    "getAuthHeader", "Using existing O2 cookie");
            return new Pair<String, String>("Cookie", "authToken=" + token);
        }

        return getAccessTokenHeader();
    }

    /**
     * Builds an HTTP Date header value: the pattern has no zone letter, so " GMT" is appended by
     * hand. Locale.US keeps day and month names in English whatever the device locale is. Setting
     * the formatter's zone matters because the formatter, not the Calendar, decides the zone in
     * the output.
     */
    private String getHttpDate() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat sdf = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String holdDate = sdf.format(calendar.getTime()) + " GMT";
        Log.d(LOG_TAG, "HTTP request date header: " + holdDate);
        return holdDate;
    }

    /**
     * Reads the access token from preferences on every call and caches nothing here, then returns
     * it as ("Authorization", "Bearer " + token).
     */
    private Pair<String, String> getAccessTokenHeader()
            throws AuthExpireException, RatingThresholdException, IOException,
            UnableToRetrieveAccessTokenException {
        String AccessToken = IdscPreference.getAccessToken();
        Log.v(LOG_TAG, "  use AccessToken");
        SecureLogger2.log(Level.INFO, this.getClass().getName(),
                "getAuthHeader", "got ST as O2 cookie is not found");
        return new Pair<String, String>("Authorization", "Bearer "
                + AccessToken);
    }

    /**
     * On 200, saves any session cookie, then parses the body as a SecureDataResponse. On any other
     * status, reports the error and clears the token. Only 401 throws here; a 503 returns a failed
     * response carrying the status instead of raising RatingThresholdException.
     */
    private OxygenResponse<SecureDataResponse> handleGetChallengeResponse(
            final ClientResponse response) throws IOException,
            AuthExpireException {
        OxygenResponse<SecureDataResponse> ret;

        final int status = response.getStatus();
        Log.v(LOG_TAG, String.format("  status=%d", status));
        SecureLogger2.log(Level.INFO, this.getClass().getName(),
                "handleGetChallengeResponse", String.format("  status=%d",
                        status));
        if (status == OxygenResponse.STATUS_OK) {
            // save Oxygen session cookie
            saveToken(response);

            // parse response payload
            final InputStream in = response.getEntityInputStream();
            final SecureDataResponse data = SecureDataResponse
                    .parseFrom(in);
            in.close();
            Log.v(LOG_TAG, "  challenge: " + data.toString());
            SecureLogger2.log(Level.INFO, this.getClass().getName(),
                    "handleGetChallengeResponse",
                    "  challenge: " + data.toString());

            ret = new OxygenResponse<SecureDataResponse>(true, status,
                    data);
        } else {
            // The error ping is sent before the token is cleared and before the 401 check, so
            // every non-200 status is reported even when it ends in an exception.
            reportError("challenge", status);
            clearToken();
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new AuthExpireException(
                        "Oxygen server access session expired during getChallenge. Please re-login.");
            }

            ret = new OxygenResponse<SecureDataResponse>(false, status);
        }
        return ret;
    }

    /**
     * Handles three outcomes. A 304 counts as success with null data and leaves the token
     * untouched. A 200 saves the cookie and parses a GetChangeListResponse2. Any other status
     * clears the token, throws on 401 or 503, and otherwise returns failure.
     */
    private OxygenResponse<GetChangeListResponse2> handleGetChangesResponse(
            final ClientResponse response) throws IOException,
            AuthExpireException, RatingThresholdException {
        OxygenResponse<GetChangeListResponse2> ret;

        final int status = response.getStatus();
        Log.v(LOG_TAG, String.format("  status=%d", status));
        SecureLogger2.log(Level.INFO, this.getClass().getName(),
                "handleGetChangesResponse", String.format("  status=%d",
                        status));
        // Callers must check getData for null, because a not-modified reply is successful but
        // carries no payload.
        if (status == OxygenResponse.STATUS_NOT_MODIFIED) {
            ret = new OxygenResponse<GetChangeListResponse2>(true, status);
        } else if (status == OxygenResponse.STATUS_OK) {
            // save Oxygen session cookie
            saveToken(response);

            // parse response payload
            final InputStream in = response.getEntityInputStream();
            final GetChangeListResponse2 response2 = GetChangeListResponse2
                    .parseFrom(in);
            in.close();
            Log.v(LOG_TAG, "  changes: " + response2.toString());
            SecureLogger2.log(Level.INFO, this.getClass().getName(),
                    "handleGetChangesResponse",
                    "  changes: " + response2.toString());

            ret = new OxygenResponse<GetChangeListResponse2>(true, status,
                    response2);
        } else {
            reportError("changes", status);
            clearToken();
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new AuthExpireException(
                        "Oxygen server access session expired during handleGetChangesResponse. Please re-login.");
            } else if (status == rateLimitStatus) {
                throw new RatingThresholdException(
                        "Oxygen server has been rate-limited. Please try again in an hour.");
            }
            ret = new OxygenResponse<GetChangeListResponse2>(false, status);
        }
        return ret;
    }

    /**
     * Scans the reply's cookies for the first one named authToken, ignoring case. If no such
     * cookie exists, the current token is kept as it is.
     */
    private void saveToken(final ClientResponse response) {
        for (final NewCookie cookie : response.getCookies()) {
            if (cookie.getName().equalsIgnoreCase("authToken")) {
                Log.v(LOG_TAG, "Got token from Set-Cookie header");
                final String value = cookie.getValue();

                // A present but empty or null cookie value wipes the cached token, so the next
                // request falls back to the bearer header rather than sending "authToken=".
                if (value != null && !value.equals("")) {
                    SecureLogger2.log(Level.INFO, this.getClass().getName(),
                            "saveToken", "Got O2 cookie");
                    // save response cookie value
                    token = value;
                } else {
                    SecureLogger2.log(Level.INFO, this.getClass().getName(),
                            "saveToken", "Got null or empty O2 cookie!!");
                    // reset token
                    token = null;
                }
                // Stops at the first matching cookie, so a later duplicate authToken cookie is
                // ignored.
                break;
            }
        }
    }

    /**
     * Forwards the class name, the OXYGEN request type, a caller-chosen operation label and the
     * status to ErrorCodeHandler, passing null as the last argument.
     */
    private void reportError(String method, int status) {
        ErrorCodeHandler.setErrorPing(this.getClass().getName(),
                RestRequest.OXYGEN.getType(), method, status, null);
    }

    /**
     * Public entry so code outside this class can send an error ping with the same request type
     * tag.
     */
    public void callSetErrorPing(String method, int status) {
        reportError(method, status);
    }

    /**
     * Sends a DELETE to "<userID>/<revision>" on the data store, for example userID 42 and
     * revision 7 give "42/7". A 200 returns success with no data. Errors are reported under the
     * label "resetVault", and 401 and 503 are raised as exceptions.
     */
    public OxygenResponse<NoneResponse> clearServerDataStore(long userID,
                                                             int revision) throws IOException,
            RatingThresholdException, AuthExpireException,
            UnableToRetrieveAccessTokenException {
        Log.v(LOG_TAG,
                String.format("clearServerDataStore(%d)", userID));
        String requestId = IdscUtils.generateRequestID();
        SecureLogger2.log(Level.INFO, this.getClass().getName(),
                "clearServerDataStore", String.format(
                        "clearServerDataStore, requestId: %s, for  userId:%d",
                        requestId, userID));

        // The auth header is taken before the request is built, so a cookie cached by an earlier
        // reply is used if one exists.
        final Pair<String, String> auth_header = getAuthHeader();
        final OxygenResponse<NoneResponse> ret;
        final WebResource resource = dataStoreResource();

        final String path = String.format("%d/%d", userID, revision);
        final ClientResponse response = resource.path(path)
                .header("User-Agent", IdscUtils.getUserAgent())
                .header("Date", getHttpDate())
                .header(auth_header.first, auth_header.second)
                .header("X-Symc-Request-Id", requestId)
                .header("X-NLOK-Tenant-ID", IdscProperties.getTenantId())
                .delete();

        final int status = response.getStatus();
        Log.v(LOG_TAG, String.format("Delete %s response %d", path, status));
        SecureLogger2.log(Level.INFO, this.getClass().getName(),
                "clearServerDataStore", String.format("Delete %s response %d",
                        path, status));
        // Only a 200 counts as success here. Any other status, including other 2xx codes, goes
        // down the error path and clears the token.
        if (status == OxygenResponse.STATUS_OK) {
            // save Oxygen session cookie
            saveToken(response);

            ret = new OxygenResponse<NoneResponse>(true, status);
        } else {
            reportError("resetVault", status);
            clearToken();
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new AuthExpireException(
                        "Oxygen server access session expired during clearServerDataStore. Please re-login.");
            } else if (status == rateLimitStatus) {
                throw new RatingThresholdException(
                        "Oxygen server has been rate-limited. Please try again in an hour.");
            }
            ret = new OxygenResponse<NoneResponse>(false, status);
        }
        return ret;
    }

    /**
     * Dropping the cookie forces the next getAuthHeader call to use the bearer access token.
     */
    public void clearToken() {
        SecureLogger2.log(Level.INFO, this.getClass().getName(), "clearToken",
                "Clear O2 cookie called");
        token = null;
    }

    /**
     * Fetches the challenge with a GET on "<userID>/11/challenge" (userID 42 gives
     * "42/11/challenge") and hands the reply to handleGetChallengeResponse for status handling and
     * parsing.
     */
    public OxygenResponse<SecureDataResponse> getChallenge(long userID)
            throws RatingThresholdException, IOException,
            AuthExpireException, UnableToRetrieveAccessTokenException {
        final WebResource resource = dataStoreResource();
        final Pair<String, String> auth_header = getAuthHeader();
        Log.v(LOG_TAG, String.format("getChallenge for user_id: %d", userID));
        String requestId = IdscUtils.generateRequestID();
        SecureLogger2.log(Level.INFO, this.getClass().getName(), "getChallenge",
                "getChallenge with requestId: " + requestId);

        // The request asks for and labels protobuf content, matching the
        // SecureDataResponse.parseFrom call that reads the reply.
        final ClientResponse response = resource
                .path(String.format("%d/11/challenge", userID))
                .header(auth_header.first, auth_header.second)
                .header("Date", getHttpDate())
                .header("User-Agent", IdscUtils.getUserAgent())
                .header("X-Symc-Request-Id", requestId)
                .header("X-NLOK-Tenant-ID", IdscProperties.getTenantId())
                .accept("application/x-protobuf")
                .type("application/x-protobuf").get();
        return handleGetChallengeResponse(response);
    }

    /**
     * Asks for changes since a revision. The query string is built into the path text, so userID
     * 42 and revisionID 7 give "42?since=7&delta=1". A 304 reply comes back as success with null
     * data.
     */
    public OxygenResponse<GetChangeListResponse2> getChanges(
            final long userID, final long revisionID) throws IOException,
            RatingThresholdException, AuthExpireException,
            UnableToRetrieveAccessTokenException {
        final WebResource resource = dataStoreResource();
        final Pair<String, String> auth_header = getAuthHeader();

        Log.v(LOG_TAG,
                String.format("getChanges(%d, %d)", userID, revisionID));
        String requestId = IdscUtils.generateRequestID();
        SecureLogger2.log(Level.INFO, this.getClass().getName(), "getChanges",
                String.format("getChanges, requestId: %s, revisionId (%d)",
                        requestId, revisionID));
        final ClientResponse response = resource
                .path(String.format("%d?since=%d&delta=1", userID, revisionID))
                .header(auth_header.first, auth_header.second)
                .header("Date", getHttpDate())
                .header("User-Agent", IdscUtils.getUserAgent())
                .header("X-Symc-Request-Id", requestId)
                .header("X-NLOK-Tenant-ID", IdscProperties.getTenantId())
                .accept("application/x-protobuf").get();
        return handleGetChangesResponse(response);
    }

    /**
     * GETs "users/<userId>/key" from the account-management service, for example "u1" gives
     * "users/u1/key". On 200 it parses the body as an EncryptionKey after saving the cookie.
     */
    public OxygenResponse<EncryptionKey> getEncryptionKey(
            final String userId) throws IOException, RatingThresholdException,
            AuthExpireException, UnableToRetrieveAccessTokenException {
        Log.v(LOG_TAG, String.format("getEncryptionKey(%s)", userId));
        String requestId = IdscUtils.generateRequestID();
        SecureLogger2.log(Level.INFO, this.getClass().getName(),
                "getEncryptionKey", "getEncryptionKey, requestId: " + requestId);

        final Pair<String, String> authHeader = getAuthHeader();
        final WebResource resource = accountManagementResource();

        final String path = String.format("users/%s/key", userId);
        // The request-id header gets its own freshly generated ID, separate from the requestId
        // written to the secure log above.
        final ClientResponse response = resource.path(path)
                .header("User-Agent", IdscUtils.getUserAgent())
                .header(authHeader.first, authHeader.second)
                .header("Date", getHttpDate())
                .header("X-Symc-Request-Id", IdscUtils.generateRequestID())
                .header("X-NLOK-Tenant-ID", IdscProperties.getTenantId())
                .accept("application/x-protobuf")
                .type("application/x-protobuf").get();

        final int status = response.getStatus();
        final OxygenResponse<EncryptionKey> ret;
        Log.v(LOG_TAG, String.format("  GET response %s", response.toString()));
        SecureLogger2.log(Level.INFO, this.getClass().getName(),
                "getEncryptionKey", String.format("  GET response %d", status));
        // A non-200 reply reports the error and clears the token. It throws on 401 or 503 and
        // otherwise returns a failed response holding the status.
        if (status != OxygenResponse.STATUS_OK) {
            reportError("getEncryptionKey", status);
            clearToken();
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new AuthExpireException(
                        "Oxygen server access session expired during getEncryptionKey. Please re-login.");
            } else if (status == rateLimitStatus) {
                throw new RatingThresholdException(
                        "Oxygen server has been rate-limited. Please try again in an hour.");
            }
            ret = new OxygenResponse<EncryptionKey>(false, status);
        } else {
            // save Oxygen session cookie
            saveToken(response);

            // parse response payload
            final InputStream in = response.getEntityInputStream();
            final EncryptionKey responseMessage = EncryptionKey.parseFrom(in);
            in.close();
            Log.v(LOG_TAG, "  response bag received");
            ret = new OxygenResponse<EncryptionKey>(true, status,
                    responseMessage);
        }
        return ret;
    }

    /**
     * Returns the cached session cookie value, or null if none has been saved or the token was
     * cleared by a failure.
     */
    public String getToken() {
        return token;
    }

    /**
     * Fetches the current user's key through commonUserRequest2 with the fixed path "users/key".
     */
    public OxygenResponse<EncryptionKey> getUsersKey() throws IOException,
            RatingThresholdException, AuthExpireException,
            UnableToRetrieveAccessTokenException {
        SecureLogger2.log(Level.INFO, this.getClass().getName(), "getUsersKey",
                "getUsersKey");
        return commonUserRequest2("users/key");
    }

    /**
     * Makes the first attempt always with the bearer access token, bypassing any cached cookie.
     * Only a 401 triggers exactly one retry, with getAuthHeader. The retry's status alone decides
     * the outcome, so a second 401 throws AuthExpireException and a 503 on either the first try
     * (with no retry) or the retry throws RatingThresholdException.
     */
    private OxygenResponse<Accounts.EncryptionKey> commonUserRequest2(
            String api) throws IOException, RatingThresholdException,
            AuthExpireException, UnableToRetrieveAccessTokenException {
        final OxygenResponse<EncryptionKey> ret;

        Log.v(LOG_TAG,
                String.format("commonUserRequest(%s)", api));
        String requestId = IdscUtils.generateRequestID();
        SecureLogger2.log(Level.INFO, this.getClass().getName(),
                "commonUserRequest", String.format(
                        "commonUserRequest, requestId: %s, userId(%s)",
                        requestId, api));

        String AT = "Bearer " + IdscPreference.getAccessToken();

        ClientResponse response = sendGetRequest(api, new Pair<String, String>(
                "Authorization", AT));
        int status = response.getStatus();
        Log.v(LOG_TAG, String.format("  GET response %d", status));
        SecureLogger2.log(Level.INFO, this.getClass().getName(),
                "commonUserRequest", String.format("  GET response %d", status));

        // If no cookie is cached, getAuthHeader yields the same bearer header again, so the retry
        // repeats the first request with fresh request IDs.
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // try again with session token
            response = sendGetRequest(api, getAuthHeader());
            status = response.getStatus();
        }

        if (status != OxygenResponse.STATUS_OK) {
            reportError("getUsersKey", status);
            clearToken();
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new AuthExpireException(
                        "Oxygen server access session expired during getUsersKey. Please re-login.");
            } else if (status == rateLimitStatus) {
                throw new RatingThresholdException(
                        "Oxygen server has been rate-limited. Please try again in an hour.");
            }
            ret = new OxygenResponse<EncryptionKey>(false, status);
        } else {
            // save Oxygen session cookie
            saveToken(response);

            // parse response payload
            final InputStream in = response.getEntityInputStream();
            // Here the whole body is read into a byte array before parsing, unlike the other
            // methods, which parse straight from the stream.
            final EncryptionKey responseMessage = EncryptionKey.parseFrom(IOUtils
                    .toByteArray(in));
            in.close();
            Log.v(LOG_TAG, "  response bag received");
            ret = new OxygenResponse<EncryptionKey>(true, status,
                    responseMessage);
            // On success the key's entity ID is written into preferences through two setters, so
            // later code reading either value sees this user.
            IdscPreference.setUserId(ret.getData().getEntityId());
            IdscPreference.setNaAndUserIdPair(ret.getData().getEntityId());
        }

        return ret;
    }

    /**
     * Builds and sends a GET to the account-management service with the given auth header. It adds
     * the machine ID from FingerprintManager and a trace ID, and calls generateRequestID
     * separately for the origin and request-id headers, so the two get distinct values.
     */
    private ClientResponse sendGetRequest(String api,
                                          Pair<String, String> auth_header) throws IOException {
        final ClientResponse response = accountManagementResource()
                .path(api).header("X-Symc-User-Agent",
                        IdscUtils.getxSymUserAgent())
                .header("User-Agent", IdscUtils.getUserAgent())
                .header(auth_header.first, auth_header.second)
                .header("X-Symc-Machine-ID",
                        FingerprintManager.getInstance().getMid().toString())
                .header("Date", getHttpDate())
                .header("X-Symc-Origin", IdscUtils.generateRequestID())
                .header("X-Symc-Request-Id", IdscUtils.generateRequestID())
                .header("X-NLOK-Tenant-ID", IdscProperties.getTenantId())
                .header("X-NLOK-Trace-ID", Utils.generateNLOKTraceID())
                .accept("application/x-protobuf")
                .type("application/x-protobuf").get();
        return response;
    }

    /**
     * POSTs the serialized NodeList to "<userId>/putNodes" on the data store (userId 42 gives
     * "42/putNodes"). On 200 it saves the cookie and parses a PutPBagMultiResponse. Failures
     * follow the usual report, clear and throw pattern under the label "putNode".
     */
    public OxygenResponse<PutPBagMultiResponse> putNodes(
            final long userId, final NodeList nodeList) throws IOException,
            RatingThresholdException, AuthExpireException,
            UnableToRetrieveAccessTokenException {
        Log.v(LOG_TAG, String.format("putNodes(%d): bag: %s",
                userId, nodeList.toString()));
        String requestId = IdscUtils.generateRequestID();
        SecureLogger2.log(Level.INFO, this.getClass().getName(), "putNodes",
                String.format("putNodes, requestId: %s, bag: %s", requestId,
                        nodeList.toString()));

        final Pair<String, String> authHeader = getAuthHeader();
        final WebResource resource = dataStoreResource();

        // nodeList.toByteArray() is the protobuf encoding of the whole list, sent as the request
        // body with the protobuf content type.
        final ClientResponse response = resource
                .path(String.format("%d/putNodes", userId))
                .header("User-Agent", IdscUtils.getUserAgent())
                .header(authHeader.first, authHeader.second)
                .header("Date", getHttpDate())
                .header("X-Symc-Request-Id", requestId)
                .header("X-Symc-Origin", IdscUtils.generateRequestID())
                .header("X-NLOK-Tenant-ID", IdscProperties.getTenantId())
                .accept("application/x-protobuf")
                .type("application/x-protobuf").post(nodeList.toByteArray());

        final int status = response.getStatus();
        final OxygenResponse<PutPBagMultiResponse> ret;
        Log.v(LOG_TAG, String.format("  post response %d", status));
        SecureLogger2.log(Level.INFO, this.getClass().getName(), "putNodes",
                String.format("  post response %d", status));
        if (status != OxygenResponse.STATUS_OK) {
            reportError("putNode", status);
            clearToken();
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new AuthExpireException(
                        "Oxygen server access session expired during putNodes. Please re-login.");
            } else if (status == rateLimitStatus) {
                throw new RatingThresholdException(
                        "Oxygen server has been rate-limited. Please try again in an hour.");
            }
            ret = new OxygenResponse<PutPBagMultiResponse>(false, status);
        } else {
            // save Oxygen session cookie
            saveToken(response);

            // parse response payload
            final InputStream in = response.getEntityInputStream();
            final PutPBagMultiResponse responseMessage = PutPBagMultiResponse
                    .parseFrom(in);
            in.close();
            Log.v(LOG_TAG,
                    "  putNodes result: " + responseMessage.toString());
            SecureLogger2.log(
                    Level.INFO,
                    this.getClass().getName(),
                    "putNodes",
                    "  putNodes result: " + responseMessage.toString());

            ret = new OxygenResponse<PutPBagMultiResponse>(true, status,
                    responseMessage);
        }
        return ret;
    }

    /**
     * POSTs the serialized SecureDataRequest to "<revisionID>/11/challenge" on the data store
     * (revisionID 7 gives "7/11/challenge"). A 200 returns success with no data after saving the
     * cookie.
     */
    public OxygenResponse<NoneResponse> resetChallenge(
            long revisionID, final SecureDataRequest bag) throws IOException,
            RatingThresholdException, AuthExpireException,
            UnableToRetrieveAccessTokenException {
        Log.v(LOG_TAG, String.format("resetChallenge(%d): bag: %s",
                revisionID, bag.toString()));
        String requestId = IdscUtils.generateRequestID();
        SecureLogger2.log(Level.INFO, this.getClass().getName(),
                "resetChallenge", String.format(
                        "resetChallenge, requestId: %s, bag: %s", requestId,
                        bag.toString()));

        final Pair<String, String> authHeader = getAuthHeader();
        final WebResource resource = dataStoreResource();

        final String path = String.format("%d/11/challenge",
                revisionID);
        final ClientResponse response = resource.path(path)
                .header("User-Agent", IdscUtils.getUserAgent())
                .header(authHeader.first, authHeader.second)
                .header("Date", getHttpDate())
                .header("X-Symc-Request-Id", requestId)
                .header("X-NLOK-Tenant-ID", IdscProperties.getTenantId())
                .accept("application/x-protobuf")
                .type("application/x-protobuf").post(bag.toByteArray());

        final int status = response.getStatus();
        final OxygenResponse<NoneResponse> ret;
        Log.v(LOG_TAG, String.format("  POST response %d", status));
        SecureLogger2.log(Level.INFO, this.getClass().getName(),
                "resetChallenge", String.format("  POST response %d", status));
        // Failures are reported under "resetChallenge", clear the token, and throw on 401 or 503.
        if (status != OxygenResponse.STATUS_OK) {
            reportError("resetChallenge", status);
            clearToken();
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new AuthExpireException(
                        "Oxygen server access session expired during resetChallenge. Please re-login.");
            } else if (status == rateLimitStatus) {
                throw new RatingThresholdException(
                        "Oxygen server has been rate-limited. Please try again in an hour.");
            }
            ret = new OxygenResponse<NoneResponse>(false, status);
        } else {
            // save Oxygen session cookie
            saveToken(response);
            ret = new OxygenResponse<NoneResponse>(true, status);
        }
        return ret;
    }

    /**
     * POSTs the ChallengeData to "challenges/<userID>/<type>" on the account-management service,
     * for example userID 42 and type 3 give "challenges/42/3". A 200 saves the cookie and returns
     * success with no data. The 401 exception message includes the type, so callers can tell which
     * challenge kind failed.
     */
    public OxygenResponse<NoneResponse> resetChallengeV2(
            final int type, long userID, final ChallengeData challenge)
            throws IOException, RatingThresholdException,
            AuthExpireException, UnableToRetrieveAccessTokenException {
        Log.v(LOG_TAG, String.format("resetChallenge(%d): bag: %s",
                userID, challenge.toString()));
        String requestId = IdscUtils.generateRequestID();
        SecureLogger2.log(Level.INFO, this.getClass().getName(),
                "resetChallenge", String.format(
                        "resetChallenge, requestId: %s, bag: %s", requestId,
                        challenge.toString()));

        final Pair<String, String> authHeader = getAuthHeader();
        final WebResource resource = accountManagementResource();

        // The path puts userID before type, the reverse of the parameter order, so swapping the
        // arguments would target a different resource without any error.
        final String path = String.format("challenges/%d/%d", userID, type);
        final ClientResponse response = resource.path(path)
                .header("User-Agent", IdscUtils.getUserAgent())
                .header(authHeader.first, authHeader.second)
                .header("Date", getHttpDate())
                .header("X-Symc-Request-Id", requestId)
                .header("X-NLOK-Tenant-ID", IdscProperties.getTenantId())
                .accept("application/x-protobuf")
                .type("application/x-protobuf").post(challenge.toByteArray());

        final int status = response.getStatus();
        final OxygenResponse<NoneResponse> ret;
        Log.v(LOG_TAG, String.format("  POST response %d", status));
        SecureLogger2.log(Level.INFO, this.getClass().getName(),
                "resetChallenge", String.format("  POST response %d", status));
        if (status != OxygenResponse.STATUS_OK) {
            reportError("resetChallenge", status);
            clearToken();
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new AuthExpireException(
                        String.format(
                                "Oxygen server access session expired during resetChallenge(%d). Please re-login.",
                                type));
            } else if (status == rateLimitStatus) {
                throw new RatingThresholdException(
                        "Oxygen server has been rate-limited. Please try again in an hour.");
            }
            ret = new OxygenResponse<NoneResponse>(false, status);
        } else {
            // save Oxygen session cookie
            saveToken(response);
            ret = new OxygenResponse<NoneResponse>(true, status);
        }
        return ret;
    }
}
