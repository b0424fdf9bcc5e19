package com.lanretro.sso;

import android.util.Log;

import com.google.gson.Gson;
import com.lanretro.idsc.IdscProperties;
import com.lanretro.idsc.rest.client.ClientResponse;
import com.lanretro.idsc.rest.client.DefaultClientConfig;
import com.lanretro.idsc.rest.client.WebResource;
import com.lanretro.oxygen.rest.accounts.messages.SsoConsts;
import com.lanretro.sso.data.AccountExistModel;
import com.lanretro.sso.data.AccountModel;
import com.lanretro.sso.data.AclItem;
import com.lanretro.sso.data.BooleanModel;
import com.lanretro.sso.data.GetLLTModel;
import com.lanretro.sso.data.GetSTModel;
import com.lanretro.sso.data.LLTAndTGTModel;
import com.lanretro.sso.data.LLTModel;
import com.lanretro.sso.data.LoginModel;
import com.lanretro.sso.data.LoginWithLLTModel;
import com.lanretro.sso.data.STModel;
import com.lanretro.sso.data.TGTModel;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Client for the Secure Sign On server: create account, login, logout,
 * isAccountExists, getUserProfile, get service tickets, get login-less tickets.
 */
public class SSOClient {
    private static final String TAG = "SSOClient";

    /**
     * Built once and shared by every instance; only its OXYGENSERVICEID is read, as the service
     * name in getST.
     */
    private static final SsoConsts.id serviceId = SsoConsts.id.newBuilder().build();
    private String serverUrl;
    private String clientId;
    private List<AclItem> accessControlList;

    /**
     * Default constructor. Uses the configured SSO url and client id.
     */
    public SSOClient() {
        // Takes both values from IdscProperties at construction time, so later changes there do
        // not reach this instance.
        this(IdscProperties.getSsoURL(), IdscProperties.getClientId());
    }

    /**
     * Constructor.
     *
     * @param serverUrl The url to SSO Server.
     */
    public SSOClient(String serverUrl) {
        // Leaves clientId null, so every request body built by this client carries a null
        // clientID.
        this(serverUrl, null);
    }

    /**
     * Constructor.
     *
     * @param serverUrl The url to SSO Server.
     * @param clientId  The client id.
     */
    public SSOClient(String serverUrl, String clientId) {
        this(serverUrl, clientId, new ArrayList<AclItem>());
    }

    /**
     * Constructor.
     *
     * @param serverUrl The url to sso server.
     * @param clientId  Client ID string.
     * @param acl       The Access control list.
     */
    public SSOClient(String serverUrl, String clientId, List<AclItem> acl) {
        this.serverUrl = serverUrl;
        this.clientId = clientId;
        // A null list is replaced with an empty one so request bodies and addAccessItem never see
        // null here; a non-null list is kept as given, not copied.
        this.accessControlList = acl == null ?
                new ArrayList<AclItem>() : acl;
    }

    /**
     * Send the post request to server.
     *
     * @param request      The request data.
     * @param path         The path.
     * @param responseType The response class type.
     * @param <D>          The response object type.
     * @return The SSOResult instance, or null on success when no response type is given.
     * @throws IOException Throw when error occurr in calling server.
     */
    private <D> SSOResult<D> postJson(Object request, String path,
                                      Class<D> responseType) throws IOException {
        // Compose the url.
        String fullUrl = serverUrl + path;

        // A fresh Gson per call; field names of the model classes become the JSON keys, so
        // renaming a public field changes the wire format.
        final Gson gson = new Gson();
        WebResource resource = new WebResource(fullUrl,new DefaultClientConfig());
        String requestStr = gson.toJson(request);
        Log.v(TAG, String.format("Send POST request to %s", fullUrl));
        // The body is the JSON text as bytes in the platform default charset.
        ClientResponse response = resource.type("application/json")
                .accept("application/json").post(requestStr.getBytes());
        int responseStatus = response.getStatus();
        Log.v(TAG, String.format("  Received response from %s status: %d",
                fullUrl, responseStatus));
        // Any status other than 200, including other 2xx codes, is reported as a failed result
        // with no data and the status left at its default.
        if (responseStatus != 200) {
            SentryLogcatAdapter.w(TAG, String.format("Received error response from %s status: %d",
                    fullUrl, responseStatus));
            return new SSOResult<D>(false);
        } else if (responseType != null) {
            // Parses the body straight from the entity stream; the stream is not closed here.
            D data = (D)gson.fromJson(new InputStreamReader((response.getEntityInputStream())),
                    responseType);
            return new SSOResult<D>(true, data, response.getStatus());
        } else {
            // A null return means success with no body wanted, while failure still yields a result
            // object, so callers must tell the two apart by null.
            return null;
        }
    }

    /**
     * Add a item to access control list.
     *
     * @param item The item to be added.
     */
    public void addAccessItem(AclItem item) {
        // Null items are dropped silently rather than added to the list.
        if (item == null) {
            return;
        }

        // Needed because setAccessControlList can store null after construction.
        if (this.accessControlList == null) {
            this.accessControlList = new ArrayList<AclItem>();
        }

        // Adds to the list this client holds, which may be the caller's own list passed to the
        // constructor.
        this.accessControlList.add(item);

    }

