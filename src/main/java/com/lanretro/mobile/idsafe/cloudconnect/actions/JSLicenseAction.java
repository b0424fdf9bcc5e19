/*
 * Serves four bridge actions for license data and sign-in, and every reply goes through
 * sendResponse, which writes "job.result" into the reply object before calling the callback.
 * get-license-properties sends the product language, partner ids, the Android ID hash, the
 * installation country and every entry of ResourceManager's license properties. set-identity reads
 * an identity job, requires a refresh token, an ID token and a requester id, and takes the email
 * and identity-provider claims from the ID token as a JWT. It then stores the account data in
 * IdscPreference and ConfigurationManager. apply-product-instance and process-license return their
 * first parameter unchanged apart from "job.result", and counters are incremented on failures and
 * on a successful sign-in.
 */
package com.lanretro.mobile.idsafe.cloudconnect.actions;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.auth0.android.jwt.Claim;
import com.auth0.android.jwt.DecodeException;
import com.auth0.android.jwt.JWT;
import com.google.common.base.Strings;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.javascriptbridge.JavaScriptBridge;
import com.lanretro.mobile.idsafe.LocaleUtil;
import com.lanretro.mobile.idsafe.ResourceManager;
import com.lanretro.mobile.idsafe.cloudconnect.CloudConnectUtils;
import com.lanretro.mobile.idsafe.cloudconnect.SSOAccountInfo;
import com.lanretro.mobile.idsafe.ping.PingImplement;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.sso.partner.PartnerInfoManager;
import com.lanretro.symlog.SymLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles JavaScript Actions relating to License.
 */
public class JSLicenseAction {
    private static final String TAG = JSLicenseAction.class.getSimpleName();
    /**
     * Number of days added to the current time to form the session expiry that processIdentityJob
     * stores.
     */
    private static final int AUTO_LOGIN_TO_CCT_START_DAY = 15;

    // region ACTIONS
    private static final String ACTION_GET_LICENSE_PROPERTIES = "get-license-properties";
    private static final String ACTION_SET_IDENTITY = "set-identity";
    // endregion

    // region GETTERS
    private static final String GET_LICENSE_PROPERTY_LANGUAGE = "ProductLanguage";
    private static final String GET_LICENSE_PARTNER_UNIT_NAME = "PartnerUnitName";
    private static final String GET_LICENSE_PARTNER_UNIT_ID = "PartnerUnitId";
    private static final String GET_LICENSE_PARTNER_ID = "PartnerId";
    private static final String GET_LICENSE_ANDROID_ID_HASH = "AndroidIdHash";
    private static final String GET_INSTALLATION_COUNTRY = "Installation.Country";
    // endregion

    // region SETTERS
    private static final String SET_IDENTITY_PROPERTY_GUID = "account.guid";
    private static final String SET_IDENTITY_PROPERTY_USERNAME = "username";
    private static final String SET_IDENTITY_PROPERTY_REQUESTER_ID = "requester.id";
    private static final String SET_IDENTITY_PROPERTY_OIDC_TOKENS = "oidc.tokens";
    private static final String SET_IDENTITY_PROPERTY_OIDC_REFRESH_TOKEN = "refresh_token";
    private static final String SET_IDENTITY_PROPERTY_OIDC_ID_TOKEN = "id_token";
    private static final String SET_IDENTITY_PROPERTY_OIDC_ID_TOKEN_EMAIL = "email";
    private static final String SET_IDENTITY_PROPERTY_REMOTE_LOGIN_IDP = "remote_login_idp";
    private static final String SET_IDENTITY_PROPERTY_PROVIDER_ID = "identity.provider.id";
    // endregion

    private Context mContext;

    /**
     * The context is used for resources, locale lookup and the ping counters.
     */
    public JSLicenseAction(Context context) {
        mContext = context;
    }

    /**
     * Returns an absolute wall-clock time in milliseconds: now plus the span Utils gives for
     * AUTO_LOGIN_TO_CCT_START_DAY days.
     */
    private long getRefreshTokenExpireTime() {
        return System.currentTimeMillis() + Utils.convertDaysToMillis(AUTO_LOGIN_TO_CCT_START_DAY);
    }

