/*
 * Plain holder pairing ciphertext with the IV the cipher used; symmetricEncryption fills both
 * fields, which stay null until their setters run.
 */
package com.lanretro.mobile.idsafe.desktopseamlessflow.utils;

import com.lanretro.mobile.idsafe.desktopseamlessflow.SecureBinary;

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