    /**
     * Create an account with the specified user info.
     *
     * @param email     User email address.
     * @param password  User password.
     * @return True when the server accepted the request.
     */
    public boolean createAccount(String email,String password,String firstName,
                                 String lastName,String country,
                                 String language) throws IOException {

        // The empty strings and empty options list fill the alternative names and phone fields;
        // passiveCreation is always true from this method.
        AccountModel request = new AccountModel(
                this.clientId, email, password, firstName, lastName, country, language, "", "",
                "", "", new ArrayList<Object>(), true);
        // postJson returns null only for a 200 response when no response type is given, so true
        // here means the server answered 200 and false any other status.
        return null ==  (SSOResult<?>) postJson(
                request, "/accounts/create",null);
    }

    /**
     *
     * @return The access control list.
     */
    public List<AclItem> getAccessControlList() {
        // Returns the live list, not a copy; changes made through it reach later requests.
        return accessControlList;
    }

    /**
     * Get login less ticket.
     *
     * @param email    Email address.
     * @param password Password.
     * @param context  Context string.
     * @return The LLT model.
     */
    public SSOResult<LLTModel> getLLT(String email, String password, String context) throws IOException {
        // The ttl 1814400 is three weeks in seconds (21 × 24 × 3600).
        GetLLTModel request = new GetLLTModel(
                email, password, this.clientId, this.accessControlList, context, 1814400);
        return  (SSOResult<LLTModel>) postJson(
                request, "/llts",LLTModel.class);

    }

    /**
     * Get service ticket.
     * @param tgt  The TGT ticket.
     * @return The ST model.
     */
    public SSOResult<STModel> getST(String tgt) throws IOException {
        // Machine id and ip address are always sent as empty strings.
        GetSTModel request = new GetSTModel(serviceId.getOXYGENSERVICEID(), tgt,
                this.accessControlList, this.clientId, "", "");

        return (SSOResult<STModel>) postJson(request, "/tgts/st", STModel.class);
    }

    /**
     * Get the user profile data.
     * @param tgt The TGT Ticket.
     * @return  The account model.
     */
    public SSOResult<AccountModel> getUserProfile(String tgt)  throws IOException {
        // The same TGTModel body is used for logout; only the path differs.
        TGTModel request = new TGTModel(tgt, this.clientId);
        return (SSOResult<AccountModel>) postJson(request, "/tgts/profile", AccountModel.class);
    }

    /**
     * Determine if the account specified via the email exist.
     * @param email The email address.
     * @return The result carrying BooleanModel instance.
     */
    public SSOResult<BooleanModel> isAccountExists(String email) throws IOException {
        // On success the answer is inside BooleanModel.success as a string, not a boolean.
        AccountExistModel request = new AccountExistModel(email, this.clientId);
        return (SSOResult<BooleanModel>) postJson(
                request, "/accounts/exists", BooleanModel.class);
    }

    /**
     * Login specified user with email and password.
     * @param email The email address.
     * @param  password User password.
     * @return  The result carrying the tgt token.
     */
    public SSOResult<TGTModel> login(String email, String password) throws IOException {
        // Uses the getter, so a null list set through setAccessControlList is sent as is.
        LoginModel request = new
                LoginModel(email, password, this.clientId, getAccessControlList());
        return (SSOResult<TGTModel>) postJson(request, "/tgts/login", TGTModel.class);

    }

    /**
     * Login with login-less token.
     * @param llt Login-less ticket.
     * @param email Email address.
     * @param context  The context string.
     * @return   The tgt token and llt token.
     */
    public SSOResult<LLTAndTGTModel> loginWithLLT(String llt, String email,
                                                  String context) throws IOException {
        // Posts to the same /tgts/login path as login; the body fields tell the server which kind
        // of login it is.
        LoginWithLLTModel request = new LoginWithLLTModel(llt, email, context,
                this.clientId, "", this.accessControlList);
        return (SSOResult<LLTAndTGTModel>) postJson(request, "/tgts/login", LLTAndTGTModel.class);
    }

    /**
     * Logout the given account specified by the TGT ticket.
     * @param tgt  The TGT ticket.
     * @return  The result.
     */
    public SSOResult<?> logout(String tgt) throws IOException {
        TGTModel request = new TGTModel(tgt, this.clientId);
        // Object.class makes postJson parse the body, so a 200 result is never null here, unlike
        // createAccount.
        return (SSOResult<?>) postJson(request, "/tgts/logout", Object.class);

    }

    /**
     * Set the access control list.
     * @param accessControlList The access control list.
     */
    public void setAccessControlList(List<AclItem> accessControlList) {
        // Accepts null; addAccessItem recovers from it, but requests sent before that carry a null
        // acl.
        this.accessControlList = accessControlList;
    }
}
