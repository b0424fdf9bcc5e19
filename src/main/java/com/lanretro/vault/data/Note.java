package com.lanretro.vault.data;

import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.util.IdscUtils;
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
 * Table name : /11/IDSC/6
 *
 * Columns
 *   - 5031: Color.
 *   - 5005: Created at.
 *   - 101: Information.
 *   - 5006: Last used.
 *   - 2000: Secure.
 *   - 100: Title.
 * </pre>
 */
@Entity
@Table(name = "/11/IDSC/6")
public class Note extends IdscObject {
    private static final long serialVersionUID = 8349549411316543417L;

    /**
     * Encrypted information : color.
     */
    protected byte[] color;

    /**
     * Not Encrypted information : created time.
     */
    protected long createdAt;

    /**
     * Encrypted information : information.
     */
    protected byte[] information;

    /**
     * Not Encrypted information : last used.
     */
    protected long lastUsedAt;

    /**
     * Encrypted information : secure.
     */
    protected byte[] secure;

    /**
     * Encrypted information : title.
     */
    protected byte[] title;

    /**
     * Builder.
     *
     */
    public static class NoteBuilder {
        /**
         * Starts as ""; build() makes a new note for the empty string and keeps any other value as
         * the identity, and null is not allowed because build() calls guid.equals.
         */
        String guid;
        /**
         * Holds the note from the last build() call, assigned before the key check.
         */
        Note note;
        SecureString title;
        SecureString info;
        SecureString color;
        /**
         * Zero means not set for both times: build() applies each only when nonzero, so 0 cannot
         * be written through the builder.
         */
        long createdAt;
        long lastUsedAt;
        /**
         * Boolean rather than boolean so that null can mean not given; build() applies favorite
         * and secure only when they are not null, and their setters first pass the argument
         * through IdscUtils.bool.
         */
        Boolean favorite;
        Boolean secure;

        /**
         * build() requires both keys to be non-null, even though color and secure are encrypted
         * with the encryption key alone.
         */
        SecureBinary encryptionKey;
        SecureBinary obfuscationKey;

        /**
         * Private constructor that leaves both keys null, so build() from this state throws
         * InvalidKeyException; title, info, color, note and the times keep Java defaults of null
         * and 0.
         */
        private NoteBuilder() {
            guid = "";
            encryptionKey = null;
            obfuscationKey = null;
            favorite = null;
            secure = null;
        }

        /**
         * Constructor.
         *
         * @param aEncryptionKey
         * @param aObfuscationKey
         */
        public NoteBuilder(SecureBinary aEncryptionKey, SecureBinary aObfuscationKey) {
            // Every value starts as null or 0, which build() reads as not given.
            guid = "";
            favorite = null;
            info = null;
            color = null;
            secure = null;
            title = null;
            note = null;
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
        public Note build() throws IllegalBlockSizeException, NoSuchProviderException, InvalidKeyException,
                NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException,
                UnsupportedEncodingException {

            // check guid
            if (guid.equals("")) {
                // An empty guid gives a new note with an identity prepared by init(); otherwise
                // the supplied guid is kept and init() is not called.
                note = new Note();
                note.init();
            } else {
                note = new Note(guid);
            }

            // The check follows object creation, so on a null key InvalidKeyException is thrown
            // with the new note already stored in the note field.
            if ((encryptionKey == null) || (obfuscationKey == null)) {
                throw new InvalidKeyException("Encrytpion key and obfuscation key is empty!");
            }

            // Each non-null value is encrypted into its field; if an encrypt call throws, build()
            // stops and the fields after it stay unset on the partly built note.
            if (null != title) {
                note.encryptTitle(encryptionKey, obfuscationKey, title);
            }
            if (null != info) {
                note.encryptInformation(encryptionKey, obfuscationKey, info);
            }
            // Favorite goes to the inherited setFavorite rather than through an encrypt method of
            // this class.
            if (null != favorite) {
                note.setFavorite(favorite);
            }
            // Secure and color are encrypted with the encryption key only.
            if (null != secure) {
                note.encryptSecure(encryptionKey, secure);
            }
            if (null != color) {
                note.encryptColor(encryptionKey, color);
            }

            // Zero times are skipped; see the builder fields.
            if (0 != createdAt) {
                note.setCreatedAt(createdAt);
            }

            if (0 != lastUsedAt) {
                note.setLastUsedAt(lastUsedAt);
            }

            return note;
        }

        public NoteBuilder setColor(SecureString aColor) {
            color = aColor;
            return this;
        }

        public NoteBuilder setCreatedAt(long aCreatedAt) {
            createdAt = aCreatedAt;
            return this;
        }

        /**
         * addObject uses this setter to carry the favorite flag; the stored value is
         * IdscUtils.bool of the argument.
         */
        public NoteBuilder setFavirote(Boolean aFavorite) {
            favorite = IdscUtils.bool(aFavorite);
            return this;
        }

        public NoteBuilder setGuid(String aGuid) {
            guid = aGuid;
            return this;
        }

        public NoteBuilder setInfo(SecureString aInfo) {
            info = aInfo;
            return this;
        }

        public NoteBuilder setLastUsedAt(long aLastUsedAt) {
            lastUsedAt = aLastUsedAt;
            return this;
        }

        /**
         * Stores IdscUtils.bool of the argument; build() encrypts it through encryptSecure when
         * the stored value is not null.
         */
        public NoteBuilder setSecure(Boolean aSecure) {
            secure = IdscUtils.bool(aSecure);
            return this;
        }

        public NoteBuilder setTitle(SecureString aTitle) {
            title = aTitle;
            return this;
        }
    }

    /**
     * Constructor.
     */
    public Note() {
        super();
        // Both constructors fix the type tag, so every note reports VaultObjectType.NOTE.
        type = VaultObjectType.NOTE;
    }

