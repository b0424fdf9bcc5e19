/*
 * Deletes a vault file entity by ID through the client. It keeps no cache of its own, so its cache
 * hooks report the cache as valid and refreshed and return null data and type. executeDeleteObject
 * passes the ID to deleteFile, which wraps it in a File and sends it to the client's delete.
 */
package com.lanretro.helper;

import com.lanretro.idsc.IdscClient;
import com.lanretro.vault.data.File;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import java.util.ArrayList;

class FileHelper extends BaseHelper {


    FileHelper(IdscClient mClient) {
        this.mClient = mClient;
    }

    @Override
    synchronized boolean refreshCache(){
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

    @Override
    synchronized boolean isCacheValid() {
        return true;
    }

    boolean deleteFile(String entityID) throws InvalidVaultPasswordException, VaultException {
        File file = null;

        // If building the File from the ID throws, the trace is printed and false is returned
        // before the client is called. Exceptions from the delete call itself are not caught here.
        try{
            file = new File(entityID);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return mClient.delete(file);
    }

    @Override
    public boolean executeDeleteObject(String id) throws InvalidVaultPasswordException, VaultException {
        return deleteFile(id);
    }
}
