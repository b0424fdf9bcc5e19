/*
 * Deletes an unknown-breach record by ID through the client. It holds no cache, so its cache hooks
 * report the cache as valid and refreshed and return null data and type. executeDeleteObject
 * delegates to deleteBreach, which wraps the ID in a DeletedUnknownBreach and returns the client's
 * delete result.
 */
package com.lanretro.helper;

import com.lanretro.idsc.IdscClient;
import com.lanretro.vault.data.DeletedUnknownBreach;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import java.util.ArrayList;

class UnknownBreachHelper extends BaseHelper {

    @Override
    protected VaultsLoader.VaultDataType getVaultType() {
        return null;
    }

    UnknownBreachHelper(IdscClient mClient) {
        this.mClient = mClient;
    }

    @Override
    protected ArrayList<? extends BaseCacheData> getCacheData() {
        return null;
    }

    @Override
    synchronized boolean isCacheValid() {
        return true;
    }

    @Override
    synchronized boolean refreshCache() {
        return true;
    }

    boolean deleteBreach(String entityID) throws InvalidVaultPasswordException, VaultException {
        DeletedUnknownBreach breach;
        // If the wrapper cannot be built from the ID, the trace is printed and false is returned
        // before any client call. Exceptions from the delete itself are not caught.
        try {
             breach = new DeletedUnknownBreach(entityID);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return mClient.delete(breach);
    }
    @Override
    public boolean executeDeleteObject(String id) throws InvalidVaultPasswordException, VaultException {
        return deleteBreach(id);
    }
}
