/*
 * Observer callback that receives a vault data list together with the VaultDataType it came from.
 */
package com.lanretro.helper;

import java.util.List;

public interface IVaultDataManager {
	void updateVaultData(List<VaultData> vaultdata, VaultsLoader.VaultDataType source);

}
