/*
 * Supplies the AWS Cognito identity provider with a login map for the configured identity pool in
 * the US East 1 region. The map holds one entry: the IdscProperties domain key mapped to the
 * account's token. Each getIdentityId call rebuilds that map and then delegates the lookup to the
 * SDK base class.
 */
package com.lanretro.remotevaultunlock.vaultunlock.cognito;

import com.amazonaws.auth.AWSAbstractCognitoIdentityProvider;
import com.amazonaws.regions.Regions;
import com.lanretro.idsc.IdscProperties;
import com.lanretro.remotevaultunlock.vaultunlock.data.RemoteUnlockAccountProvider;

import java.util.HashMap;
import java.util.Map;

public class IdentityProvider extends AWSAbstractCognitoIdentityProvider {

  public IdentityProvider(RemoteUnlockAccountProvider remoteUnlockAccount) {
    super(null, IdscProperties.getAwsIdentityPool(),
        Regions.US_EAST_1);
    this.remoteUnlockAccount = remoteUnlockAccount;
  }

  private RemoteUnlockAccountProvider remoteUnlockAccount;

  private Map<String, String> buildLogins() {
    Map<String, String> logins = new HashMap<>();
    logins.put(IdscProperties.getIdSafeDomain(), remoteUnlockAccount.getToken());
    return logins;
  }

  @Override
  public String getIdentityId() {
    // Logins are reset on every call so the base lookup uses the token the account holds at that
    // moment, not the one it held when this object was built.
    this.setLogins(buildLogins());
    return super.getIdentityId();
  }

  @Override
  public String getProviderName() {
    return "Cognito";
  }
}
