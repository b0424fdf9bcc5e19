/*
 * Holds a single RemoteUnlockAccountProvider that callers can read or replace. The no-argument
 * constructor is private, so every instance starts from an account passed to the public
 * constructor.
 */
package com.lanretro.remotevaultunlock.vaultunlock.data;

public class RemoteUnlockDataProvider {

  public RemoteUnlockAccountProvider getRemoteUnlockAccount() {
    return remoteUnlockAccount;
  }

  public void setRemoteUnlockAccount(RemoteUnlockAccountProvider remoteUnlockAccount) {
    this.remoteUnlockAccount = remoteUnlockAccount;
  }

  private RemoteUnlockDataProvider() {

  }

  private RemoteUnlockAccountProvider remoteUnlockAccount;

  public RemoteUnlockDataProvider(RemoteUnlockAccountProvider remoteUnlockAccount) {
    this.remoteUnlockAccount = remoteUnlockAccount;
  }

}
