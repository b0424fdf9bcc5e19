/*
 * Deletes associated URL records from the vault by GUID through the shared client. It keeps no
 * local cache, so refreshCache and isCacheValid report true without doing any work, and the
 * cache-data and vault-type hooks return null.
 */
package com.lanretro.helper;

import com.lanretro.idsc.IdscClient;
import com.lanretro.vault.data.AssociatedUrl;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import java.util.ArrayList;

class AssociatedUrlHelper extends BaseHelper {
    AssociatedUrlHelper(IdscClient client) {
        mClient = client;
    }

    @Override
    synchronized boolean refreshCache() {
        return true;
    }

    /**
     * Wraps the GUID in a bare AssociatedUrl and passes it to the client's delete. If building
     * that object throws, the trace is printed and false is returned without calling the client.
     */
    boolean deleteAssociatedUrl(String guid) throws InvalidVaultPasswordException, VaultException {
        AssociatedUrl originalAssociatedUrl;
        try {
            originalAssociatedUrl = new AssociatedUrl(guid);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return mClient.delete(originalAssociatedUrl);
    }

    @Override
    public boolean executeDeleteObject(String guid) throws InvalidVaultPasswordException, VaultException {
        return deleteAssociatedUrl(guid);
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
