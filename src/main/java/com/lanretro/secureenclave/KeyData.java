/*
 * Holds the parameters KeyManager uses to generate a key and, for RSA, the OAEP digest used when
 * encrypting. The generators check it before touching the keystore: RSA needs a non-null padding,
 * a SHA-256 or SHA-512 digest and a size of 1024, 2048 or 4096 bits, while AES needs no padding
 * and 128, 192 or 256 bits.
 */
package com.lanretro.secureenclave;

public class KeyData {
    //keystore generation parameters
    private String keyStoreProvider;
    private String alias;
    private String keyGenerationAlgorithm;
    private String encryptionPadding;
    /**
     * In bits; any value outside the sets above makes validation fail, e.g. 3072 for RSA gives
     * ASYMMETRIC_KEYDATA_ERROR.
     */
    private int keySize;
    private String digest;
    /**
     * Read only by generateAsymmetricKeyPairWithAuth, which passes it to
     * setUserAuthenticationRequired.
     */
    private boolean isUserAuthNeeded;
    private int authValidityDurationInSeconds;

    public String getAlias() {
        return alias;
    }

    public int getAuthValidityDurationInSeconds() {
        return authValidityDurationInSeconds;
    }

    public String getDigest() {
        return digest;
    }

    public String getEncryptionPadding() {
        return encryptionPadding;
    }

    public boolean getIsUserAuthNeeded() {
        return isUserAuthNeeded;
    }

    public String getKeyGenerationAlgorithm() {
        return keyGenerationAlgorithm;
    }

    public int getKeySize() {
        return keySize;
    }

    public String getKeyStoreProvider() {
        return keyStoreProvider;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAuthValidityDurationInSeconds(int authValidityDurationInSeconds) {
        this.authValidityDurationInSeconds = authValidityDurationInSeconds;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setEncryptionPadding(String encryptionPadding) {
        this.encryptionPadding = encryptionPadding;
    }

    public void setIsUserAuthNeeded(boolean isUserAuthNeeded) {
        this.isUserAuthNeeded = isUserAuthNeeded;
    }

    public void setKeyGenerationAlgorithm(String keyGenerationAlgorithm) {
        this.keyGenerationAlgorithm = keyGenerationAlgorithm;
    }

    public void setKeySize(int keySize) {
        this.keySize = keySize;
    }

    public void setKeyStoreProvider(String keyStoreProvider) {
        this.keyStoreProvider = keyStoreProvider;
    }
}
