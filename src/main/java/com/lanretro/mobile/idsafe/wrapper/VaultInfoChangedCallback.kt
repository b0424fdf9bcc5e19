/*
 * Adapts a Runnable to the token refresh callback, running it whatever the token or exception.
 */
package com.lanretro.mobile.idsafe.wrapper

import com.lanretro.idsc.IdscPreference

class VaultInfoChangedCallback(
    val runnable: Runnable
) : IdscPreference.AccessTokenRefreshCallBack {
    override fun onResult(token: String?, exception: Exception?) {
        runnable.run();
    }
}
