/*
 * Callback reporting whether SymO2 initialization succeeded, plus any exception raised.
 */
package com.lanretro.mobile.idsafe.vaultsdk;

public interface SymO2InitListener {

    public void onSymO2InitResponse(boolean isSuccess, Exception e);

}
