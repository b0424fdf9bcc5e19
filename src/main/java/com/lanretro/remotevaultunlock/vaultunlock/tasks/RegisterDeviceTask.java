/*
 * Runs device registration off the main thread. doInBackground decides whether to register and, if
 * so, calls ConfigurationManager.updateFeatureConfiguration. onPostExecute then passes the result
 * and any stored error to the listener on the main thread. The error field is the only way the
 * background step reports a failure to that callback, so errors are stored rather than thrown.
 */
package com.lanretro.remotevaultunlock.vaultunlock.tasks;

import android.os.AsyncTask;

import com.lanretro.idsafe.remoteunlock.model.ResponseData;
import com.lanretro.remotevaultunlock.vaultunlock.ConfigurationManager;
import com.lanretro.remotevaultunlock.vaultunlock.RemoteUnlockFeature;
import com.lanretro.remotevaultunlock.vaultunlock.ResponseListener;
import com.lanretro.remotevaultunlock.vaultunlock.config.RemoteUnlockConfig;
import com.lanretro.remotevaultunlock.vaultunlock.exception.RemoteUnlockException;

public class RegisterDeviceTask extends AsyncTask<RemoteUnlockConfig,Void,ResponseData> {

    private ConfigurationManager configurationManager;
    private ResponseListener<ResponseData> responseListener;
    private Exception error;

    public RegisterDeviceTask(ConfigurationManager configurationManager, ResponseListener<ResponseData> dataHandler) {
        this.configurationManager = configurationManager;
        this.responseListener = dataHandler;
    }

    @Override
    protected ResponseData doInBackground(RemoteUnlockConfig... config) {
        try {
            RemoteUnlockConfig remoteUnlockConfig = null;

            // Only the first config argument is read; with none, registration happens only when
            // the feature reports it is not configured.
            if (config != null && config.length != 0) {
                remoteUnlockConfig = config[0];
            }

            RemoteUnlockFeature.RemoteUnlockFeatureStatus status = configurationManager.isConfigured();

            // Registers when the config forces it or when the feature reports not configured. Any
            // other status becomes a RemoteUnlockException named after that status, and the task
            // returns null.
            if ((remoteUnlockConfig != null && remoteUnlockConfig.getIsForceRegistration()) || status == RemoteUnlockFeature.RemoteUnlockFeatureStatus.FEATURE_NOT_CONFIGURED) {
                return configurationManager.updateFeatureConfiguration();
            } else {
                error = new RemoteUnlockException(status.toString());
            }
        } catch (Exception e) {
            error = e;  //keep the error for future processing
        }

        return null;
    }

    @Override
    protected void onPostExecute(ResponseData responseData) {
        super.onPostExecute(responseData);

        responseListener.onResponse(responseData, error);
    }


}