    /**
     * Constructor.
     *
     * @param aGuid
     */
    public Note(String aGuid) {
        super(aGuid);
        type = VaultObjectType.NOTE;
    }

    /**
     * Decrypt color value.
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
    public SecureString decryptColor(SecureBinary aEncryptionKey) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
            BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        return (decryptString(aEncryptionKey, null, getColor(), "5031"));
    }

    /**
     * Decrypt Information.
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
    public SecureString decryptInformation(SecureBinary aEncryptionKey, SecureBinary aObfuscationKey)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException,
            NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        // Uses both keys and column name "101", matching encryptInformation and the @Column name
        // of getInformation.
        return (decryptString(aEncryptionKey, aObfuscationKey, getInformation(), "101"));
    }

    /**
     * Decrypt secure value.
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
    public Boolean decryptSecure(SecureBinary aEncryptionKey) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException,
            InvalidAlgorithmParameterException, NoSuchProviderException {
        // Returns a Boolean rather than a SecureString: the secure flag is read back with the
        // inherited decryptBoolean, encryption key only, column name "2000".
        return (decryptBoolean(aEncryptionKey, null, getSecure(), "2000"));
    }

    /**
     * Decrypt note title.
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
    public SecureString decryptTitle(SecureBinary aEncrptionKey, SecureBinary aObfuscationKey)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException,
            NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        // Uses both keys and column name "100", matching encryptTitle and the @Column name of
        // getTitle.
        return (decryptString(aEncrptionKey, aObfuscationKey, getTitle(), "100"));
    }

    /**
     * Encrypt color value.
     *
     * @param aEncryptionKey
     * @param aColor
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public void encryptColor(SecureBinary aEncryptionKey, SecureString aColor) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
            BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        // Replaces the color field with ciphertext made with the encryption key alone and column
        // name "5031".
        setColor(encryptString(aEncryptionKey, null, aColor, "5031"));
    }

    /**
     * Encrypt Information value.
     *
     * @param aEncryptionKey
     * @param aObfuscationKey
     * @param aInformation
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public void encryptInformation(SecureBinary aEncryptionKey, SecureBinary aObfuscationKey, SecureString aInformation)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException,
            NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        // Replaces the information field with ciphertext made with both keys and column name
        // "101".
        setInformation(encryptString(aEncryptionKey, aObfuscationKey, aInformation, "101"));
    }

    /**
     * Encrypt secure value.
     *
     * @param aEncryptionKey
     * @param aSecure
     * @throws InvalidKeyException
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    void encryptSecure(SecureBinary aEncryptionKey, Boolean aSecure) throws InvalidKeyException, UnsupportedEncodingException,
            NoSuchAlgorithmException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException,
            InvalidAlgorithmParameterException, NoSuchProviderException {
        setSecure(encryptBoolean(aEncryptionKey, null, IdscUtils.bool(aSecure), "2000"));
    }

    /**
     * Encrypt note title.
     *
     * @param aEncryptionKey
     * @param aObfuscationKey
     * @param aTitle
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public void encryptTitle(SecureBinary aEncryptionKey, SecureBinary aObfuscationKey, SecureString aTitle)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException,
            NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        // Replaces the title field with ciphertext made with both keys and column name "100".
        setTitle(encryptString(aEncryptionKey, aObfuscationKey, aTitle, "100"));
    }

    @Column(name = "5031")
    public byte[] getColor() {
        return (color);
    }

    @Column(name = "5005")
    public long getCreatedAt() {
        return (createdAt);
    }

    @Column(name = "101")
    public byte[] getInformation() {
        return (information);
    }

    @Column(name = "5006")
    public long getLastUsedAt() {
        return (lastUsedAt);
    }

    @Column(name = "2000")
    public byte[] getSecure() {
        return (secure);
    }

    @Column(name = "100")
    public byte[] getTitle() {
        return (title);
    }

    /**
     * Setters store values unchanged; the byte[] setters take ciphertext and keep the caller's
     * array.
     */
    public void setColor(byte[] aColor) {
        color = aColor;
    }

    public void setCreatedAt(long aCreatedAt) {
        createdAt = aCreatedAt;
    }

    public void setInformation(byte[] aInformation) {
        information = aInformation;
    }

    public void setLastUsedAt(long aLastUsedAt) {
        lastUsedAt = aLastUsedAt;
    }

    public void setSecure(byte[] aSecure) {
        secure = aSecure;
    }

    public void setTitle(byte[] aTitle) {
        title = aTitle;
    }

    @Override
    public Note addObject(SecureBinary aEncryptdKey, SecureBinary aObfuscatedKey) throws InvalidVaultPasswordException,
            VaultException {
        // The builder's guid stays empty, so the rebuilt note gets a new identity rather than this
        // note's guid.
        NoteBuilder builder = new NoteBuilder(aEncryptdKey, aObfuscatedKey);
        try {
            // Title and information are decrypted with both keys and secure and color with the
            // encryption key only, then re-encrypted in build(); favorite is read through the
            // inherited getFavorite, and the times are copied with zeros dropped by build().
            Note note = builder.setTitle(decryptTitle(aEncryptdKey, aObfuscatedKey))
                    .setInfo(decryptInformation(aEncryptdKey, aObfuscatedKey)).setFavirote(getFavorite())
                    .setSecure(decryptSecure(aEncryptdKey)).setColor(decryptColor(aEncryptdKey)).setCreatedAt(getCreatedAt())
                    .setLastUsedAt(getLastUsedAt()).build();
            return (note);
        } catch (Exception e) {
            // Any exception from decrypting or building, checked or unchecked, reaches the caller
            // wrapped in a VaultException.
            throw new VaultException(e);
        }

    }

}
