/*
 * Talks to the remote unlock API through an AWS API Gateway client. Its requests are signed with
 * Cognito credentials obtained through an IdentityProvider built from the remote unlock account.
 * Each call serializes a protobuf message, Base64-encodes it without line breaks and puts it in
 * the request body; device registration also passes the account's access token. The credentials
 * provider caches credentials on the device, and clearCognitoCredentials empties that cache.
 */
package com.lanretro.remotevaultunlock.vaultunlock;

import android.content.Context;
import android.util.Base64;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.amazonaws.regions.Regions;
import com.lanretro.idsafe.remoteunlock.UnlockManagerClient;
import com.lanretro.idsafe.remoteunlock.model.DeviceBody;
import com.lanretro.idsafe.remoteunlock.model.ResponseBody;
import com.lanretro.idsafe.remoteunlock.model.ResponseData;
import com.lanretro.remotevaultunlock.vaultunlock.cognito.IdentityProvider;
import com.lanretro.remotevaultunlock.vaultunlock.data.RemoteUnlockDataProvider;
import com.lanretro.vault.devices.messages.Devices;
import com.lanretro.vault.unlock.messages.Unlock;

public class RemoteUnlockCloudServiceImpl implements RemoteUnlockCloudService {

    private UnlockManagerClient unlockClient;
    private CognitoCachingCredentialsProvider credentialsProvider;

    private RemoteUnlockDataProvider accountProvider;

    public RemoteUnlockCloudServiceImpl(Context context, RemoteUnlockDataProvider accountProvider) {
        this.accountProvider = accountProvider;
        // The identity provider gets the account read once here, while registerDevice reads the
        // account again on each call to get its access token.
        IdentityProvider identityProvider = new IdentityProvider(accountProvider.getRemoteUnlockAccount());

        // The Cognito region is fixed to US East 1 for every credential request.
        credentialsProvider = new CognitoCachingCredentialsProvider(context, identityProvider, Regions.US_EAST_1);

        unlockClient = new ApiClientFactory().credentialsProvider(credentialsProvider)
                .build(UnlockManagerClient.class);
    }

    @Override
    public void clearCognitoCredentials() {
        if (credentialsProvider != null) {
            credentialsProvider.clear();
        }
    }

    @Override
    public ResponseData registerDevice(Devices.Device deviceData) throws Exception {
        DeviceBody requestBody = new DeviceBody();
        // NO_WRAP keeps the Base64 text on a single line, with no newline characters in the field.
        requestBody.setDevice(Base64.encodeToString(deviceData.toByteArray(), Base64.NO_WRAP));
        return unlockClient.devicePut(requestBody, accountProvider.getRemoteUnlockAccount().getAccessToken());
    }

    @Override
    public ResponseData sendUnlockResponse(Unlock.UnlockResponse unlockResponse) throws Exception {
        ResponseBody requestBody = new ResponseBody();
        requestBody.setResponse(Base64.encodeToString(unlockResponse.toByteArray(), Base64.NO_WRAP));
        // Unlike registerDevice, no access token is passed here; the call carries only the
        // Cognito-signed request.
        return unlockClient.unlockResponsePost(requestBody);
    }
}
