/*
 * Protects individual vault object fields with an encrypt-then-sign format and carries the shared
 * identity and timestamp state of every vault object. Encryption builds a 9-byte header (checksum,
 * type code, little-endian length) in front of the payload, which is optionally XOR-masked with a
 * raw key first. The whole block is AES-CBC encrypted under a random IV, and an HMAC over IV plus
 * ciphertext is placed in front. Decryption undoes these steps in reverse order and checks each
 * one. Both directions bind the checksum to a path built from the @Table name and the object's
 * key, so the key must not change between encrypting and decrypting a field. Digest length, HMAC
 * algorithm and key lengths switch to their SHA-2 variants when IdscProperties allows it or when
 * node is 33.
 */
package com.lanretro.vault.data;

import android.util.Log;

import com.lanretro.idsc.IdscProperties;
import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.util.ArrayUtils;
import com.lanretro.util.IdscUtils;
import com.lanretro.util.StopWatch;
import com.lanretro.vault.data.annotations.Column;
import com.lanretro.vault.data.annotations.Table;
import com.lanretro.vault.data.type.VaultObjectStatus;
import com.lanretro.vault.data.type.VaultObjectType;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Objects compare by lastUpdate and are equal by hashCode, which follows key (or id). Every
 * type-specific encrypt/decrypt helper funnels into encryptBinaryWithPadding or
 * decryptBinaryWithPadding.
 */
public class IdscObject implements Serializable, Comparable<IdscObject> {

    private static final long serialVersionUID = -3034105435694641113L;
    protected final static String LOG_TAG = IdscObject.class.getSimpleName();
    /**
     * Starts at 11 and is reset to 11 by the constructors and init; only the value 33 changes
     * behaviour, forcing the SHA-2 digest, key length and HMAC algorithm.
     */
    protected int node = Integer.parseInt("11");
    /**
     * One shared generator supplies every IV; SecureRandom is usable from several threads.
     */
    private static final SecureRandom secureRandom = new SecureRandom();

    public static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
    public static final int SHA1_DIGESTLEN = 20;
    public static final int ENCRYPTION_KEY_LENGTH_SHA1 = 100;

    public static final String HMAC_SHA256_ALGORITHM = "HmacSHA256";
    public static final int SHA256_DIGESTLEN = 32;
    public static final int ENCRYPTION_KEY_LENGTH_SHA2 = 112;

    // HMAC key size
    public final static int HMAC_KEY_SIZE = 23;

    /**
     * signingKey is split by offset: bytes 0..AES_KEY_SIZE are the AES key and the next
     * HMAC_KEY_SIZE bytes are the HMAC key, so a signing key shorter than their sum fails in
     * range().
     */
    public final static int AES_KEY_SIZE = 32;

    /**
     * The IV is stored in clear between the HMAC and the ciphertext and is read back from that
     * fixed offset.
     */
    public static final int AES_INIT_VECTOR_SIZE = 16;

    protected Boolean favorite;

    protected String id;

    protected String key;

    protected Long lastUpdate;

    protected VaultObjectType type;

    protected VaultObjectStatus status;

    /**
     * Leaves key, id and lastUpdate null until init() or the setters run, so compareTo would fail
     * on unboxing a null lastUpdate in that state.
     */
    public IdscObject() {
        this.type = VaultObjectType.NONE;
        this.status = VaultObjectStatus.NORMAL;
        this.node = Integer.parseInt("11");;
    }

    /**
     * Key and id are always kept identical; here both get the same string and the timestamp is
     * taken in UTC seconds.
     */
    public IdscObject(String key) {
        this.key = key;
        this.id = key;
        this.lastUpdate = IdscUtils.getUTCTimeInSeconds();
        this.type = VaultObjectType.NONE;
        this.status = VaultObjectStatus.NORMAL;
    }

    /**
     * In this class it always returns null.
     */
    public <T extends IdscObject> T addObject(SecureBinary signingKey, SecureBinary initialPersonalVaultKey) throws InvalidVaultPasswordException, VaultException {
        return null;
    }

