/*
 * Wraps the remote-unlock feature for the app. The constructor builds a RemoteUnlockFeature from
 * the account data. Device registration goes through configure and reports to a
 * DeviceRegisterCallback, and incoming unlock requests are forwarded only after an account access
 * token is obtained. The feature is kept in a static field, so all instances share it and each
 * construction with a non-null context replaces it; the background task reaches it through
 * getFeature. Registration outcomes are counted through PingImplement, and failures carrying an
 * exception are also logged.
 */
package com.lanretro.mobile.idsafe.vaultunlock;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.mobileconnectors.apigateway.ApiClientException;
import com.lanretro.idsafe.remoteunlock.model.ResponseData;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.mobile.idsafe.ping.PingImplement;
import com.lanretro.mobile.idsc.shared.logging.SecureLogger2;
import com.lanretro.remotevaultunlock.vaultunlock.RemoteUnlockFeature;
import com.lanretro.remotevaultunlock.vaultunlock.RemoteUnlockRequestHandler;
import com.lanretro.remotevaultunlock.vaultunlock.ResponseListener;
import com.lanretro.remotevaultunlock.vaultunlock.config.RemoteUnlockConfig;
import com.lanretro.remotevaultunlock.vaultunlock.data.RemoteUnlockDataProvider;
import com.lanretro.remotevaultunlock.vaultunlock.exception.RemoteUnlockException;

import java.util.logging.Level;

import javax.annotation.Nullable;

public class RemoteUnlockVaultClient {
    /**
     * Static so the nested static task can reach it; stays null until a client is constructed with
     * a non-null context.
     */
    private static RemoteUnlockFeature feature;
    private Context context;

    public RemoteUnlockVaultClient(Context context) {
        // With a null context neither field is set and the shared feature is left as it was.
        if (context == null) return;
        this.context = context;
        RemoteUnlockAccount account = new RemoteUnlockAccount();
        RemoteUnlockDataProvider dataProvider = new RemoteUnlockDataProvider(account);
        feature = new RemoteUnlockFeature(context, dataProvider);
    }
    static RemoteUnlockFeature getFeature() {
        return feature;
    }

    public void clearCognitoCredentials() {
        feature.clearCognitoCredentials();
    }

    /**
     * Packs the request into an UnlockRequest and runs it on an AsyncTask, so the listener hears
     * back asynchronously rather than from this call.
     */
    public void handleUnlockRequest(String requestId, String requestData, ResponseListener<ResponseData> callback) {
        UnlockRequest unlockRequest = new UnlockRequest(requestId, requestData, callback);

        UnlockRequestTask2 unlockRequestTask = new UnlockRequestTask2();
        unlockRequestTask.execute(unlockRequest);
    }
    private static class UnlockRequestTask2 extends AsyncTask<UnlockRequest, Void, Void> {

        @Override
        protected Void doInBackground(UnlockRequest... args) {
            // The request reaches the handler only if the token call reports success. On failure
            // the listener gets a null response and the exception. On success with no feature
            // built, nothing is reported.
            IdscPreference.getAccountAccessToken(new IdscPreference.AccessTokenCallBack() {
                @Override
                public void onFailure(Exception e) {
                    if (args[0] != null && args[0].listener != null) {
                        args[0].listener.onResponse(null, e);
                    }
                }

                @Override
                public void onSuccess(String s) {
                    if (RemoteUnlockVaultClient.getFeature() != null) {
                        RemoteUnlockRequestHandler requestHandler = RemoteUnlockVaultClient.getFeature().unlockRequestActionHandler();
                        requestHandler.handleUnlockRequest(args[0].requestId, args[0].requestData, args[0].listener);
                    }
                }
            });
            return null;
        }
    }
    /**
     * Carries one request's id, data and listener from handleUnlockRequest into the task.
     */
    private class UnlockRequest {
        String requestId;
        String requestData;
        ResponseListener<ResponseData> listener;

