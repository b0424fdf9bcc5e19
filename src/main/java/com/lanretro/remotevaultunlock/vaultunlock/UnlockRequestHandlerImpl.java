/*
 * Forwards each unlock request and its action to a new UnlockRequestTask. The task also gets the
 * shared cloud service and account provider, does the work and reports through the listener.
 */
package com.lanretro.remotevaultunlock.vaultunlock;

import com.lanretro.remotevaultunlock.vaultunlock.data.RemoteUnlockAccountProvider;
import com.lanretro.remotevaultunlock.vaultunlock.tasks.UnlockRequestTask;

class UnlockRequestHandlerImpl implements RemoteUnlockRequestHandler {

    private RemoteUnlockCloudService cloudService;
    private RemoteUnlockAccountProvider accountProvider;

    UnlockRequestHandlerImpl(RemoteUnlockAccountProvider accountProvider, RemoteUnlockCloudService cloudService) {
        this.cloudService = cloudService;
        this.accountProvider = accountProvider;
    }

    @Override
    public void handleUnlockRequest(String encodedUnlockRequest, String action, ResponseListener responseListener) {
        // Each request gets its own task object; nothing is kept here between requests.
        new UnlockRequestTask(cloudService, accountProvider, encodedUnlockRequest, action, responseListener).execute();
    }

}
