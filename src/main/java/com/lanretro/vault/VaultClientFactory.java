package com.lanretro.vault;

import android.content.Context;

import com.lanretro.idsc.IdscClient;

public class VaultClientFactory {
	
	private static VaultClient instance;
	/* Do not allow creation of the factory object */
	private VaultClientFactory() {
		
	}	
	
	/* Create or return the cached VaultClient for the given type */
	public static VaultClient getVaultClient(Context context, 
				IdscClient idsc,
				VaultClientType type)  {
		// LOCAL_VAULT leaves the cached instance unchanged, which may still be null.
		switch (type) {
		case LOCAL_VAULT:
			break;
		default:
			// A single shared online client: later calls ignore the context and IdscClient they
			// are given.
			if (!(instance instanceof OnlineVaultClient))
				instance = new OnlineVaultClient(context, idsc);	
			break;
		}
		return instance;
	}

	public enum VaultClientType {
		ONLINE_VAULT, LOCAL_VAULT
	}

}
