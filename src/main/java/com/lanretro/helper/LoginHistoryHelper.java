package com.lanretro.helper;

import com.lanretro.idsc.IdscClient;
import com.lanretro.vault.data.LoginHistory;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import java.util.ArrayList;

/**
 * This class is the manager for all actions on login history items<p>
 */
class LoginHistoryHelper extends BaseHelper {


    LoginHistoryHelper(IdscClient mClient) {
        this.mClient = mClient;
    }

    /**
     * @see BaseHelper#refreshCache()
     */
    @Override
    synchronized boolean refreshCache() {
        // This helper keeps no cache, so refreshing always reports success.
        return true;
    }

    /**
     * Delete an existing login history entry
     *
     * @param guid the guid of the login history entry to be deleted
     * @return True - if login history entry was deleted successfully.<br>
     * False - if login history entry deletion failed.
     */
    boolean deleteHistory(String guid) throws InvalidVaultPasswordException, VaultException {
        LoginHistory loginHistory;
        try {
            // A failure building the history object yields false without contacting the client.
            loginHistory = new LoginHistory(guid);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return mClient.delete(loginHistory);
    }

    @Override
    protected ArrayList<? extends BaseCacheData> getCacheData() {
        // There is no cache data or vault type for history; callers must accept these nulls.
        return null;
    }

    @Override
    protected VaultsLoader.VaultDataType getVaultType() {
        return null;
    }

    @Override
    public boolean executeDeleteObject(String objId) throws InvalidVaultPasswordException, VaultException {
        return deleteHistory(objId);
    }

    @Override
    synchronized boolean isCacheValid() {
        // Always valid, since nothing is cached to go stale.
        return true;
    }
}
