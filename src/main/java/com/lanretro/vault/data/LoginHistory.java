/*
 * Holds one stored record of an email, password and username tied to a login id and a creation
 * time, keeping the three text values only as encrypted bytes that @Column getters map to the
 * /11/IDSC/17 table. Callers fill a LoginHistoryBuilder with plain SecureString values and two
 * keys, and build() creates the object, then passes each value that is present through the
 * matching encrypt method. That method hands the value and a column name to the inherited
 * encryptString and stores the resulting bytes. The decrypt methods reverse this with
 * decryptString and the same column name, and addObject chains both paths to produce a fresh
 * object from decrypted values.
 */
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
 * Table name : /11/IDSC/17
 *
 * Columns
 *   - 5005: Created at.
 *   - 5016: Associated login id.
 *   - 5001: Email.
 *   - 101 : Password.
 *   - 100 : Username.
 * </pre>
 */
@Entity
@Table(name = "/11/IDSC/17")
public class LoginHistory extends IdscObject {
    private static final long serialVersionUID = 8349549411316543417L;

    /**
     * Encrypted information : Email address.
     */
    protected byte[] email;

    /**
     * Encrypted information : Password.
     */
    protected byte[] password;

    /**
     * Encrypted information : Username.
     */
    protected byte[] username;

    /**
     * Not Encrypted information : Associated login id.
     */
    protected String associatedLoginId;

    /**
     * Not Encrypted information : Created time.
     */
    protected long createdAt;

    /**
     * Builder.
     */
    public static class LoginHistoryBuilder {
        /**
         * Starts as the empty string; build() treats "" as a request for a new object with its own
         * identity and any other value as an existing guid to keep, and it must not be null
         * because build() calls guid.equals on it.
         */
        String guid;
        /**
         * Reassigned by every build() call to the object just created, so reusing the builder
         * yields a new LoginHistory each time rather than the previous one.
         */
        LoginHistory history;
        /**
         * Zero means not set: build() copies createdAt only when it is nonzero, so a creation time
         * of exactly 0 cannot be applied through the builder.
         */
        long createdAt;
        String associatedLoginId;
        /**
         * Plain input values; build() encrypts each one that is not null and skips null ones,
         * leaving that field of the new object as the constructor left it.
         */
        SecureString password;
        SecureString email;
        SecureString username;

        /**
         * build() requires both keys to be non-null, and the password, email and username are each
         * encrypted with both of them.
         */
        SecureBinary encryptionKey;
        SecureBinary obfuscationKey;

        /**
         * Constructor.
         *
         * @param aEncryptionKey
         * @param aObfuscationKey
         */
        public LoginHistoryBuilder(SecureBinary aEncryptionKey, SecureBinary aObfuscationKey) {
            // The constructor takes no guid; call setGuid before build() to create the object
            // under a known identity instead of a new one.
            guid = "";
            history = null;
            createdAt = 0;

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
        public LoginHistory build() throws IllegalBlockSizeException, NoSuchProviderException, InvalidKeyException,
                NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException,
                UnsupportedEncodingException {
            // check guid
            if (guid.equals("")) {
                // Only this branch calls init(); when a guid is supplied the object is built
                // around it without init().
                history = new LoginHistory();
                history.init();
            } else {
                // The guid constructor keeps the supplied identity and sets the same type tag as
                // the no-argument constructor.
                history = new LoginHistory(guid);
            }

            // The key check runs after the object is created and assigned to history, so a null
            // key throws InvalidKeyException while history still refers to the discarded object.
            if ((encryptionKey == null) || (obfuscationKey == null)) {
                throw new InvalidKeyException("Encrytpion key and obfuscation key is empty!");
            }

            // Each encrypt call stores its ciphertext through the matching setter; if one throws,
            // build() stops there and the fields after it are not set on the partly built object.
            if (null != password) {
                history.encryptPassword(encryptionKey, obfuscationKey, password);
            }
            // The associated login id is stored as given, without encryption.
            if (null != associatedLoginId) {
                history.setAssociatedLoginId(associatedLoginId);
            }

            if (null != email) {
                history.encryptEmail(encryptionKey, obfuscationKey, email);
            }
            if (null != username) {
                history.encryptUsername(encryptionKey, obfuscationKey, username);
            }
            // A zero createdAt is skipped; see the builder field for why 0 cannot be set this way.
            if (0 != createdAt) {
                history.setCreatedAt(createdAt);
            }

            return history;
        }

        /**
         * Each builder setter stores its argument and returns this, so calls chain in any order
         * before build(), and a later call overwrites an earlier one.
         */
        public LoginHistoryBuilder setAssociatedLoginId(String aAssociatedLoginId) {
            associatedLoginId = aAssociatedLoginId;
            return this;
        }

        public LoginHistoryBuilder setCreatedAt(long aCreatedAt) {
            createdAt = aCreatedAt;
            return this;
        }

        public LoginHistoryBuilder setEmail(SecureString aEmail) {
            email = aEmail;
            return this;
        }

        public LoginHistoryBuilder setGuid(String aGuid) {
            guid = aGuid;
            return this;
        }

        public LoginHistoryBuilder setPassword(SecureString aPassword) {
            password = aPassword;
            return this;
        }

        public LoginHistoryBuilder setUsername(SecureString aUsername) {
            username = aUsername;
            return this;
        }

    }

    /**
     * Constructor.
     */
    public LoginHistory() {
        super();
        // Fixing the type here means every LoginHistory, from either constructor, reports
        // VaultObjectType.LOGIN_HISTORY.
        type = VaultObjectType.LOGIN_HISTORY;
    }

