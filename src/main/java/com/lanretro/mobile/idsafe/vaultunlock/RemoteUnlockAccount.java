/*
 * Supplies the remote-unlock library with account values read from app-wide stores: access token,
 * ID token and account GUID from IdscPreference, and the MID from the FingerprintManager
 * singleton. Every setter is empty, so values passed in are discarded and the getters keep
 * returning what the stores hold.
 */
package com.lanretro.mobile.idsafe.vaultunlock;

import com.lanretro.android.mid.FingerprintManager;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.exception.UnableToRetrieveAccessTokenException;
import com.lanretro.remotevaultunlock.vaultunlock.data.RemoteUnlockAccountProvider;

public class RemoteUnlockAccount implements RemoteUnlockAccountProvider {

    @Override
    public String getAccessToken() throws UnableToRetrieveAccessTokenException {
        // UnableToRetrieveAccessTokenException from the preference store passes through to the
        // caller.
        return IdscPreference.getAccessToken();
    }

    @Override
    public void setAccessToken(String accessToken) {
    }

    @Override
    public String getMID() {
        return FingerprintManager.getInstance().getMid().toString();
    }

    @Override
    public void setMID(String mid) {
    }

    @Override
    public String getToken() {
        return IdscPreference.getIdToken();
    }

    @Override
    public void setToken(String token) {
    }

    @Override
    public String getNortonAccountGUID() {
        return IdscPreference.getNaGuid();
    }

    @Override
    public void setNortonAccountGUID(String naGuid) {
    }
}
