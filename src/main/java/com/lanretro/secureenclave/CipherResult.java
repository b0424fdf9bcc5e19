/*
 * Carries the output of KeyManager.symmetricEncryption: the ciphertext and the IV the cipher
 * chose, which must be passed back to symmetricDecryption with that ciphertext.
 */
package com.lanretro.secureenclave;

public class CipherResult {
    private SecureBinary encryptedData;
    private SecureBinary iv;

    public SecureBinary getEncryptedData() {
        return encryptedData;
    }

    public SecureBinary getIv() {
        return iv;
    }

    public void setEncryptedData(SecureBinary encryptedData) {
        this.encryptedData = encryptedData;
    }

    public void setIV(SecureBinary iv) {
        this.iv = iv;
    }
}