    private void prepareAndSendLicenseInfo(JavaScriptBridge.ApiCallback callback) {
        ResourceManager resourceManager = ResourceManager.Companion.init(mContext);
        JSONObject license = new JSONObject();
        try {
            // The language code is upper-cased using the locale rules of the current resource
            // configuration.
            license.put(GET_LICENSE_PROPERTY_LANGUAGE, LocaleUtil.getCCUnderstandableLanguageCode().toUpperCase(
                mContext.getResources().getConfiguration().locale
            ));
            license.put(GET_LICENSE_PARTNER_UNIT_NAME, "");
            license.put(GET_LICENSE_PARTNER_UNIT_ID, PartnerInfoManager.INSTANCE.getPartnerUnitId());
            license.put(GET_LICENSE_PARTNER_ID, PartnerInfoManager.INSTANCE.getPartnerId());
            license.put(GET_LICENSE_ANDROID_ID_HASH, com.lanretro.mobile.idsafe.util.Utils.getAndroidIdHash());
            license.put(GET_INSTALLATION_COUNTRY, CloudConnectUtils.getLocale(mContext));
            // License properties are copied last and their keys are converted with toString, so a
            // property with the same key as an earlier entry, such as "PartnerId", overwrites it.
            Properties properties = resourceManager.getLicenseInfoProperties();
            for (Map.Entry<Object, Object> property : properties.entrySet()) {
                license.put(property.getKey().toString(), property.getValue());
            }
            SymLog.d(TAG, "Sending License properties: ");
            sendResponse(true, license, callback);
        } catch (JSONException e) {
            SymLog.d(TAG, "JSONException occurred: " + e.getMessage());
            // The reply can hold only the keys written before the exception, and "job.result" is
            // set to "1".
            sendResponse(false, license, callback);
            PingImplement.getInstance().
                incrementByOne(mContext, "cloud_connect_failed_on_mine_responses");
        }
    }

    private boolean processIdentityJob(@NonNull JSONObject job) {
        // email and remoteLoginIdp are assigned only after the ID token decodes, so nothing is
        // stored if decoding fails.
        String guid = null, requesterId = null,
            refreshToken = null, idToken = null, email;
        String remoteLoginIdp;

        try {
            Iterator<String> iterator = job.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (SET_IDENTITY_PROPERTY_USERNAME.equals(key)) {
                    job.getString(key);
                } else if (SET_IDENTITY_PROPERTY_GUID.equals(key)) {
                    guid = job.getString(key);
                } else if (SET_IDENTITY_PROPERTY_REQUESTER_ID.equalsIgnoreCase(key)) {
                    requesterId = job.getString(key);
                } else if (SET_IDENTITY_PROPERTY_OIDC_TOKENS.equals(key)) {
                    // Both tokens must be present as strings inside the nested object; a missing
                    // one throws and rejects the whole job.
                    JSONObject oicd_tokens = job.getJSONObject(key);
                    refreshToken = oicd_tokens.getString(SET_IDENTITY_PROPERTY_OIDC_REFRESH_TOKEN);
                    idToken = oicd_tokens.getString(SET_IDENTITY_PROPERTY_OIDC_ID_TOKEN);
                } else if (SET_IDENTITY_PROPERTY_PROVIDER_ID.equals(key)) {
                    // An empty provider id becomes null before it is handed on. This happens while
                    // the keys are still being read, so the partner info can already be changed
                    // even if a later key makes the job fail.
                    String providerId = job.getString(key);
                    if ("".equals(providerId)) {
                        providerId = null;
                    }
                    PartnerInfoManager.INSTANCE.setPartnerInfo(providerId);
                } else {
                    // Unrecognised keys are logged and skipped and do not cause a failure.
                    Log.d(TAG, "Identity Job contained unknown Key: " + key);
                }
            }
        } catch (JSONException e) {
            SymLog.e(TAG, "JSON Exception while parsing IDENTITY job. " + e);
            PingImplement.getInstance().incrementByOne(mContext, "cloud_connect_login_failed");
            return false;
        }

        // The guid is not checked here, so a job without account.guid still succeeds and null is
        // stored as the guid.
        if (Strings.isNullOrEmpty(refreshToken) || Strings.isNullOrEmpty(requesterId) || Strings.isNullOrEmpty(idToken)) {
            PingImplement.getInstance().incrementByOne(mContext, "cloud_connect_login_failed");
            return false;
        }

