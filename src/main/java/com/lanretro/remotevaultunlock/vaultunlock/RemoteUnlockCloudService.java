/*
 * Calls to the remote unlock backend: registering a device and posting an unlock reply, each
 * returning the server's ResponseData or throwing, plus dropping cached Cognito credentials.
 */
package com.lanretro.remotevaultunlock.vaultunlock;

import com.lanretro.idsafe.remoteunlock.model.ResponseData;
import com.lanretro.vault.devices.messages.Devices;
import com.lanretro.vault.unlock.messages.Unlock;

public interface RemoteUnlockCloudService {
    public ResponseData registerDevice(Devices.Device deviceData) throws Exception;

    public ResponseData sendUnlockResponse(Unlock.UnlockResponse unlockResponse) throws Exception;

    public void clearCognitoCredentials();
}
