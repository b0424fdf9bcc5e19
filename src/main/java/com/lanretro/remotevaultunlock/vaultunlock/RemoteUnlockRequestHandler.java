/*
 * Contract for acting on an encoded unlock request and reporting to a listener.
 */
package com.lanretro.remotevaultunlock.vaultunlock;

public interface RemoteUnlockRequestHandler {
    void handleUnlockRequest(String encodedUnlockRequest, String action, ResponseListener listener);

}
