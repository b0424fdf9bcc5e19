package com.lanretro.vault.data;

import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.vault.data.annotations.Column;
import com.lanretro.vault.data.annotations.Entity;
import com.lanretro.vault.data.annotations.Table;
import com.lanretro.vault.data.type.VaultObjectType;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 *
 * <pre>
 * Table name : /11/IDSC/22
 *
 * Columns
 *   - 5005: Created at.
 *   - 5017: Breach ignore type.
 *   - 5016: Associated login id.
 *   - 5027: Breach id.
 *   - 5006: Last used.
 * </pre>
 */
@Entity
@Table(name = "/11/IDSC/22")
public class LoginIgnoredBreaches extends IdscObject {
    private static final long serialVersionUID = 8349549411316543417L;

    /**
     * Encrypted information : Breach ignore type.
     */
    protected byte[] breachIgnoreType;

    /**
     * Encrypted information : Breach id.
     */
    protected byte[] breachId;

    /**
     * Not Encrypted information : Created time.
     */
    protected long createdAt;

    /**
     * Not Encrypted information : Last used.
     */
    protected long lastUsedAt;

    /**
     * Not Encrypted information : Associated login id.
     */
    protected String associatedLoginId;

    /**
     * Builder.
     */
    public static class LoginIgnoredBreachesBuilder {
        /**
         * Starts as ""; build() makes a new object for the empty string and keeps any other value
         * as the identity, and null is not allowed because build() calls guid.equals.
         */
        String guid;
        /**
         * Holds the LoginIgnoredBreaches made by the last build() call, including one left behind
         * when the key check throws.
         */
        LoginIgnoredBreaches history;
        /**
         * Zero means not set for both times: build() applies createdAt and lastUsedAt only when
         * nonzero, so 0 cannot be written through the builder.
         */
        long createdAt;
        long lastUsedAt;
        String associatedLoginId;
        /**
         * Plain values; build() encrypts each non-null one and skips null ones.
         */
        SecureString breachIgnoreType;
        SecureString breachId;

        /**
         * build() rejects a null value for either key, although only the encryption key is passed
         * to the encrypt methods of this type.
         */
        SecureBinary encryptionKey;
        SecureBinary obfuscationKey;

        /**
         * Constructor.
         *
         * @param aEncryptionKey
         * @param aObfuscationKey
         */
        public LoginIgnoredBreachesBuilder(SecureBinary aEncryptionKey, SecureBinary aObfuscationKey) {
            guid = "";
            history = null;
            createdAt = 0;
            lastUsedAt = 0;
            encryptionKey = aEncryptionKey;
            obfuscationKey = aObfuscationKey;
        }

        /**
         * Build.
         *
         * @throws IllegalBlockSizeException
         * @throws NoSuchProviderException
         * @throws InvalidKeyException
         * @throws NoSuchAlgorithmException
         * @throws NoSuchPaddingException
         * @throws BadPaddingException
         * @throws InvalidAlgorithmParameterException
         * @throws UnsupportedEncodingException
         */
        public LoginIgnoredBreaches build() throws IllegalBlockSizeException, NoSuchProviderException, InvalidKeyException,
                NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException,
                UnsupportedEncodingException {
            // check guid
            if (guid.equals("")) {
                // An empty guid creates a new object and calls init(); any other guid is kept as
                // the identity and init() is not called.
                history = new LoginIgnoredBreaches();
                history.init();
            } else {
                history = new LoginIgnoredBreaches(guid);
            }

            // Checked after creation, so on a null key InvalidKeyException is thrown with the new
            // object already stored in history.
            if ((encryptionKey == null) || (obfuscationKey == null)) {
                throw new InvalidKeyException("Encrytpion key and obfuscation key is empty!");
            }

            // The login id is stored unencrypted.
            if (null != associatedLoginId) {
                history.setAssociatedLoginId(associatedLoginId);
            }

            if (null != breachIgnoreType) {
                history.encryptBreachIgnoreType(encryptionKey, breachIgnoreType);
            }
            if (null != breachId) {
                history.encryptBreachId(encryptionKey, breachId);
            }

            // A zero time is not copied, so the object keeps whatever value its constructor left.
            if (0 != createdAt) {
                history.setCreatedAt(createdAt);
            }

            if (0 != lastUsedAt) {
                history.setLastUsedAt(lastUsedAt);
            }

            return history;
        }

        /**
         * Builder setters store the argument and return this for chaining; a later call overwrites
         * an earlier one.
         */
        public LoginIgnoredBreachesBuilder setAssociatedLoginId(String aAssociatedLoginId) {
            associatedLoginId = aAssociatedLoginId;
            return this;
        }

        public LoginIgnoredBreachesBuilder setBreachId(SecureString aBreachId) {
            breachId = aBreachId;
            return this;
        }

        public LoginIgnoredBreachesBuilder setBreachIgnoreType(SecureString aBreachIgnoreType) {
            breachIgnoreType = aBreachIgnoreType;
            return this;
        }

