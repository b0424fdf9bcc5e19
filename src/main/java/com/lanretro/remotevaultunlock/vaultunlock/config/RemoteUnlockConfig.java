/*
 * Holds one option, force registration, which defaults to false; when true, RegisterDeviceTask
 * registers even if the feature is already configured.
 */
package com.lanretro.remotevaultunlock.vaultunlock.config;

public class RemoteUnlockConfig {

  public boolean getIsForceRegistration() {
    return isForceRegistration;
  }

  public void setIsForceRegistration(boolean forceRegistration) {
    isForceRegistration = forceRegistration;
  }

  private boolean isForceRegistration = false;

}
