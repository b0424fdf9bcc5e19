/*
 * Deletes password-breach records from the vault by GUID through the shared client. Nothing is
 * cached locally, so refreshCache and isCacheValid simply return true, and the cache-data and
 * vault-type hooks return null.
 */
package com.lanretro.helper;

import com.lanretro.idsc.IdscClient;
import com.lanretro.vault.data.PasswordBreaches;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import java.util.ArrayList;

class PasswordBreachHelper extends BaseHelper {
    PasswordBreachHelper(IdscClient client) {
        mClient = client;
    }

    @Override
    synchronized boolean refreshCache() {
        return true;
    }

    /**
     * A PasswordBreaches holding just the GUID is passed to the client's delete. If constructing
     * it throws, the trace is printed and false is returned without contacting the client.
     */
    boolean deletePasswordBreach(String guid) throws InvalidVaultPasswordException, VaultException {
        PasswordBreaches originalBreach;
        try {
            originalBreach = new PasswordBreaches(guid);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return mClient.delete(originalBreach);
    }

    @Override
    public boolean executeDeleteObject(String guid) throws InvalidVaultPasswordException, VaultException {
        return deletePasswordBreach(guid);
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