        public LoginIgnoredBreachesBuilder setCreatedAt(long aCreatedAt) {
            createdAt = aCreatedAt;
            return this;
        }

        public LoginIgnoredBreachesBuilder setGuid(String aGuid) {
            guid = aGuid;
            return this;
        }

        public LoginIgnoredBreachesBuilder setLastUsedAt(long aLastUsedAt) {
            lastUsedAt = aLastUsedAt;
            return this;
        }
    }

    /**
     * Constructor.
     */
    public LoginIgnoredBreaches() {
        super();
        // Both constructors fix the type tag, so every instance reports
        // VaultObjectType.LOGIN_IGNORED_BREACHES.
        type = VaultObjectType.LOGIN_IGNORED_BREACHES;
    }

    /**
     * Constructor.
     *
     * @param aGuid
     */
    public LoginIgnoredBreaches(String aGuid) {
        super(aGuid);
        type = VaultObjectType.LOGIN_IGNORED_BREACHES;
    }

    /**
     * Decrypt breach id.
     *
     * @param aEncryptionKey
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public SecureString decryptBreachId(SecureBinary aEncryptionKey) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
            BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        return (decryptString(aEncryptionKey, null, getBreachId(), "5027"));
    }

    /**
     * Decrypt breach ignore type.
     *
     * @param aEncryptionKey
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public SecureString decryptBreachIgnoreType(SecureBinary aEncryptionKey) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
            BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        // Same as decryptBreachId for the ignore type, with column name "5017" as used by
        // encryptBreachIgnoreType.
        return (decryptString(aEncryptionKey, null, getBreachIgnoreType(), "5017"));
    }

    /**
     * Encrypt Breach id.
     *
     * @param aEncryptionKey
     * @param aBreachId
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public void encryptBreachId(SecureBinary aEncryptionKey, SecureString aBreachId)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException,
            NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        // Replaces the breachId field with the ciphertext of the plain value; "5027" matches the
        // @Column name of getBreachId.
        setBreachId(encryptString(aEncryptionKey, null, aBreachId, "5027"));
    }

    /**
     * Encrypt breach ignore type.
     *
     * @param aEncryptionKey
     * @param aBreachIgnoreType
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public void encryptBreachIgnoreType(SecureBinary aEncryptionKey, SecureString aBreachIgnoreType)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException,
            NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        // Replaces the breachIgnoreType field with the ciphertext of the plain value; "5017"
        // matches the @Column name of getBreachIgnoreType.
        setBreachIgnoreType(encryptString(aEncryptionKey, null, aBreachIgnoreType, "5017"));
    }

    @Column(name = "5016")
    public String getAssociatedLoginId() {
        return (associatedLoginId);
    }

    @Column(name = "5027")
    public byte[] getBreachId() {
        return (breachId);
    }

    @Column(name = "5017")
    public byte[] getBreachIgnoreType() {
        return (breachIgnoreType);
    }

    @Column(name = "5005")
    public long getCreatedAt() {
        return (createdAt);
    }

    @Column(name = "5006")
    public long getLastUsedAt() {
        return (lastUsedAt);
    }

    /**
     * Setters store values unchanged; the byte[] setters take ciphertext and keep the caller's
     * array.
     */
    public void setAssociatedLoginId(String aAssociatedLoginId) {
        associatedLoginId = aAssociatedLoginId;
    }

    public void setBreachId(byte[] aBreachId) {
        breachId = aBreachId;
    }

    public void setBreachIgnoreType(byte[] aBreachIgnoreType) {
        breachIgnoreType = aBreachIgnoreType;
    }

    public void setCreatedAt(long aCreatedAt) {
        createdAt = aCreatedAt;
    }

    public void setLastUsedAt(long aLastUsedAt) {
        lastUsedAt = aLastUsedAt;
    }

    /**
     * Returns a new object with the same plain values rather than this one; the builder's empty
     * guid gives it a new identity.
     */
    @Override
    public LoginIgnoredBreaches addObject(SecureBinary aEncryptdKey, SecureBinary aObfuscatedKey)
            throws InvalidVaultPasswordException, VaultException {
        LoginIgnoredBreachesBuilder builder = new LoginIgnoredBreachesBuilder(aEncryptdKey, aObfuscatedKey);
        try {
            LoginIgnoredBreaches history = builder.setAssociatedLoginId(getAssociatedLoginId())
                    .setBreachIgnoreType(decryptBreachIgnoreType(aEncryptdKey)).setBreachId(decryptBreachId(aEncryptdKey))
                    .setCreatedAt(getCreatedAt()).setLastUsedAt(getLastUsedAt()).build();
            return (history);
        } catch (Exception e) {
            // Every exception from decrypting or building, checked or unchecked, is wrapped in a
            // VaultException.
            throw new VaultException(e);
        }
    }
}
