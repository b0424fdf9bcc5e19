/*
 * Sends PIN-entry requests to a key service over REST and keeps the session state that authorizes
 * them. Each public call goes through executeRequest, which builds the path from a lookup key and
 * a URL-safe Base64 form of a secret. It picks an auth header (the session cookie if the saved
 * token is still valid, else the service ticket), sends the request, and turns failures into
 * exceptions through NksErrorTrigger. A successful response refreshes the token and its expiry
 * from the PinSession cookie. Callers must call setServiceTicket before any request made without a
 * valid token, because every request attempt clears the ticket.
 */
package com.lanretro.nks;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.lanretro.idsc.IdscProperties;
import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.exception.AccountNotExistException;
import com.lanretro.idsc.exception.AuthExpireException;
import com.lanretro.idsc.exception.NAGUIDMismatchException;
import com.lanretro.idsc.exception.PINInCorrectException;
import com.lanretro.idsc.exception.RatingThresholdException;
import com.lanretro.idsc.exception.ServerSideException;
import com.lanretro.idsc.rest.client.ClientResponse;
import com.lanretro.idsc.rest.client.DefaultClientConfig;
import com.lanretro.idsc.rest.client.NewCookie;
import com.lanretro.idsc.rest.client.WebResource;
import com.lanretro.oxygen.Method;
import com.lanretro.commons.IOUtils;
import com.lanretro.util.Base64;
import com.lanretro.util.ErrorCodeHandler;
import com.lanretro.util.IdscUtils;
import com.lanretro.util.RestRequest;
import com.lanretro.util.Utils;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class  NKSClient {

    private static final String TAG = NKSClient.class.getSimpleName();

    /**
     * Base URL read from IdscProperties once, when the single instance is built, and not reread
     * afterwards.
     */
    private final String nksUrl;

    private final static String HEADER_AUTHORIZATION = "Authorization";
    private final static String HEADER_COOKIE = "Cookie";
    private final static String HEADER_SET_COOKIE = "Set-Cookie";

    /**
     * Param used by deletePin, which sends no secret; its zero-length bytes still go through the
     * Base64 path encoding.
     */
    private final static SecureBinary EMPTY_BINARY = new SecureBinary(new byte[0]);

    /**
     * The pattern stops at the seconds, and parse(String) does not need to consume the whole text,
     * so a trailing zone name is ignored and the zone comes from the setTimeZone call in
     * parseCookieExpiry.
     */
    private final static SimpleDateFormat DATE_FORMAT =  new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);

    /**
     * When true, tokenExpiry holds the time the token was saved rather than its real expiry, and
     * isTokenValid grants a fixed ten-minute lifetime from that time.
     */
    private boolean fallbackExpiry = false;

    /**
     * Milliseconds since the epoch; whether it is an expiry or a save time depends on
     * fallbackExpiry.
     */
    private long tokenExpiry;
    /**
     * Value of the PinSession cookie; null means there is no session, so the service ticket must
     * be used.
     */
    private String token = null;
    /**
     * Ticket supplied by callers and cleared after each request attempt, whether the attempt
     * succeeded or failed.
     */
    private String serviceTicket = null;

    /**
     * Created lazily by getInstance; all token and ticket state lives on this one object.
     */
    private static NKSClient instance = null;

    private NKSClient() {
        nksUrl = IdscProperties.getNksURL();
    }

    private byte[] sendRequest(String path, SecureBinary param, Method method)
            throws RatingThresholdException, IOException, AuthExpireException, NAGUIDMismatchException,
            PINInCorrectException, AccountNotExistException, ServerSideException {
        // No body: used for GET and DELETE, where only the path carries the secret.
        return sendRequestWithBody(path, param, null, method);
    }

    private byte[] sendRequestWithBody(String path, SecureBinary param, byte[] data, Method method)
            throws IOException, RatingThresholdException, AuthExpireException, NAGUIDMismatchException,
            PINInCorrectException, AccountNotExistException, ServerSideException {
        return executeRequest(path, param, data, method);
    }

    private Pair<String, String> buildAuthHeader() throws IOException, RatingThresholdException, AuthExpireException {
        String headerValue, headerName;
        // Use token if token is valid.
        if (token != null && isTokenValid()) {
            Log.v(TAG, "  use token");
            headerValue = "PinSession=" + token;
            headerName = HEADER_COOKIE;
        } else {
            // Neither credential is usable, so the caller has to obtain a fresh ticket;
            // AuthExpireException signals that.
            if (TextUtils.isEmpty(serviceTicket)) {
                throw new AuthExpireException("ST is null");
            }
            // No token present, use ST.
            Log.v(TAG, "  use ST");
            headerValue = "Bearer " + serviceTicket;
            headerName = HEADER_AUTHORIZATION;
        }

        // first is the header name and second its value, as read by executeRequest.
        return new Pair<>(headerName, headerValue);
    }

    // Reads the Expires attribute of the Set-Cookie header, e.g. "PinCookie=<value>; Path=/; Expires=<date> GMT; HttpOnly; Secure"
    private long parseCookieExpiry(ClientResponse clientResponse) {
        String rawExpiry = null;
        Date expiryDate = null;
        try {
            // A missing header or any other failure in this block lands in the outer catch, giving
            // -1. More than two parts are required, so a cookie holding only a value and one
            // attribute is not scanned.
            String[] pinCookieSplit = clientResponse.getHeader(HEADER_SET_COOKIE).split(";");
            if (pinCookieSplit != null && pinCookieSplit.length >2) {
                // start at second array value, skip token value
                for (int i = 1; i < pinCookieSplit.length; i++) {
                    int eq = pinCookieSplit[i].indexOf('=');
                    // Attribute names are trimmed and compared ignoring case, so both " Expires="
                    // and "expires=" match; only the first match is taken.
                    if (eq != -1 && pinCookieSplit[i].substring(0, eq).trim().equalsIgnoreCase("expires")) {
                        rawExpiry = pinCookieSplit[i].substring(eq + 1);
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(rawExpiry)) {
                try {
                    // Needed because the pattern carries no zone, so the parsed wall-clock time is
                    // read as GMT.
                    DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
                    expiryDate = DATE_FORMAT.parse(rawExpiry);
                    Log.d(TAG, "Cookie Expire Date: " + expiryDate);
                } catch (ParseException e) {
                    Log.d(TAG, "getCookieExpireTimeMillis - parse exception", e);
                }
            }
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "getCookieExpireTimeMillis - exception when reading cookie expires value: ", e);
        }

        // -1 is the value saveToken checks to switch to the fallback lifetime.
        return (expiryDate != null) ? expiryDate.getTime() : -1;
    }

    /**
     * Normal mode example: with tokenExpiry 1,000,000 the token is valid while now is below
     * 940,000, a 60-second margin before the real expiry. Fallback example: saved at 1,000,000, it
     * is valid while now is below 1,600,000.
     */
    private boolean isTokenValid() {
        if (fallbackExpiry) {
            if (System.currentTimeMillis() - tokenExpiry < 10 * 60 * 1000) {
                return (true);
            }
            return false;
        }
        if (System.currentTimeMillis() < tokenExpiry - 60 * 1000) {
            return (true);
        } else {
            Log.d(TAG, "isValidToken - Existing NKS token has reached expiry time - not valid");
            return false;
        }
    }

    private byte[] executeRequest(String path, SecureBinary param,
                                  byte[] data, Method method)
            throws RatingThresholdException, IOException, AuthExpireException, NAGUIDMismatchException,
            PINInCorrectException, AccountNotExistException, ServerSideException {
        // Fails before any header or ticket is used if path or param is null.
        Utils.checkNotNull("Parameter shouldn't be null", path, param);
        // Used only for logging; the path actually sent is built below from the encoded bytes.
        final String requestPath = String.format("%s/%s", path, param);
        byte[] result;
        Log.v(TAG,String.format("Calling NKS using (%s) ", requestPath));
        DefaultClientConfig clientConfig = new DefaultClientConfig();
        // Built before sending, so a missing ticket fails with AuthExpireException without any
        // network call and without reaching the finally that clears the ticket.
        final Pair<String, String> authenticationHeader = buildAuthHeader();
        final byte[] key = param.access();
        // Standard Base64 made URL-safe by mapping '+' to '-' and '/' to '_', e.g. an encoding
        // "ab+/" becomes "ab-_", so the secret fits in a single path segment.
        final String updatedRequestPath = String.format("%s/%s",  path, Base64.encode(key).replace('+', '-').replace('/', '_'));
        final WebResource resource = new WebResource(nksUrl, clientConfig)
                .path(updatedRequestPath)
                .header("User-Agent", IdscUtils.getUserAgent())
                .header(authenticationHeader.first, authenticationHeader.second)
                .header("X-Symc-Request-Id", IdscUtils.generateRequestID())
                .header("X-NLOK-Tenant-ID", IdscProperties.getTenantId())
                .header("X-NLOK-Trace-ID", Utils.generateNLOKTraceID())
                .accept("text/plain")
                .type("text/plain");
        ClientResponse response;
        int status;
        try {
            response = method.executeRequest(resource, data);
            status = response.getStatus();
        } catch (IOException e) {
            // A 401 raised as an exception is handled like a 401 response: the session is dropped
            // so the next call falls back to a ticket, and AuthExpireException tells the caller to
            // get one.
            if (IdscUtils.isAuthenticationFailed(e)) {
                ErrorCodeHandler.setErrorPing(getClass().getName(), RestRequest.NKS.getType(),
                        method.name(), Integer.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED), e);
                SentryLogcatAdapter.e(TAG, "commonUserRequest - IOException is due to 401 sent from NKS");
                clearToken();
                throw new AuthExpireException("IOException is due to 401 sent from NKS");
            } else {
                // Other I/O failures are reported with status -1 and rethrown unchanged.
                ErrorCodeHandler.setErrorPing(getClass().getName(), RestRequest.NKS.getType(),
                        method.name(), Integer.valueOf(-1), e);
                SentryLogcatAdapter.e(TAG, "commonUserRequest - Got IOException when calling NKS", e);
                throw e;
            }
        } finally {
            // Clear ST since it can only be used once.
            serviceTicket = null;
        }

        Log.v(TAG,String.format("  GET response %d", status));

        // Any status other than 200, including other 2xx codes, takes the error path.
        if (status != HttpURLConnection.HTTP_OK) {
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Drops the session so the next request does not reuse a rejected cookie.
                clearToken();
            }
            int errorcode = response.getErrorCodeAsInt();
            SentryLogcatAdapter.e(TAG,String.format("ResponseCode :%d, ErrorCode:%d", status,errorcode));
            ErrorCodeHandler.setErrorPing(getClass().getName(), RestRequest.NKS.getType(), method.name(),
                    status, Integer.valueOf(errorcode), null);
            // tiggerException throws for every input, mapped or not, so the return below is not
            // reached.
            NksErrorTrigger.tiggerException(status,errorcode);
            return null;
        }
        // Only successful responses update the session; error responses leave the token as it was,
        // apart from the 401 clearing above.
        saveToken(response);

        // For GET this buffer is replaced by the whole response body. For non-GET methods these
        // 200 zero bytes are what is returned.
        result = new byte[200];

        if(Method.GET == method) {
            // The content is cast to InputStream and read fully into memory.
            result = IOUtils.toByteArray((InputStream) response.getContent());

            try {
                // The whole body is decoded. If decoding fails, the raw body is returned instead.
                String trimedDecodedValue = new String(result);
                result = Base64.decode(trimedDecodedValue);
            } catch (Base64.Base64DecodingException e) {
                SentryLogcatAdapter.e(TAG, "Exception while decode value from NKS : ", e);
            }
        }

        Log.v(TAG, "  response bag received");

        // For GET this is the decoded or raw body; for POST and DELETE it is the 200-byte zero
        // buffer.
        return result;
    }

    /**
     * Takes the first cookie named PinSession, ignoring case; if none is present, the stored token
     * and expiry stay unchanged. An empty value ends the session.
     */
    private void saveToken(ClientResponse clientResponse) {
        for (NewCookie cookie : clientResponse.getCookies()) {
            if (cookie.getName().equalsIgnoreCase("PinSession")) {
                Log.v(TAG,"Got token from Set-Cookie header");
                String val = cookie.getValue();
                if (val == null || val.equals("")) {
                    clearToken();
                } else {
                    token = val;
                    // The expiry is read from the raw Set-Cookie header, not from the NewCookie
                    // object.
                    tokenExpiry = parseCookieExpiry(clientResponse);
                    if (tokenExpiry == -1) {
                        // fall back to a 10 minute lifetime counted from now
                        Log.d(TAG, "saveToken - cookie was ready but failed to parse expires date from pin cookie header, fallback to default expiry time");
                        fallbackExpiry = true;
                        // In fallback mode tokenExpiry stores the save time; isTokenValid then
                        // allows ten minutes from it.
                        tokenExpiry = System.currentTimeMillis();
                    }
                }
                break;
            }
        }
    }

    /**
     * The URL is read when the first call builds the instance; later calls share its token and
     * ticket.
     */
    public static NKSClient getInstance() {
        if (instance == null) {
            instance = new NKSClient();
        }
        return instance;
    }

    /**
     * Only the token is cleared; tokenExpiry and fallbackExpiry stay set but are not consulted
     * while token is null.
     */
    public void clearToken() {
        Log.d(TAG, "clearToken - clearing NKS token");
        token = null;
    }

    public int createPin(String lookupKey, SecureBinary sha512Pin, SecureBinary wrappedKey)
            throws RatingThresholdException, IOException, AuthExpireException, NAGUIDMismatchException,
            PINInCorrectException, AccountNotExistException, ServerSideException {
        Utils.checkNotNull("Parameter shouldn't be null", lookupKey, sha512Pin, wrappedKey);
        // Invoke a POST request against the supplied URL with a base64 encoded encryption-key in the post data.
        byte[] base64EncodedCookies = Base64.encode(wrappedKey.access()).getBytes();
        sendRequestWithBody(lookupKey, sha512Pin, base64EncodedCookies, Method.POST);
        // Always 0; failures arrive as exceptions from the request.
        return 0;
    }

    public byte[] deletePin(String lookupKey)
            throws RatingThresholdException, IOException, AuthExpireException, NAGUIDMismatchException,
            PINInCorrectException, AccountNotExistException, ServerSideException {
        // On success, returns the 200-byte zero buffer built by executeRequest.
        return sendRequest(lookupKey, EMPTY_BINARY, Method.DELETE);
    }

    public byte[] openVaultUsingPin(String lookupKey, SecureBinary sha512Pin) throws
            RatingThresholdException, IOException, AuthExpireException, NAGUIDMismatchException,
            PINInCorrectException, AccountNotExistException, ServerSideException{
        // Returns the response body after Base64 decoding, or the raw body if decoding fails.
        return sendRequest(lookupKey, sha512Pin, Method.GET);
    }

    public void setServiceTicket(String serviceTicket) {
        // The next request attempt consumes the ticket even when it authenticates with the token
        // instead.
        this.serviceTicket = serviceTicket;
    }

}
