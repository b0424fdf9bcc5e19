/*
 * Entry point to remote vault unlock. From a context and data provider it builds one cloud
 * service. That service is shared by a device configuration manager and an unlock request handler,
 * both given the same remote unlock account. Status and support queries run on the calling thread
 * and read shared preferences and the keystore. configure hands registration to a
 * RegisterDeviceTask that reports to the listener.
 */
package com.lanretro.remotevaultunlock.vaultunlock;

import android.content.Context;

import com.lanretro.idsafe.remoteunlock.model.ResponseData;
import com.lanretro.remotevaultunlock.vaultunlock.config.RemoteUnlockConfig;
import com.lanretro.remotevaultunlock.vaultunlock.data.RemoteUnlockDataProvider;
import com.lanretro.remotevaultunlock.vaultunlock.tasks.RegisterDeviceTask;

public class RemoteUnlockFeature {

    /**
     * Returned by status: NOT_SUPPORTED when the device lacks requirements or was flagged earlier,
     * NOT_CONFIGURED when no registration for the current account and environment is stored.
     */
    public enum RemoteUnlockFeatureStatus {
        FEATURE_CONFIGURED,
        FEATURE_NOT_CONFIGURED,
        FEATURE_NOT_SUPPORTED
    }

    private RemoteUnlockCloudService cloudService;
    private ConfigurationManager configurationManager;
    private UnlockRequestHandlerImpl requestHandler;

    private final RemoteUnlockDataProvider dataProvider;

    public RemoteUnlockFeature(Context context, RemoteUnlockDataProvider dataProvider) {
        this.dataProvider = dataProvider;
        this.cloudService = new RemoteUnlockCloudServiceImpl(context, dataProvider);
        this.configurationManager = new DeviceConfigurationManager(context,
                dataProvider.getRemoteUnlockAccount(), cloudService);

        //Request handlers
        this.requestHandler = new UnlockRequestHandlerImpl(
                dataProvider.getRemoteUnlockAccount(), cloudService);
    }

    public void clearCognitoCredentials() {
        cloudService.clearCognitoCredentials();
    }

    /**
     * Register device to remote unlock
     *
     * @param config remote unlock configuration
     * @param responseListener receives the registration result
     */
    public void configure(RemoteUnlockConfig config, ResponseListener<ResponseData> responseListener){
        // A new task is made on each call, so each configure starts its own registration.
        RegisterDeviceTask registerDeviceTask = new RegisterDeviceTask(configurationManager, responseListener);
        registerDeviceTask.execute(config);
    }

    public boolean isFeatureSupported() {
        return configurationManager.isFeatureSupported();
    }

    public RemoteUnlockFeatureStatus status() {
        return configurationManager.isConfigured();
    }

    public RemoteUnlockRequestHandler unlockRequestActionHandler(){
        return requestHandler;
    }

}
