package com.lanretro.ssov2;

import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.IdscProperties;
import com.lanretro.idsc.exception.RatingThresholdException;
import com.lanretro.idsc.exception.UserAlreadyExistException;
import com.lanretro.idsc.exception.WeakPasswordException;
import com.lanretro.idsc.rest.client.ClientResponse;
import com.lanretro.idsc.rest.client.DefaultClientConfig;
import com.lanretro.idsc.rest.client.WebResource;
import com.lanretro.oxygen.rest.accounts.messages.SsoConsts;
import com.lanretro.ssov2.data.AccountProfilev2Model;
import com.lanretro.ssov2.data.Accountv2Model;
import com.lanretro.ssov2.data.BooleanModel;
import com.lanretro.ssov2.data.OIDCToken;
import com.lanretro.util.Base64;
import com.lanretro.util.ErrorCodeHandler;
import com.lanretro.util.IdscUtils;
import com.lanretro.util.RestRequest;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
/**
 * Class to interface with the Secure Sign On Server v2 API.
 */
public class SSOClientV2 {
    private static final String TAG = "SSOClientV2";

    public static final String CONTENT_TYPE_HEADER = "Content-Type";

    /**
     * Built once and shared; only its OXYGENSERVICEID is read, as a request header.
     */
    private static final SsoConsts.id serviceConsts = SsoConsts.id.newBuilder().build();

    private final String machineId;
    private final String baseUrl;
    /**
     * Only the pair of status 503 with detail code 10 counts as rate limiting; either value alone
     * is treated as a plain failure.
     */
    private final int rateLimitStatus = 503;
    private final int rateLimitCode = 10;

    /**
     * Constructor.
     *
     * @param machineId The machine id.
     */
    public SSOClientV2(String machineId) {
        this(machineId, IdscProperties.getSsoURL());
    }

    /**
     * Constructor.
     *
     * @param machineId The machine id.
     * @param baseUrl   The base Url.
     */
    public SSOClientV2(String machineId, String baseUrl) {
        this.machineId = machineId;
        this.baseUrl = baseUrl;
    }

    /**
     * build a query string by parameter pairs.
     *
     * @param paramPair The parameters.
     * @return The query string.
     */
    private static String buildQueryString(List<Pair<String, String>> paramPair) {
        // Values are appended without URL encoding and a trailing "&" is always left; an empty
        // list gives just "?".
        StringBuilder builder = new StringBuilder();
        builder.append("?");
        for (Pair<String, String> pair : paramPair) {
            builder.append(pair.first).append("=").append(pair.second).append("&");
        }

        return builder.toString();
    }

    /**
     * Send request to server.
     *
     * @param request     The request instance.
     * @param path        The path of api.
     * @param responseType The expected response data type.
     * @param <D>          The data type.
     * @return The result.
     * @throws IOException
     * @throws RatingThresholdException
     */
    private <D> SSOResultV2<D> sendRequest(Object request, String path,
                                           List<Pair<String, String>> headers,
                                           Class<D> responseType) throws IOException, RatingThresholdException {
        // No query string is ever added on this path.
        return this.execute(request, path, null, headers, responseType);
    }

