/*
 * Names the key alias, keystore provider and cipher transformation for one KeyManager encrypt or
 * decrypt call, which requires the alias to exist, the provider name to appear in its keystore
 * provider's text and the transformation to match KeySchema exactly.
 */
package com.lanretro.secureenclave;

public class CipherInfo {
    String alias;
    String keyStoreProvider;
    String encryptDecryptAlgorithm;

    public String getAlias() {
        return alias;
    }

    public String getEncryptDecryptAlgorithm() {
        return encryptDecryptAlgorithm;
    }

    public String getKeyStoreProvider() {
        return keyStoreProvider;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setEncryptDecryptAlgorithm(String encryptDecryptAlgorithm) {
        this.encryptDecryptAlgorithm = encryptDecryptAlgorithm;
    }

    public void setKeyStoreProvider(String keyStoreProvider) {
        this.keyStoreProvider = keyStoreProvider;
    }
}
