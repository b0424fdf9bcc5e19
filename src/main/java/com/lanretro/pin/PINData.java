/*
 * Holds the PIN key material as a serializable bean: the PIN encryption key, a device key, the PIN
 * salt, and a flag with a previous key and salt stored beside it. Each field is set and read on
 * its own, and arrays pass by reference both ways.
 */
package com.lanretro.pin;

import com.lanretro.idsc.data.type.SecureString;

import java.io.Serializable;

public class PINData implements Serializable {

    /**
     * Fixed so that already serialized instances still deserialize; changing it makes reading them
     * fail.
     */
    private static final long serialVersionUID = 7734428814363885556L;

    private byte[] encryptionKeyForPIN;
    private SecureString deviceKey;
    private byte[] pinSalt;
    /**
     * Starts false; only the setter below changes it.
     */
    private boolean possibleServerPinDataMismatch = false;
    /**
     * Nothing in this class keeps the flag and these two old-value fields consistent; callers set
     * them together.
     */
    private byte[] oldEncryptionKeyForPINForPossibleServerPinDataMismatch;
    private byte[] oldSaltForPossibleServerPinDataMismatch;

    public SecureString getDeviceKey() {
        return deviceKey;
    }

    public byte[] getEncryptionKeyForPIN() {
        // Returns the stored array itself, so a caller's edits change this object's key.
        return encryptionKeyForPIN;
    }

    public byte[] getOldEncryptionKeyForPINForPossibleServerPinDataMismatch() {
        return oldEncryptionKeyForPINForPossibleServerPinDataMismatch;
    }

    public byte[] getOldSaltForPossibleServerPinDataMismatch() {
        return oldSaltForPossibleServerPinDataMismatch;
    }

    public byte[] getPinSalt() {
        return pinSalt;
    }

    public boolean isPossibleServerPinDataMismatch() { return possibleServerPinDataMismatch; }

    public void setDeviceKey(SecureString deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setEncryptionKeyForPIN(byte[] encryptionKeyForPIN) {
        this.encryptionKeyForPIN = encryptionKeyForPIN;
    }

    public void setIsPossibleServerPinDataMismatch(boolean possibleServerPinDataMismatch) {
        this.possibleServerPinDataMismatch = possibleServerPinDataMismatch;
    }

    public void setOldEncryptionKeyForPINForPossibleServerPinDataMismatch(byte[] oldEncryptionKeyForPINForPossibleServerPinDataMismatch) {
        this.oldEncryptionKeyForPINForPossibleServerPinDataMismatch = oldEncryptionKeyForPINForPossibleServerPinDataMismatch;
    }

    public void setOldSaltForPossibleServerPinDataMismatch(byte[] oldSaltForPossibleServerPinDataMismatch) {
        this.oldSaltForPossibleServerPinDataMismatch = oldSaltForPossibleServerPinDataMismatch;
    }

    public void setPinSalt(byte[] pinSalt) {
        this.pinSalt = pinSalt;
    }
}
