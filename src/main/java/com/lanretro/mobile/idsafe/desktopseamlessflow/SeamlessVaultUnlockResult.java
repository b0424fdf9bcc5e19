/*
 * Callback through which the response tasks hand back the server reply, or null, and any caught
 * exception.
 */
package com.lanretro.mobile.idsafe.desktopseamlessflow;

import com.lanretro.idsafe.remoteunlock.model.ResponseData;

public interface SeamlessVaultUnlockResult {
    public void updateSeamlessOnBoardResult(ResponseData responseData, Exception exception);
}
