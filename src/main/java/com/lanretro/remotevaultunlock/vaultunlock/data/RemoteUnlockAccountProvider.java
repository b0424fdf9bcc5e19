/*
 * Contract for the account state the unlock feature reads and writes: a MID, an access token, an
 * account GUID and a token. Only the access-token getter may throw, when the token cannot be
 * retrieved.
 */
package com.lanretro.remotevaultunlock.vaultunlock.data;

import com.lanretro.idsc.exception.UnableToRetrieveAccessTokenException;

public interface RemoteUnlockAccountProvider {

  String getMID();

  void setMID(String mid);

  String getAccessToken() throws UnableToRetrieveAccessTokenException;

  void setAccessToken(String accessToken);

  String getNortonAccountGUID();

  void setNortonAccountGUID(String nortonAccountGUID);

  String getToken();

  void setToken(String token);
}
