/*
 * Subject side of an observer pattern: registers and removes IVaultDataManager observers and
 * notifies them with vault data and its source type.
 */
package com.lanretro.helper;

import java.util.List;

public interface IVaultDataPublisher {
	void registerVaultObserver(IVaultDataManager observer);

	void unRegisterVaultObserver(IVaultDataManager observer);

	void notifyVaultObservers(List<VaultData> vaultData, VaultsLoader.VaultDataType source);
}
