/*
 * Deletes ignored-breach records for logins by GUID through the shared client. The helper caches
 * nothing: refreshCache and isCacheValid return true unconditionally, and the cache-data and
 * vault-type hooks return null.
 */
package com.lanretro.helper;

import com.lanretro.idsc.IdscClient;
import com.lanretro.vault.data.LoginIgnoredBreaches;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import java.util.ArrayList;

class LoginBreachHelper extends BaseHelper {
    LoginBreachHelper(IdscClient client) {
        mClient = client;
    }

    @Override
    synchronized boolean refreshCache() {
        return true;
    }

    /**
     * A LoginIgnoredBreaches carrying only the GUID is enough for the client's delete. If its
     * constructor throws, the trace is printed and false is returned without any client call.
     */
    boolean deleteLoginBreach(String guid) throws InvalidVaultPasswordException, VaultException {
        LoginIgnoredBreaches originalBreach;
        try {
            originalBreach = new LoginIgnoredBreaches(guid);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return mClient.delete(originalBreach);
    }

    @Override
    public boolean executeDeleteObject(String guid) throws InvalidVaultPasswordException, VaultException {
        return deleteLoginBreach(guid);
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
