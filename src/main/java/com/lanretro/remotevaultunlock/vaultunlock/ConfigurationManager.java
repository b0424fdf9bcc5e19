/*
 * Contract for checking whether remote unlock can run on a device, whether it is set up, and
 * setting it up.
 */
package com.lanretro.remotevaultunlock.vaultunlock;

import com.lanretro.idsafe.remoteunlock.model.ResponseData;

public interface ConfigurationManager {
    public boolean isFeatureSupported();

    public RemoteUnlockFeature.RemoteUnlockFeatureStatus isConfigured();

    public ResponseData updateFeatureConfiguration() throws Exception;
}
