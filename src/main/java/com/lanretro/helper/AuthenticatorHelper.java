/*
 * Deletes authenticator records from the vault by GUID through the shared client. There is no
 * local cache, so refreshCache and isCacheValid just return true, and getCacheData and
 * getVaultType return null.
 */
package com.lanretro.helper;

import com.lanretro.idsc.IdscClient;
import com.lanretro.vault.data.Authenticator;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import java.util.ArrayList;

class AuthenticatorHelper extends BaseHelper {
    AuthenticatorHelper(IdscClient client) {
        mClient = client;
    }

    @Override
    synchronized boolean refreshCache() {
        return true;
    }

    /**
     * Only the GUID is needed, so a bare Authenticator is built and passed to the client's delete.
     * A failure while constructing it prints the trace and returns false before the client is
     * involved.
     */
    boolean deleteAuthenticator(String guid) throws InvalidVaultPasswordException, VaultException {
        Authenticator originalAuthenticator;
        try {
            originalAuthenticator = new Authenticator(guid);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return mClient.delete(originalAuthenticator);
    }

    @Override
    public boolean executeDeleteObject(String guid) throws InvalidVaultPasswordException, VaultException {
        return deleteAuthenticator(guid);
    }

    @Override
    synchronized boolean isCacheValid() {
        return true;
    }

    @Override
    protected ArrayList<? extends BaseCacheData> getCacheData() {
        return null;
    }

    @Override
    protected VaultsLoader.VaultDataType getVaultType() {
        return null;
    }
}