        try {
            // A token that cannot be decoded is counted as a parse error and returns false before
            // any preference is written.
            JWT jwt = new JWT(idToken);
            Claim emailClaim = jwt.getClaim(SET_IDENTITY_PROPERTY_OIDC_ID_TOKEN_EMAIL);
            email = emailClaim.asString();
            Claim claim = jwt.getClaim(SET_IDENTITY_PROPERTY_REMOTE_LOGIN_IDP);
            remoteLoginIdp = claim.asString();
        } catch (DecodeException e) {
            PingImplement.getInstance().incrementByOne(mContext, "cloud_connect_failed_on_jwt_parse_error");
            return false;
        }
        // The account type is derived from the remote_login_idp claim, which can be absent from
        // the token.
        SSOAccountInfo.INSTANCE.setAccountType(SSOAccountInfo.AccountType.Companion.getAccountType(remoteLoginIdp));
        // The email is kept in preferences only when the partner allows it, and otherwise an empty
        // string is stored. setLocalNA below receives the email in both cases.
        IdscPreference.setNA(PartnerInfoManager.INSTANCE.canKeepEmail() ? email : "");
        IdscPreference.setNaGuid(guid);
        IdscPreference.setRefreshToken(refreshToken);
        IdscPreference.setSessionExpireTime(getRefreshTokenExpireTime());
        // The requester id from the job is stored as the redirect URI.
        IdscPreference.setRedirectURI(requesterId);
        ConfigurationManager.getInstance().setLocalNA(email);
        // The seamless ping and the success counter run only after all values are stored.
        PingImplement.getInstance().sendSeamlessPing(mContext,
            "35",
            "A",
            "na_signed_in");
        PingImplement.getInstance().incrementByOne(mContext, "cloud_connect_login_success");
        return true;
    }

    /**
     * The callback's status argument stays 0 whenever "job.result" could be written. The job
     * outcome itself is carried as the string "0" or "1" inside the returned object.
     */
    private void sendResponse(boolean wasLongRunningJobSuccessful, @NonNull JSONObject actionResult, @NonNull JavaScriptBridge.ApiCallback callback) {
        final String JOB_SUCCESS = "0";
        final String JOB_ERROR = "1";
        final int SUCCESS = 0;
        final int ERROR = 1;
        try {
            // The result is written into the caller's object, so the object the caller passed in
            // is what comes back, with one key added.
            actionResult.put("job.result", (wasLongRunningJobSuccessful ? JOB_SUCCESS : JOB_ERROR));
        } catch (JSONException e) {
            SymLog.d(TAG, "Exception while putting param to JSONObject for on complete");
            callback.onComplete(ERROR, actionResult);
        }
        callback.onComplete(SUCCESS, actionResult);
    }

    Context getContext() {
        return mContext;
    }

    @JavaScriptBridge.Api(names = ACTION_GET_LICENSE_PROPERTIES)
    public void getLicenseProperties(String action, @NonNull JSONArray params, final @NonNull JavaScriptBridge.ApiCallback callback) {
        SymLog.d(TAG, "ACTION_GET_LICENSE_PROPERTIES, JSAction: " + action);
        prepareAndSendLicenseInfo(callback);
    }

    @JavaScriptBridge.Api(names = ACTION_SET_IDENTITY)
    public void setIdentity(String action, @NonNull JSONArray params, final @NonNull JavaScriptBridge.ApiCallback callback) {
        try {
            // Only the first element of params is used. A missing or non-object element throws and
            // is handled by the catch below.
            JSONObject job = params.getJSONObject(0);
            // The job object with all its original keys is echoed back, plus "job.result".
            sendResponse(processIdentityJob(job), job, callback);
        } catch (Exception e) {
            SymLog.d(TAG, "JSONException occurred: " + e);
            // A fresh object is used because the job could not be read, so the reply contains only
            // "job.result" set to "1".
            sendResponse(false, new JSONObject(), callback);
            PingImplement.getInstance().incrementByOne(mContext, "cloud_connect_login_failed");
        }
    }

    /**
     * Performs no processing of its own: any readable first parameter is returned with
     * "job.result" set to "0".
     */
    @JavaScriptBridge.Api(names = "apply-product-instance")
    public void applyProductInstance(String action, @NonNull JSONArray params, @NonNull final JavaScriptBridge.ApiCallback callback) {
        try {
            JSONObject job = params.getJSONObject(0);
            sendResponse(true, job, callback);
        } catch (Exception e) {
            SymLog.d(TAG, "JSONException occurred: " + e);
            sendResponse(false, new JSONObject(), callback);
            PingImplement.getInstance().incrementByOne(mContext, "cloud_connect_login_failed");
        }
    }

    /**
     * Behaves like applyProductInstance, echoing the first parameter back as a success, and a
     * failure here increments the login-failure counter.
     */
    @JavaScriptBridge.Api(names = "process-license")
    public void processLicense(String action, @NonNull JSONArray params, @NonNull final JavaScriptBridge.ApiCallback callback) {
        try {
            JSONObject job = params.getJSONObject(0);
            sendResponse(true, job, callback);
        } catch (Exception e) {
            SymLog.d(TAG, "JSONException occurred: " + e);
            sendResponse(false, new JSONObject(), callback);
            PingImplement.getInstance().incrementByOne(mContext, "cloud_connect_login_failed");
        }
    }
}
