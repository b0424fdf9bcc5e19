/*
 * Maps VaultClientType ordinals to case numbers, with LOCAL_VAULT as 1 and ONLINE_VAULT as 2; a
 * constant missing at run time leaves its slot at 0, which matches no case.
 */
package com.lanretro.vault;

class VaultClientTypeSwitchMap {
    static final int[] $SwitchMap$com$symantec$vault$VaultClientFactory$VaultClientType = new int[VaultClientFactory.VaultClientType.values().length];

    static {
        try {
            $SwitchMap$com$symantec$vault$VaultClientFactory$VaultClientType[VaultClientFactory.VaultClientType.LOCAL_VAULT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symantec$vault$VaultClientFactory$VaultClientType[VaultClientFactory.VaultClientType.ONLINE_VAULT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