    /**
     * Constructor.
     *
     * @param aGuid
     */
    public LoginHistory(String aGuid) {
        super(aGuid);
        type = VaultObjectType.LOGIN_HISTORY;
    }

    /**
     * Decrypt Email address.
     *
     * @param aEncryptionKey
     * @param aObfuscationKey
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public SecureString decryptEmail(SecureBinary aEncryptionKey, SecureBinary aObfuscationKey)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException,
            NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        // Reads the stored ciphertext through getEmail and decrypts it with both keys and column
        // name "5001", the same name encryptEmail passes and the @Column name of getEmail; keep
        // all three in step if the column changes.
        return (decryptString(aEncryptionKey, aObfuscationKey, getEmail(), "5001"));
    }

    /**
     * Decrypt Password.
     *
     * @param aEncryptionKey
     * @param aObfuscationKey
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public SecureString decryptPassword(SecureBinary aEncryptionKey, SecureBinary aObfuscationKey)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException,
            NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        // Same pattern as decryptEmail for the password, with both keys and column name "101" as
        // used by encryptPassword.
        return (decryptString(aEncryptionKey, aObfuscationKey, getPassword(), "101"));
    }

    /**
     * Decrypt username.
     *
     * @param aEncrptionKey
     * @param aObfuscationKey
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public SecureString decryptUsername(SecureBinary aEncrptionKey, SecureBinary aObfuscationKey)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException,
            NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        // Same pattern for the username, with column name "100" as used by encryptUsername.
        return (decryptString(aEncrptionKey, aObfuscationKey, getUsername(), "100"));
    }

    /**
     * Encrypt email address.
     *
     * @param aEncryptionKey
     * @param aObfuscationKey
     * @param aEmail
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public void encryptEmail(SecureBinary aEncryptionKey, SecureBinary aObfuscationKey, SecureString aEmail)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException,
            NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        // Encrypts the plain email with both keys and column name "5001" through the inherited
        // encryptString and replaces any earlier ciphertext in the email field.
        setEmail(encryptString(aEncryptionKey, aObfuscationKey, aEmail, "5001"));
    }

    /**
     * Encrypt password.
     *
     * @param aEncryptionKey
     * @param aObfuscationKey
     * @param aPassword
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public void encryptPassword(SecureBinary aEncryptionKey, SecureBinary aObfuscationKey, SecureString aPassword)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException,
            NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        // Encrypts the plain password with both keys and column name "101" and replaces the
        // password field with the result.
        setPassword(encryptString(aEncryptionKey, aObfuscationKey, aPassword, "101"));
    }

    /**
     * Encrypt username.
     *
     * @param aEncryptionKey
     * @param aObfuscationKey
     * @param aUsername
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public void encryptUsername(SecureBinary aEncryptionKey, SecureBinary aObfuscationKey, SecureString aUsername)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException,
            NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        // Encrypts the plain username with both keys and column name "100" and replaces the
        // username field with the result.
        setUsername(encryptString(aEncryptionKey, aObfuscationKey, aUsername, "100"));
    }

    @Column(name = "5016")
    public String getAssociatedLoginId() {
        return (associatedLoginId);
    }

    @Column(name = "5005")
    public long getCreatedAt() {
        return (createdAt);
    }

    @Column(name = "5001")
    public byte[] getEmail() {
        return (email);
    }

    @Column(name = "101")
    public byte[] getPassword() {
        return (password);
    }

    @Column(name = "100")
    public byte[] getUsername() {
        return (username);
    }

    /**
     * Setters store values as given; the byte[] setters expect ciphertext and keep a reference to
     * the caller's array.
     */
    public void setAssociatedLoginId(String aAssociatedLoginId) {
        associatedLoginId = aAssociatedLoginId;
    }

    public void setCreatedAt(long aCreatedAt) {
        createdAt = aCreatedAt;
    }

    public void setEmail(byte[] aEmail) {
        email = aEmail;
    }

    public void setPassword(byte[] aPassword) {
        password = aPassword;
    }

    public void setUsername(byte[] aUsername) {
        username = aUsername;
    }

    /**
     * Produces a new LoginHistory holding the same plain values re-encrypted with the given keys,
     * rather than returning this object.
     */
    @Override
    public LoginHistory addObject(SecureBinary aEncryptdKey, SecureBinary aObfuscatedKey)
            throws InvalidVaultPasswordException, VaultException {
        // The builder's guid stays empty, so build() gives the result a new identity instead of
        // this object's guid.
        LoginHistoryBuilder builder = new LoginHistoryBuilder(aEncryptdKey, aObfuscatedKey);
        try {
            // The three encrypted fields are decrypted with the same keys handed to the builder,
            // then encrypted again inside build(); the login id and creation time are copied as
            // they are, and a creation time of 0 is dropped by build().
            LoginHistory history = builder.setPassword(decryptPassword(aEncryptdKey, aObfuscatedKey))
                    .setAssociatedLoginId(getAssociatedLoginId())
                    .setEmail(decryptEmail(aEncryptdKey, aObfuscatedKey))
                    .setUsername(decryptUsername(aEncryptdKey, aObfuscatedKey))
                    .setCreatedAt(getCreatedAt())
                    .build();
            return (history);
        } catch (Exception e) {
            // Any exception thrown by the decrypt calls or by build(), checked or unchecked,
            // reaches the caller wrapped in a VaultException.
            throw new VaultException(e);
        }
    }
}