    /***
     * Execute the request and return result according to request data and path.
     *
     * @param request      The request data.
     * @param path         The request path.
     * @param query        The query data.
     * @param headers      The header data.
     * @param responseType The expected result data type.
     * @param <D>          The data type.
     * @return Server response.
     * @throws IOException Throw when read / write error occur within network.
     * @throws RatingThresholdException Throw when user already reach rating limit.
     */
    private <D> SSOResultV2<D> execute(Object request,
                                       String path, List<Pair<String, String>> query,
                                       List<Pair<String, String>> headers,
                                       Class<D> responseType)
            throws IOException, RatingThresholdException {
        // Compose the url.
        String fullUrl = this.baseUrl;
        // A null path leaves the base url as is.
        if (path != null) {
            fullUrl += path;
        }

        if (query != null) {
            fullUrl += buildQueryString(query);
        }
        // Stays -1 if the request fails before any status arrives, so the error report can tell a
        // network failure from a server reply.
        int mainServiceErrorCode = -1;
        WebResource resource = new WebResource(fullUrl,
                new DefaultClientConfig());
        boolean setDefaultContent = true;
        String contentType = "";
        // A Content-Type header given by the caller suppresses the JSON default and chooses the
        // body encoding below.
        if (headers != null) {
            for (Pair<String, String> pair : headers) {
                resource.header(pair.first, pair.second);
                if (CONTENT_TYPE_HEADER.equalsIgnoreCase(pair.first)) {
                    setDefaultContent = false;
                    contentType = pair.second;
                }
            }
        }
        // HTML escaping is off so characters such as "=" and "&" are sent as is instead of as
        // unicode escapes.
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        try {

            ClientResponse response;
            if (request != null) {
                String requestStr;
                // Only the exact form content type switches to form encoding; the request must
                // then be a list of string pairs or the cast fails at run time.
                if ("application/x-www-form-urlencoded".equalsIgnoreCase(contentType)) {
                    List<Pair<String, String>> formData = (List<Pair<String, String>>) request;
                    requestStr = encodeForm(formData);
                } else {
                    requestStr = gson.toJson(request);
                }
                Log.v(TAG, String.format("Send Post request to %s", fullUrl));
                // Set only when the caller gave no Content-Type, so a given one is not
                // overwritten.
                if (setDefaultContent) {
                    resource = resource.type("application/json");
                }
                response = resource.accept("application/json")
                        .post(requestStr.getBytes());
            } else {
                // A null request means a GET with no body, as getUserProfile uses.
                response = resource.accept("application/json").get();
            }
            int responseStatus = response.getStatus();
            mainServiceErrorCode = responseStatus;
            Log.v(TAG, String.format("    Received response from %s status: %d message %s",
                    fullUrl, responseStatus, response.getStatusMessage()));
            if (responseStatus != 200) {
                // The server's detail code decides which exception is thrown; the HTTP status
                // alone is not enough.
                int detailStatusCode = response.getErrorCodeAsInt();
                SentryLogcatAdapter.w(
                        TAG,
                        String.format(
                                "Received error response from %s status: %d : detailStatusCode %s",
                                fullUrl, responseStatus, detailStatusCode));
                // Every non-200 reply is reported before the checks below, including the ones that
                // throw.
                ErrorCodeHandler.setErrorPing(this.getClass().getName(),
                        RestRequest.SSO.getType(), path, responseStatus, detailStatusCode, null);
                // Detail code 580 means a weak password, whatever the HTTP status.
                if (detailStatusCode == 580) {
                    throw new WeakPasswordException("Too Week Password");
                } else if (detailStatusCode == 2108 || detailStatusCode == 2105) {
                    throw new UserAlreadyExistException(
                            "This account already exist");
                } else if (responseStatus == this.rateLimitStatus
                        && detailStatusCode == this.rateLimitCode) {
                    throw new RatingThresholdException("The user has been rate limited");
                }
                // Any other failure returns a result with no data and the real status, with no
                // exception.
                return new SSOResultV2<D>(false, null,
                        response.getStatus());
            } else if (responseType != null) {
                InputStream in = response.getEntityInputStream();
                // The finally closes the stream even if parsing throws.
                try {
                    D data = (D) gson.fromJson(
                            new InputStreamReader(in), responseType);
                    return new SSOResultV2<D>(true, data,
                            response.getStatus());
                } finally {
                    in.close();
                    Log.d(TAG, "close input stream");
                }
            } else {
                // Success with no response type gives null, not a result; every caller here passes
                // a type.
                return null;
            }
        } catch (IOException e) {
            ErrorCodeHandler.setErrorPing(this.getClass().getName(), RestRequest.SSO.getType(),
                    path, mainServiceErrorCode, e);
            throw e;
        }
    }