        private UnlockRequest(String requestId, String requestData, ResponseListener<ResponseData> listener) {
            this.requestId = requestId;
            this.requestData = requestData;
            this.listener = listener;
        }
    }

    public void registerDevice(RemoteUnlockConfig config, DeviceRegisterCallback callback) {
        // An unsupported feature fails at once with a fixed message, and configure is never
        // called.
        if (!feature.isFeatureSupported()) {
            notifyFailure(callback, "Feature Not supported");
            return;
        }
        feature.configure(config, (responseData, exception) ->
                onRegisterResult(callback,responseData,exception));
    }

    private void onRegisterResult(DeviceRegisterCallback callback,
                                  ResponseData responseData,
                                  Exception exception) {

        // A 200 status counts as success before any exception is looked at; a success also adds
        // one to the success counter.
        if (responseData != null && responseData.getStatusCode() == 200) {
            notifySuccess(callback, RemoteUnlockFeature.RemoteUnlockFeatureStatus.FEATURE_CONFIGURED);
            PingImplement.getInstance().incrementByOne(context,"remote_unlock_registration_success");
        } else if (exception != null) {
            if (exception instanceof RemoteUnlockException) {
                // RemoteUnlockException messages are compared case-insensitively with status
                // names. FEATURE_CONFIGURED is reported as success with a null status.
                // FEATURE_NOT_CONFIGURED fails without pings or logging. FEATURE_NOT_SUPPORTED
                // adds its own counter and then falls through to the general failure path.
                if (RemoteUnlockFeature.RemoteUnlockFeatureStatus.FEATURE_CONFIGURED.toString().equalsIgnoreCase(exception.getLocalizedMessage())) {
                    notifySuccess(callback, null);
                    return;
                } else if (RemoteUnlockFeature.RemoteUnlockFeatureStatus.FEATURE_NOT_CONFIGURED.toString().equalsIgnoreCase(exception.getLocalizedMessage())) {
                    notifyFailure(callback, exception.getMessage());
                    return;
                } else if (RemoteUnlockFeature.RemoteUnlockFeatureStatus.FEATURE_NOT_SUPPORTED.toString().equalsIgnoreCase(exception.getLocalizedMessage())) {
                    PingImplement.getInstance().incrementByOne(context,"remote_unlock_registration_not_supported");
                }
            } else if (exception instanceof ApiClientException) {
                // Only a 401 from the API client gets its own counter; other status codes go
                // straight to the general failure path.
                if (((ApiClientException) exception).getStatusCode() == 401) {
                    PingImplement.getInstance().incrementByOne(context,"remote_unlock_registration_unauthorized");
                }
            }
            // Any other exception ends up here; a non-200 or null response with no exception is
            // reported as a failure below.
            PingImplement.getInstance().incrementByOne(context,"remote_unlock_registration_failed");
            PingImplement.getInstance().remoteUnlockErrorMessage(context,"remote_unlock_error_message",exception.getMessage());
            SecureLogger2.log(Level.INFO, RemoteUnlockVaultClient.class.getName(), "register Device", "Error Message:"+exception.getMessage());
            notifyFailure(callback, exception.getMessage());
        } else {
            notifyFailure(callback, "Registration failed");
        }
    }
    /**
     * success gets FEATURE_CONFIGURED on a 200 response, and null when the exception names
     * FEATURE_CONFIGURED. failure gets either a fixed text or the exception message.
     */
    public interface DeviceRegisterCallback {
        void success(@Nullable RemoteUnlockFeature.RemoteUnlockFeatureStatus featureStatus);
        void failure(String errorMsg);
    }
    /**
     * Both notify helpers skip a null callback, so callers may register without one.
     */
    private void notifyFailure(DeviceRegisterCallback callback, String message) {
        if (callback != null) callback.failure(message);
    }

    private void notifySuccess(DeviceRegisterCallback callback, RemoteUnlockFeature.RemoteUnlockFeatureStatus featureStatus) {
        if (callback != null) callback.success(featureStatus);
    }
}