    // Reads a 4-byte integer in little endian
    protected static long readLittleEndianInt(byte[] field, int offset) {
        // Four bytes from offset are needed; e.g. a length-4 array with offset 0 passes because 4
        // <= 3 is false.
        if ((field == null) || (field.length <= offset+3))
		{
			throw new IllegalArgumentException("field");
		}
        
        // Each byte is widened as unsigned before shifting, so the result is in 0..2^32-1 and
        // never negative; e.g. {0x01,0x02,0x00,0x00} gives 0x0201 = 513.
        long result = 0;
        result += byteToLong(field[offset]);
        result += byteToLong(field[offset + 1]) << 8;
        result += byteToLong(field[offset + 2]) << 16;
        result += byteToLong(field[offset + 3]) << 24;

        return result;
    }

    /**
     * Masking with 0xff turns a negative Java byte such as (byte)0x80 into 128 instead of -128.
     */
    protected static long byteToLong(byte value)
    {
        return value & 0xff;
    }

    /**
     * The payload was written by encryptBoolean, so the type code expected here must match what it
     * chose: Memory when a raw key masks the data, Bool otherwise.
     */
    protected Boolean decryptBoolean(SecureBinary signingKey, SecureBinary protectedRawKey, byte[] data, String name) throws
            UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
            BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {

        if (data == null)
            return null;

        SecureBinary result = decryptBinary(signingKey,
                protectedRawKey,
                data,
                (protectedRawKey != null ? VaultSerializationType.Memory : VaultSerializationType.Bool),
                "/SPS/User" + getTableName() + "/" + getKey(),
                name);

        byte[] bytes = result.access();

        // Only a first byte of exactly 1 yields true; 0 or any other value yields false.
        return (Boolean)((bytes[0] == 1) ? true : false);
    }

    /**
     * Folds data into hashRes by XOR-ing it 4 bytes at a time as little-endian unsigned words.
     * Since every word and both constants fit in 32 bits, the result stays below 2^32 when hashRes
     * does.
     */
    public static long calculateChecksum(long hashRes, byte[] data, int offset, int length) {

        // An empty range still changes the sum by XOR with a fixed constant, so empty and absent
        // path segments are not equivalent.
        if (length == 0)
            return hashRes ^ 0x12052010;

        int i = offset;

        // Full words are consumed while at least 4 bytes remain; e.g. offset 0, length 6 reads
        // bytes 0..3 once and leaves i = 4.
        while (i <= (offset + length - 4))
        {
           hashRes ^= readLittleEndianInt(data, i);
           i += 4;
        }

        // The tail is copied over the front of a fixed 4-byte template, so unused positions keep
        // template bytes instead of zeros.
        if (i < offset + length)   // we have a remainder of less than 4 bytes
        {
           // build final 4 bytes
           byte[] remainder = new  byte[] { 0x10, 0x20, 0x05, 0x12 };

           // The count is offset+length-i; for offset 0, length 6, i = 4 it copies 2 bytes. For
           // the single type byte at offset 4, length 1, i stays 4 and 1 byte is copied.
           System.arraycopy(data, i, remainder, 0, length-i+offset);

           hashRes ^= readLittleEndianInt(remainder, 0);
        }


        return hashRes;
    }

    /**
     * The default digest, key length and HMAC algorithm methods all read the same IdscProperties
     * flag, so they always switch together.
     */
    public static int getDefaultDigestLength() {

        int length = SHA1_DIGESTLEN;

        if (IdscProperties.canUseSha2()) {
            length = SHA256_DIGESTLEN;
        }

        return length;
    }

    public static int getDefaultEncryptionKeyLength() {

        int length = ENCRYPTION_KEY_LENGTH_SHA1;

        if (IdscProperties.canUseSha2()) {
            length = ENCRYPTION_KEY_LENGTH_SHA2;
        }

        return length;
    }

    public static String getDefaultHmacAlgorithm() {

        String algorithm = HMAC_SHA1_ALGORITHM;

        if (IdscProperties.canUseSha2()) {
            algorithm = HMAC_SHA256_ALGORITHM;
        }

        return algorithm;
    }