    /**
     * convert form data string.
     *
     * @param formData The form data.
     * @return The encoded string.
     * @throws UnsupportedEncodingException Throw when use unsupported encode.
     */
    private String encodeForm(List<Pair<String, String>> formData)
            throws UnsupportedEncodingException {
        // Pairs are joined by "&" with no leading or trailing one; for example ("a","1"),("b","x
        // y") gives "a=1&b=x+y".
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Pair<String, String> pair : formData) {
            if (first) {
                first = false;
            } else {
                builder.append("&");
            }

            // Names and values are encoded separately in UTF-8, so a null name or value fails
            // here.
            builder.append(URLEncoder.encode(pair.first, "UTF-8"));
            builder.append("=");
            builder.append(URLEncoder.encode(pair.second, "UTF-8"));
        }
        return builder.toString();
    }

    /**
     * Send HEAD request to server.
     *
     * @param path    The api path.
     * @param headers The http headers.
     * @param <D>     The data type.
     * @return The result.
     * @throws IOException Throw when read / write error occur within network.
     */
    private <D> SSOResultV2<D> sendHead(String path, List<Pair<String, String>> headers)
            throws IOException {
        // Compose the url.
        String fullUrl = this.baseUrl;
        if (path != null) {
            fullUrl += path;
        }

        WebResource resource = new WebResource(fullUrl,
                new DefaultClientConfig());
        if (headers != null) {
            for (Pair<String, String> pair : headers) {
                resource.header(pair.first, pair.second);
            }
        }

        Log.v(TAG, String.format("Send Head request to %s", fullUrl));
        // HEAD gives only a status, so the result never carries data.
        ClientResponse response = resource.head();
        int responseStatus = response.getStatus();
        // Only 200 counts as success; there is no rate-limit or error-code handling, unlike
        // execute.
        if (responseStatus != 200) {
            SentryLogcatAdapter.w(TAG, String.format("Received error response from %s status: %d",
                    fullUrl, responseStatus));
            return new SSOResultV2<D>(false, null,
                    response.getStatus());
        }
        return new SSOResultV2<D>(true, null,
                response.getStatus());
    }

    /**
     * create account.
     *
     * @param email         The email address.
     * @param password      The user password.
     * @param firstName     The first name.
     * @param lastName      The last name.
     * @param country       The country.
     * @param language      The language.
     * @param withIdentity True to add the account options 1000 and 1004.
     * @return The result.
     * @throws IOException Throw when read / write error occur within network.
     * @throws RatingThresholdException Throw when the rate limit meet.
     */
    public SSOResultV2<BooleanModel> createAccount(
            String email, String password, String firstName, String lastName,
            String country, String language, Boolean withIdentity)
            throws IOException, RatingThresholdException {
        // Options 1000 and 1004 are sent as objects of the form {"id": n}; with withIdentity false
        // the list is sent empty.
        List<Map<String, Integer>> options = new ArrayList<Map<String, Integer>>();
        // withIdentity is a boxed Boolean, so a null value throws when unboxed here.
        if (withIdentity) {
            Map<String, Integer> optionIdentity = new HashMap<String, Integer>();
            optionIdentity.put("id", 1000);
            options.add(optionIdentity);
            Map<String, Integer> optionEmail = new HashMap<String, Integer>();
            optionEmail.put("id", 1004);
            options.add(optionEmail);
        }
        // The empty strings fill the alternative names and phone fields.
        Accountv2Model request = new Accountv2Model(email, password, firstName, lastName,
                country, language, "", "", "", "", options, false, true, "");

        List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
        // The user agent, service id and machine id headers are the same for createAccount,
        // getUserProfile and isAccountExists.
        headers.add(new Pair<String, String>("User-Agent", IdscUtils.getUserAgent()));
        headers.add(new Pair<String, String>("x-Norton-SSO-Context-serviceId",
                this.serviceConsts.getOXYGENSERVICEID()));
        headers.add(new Pair<String, String>("X-Symc-Machine-Id", this.machineId));

        return (SSOResultV2<BooleanModel>) this.sendRequest(
                request, "/sso/api/account", headers, BooleanModel.class);
    }

    /**
     * Get the user profile from server with credential.
     *
     * @param credential The credential, sent base64 encoded as basic authorization.
     * @return The result.
     * @throws IOException Throw when read / write error occur within network.
     * @throws RatingThresholdException Throw when rate limitation meets.
     */
    public SSOResultV2<AccountProfilev2Model> getUserProfile(String credential)
            throws IOException, RatingThresholdException {

        List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
        headers.add(new Pair<String, String>("User-Agent", IdscUtils.getUserAgent()));
        headers.add(new Pair<String, String>("x-Norton-SSO-Context-serviceId",
                this.serviceConsts.getOXYGENSERVICEID()));
        headers.add(new Pair<String, String>("X-Symc-Machine-Id", this.machineId));
        // Basic auth with an empty user name: ":" plus the credential, base64 encoded in the
        // platform default charset.
        String encodedCredential = Base64.encode(String.format(":%s", credential).getBytes());
        headers.add(new Pair<String, String>("Authorization",
                String.format("Basic %s", encodedCredential)));

        // A null request turns this into a GET on the same path that createAccount posts to.
        return (SSOResultV2<AccountProfilev2Model>) this.sendRequest(
                null, "/sso/api/account", headers, AccountProfilev2Model.class);
    }

    /**
     * Determine if account exists with user email.
     *
     * @param email The email address.
     * @return The result.
     * @throws IOException Throw when the read write error occurred.
     */
    public SSOResultV2<?> isAccountExists(String email) throws IOException {
        List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
        headers.add(new Pair<String, String>("User-Agent", IdscUtils.getUserAgent()));
        headers.add(new Pair<String, String>("x-Norton-SSO-Context-serviceId",
                this.serviceConsts.getOXYGENSERVICEID()));
        headers.add(new Pair<String, String>("X-Symc-Machine-Id", this.machineId));
        // The email is put into the path as is, not URL encoded.
        return this.sendHead(String.format("%s/%s", "/sso/api/account", email),
                headers);
    }

    /**
     * Refresh the access token with refresh token.
     *
     * @return The result.
     * @throws IOException Throw when the IO error occur.
     * @throws RatingThresholdException Throw when user already reached the rate limit.
     */
    public SSOResultV2<OIDCToken> refreshAccessToken() throws IOException, RatingThresholdException {
        List<Pair<String, String>> formData = new ArrayList<Pair<String, String>>();
        // The scope must list every permission wanted; the refresh token and redirect uri come
        // from stored preferences.
        formData.add(new Pair<String, String>("grant_type", "refresh_token"));
        formData.add(new Pair<String, String>("redirect_uri", IdscPreference.getRedirectURI()));
        formData.add(new Pair<String, String>("scope",
                "openid email idsc_read idsc_write open_web_session"));
        formData.add(new Pair<String, String>("refresh_token", IdscPreference.getRefreshToken()));

        List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
        // This header makes execute form-encode the pair list instead of sending JSON, and keeps
        // the JSON content type from being set.
        headers.add(new Pair<String, String>("Content-Type", "application/x-www-form-urlencoded"));

        return (SSOResultV2<OIDCToken>) this.sendRequest(formData, "/sso/oidc1/tokens", headers,
                OIDCToken.class);
    }
}