    /**
     * Inverse of readLittleEndianInt for the low 32 bits; e.g. 513 becomes {0x01,0x02,0x00,0x00}.
     */
    public static byte[] intToValue(int intvalue) {
        byte[] temp = new byte[4];

        temp[0] = (byte) (intvalue & 0x000000ff);
        temp[1] = (byte) ((intvalue & 0x0000ff00) >> 8);
        temp[2] = (byte) ((intvalue & 0x00ff0000) >> 16);
        // The arithmetic right shift can fill high bits with ones, but the cast to byte keeps only
        // the low 8, so the top byte is still correct.
        temp[3] = (byte) ((intvalue & 0xff000000) >> 24);

        return temp;
    }

    /**
     * XORs data in place with key repeated cyclically and returns the same array, so applying it
     * twice with the same key restores the input. A null key or null data leaves data untouched.
     */
    public static byte[] obfuscateArray(byte[] data, byte[] key) {
        if (key != null && data != null) {
            int j = 0;
            for (int i = 0; i < data.length; i++, j++) {
                if (key.length == j) {
                    j = 0;
                }
                data[i] = (byte) (data[i] ^ key[j]);
            }
        }
        return data;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IdscObject))
            return false;

        // Equality is decided solely by hashCode, so two objects with equal key strings compare
        // equal regardless of their other fields.
        return (this.hashCode() == obj.hashCode());
    }

    /**
     * Expects HMAC || IV || ciphertext and returns IV || ciphertext only after the HMAC recomputed
     * over it matches the leading digest.
     */
    protected byte[] extractValueFromExternalSignature(SecureBinary protectedSigningKey, byte[] data) throws NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
        int digestLength = getDigestLength();

        // There must be more than digest plus IV bytes so that some ciphertext follows; e.g. with
        // SHA-1, 20 + 16 = 36 bytes is rejected.
        if ((data == null) || (data.length <= digestLength + AES_INIT_VECTOR_SIZE))
                throw new IllegalStateException("field size [36]");

        // The split point comes from getDigestLength, which follows the same node and SHA-2 rules
        // as getHmacAlgorithm, so the stored and recomputed digests have the same length.
        byte[] extractedHmac = ArrayUtils.copyOfRange(data, 0, digestLength);
        byte[] value = ArrayUtils.copyOfRange(data, digestLength, data.length);

        byte[] computedHmac = computeHmac(protectedSigningKey, value);

        if (!Arrays.equals(computedHmac, extractedHmac))
            throw new IllegalStateException("field: SHA checksum");

        return value;
    }

    /**
     * The result must match the output length of the algorithm getHmacAlgorithm returns, otherwise
     * every signature check fails.
     */
    public int getDigestLength() {
        int length = getDefaultDigestLength();

        // Node 33 always uses SHA2.
        if (node == 33) {
            length = SHA256_DIGESTLEN;
        }

        return length;
    }

    public int getEncryptionKeyLength() {
        int length = getDefaultEncryptionKeyLength();

        // Node 33 always uses SHA2.
        if (node == 33) {
            length = ENCRYPTION_KEY_LENGTH_SHA2;
        }

        return length;
    }

    @Column(name = "3")
    public Boolean getFavorite() {
        return IdscUtils.bool(favorite);
    }

    public String getHmacAlgorithm() {
        String algorithm = getDefaultHmacAlgorithm();

        // Node 33 always uses SHA2.
        if (node == 33) {
            algorithm = HMAC_SHA256_ALGORITHM;
        }

        return algorithm;
    }

    @Column(name = "0")
    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    @Column(name = "1")
    public Long getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Depends only on the SHA-2 flag; node is not consulted here, unlike the other length getters.
     */
    public int getObfuscationKeyLength() {
        int length = 192;

        if (!IdscProperties.canUseSha2()) {
            length = 180;
        }

        return length;
    }

    public VaultObjectStatus getStatus() {
        return status;
    }

    public VaultObjectType getType() {
        return type;
    }

    /**
     * Falls back to the identity hash when both key and id are null, so such objects are equal
     * only to themselves.
     */
    @Override
    public int hashCode() {
        if (key != null) {
            return key.hashCode();
        } else if (id != null) {
            return id.hashCode();
        }

        return super.hashCode();
    }

    /**
     * Gives the object a fresh identity and current timestamp; the setters return this, which lets
     * them be chained.
     */
    public IdscObject init() {
        this.node = Integer.parseInt("11");
        // Produces a brace-wrapped random UUID string, and that exact string becomes both key and
        // id.
        String uuid = String.format("{%s}", UUID.randomUUID().toString());
        setKey(uuid)
                .setId(uuid)
                .setLastUpdate(IdscUtils.getUTCTimeInSeconds());
        return this;
    }

    protected String getTableName() {
        Table table = (Table) getClass().getAnnotation(Table.class);
        return table.name();
    }

    /**
     * Keeps whichever lastUpdate is later; both values must be non-null to unbox.
     */
    public synchronized <T extends IdscObject> void resolveConflicts(T otherObj) {
        if (this.lastUpdate < otherObj.lastUpdate) this.lastUpdate = otherObj.lastUpdate;
    }

    public IdscObject setFavorite(Boolean favorite) {
        this.favorite = IdscUtils.bool(favorite);
        return this;
    }

    /**
     * Writes key as well as id, so the two never diverge; changing either after encryption changes
     * the checksum path.
     */
    public IdscObject setId(String id) {
        this.id = id;
        this.key = id;
        return this;
    }

    public IdscObject setKey(String key) {
        this.key = key;
        this.id = key;
        return this;
    }

    public IdscObject setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
        return this;
    }

    public void setStatus(VaultObjectStatus status) {
        this.status = status;
    }

    public boolean suppressException () {
        return true;
    }

    /**
     * Returns the sign of the difference rather than casting it to int, so large long gaps cannot
     * be truncated into a wrong sign.
     */
    @Override
    public int compareTo(IdscObject object) {
        long res = this.lastUpdate - object.lastUpdate;

        if (res == 0)
            return 0;

        if (res > 0)
            return 1;

        return -1;
    }

    protected byte[] computeHmac(SecureBinary protectedRawKey, byte[] bytes) throws NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
        // The HMAC key is the slice of the signing key right after the AES key.
        byte[] signKey = protectedRawKey.range(AES_KEY_SIZE, AES_KEY_SIZE + HMAC_KEY_SIZE).access();

        String algorithm = getHmacAlgorithm();
        Mac hmacSHA1 = Mac.getInstance(algorithm);
        hmacSHA1.init(new SecretKeySpec(signKey, algorithm));

        return hmacSHA1.doFinal(bytes);
    }

    /**
     * Any failure in verification or decryption is logged and replaced by a new SecureString
     * rather than thrown, so callers cannot distinguish a bad field by an exception.
     */
    protected SecureBinary decryptBinary(SecureBinary signingKey, SecureBinary protectedRawKey, byte[] data, VaultSerializationType expectedType, String path, String name)
    throws UnsupportedEncodingException {
        SecureBinary result = null;
        try {
            result = decryptBinaryWithPadding(signingKey, protectedRawKey, data, expectedType, path, name, true);
        } catch (Exception ex) {
            SentryLogcatAdapter.e(LOG_TAG, "Exception while decrypting data : ", ex);
            result = new SecureString("");
        }
        return result;
    }

    /**
     * Reverses encryptBinaryWithPadding: it verifies the HMAC, decrypts, checks the header's
     * length, type and checksum, then unmasks. The padding flag must match the one used to
     * encrypt.
     */
    protected synchronized SecureBinary decryptBinaryWithPadding(SecureBinary signingKey, SecureBinary protectedRawKey, byte [] data, VaultSerializationType expectedType, String path, String name, boolean isPaddingNeeded)
    throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        StopWatch stopWatch = new StopWatch();
        if ((signingKey == null)
            || (path == null)
            || (name == null)) throw new IllegalArgumentException();

        if (data == null) {
            return null;
        }

        // Authentication happens before decryption, so tampered ciphertext is rejected without
        // being decrypted.
        data = extractValueFromExternalSignature(signingKey, data);

        byte[] obfuscationKey = null;

        // The whole raw key is the XOR mask, applied to the payload cyclically.
        if (protectedRawKey != null) obfuscationKey = protectedRawKey.access();

        byte[] key = signingKey.range(0, AES_KEY_SIZE).access();

        // After the HMAC is stripped, the first 16 bytes are the IV written at encryption time.
        byte[] initVector = ArrayUtils.copyOfRange(data, 0, AES_INIT_VECTOR_SIZE);
        byte[] encryptedData = ArrayUtils.copyOfRange(data, AES_INIT_VECTOR_SIZE, data.length);

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(initVector);

        Cipher cipher;
        // With NoPadding the encrypted length must already be a multiple of 16, otherwise doFinal
        // throws.
        if (isPaddingNeeded){
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } else {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        }
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);

        byte[] value = cipher.doFinal(encryptedData);

        // Header: 4 bytes checksum, 1 byte type, 4 bytes length
        if (value.length < 9) {
            Log.d(LOG_TAG, String.format("%s: length %d", name, value.length));
            throw new IllegalStateException(String.format("name length is less than %d", 9));
        }

        // The int cast turns a stored length of 2^31 or more into a negative number, which the
        // next check rejects.
        int extractedLength = (int) readLittleEndianInt(value, 5);

        // The header must describe the payload exactly. A one-byte boolean gives 1 + 9 = 10
        // decrypted bytes, stored as 16 ciphertext bytes after PKCS5 padding, so the whole field
        // is 20 + 16 + 16 = 52 bytes with SHA-1 or 64 with SHA-256.
        if ((extractedLength < 0) || (extractedLength + 9 != value.length)) {
            Log.d(LOG_TAG, String.format("Decrypted value's length is zero or not equal to expected size name: %s length: %d, expected: %d",
                                         name, value.length, extractedLength+9));
            throw new IllegalStateException("Decrypted value's length is zero or not equal to expected size");
        }

        // A null expectedType skips the type check entirely.
        if (expectedType != null) {
            if (expectedType.getCode() != value[4]) {
                Log.d(LOG_TAG, String.format("Expected type is not equal with decrypted value. name: %s type: %d, expected: %d",
                                             name, value[4], expectedType.getCode()));
                throw new IllegalStateException("Expected type is not equal with decrypted value");
            }
        }

        // Read as unsigned 32-bit, this matches the encryptor's int-cast sum because every step of
        // the checksum stays below 2^32.
        long extractedSum = readLittleEndianInt(value, 0);

        // Path and name are encoded as "UTF-16LE" for the checksum.

        // Calculate the checksum
        byte[] pathBytes = path.getBytes("UTF-16LE");
        byte[] nameBytes = name.getBytes("UTF-16LE");

        // The seed and the order (path, name, type byte, 4 size bytes, payload) must be identical
        // to encryptBinaryWithPadding, or verification fails.
        long calculatedSum = calculateChecksum(1130461520L, pathBytes, 0, pathBytes.length);
            calculatedSum = calculateChecksum(calculatedSum, nameBytes, 0, nameBytes.length);
            calculatedSum = calculateChecksum(calculatedSum, value, 4, 1);
            calculatedSum = calculateChecksum(calculatedSum, value, 5, 4); // Size
            calculatedSum = calculateChecksum(calculatedSum, value, 9, extractedLength );

        if (extractedSum != calculatedSum) {
            Log.d(LOG_TAG, String.format("checksum verification failed. path:%s and name:%s", path, name));
            throw new IllegalStateException("checksum verification failed");
        }

        // The checksum was computed over the still-masked payload, so unmasking comes only after
        // verification.
        byte[] decryptedValue = ArrayUtils.copyOfRange(value, 9, value.length);

        // XOR with the same key undoes the mask applied during encryption.
        if (protectedRawKey != null) obfuscateArray(decryptedValue, obfuscationKey);


        SecureBinary result = new SecureBinary(decryptedValue);

        stopWatch.stop();

        return result;
    }

    /**
     * Pairs with encryptString: the same path and type rule must be used, and a null data returns
     * null before any key checks.
     */
    protected synchronized SecureString decryptString(SecureBinary signingKey,
        SecureBinary protectedRawKey,
        byte[] data,
        String name
        )
        throws UnsupportedEncodingException, NoSuchAlgorithmException,
        InvalidKeyException, IllegalBlockSizeException,
        NoSuchPaddingException, BadPaddingException,
        InvalidAlgorithmParameterException, NoSuchProviderException {
        if (data == null) {
            return null;
        }

        return new SecureString(decryptBinary(
            signingKey,
            protectedRawKey,
            data,
            (protectedRawKey != null ? VaultSerializationType.Memory : VaultSerializationType.String),
            "/SPS/User" + getTableName() + "/" + getKey(),
            name));
    }

    /**
     * Always uses PKCS5 padding, so the payload may be any length.
     */
    protected byte[] encryptBinary(SecureBinary signingKey,
        SecureBinary protectedRawKey,
        SecureBinary value,
        VaultSerializationType type,
        String path,
        String name
        )
        throws UnsupportedEncodingException, NoSuchAlgorithmException,
        InvalidKeyException, IllegalBlockSizeException,
        NoSuchPaddingException, BadPaddingException,
        InvalidAlgorithmParameterException, NoSuchProviderException {

            return encryptBinaryWithPadding(signingKey, protectedRawKey, value, type, path, name, true);
    }

    /**
     * Builds checksum | type | length | payload, AES-CBC encrypts it under a fresh random IV, and
     * returns HMAC || IV || ciphertext.
     */
    protected byte[] encryptBinaryWithPadding(SecureBinary signingKey,
            SecureBinary protectedRawKey,
            SecureBinary value,
            VaultSerializationType type,
            String path,
            String name,
            boolean isPaddingNeeded
            )
            throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeyException, IllegalBlockSizeException,
            NoSuchPaddingException, BadPaddingException,
            InvalidAlgorithmParameterException, NoSuchProviderException
    {
        StopWatch stopWatch = new StopWatch();
        if ((signingKey == null)
            || (path == null)
            || (name == null)) throw new IllegalArgumentException();

        if (value == null) {
            return null;
        }

        byte[] obfuscationKey = null;

        // When a raw key is given, its whole content masks the payload and the caller is expected
        // to use the Memory type code.
        if (protectedRawKey != null) obfuscationKey = protectedRawKey.access();

        byte[] rawVal = value.access();

        // The XOR below works on this copy rather than on the array returned by value.access().
        SecureBinary secureRawVal = new SecureBinary(ArrayUtils.copyOf(rawVal, rawVal.length));
        SecureBinary protectedValue = new SecureBinary(new byte[rawVal.length + 9]);

        byte[] key = signingKey.range(0, AES_KEY_SIZE).access();

        byte[] initVector = new byte[AES_INIT_VECTOR_SIZE];
        // A new IV per call means encrypting the same value twice gives different output.
        secureRandom.nextBytes(initVector);

        byte[] opData = secureRawVal.access();

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(initVector);

        Cipher cipher;
        if (isPaddingNeeded) {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } else {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        }


        // Masking happens before the checksum, so the checksum and length describe the masked
        // bytes.
        if (protectedRawKey != null) obfuscateArray(opData, obfuscationKey);

        // Calculate the checksum over path, name, type, size and data
        byte[] data = opData;

        // Path and name are encoded as "UTF-16LE" for the checksum.

        byte[] pathBytes = path.getBytes("UTF-16LE");
        byte[] nameBytes = name.getBytes("UTF-16LE");

        // XOR masking keeps the length unchanged, so this size equals the original value length
        // and later fills header bytes 5..8.
        byte[] sizeBytes = intToValue(data.length );
        // Must stay in step with the verifier: same seed, same parts, same order.
        long calculatedSum = calculateChecksum(1130461520L, pathBytes, 0, pathBytes.length);
            calculatedSum = calculateChecksum(calculatedSum, nameBytes, 0, nameBytes.length);
            calculatedSum = calculateChecksum(calculatedSum, new byte[] { type.getCode()}, 0, 1);
            calculatedSum = calculateChecksum(calculatedSum, sizeBytes, 0, sizeBytes.length ); // Size
            calculatedSum = calculateChecksum(calculatedSum, data, 0, data.length);

        // Save it
        // Checksum
        byte[] rawProtectedValue = protectedValue.access();
        // The sum fits in 32 bits, so the int cast keeps it exactly and the decryptor reads it
        // back as the same unsigned value.
        byte[] calculatedSumBytes = intToValue((int)calculatedSum);

        System.arraycopy(calculatedSumBytes, 0, rawProtectedValue, 0, calculatedSumBytes.length);

        // Type
        rawProtectedValue[4] = type.getCode();

        // Length
        System.arraycopy(sizeBytes, 0, rawProtectedValue, 5, 4);

        // Data
        System.arraycopy(data, 0, rawProtectedValue, 9, data.length);

        // Encrypt ...
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
        // With PKCS5 padding a 9-byte header plus n payload bytes encrypts to the next multiple of
        // 16 above 9 + n.
        byte[] tmpCipher = cipher.doFinal(rawProtectedValue);

        // Save it
        // Data
        byte[] tmpData = ArrayUtils.copyOf(initVector, AES_INIT_VECTOR_SIZE + tmpCipher.length );
        // The IV is placed in front of the ciphertext so that the decryptor can find it at offset
        // 0 once the HMAC is removed.
        System.arraycopy(tmpCipher, 0, tmpData, initVector.length, tmpCipher.length );

        // Sign the result
        byte[] externalSignature = computeHmac(signingKey, tmpData);

        // The HMAC covers IV plus ciphertext and goes first; its length is the one
        // extractValueFromExternalSignature strips.
        byte[] result = ArrayUtils.copyOf(externalSignature, tmpData.length + externalSignature.length);

        System.arraycopy(tmpData, 0, result, externalSignature.length, tmpData.length);
        stopWatch.stop();

        return result;
    }

    protected synchronized byte[] encryptString(SecureBinary signingKey,
        SecureBinary protectedRawKey,
        SecureString value,
        String name
        )
        throws UnsupportedEncodingException, NoSuchAlgorithmException,
        InvalidKeyException, IllegalBlockSizeException,
        NoSuchPaddingException, BadPaddingException,
        InvalidAlgorithmParameterException, NoSuchProviderException {

            if (value == null) {
                return null;
            }

            return encryptBinary(
                signingKey,
                protectedRawKey,
                value,
                (protectedRawKey != null ? VaultSerializationType.Memory : VaultSerializationType.String),
                "/SPS/User" + getTableName() + "/" + getKey(),
                name
            );
    }

    /**
     * Booleans are stored as a single byte, 1 or 0, which decryptBoolean reads back.
     */
    protected byte[] encryptBoolean(SecureBinary signingKey,
        SecureBinary protectedRawKey,
        Boolean value,
        String name
        )
        throws UnsupportedEncodingException, NoSuchAlgorithmException,
        InvalidKeyException, IllegalBlockSizeException,
        NoSuchPaddingException, BadPaddingException,
        InvalidAlgorithmParameterException, NoSuchProviderException {

			if (value == null) {
                return null;
			}

            byte[] valueBin = new byte[1];

			if (value)
				valueBin[0] = 1;
			else
				valueBin[0] = 0;

            return encryptBinary(
                signingKey,
                protectedRawKey,
                new SecureBinary(valueBin),
                (protectedRawKey != null ? VaultSerializationType.Memory : VaultSerializationType.Bool),
                "/SPS/User" + getTableName() + "/" + getKey(),
                name
            );
    }

    /**
     * Accepts a 4-byte payload as an unsigned 32-bit value or a longer one as two little-endian
     * words; DWORD is the expected type unless a raw key selects Memory.
     */
    protected Long decryptLong(SecureBinary signingKey,
                               SecureBinary protectedRawKey,
                               byte[] data,
                               String name)
            throws UnsupportedEncodingException, NoSuchAlgorithmException,
	               InvalidKeyException, IllegalBlockSizeException,
	               NoSuchPaddingException, BadPaddingException,
	               InvalidAlgorithmParameterException, NoSuchProviderException {

		if (data == null) {
			return null;
		}

		SecureBinary result = decryptBinary(
				        signingKey,
				        protectedRawKey,
				        data,
				        (protectedRawKey != null ? VaultSerializationType.Memory : VaultSerializationType.DWORD),
				        "/SPS/User" + getTableName() + "/" + getKey(),
				        name);

		byte[] bytes = result.access();
		long res;

		// A 4-byte payload stays unsigned, so {0xff,0xff,0xff,0xff} gives 4294967295, not -1.
		if (4 == bytes.length) {
			res = readLittleEndianInt(bytes, 0);
		} else {
			// Any other length needs at least 8 bytes: the low word comes first and the high word
			// is shifted up by 32. For example, {1,0,0,0,2,0,0,0} gives 1 + (2 << 32) =
			// 8589934593.
			res = readLittleEndianInt(bytes, 0);
			long second = readLittleEndianInt(bytes, 4);
			res += (second << 32);
		}
		
		return res;
	}
}
