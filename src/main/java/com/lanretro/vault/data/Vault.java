package com.lanretro.vault.data;

import android.annotation.TargetApi;
import android.util.Log;

import androidx.annotation.Nullable;

import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.pin.PINData;
import com.lanretro.util.ArrayUtils;
import com.lanretro.util.StopWatch;
import com.lanretro.vault.data.annotations.Column;
import com.lanretro.vault.data.annotations.Entity;
import com.lanretro.vault.data.annotations.JoinTable;
import com.lanretro.vault.data.annotations.OneToMany;
import com.lanretro.vault.data.annotations.Table;
import com.lanretro.vault.data.type.VaultObjectStatus;
import com.lanretro.vault.exception.InvalidVaultPasswordException;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.NotNull;

/**
 * Many methods synchronize on the vault instance, and the private map helpers are synchronized as
 * well, so callers that are not synchronized themselves, such as getFolders or updateObject, still
 * take the vault's lock when they reach a helper.
 */
@Table(name = "/11/IDSC")
@JoinTable(names = "/11")
@Entity
public class Vault extends IdscObject {

    /**
     * Java serialization rejects a stored stream whose id differs from this one, so changing it
     * makes existing serialized vaults unreadable.
     */
    private static final long serialVersionUID = -1624442338781262003L;

    public static final String CONSTANT_SHA1 = "sha1";
    public static final String CONSTANT_SHA256 = "sha256";
    public static final String CONSTANT_PBKDF2 = "pbkdf2";

    /**
     * init sets this to the same braced random UUID that it gives id and profileId.
     */
    private String guid;
    private String passwordHint = "";
    private String profileId = "";
    /**
     * Defaults to 262146, the highest value isLegacyChallengeFormat still treats as legacy; init
     * raises it to 327680.
     */
    private Integer profileVersion = 262146;
    /**
     * Base of getVaultVersion; the timestamps of pending changes are added on top of it.
     */
    private long serverVaultVersion = 0L;
    /**
     * init sets this to a single zero byte; the password and PIN derivations use pdkSalt and
     * pinSalt instead.
     */
    private byte[] salt;
    /**
     * 260 random bytes whose last four hold a checksum of the first 256; only those 256 bytes
     * reach PBKDF2, while encodeVaultPassword takes all 260.
     */
    private byte[] pdkSalt;
    /**
     * The vault's encryption key in encrypted form, wrapped under a key derived from the vault
     * password; decryptEncryptionKey requires exactly getEncryptionKeyLength bytes here.
     */
    private byte[] encryptionKey;
    private byte[] obfuscationKey;
    /**
     * init fills the challenge IV and salt with 16 and 256 random bytes; the class itself only
     * stores them and exposes them through the fluent setters.
     */
    private byte[] challengeIv;
    private byte[] challengeSalt;
    private SecureBinary challengePrivateKey;
    /**
     * Stays null until set; string concatenation in getVaultVersionEtag then starts the tag with
     * the text null.
     */
    private String serverVaultVersionV2 = null;
    private String cognitoIdentityId = "";
    /**
     * -1 until setUserId is called; its getter carries no column annotation.
     */
    private long userId = -1;

    /**
     * Null until setEncryptedVaultPasswordHash stores the encoded password encrypted with the
     * caller's keys; getEncodedVaultPassword reverses that step.
     */
    private byte[] encryptedVaultPasswordHash = null;

    /**
     * Committed items per type, keyed by id. LinkedHashMap keeps insertion order, which is the
     * order assembleObjectList returns for a type with no pending entries.
     */
    private Map<String, Identity> identities = new LinkedHashMap<>();
    private Map<String, Login> logins = new LinkedHashMap<>();
    private Map<String, Note> notes = new LinkedHashMap<>();
    private Map<String, Folder> folders = new LinkedHashMap<>();
    private Map<String, Address> addresses = new LinkedHashMap<>();
    private Map<String, Wallet> creditCards = new LinkedHashMap<>();
    private Map<String, Favorite> favorites = new LinkedHashMap<>();
    private Map<String, Profile> profiles = new LinkedHashMap<>();
    private Map<String, Wallet> bankAccounts = new LinkedHashMap<>();
    private Map<String, Wallet> onlinePaymentServices = new LinkedHashMap<>();
    private Map<String, AssociatedUrl> associatedUrls = new LinkedHashMap<>();
    private Map<String, File> files = new LinkedHashMap<>();
    private Map<String, Authenticator> authenticators = new LinkedHashMap<>();
    private Map<String, DeletedUnknownBreach> deletedUnknownBreaches = new LinkedHashMap<>();
    private Map<String, PasswordBreaches> passwordBreaches = new LinkedHashMap<>();
    private Map<String, LoginHistory> loginHistory = new LinkedHashMap<>();
    private Map<String, LoginIgnoredBreaches> loginIgnoredBreaches = new LinkedHashMap<>();
    private Map<String, Tags> tags = new LinkedHashMap<>();

    /**
     * Ids of a vault's items per type. resolveConflicts reads these lists only from the other
     * vault, where an id missing from a list means the item was deleted there; the updateXRef
     * methods replace a list wholesale.
     */
    private List<String> identityRefs = new LinkedList<>();
    private List<String> loginRefs = new LinkedList<>();
    private List<String> noteRefs = new LinkedList<>();
    private List<String> folderRefs = new LinkedList<>();
    private List<String> addressRefs = new LinkedList<>();
    private List<String> creditCardRefs = new LinkedList<>();
    private List<String> favoriteRefs = new LinkedList<>();
    private List<String> profileRefs = new LinkedList<>();
    private List<String> bankAccountRefs = new LinkedList<>();
    private List<String> onlinePaymentServiceRefs = new LinkedList<>();
    private List<String> associatedUrlRefs = new LinkedList<>();
    private List<String> fileRefs = new LinkedList<>();
    private List<String> authenticatorRefs = new LinkedList<>();
    private List<String> deletedUnknownBreachRefs = new LinkedList<>();
    private List<String> passwordBreachesRefs = new LinkedList<>();
    private List<String> loginHistoryRefs = new LinkedList<>();
    private List<String> loginIgnoredBreachesRefs = new LinkedList<>();
    private List<String> tagsRefs = new LinkedList<>();

    /**
     * Local changes not yet confirmed, keyed by id, each carrying a CREATE, UPDATED or DELETE
     * status; there is at most one pending entry per id because a newer edit replaces the older
     * one in the map.
     */
    private Map<String, Identity> pendingIdentities = new LinkedHashMap<>();
    private Map<String, Login> pendingLogins = new LinkedHashMap<>();
    private Map<String, Note> pendingNotes = new LinkedHashMap<>();
    private Map<String, Folder> pendingFolders = new LinkedHashMap<>();
    private Map<String, Address> pendingAddresses = new LinkedHashMap<>();
    private Map<String, Wallet> pendingCreditCards = new LinkedHashMap<>();
    private Map<String, Favorite> pendingFavorites = new LinkedHashMap<>();
    private Map<String, Profile> pendingProfiles = new LinkedHashMap<>();
    private Map<String, Wallet> pendingBankAccounts = new LinkedHashMap<>();
    private Map<String, Wallet> pendingOnlinePaymentServices = new LinkedHashMap<>();
    private Map<String, AssociatedUrl> pendingAssociatedUrls = new LinkedHashMap<>();
    private Map<String, File> pendingFiles = new LinkedHashMap<>();
    private Map<String, Authenticator> pendingAuthenticators = new LinkedHashMap<>();
    private Map<String, DeletedUnknownBreach> pendingDeletedUnknownBreaches = new LinkedHashMap<>();
    private Map<String, PasswordBreaches> pendingPasswordBreaches = new LinkedHashMap<>();
    private Map<String, LoginHistory> pendingLoginHistory = new LinkedHashMap<>();
    private Map<String, LoginIgnoredBreaches> pendingLoginIgnoredBreaches = new LinkedHashMap<>();
    private Map<String, Tags> pendingTags = new LinkedHashMap<>();
    /**
     * Exposed as a persisted column; the class only stores and returns it.
     */
    private byte[] fileEncryptionKey;

    /**
     * The three PIN fields together decide hasPIN and are all cleared by purgePin;
     * checkPinArguments needs pinSalt at 260 bytes and encryptionKeyForPin at
     * getEncryptionKeyLength bytes.
     */
    private byte[] encryptionKeyForPin;
    private byte[] pinSalt;
    /**
     * Created lazily by ensureDeviceKey as 32 hex characters, then used as the key string when
     * encrypting and decrypting the PIN challenge block.
     */
    private SecureString deviceKey;
    private PINData pinData;

    /**
     * Starts on node 11, the node that encryptEncryptionKey and decryptEncryptionKey map to the
     * path ending in /IDSC.
     */
    public Vault() {
        this.node = Integer.parseInt("11");
    }

    /**
     * Any node value is accepted here; only 11 and 33 select a path and key string in the
     * encryption key methods.
     */
    public Vault(int node) {
        this.node = node;
    }

    /**
     * Picks the SHA-256 variant when the provider equals "HmacSHA256" in any case. Every
     * other value falls through to PBKDF2 with HMAC-SHA1, so a misspelled provider silently
     * changes the derived key.
     */
    public static SecureBinary PBKDF2(String provider, SecureString password, int desiredLength, byte[] salt, int iterations) {
        // Every failure inside the Java implementation, checked or not, is rethrown as
        // IllegalStateException; decryptEncryptionKey turns exactly that type into
        // InvalidVaultPasswordException.
        try {
            // The case-insensitive match maps any spelling of HmacSHA256 to the exact name,
            // because PBKDF2_JAVA compares case-sensitively when it picks its 32-byte block size.
            return PBKDF2_JAVA(provider.equalsIgnoreCase("HmacSHA256") ? "HmacSHA256" : "HmacSHA1", password, desiredLength, salt, iterations);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A pure Java PBKDF2 with the same inputs as PBKDF2 above. Only the exact name "HmacSHA256"
     * (case-sensitive here) selects a 32-byte block; any other provider is treated as having
     * 20-byte blocks, so the provider must be a 20-byte HMAC in that case.
     */
    public static SecureBinary PBKDF2_JAVA(String provider, SecureString password, int desiredLength, byte[] salt, int iterations) throws InvalidVaultPasswordException, UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException, UnsupportedEncodingException {
        // The raw password bytes become the HMAC key.
        byte[] passwordBytes = password.access();
        // Block size in bytes of the chosen HMAC; each PBKDF2 block contributes at most this many
        // bytes to the result.
        int digestLen = 20;
        if (provider.equals("HmacSHA256")) {
            digestLen = 32;
        }

        // Times the derivation only for the verbose log line below.
        StopWatch watch = new StopWatch();

        // One keyed Mac serves every block and iteration: each doFinal returns its result and
        // resets the Mac to its keyed state for the next input.
        SecretKeySpec spec = new SecretKeySpec(passwordBytes, provider);
        Mac hmac = Mac.getInstance(provider);
        hmac.init(spec);

        // Example with desiredLength 55 and SHA-256: 55 / 32 gives one full block and a rest of
        // 23, so block 1 fills bytes 0 to 31 and the first 23 bytes of block 2 fill bytes 32 to
        // 54. With SHA-1, 55 / 20 gives two full blocks and a rest of 15.
        byte[] result = new byte[desiredLength];
        int blockCount = desiredLength / digestLen;
        int rest = desiredLength % digestLen;
        int offset = 0;
        // Blocks are numbered from 1, and the number is mixed into each block's first HMAC input,
        // so every block comes out different.
        for (int block = 1; block <= blockCount; block++) {
            byte[] tmpBytes = pbkdf2Block(hmac, salt, block, iterations);
            System.arraycopy(tmpBytes, 0, result, offset, digestLen);
            offset += digestLen;
        }

        // Only the needed prefix of the last block is kept; a desiredLength that is a multiple of
        // the digest length skips this step.
        if (rest > 0) {
            byte[] tmpBytes = pbkdf2Block(hmac, salt, blockCount + 1, iterations);
            System.arraycopy(tmpBytes, 0, result, offset, rest);
        }

        watch.stop();

        Log.v(LOG_TAG, String.format("PBKDF2_Java() took %d ms", watch.elapsed()));

        return new SecureBinary(result);
    }

    /**
     * Computes one PBKDF2 block: the first HMAC runs over the salt followed by the block number,
     * each further HMAC runs over the previous output, and all outputs are XORed together.
     */
    protected static byte[] pbkdf2Block(Mac hmac, byte[] salt, int block, int iterations) throws NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException {
        byte[] tmpSalt = salt;

        // Extends the salt by four bytes, which the loop below fills with the block number.
        byte[] saltBlock = ArrayUtils.copyOf(salt, tmpSalt.length + 4);
        // Writes the block number big-endian: i = 0 puts the lowest byte last, so block 1 ends the
        // input with 00 00 00 01 and block 2 with 00 00 00 02.
        for (int i = 0; i < 4; i++) {
            saltBlock[tmpSalt.length + 3 - i] = (byte) (block >> (i * 8));
        }

        // First HMAC output; a separate copy accumulates the XOR so tmp can feed the next HMAC
        // unchanged.
        byte[] tmp = hmac.doFinal(saltBlock);
        byte[] actual = ArrayUtils.copyOf(tmp, tmp.length);
        // With iterations of 1 or less the loop does not run and the block is just the first HMAC
        // output.
        for (int i = 1; i < iterations; i++) {
            tmp = hmac.doFinal(tmp);
            // The XOR runs over the length of tmp, which is the digest length of the Mac.
            for (int j = 0; j < tmp.length; j++) {
                actual[j] ^= tmp[j];
            }
        }

        return actual;
    }

    /**
     * Generates the device key once per vault: a random UUID with its hyphens removed, so 32
     * hexadecimal characters. It stays until purgePin clears it, so repeated PIN setups on the
     * same vault reuse one device key.
     */
    private void ensureDeviceKey() throws UnsupportedEncodingException {
        if (deviceKey == null) {
            String phoneIMEI = java.util.UUID.randomUUID().toString();
            phoneIMEI = phoneIMEI.replaceAll("-", "");
            this.deviceKey = new SecureString(phoneIMEI);
            Log.d("Vault", "encryptVaultKeyWithPIN - generating device key - PIN setup");
        }
    }

    /// <summary>
    /// 1. Derive a key from the PIN and a new pinSalt through PBKDF2.
    /// 2. Generate a random 32 bytes gen_ek1, combine it with the derived key into EK1 and encrypt the vault key with EK1.
    /// 3. Encrypt the combination of challenge key (32 bytes) and gen_ek1 (32 bytes) with the derived key and device key.
    /// </summary>
    public byte[] encryptVaultKeyWithPIN(SecureBinary vaultKey, SecureString PIN, SecureBinary challengeKey, PINData pinData) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException, UnsupportedEncodingException {
        // All four arguments are checked before any device key or random material is created, so a
        // null input leaves the vault unchanged.
        if (vaultKey == null) {
            throw new IllegalArgumentException("vaultKey is null");
        }

        if (PIN == null) {
            throw new IllegalArgumentException("PIN is null");
        }

        if (challengeKey == null) {
            throw new IllegalArgumentException("challengeKey is null");
        }

        if (pinData == null) {
            throw new IllegalArgumentException("pinData is null");
        }

        SecureRandom random = new SecureRandom();
        byte[] encryptedChallengeKey;
        // Has to run before the encryption below, because the device key string encrypts the
        // challenge block and is handed to pinData.
        ensureDeviceKey();

        // A fresh 260-byte PIN salt whose last four bytes are a checksum of the rest;
        // checkPinArguments later insists on exactly this length.
        byte[] pinSalt = new byte[260];
        fillWithChecksum(pinSalt);

        // ek1 is 32 random bytes that end up both inside the encrypted challenge block and in the
        // key that wraps the vault key.
        byte[] ek1 = new byte[32];
        random.nextBytes(ek1); // Random gen. 32 bytes

        try {
            Log.d("Vault", "encryptVaultKeyWithPIN - generating EK1");
            // Stretches the PIN into 55 bytes with 20000 iterations over the 256 salt bytes before
            // the checksum; decryptVaultkeyWithPIN repeats exactly this call.
            SecureBinary prepareKeyEk1 = PBKDF2(getHmacAlgorithm(), PIN, 55, extractValueFromCRCSignature(pinSalt), 20000);
            // Bytes 32 to 54 of the derived key, 23 bytes that are not stored anywhere and have to
            // be derived again from the PIN.
            SecureBinary ekRest = prepareKeyEk1.range(32, 55);
            byte[] ek1Rest = ekRest.access();

            //use first 32 bytes from gen_ek1, 23 bytes from PBKDF2 for encrypting
            byte[] combinedEk = new byte[55];
            // The 55-byte key holds ek1 in bytes 0 to 31 and the derived tail in bytes 32 to 54,
            // so rebuilding it needs both the PIN, for the tail, and ek1, for the head.
            System.arraycopy(ek1, 0, combinedEk, 0, 32);
            System.arraycopy(ek1Rest, 0, combinedEk, 32, 23);
            SecureBinary combinedEkBin = new SecureBinary(combinedEk);

            // Wraps the vault key under the combined key, with the same path and key strings that
            // decryptVaultkeyWithPIN passes when unwrapping it.
            byte[] encryptionKeyForPin = encryptBinaryWithPadding(combinedEkBin, null, vaultKey, VaultSerializationType.Memory, "/SPS/User/11/IDSC", "{204DC88E-7D86-4565-AE26-889634D5DC34}", false);

            // challenge key followed by gen_ek1
            byte[] ekc = new byte[71];
            // The block gets challengeKey in bytes 0 to 31 and ek1 in bytes 32 to 63; challengeKey
            // must supply at least 32 bytes, or arraycopy throws IndexOutOfBoundsException.
            System.arraycopy(challengeKey.access(), 0, ekc, 0, 32);
            System.arraycopy(ek1, 0, ekc, 32, 32);
            Log.d("Vault", "encryptVaultKeyWithPIN - combined ekc with size: " + String.valueOf(ekc.length));

            // Encrypted under all 55 bytes of the PIN-derived key with the device key string as
            // key argument, so opening it needs both the PIN and this vault's device key.
            encryptedChallengeKey = encryptBinaryWithPadding(prepareKeyEk1, null, new SecureBinary(ekc), VaultSerializationType.Memory, "", deviceKey.toString(), false);
            Log.d("Vault", "encryptVaultKeyWithPIN - encrypted ekc with size: " + String.valueOf(encryptedChallengeKey.length));

            // The results go to pinData only: this method does not set the vault's own pinSalt and
            // encryptionKeyForPin fields, which decryptVaultkeyWithPIN and hasPIN read, so those
            // have to be copied in through their setters.
            pinData.setDeviceKey(deviceKey);
            pinData.setPinSalt(pinSalt);
            pinData.setEncryptionKeyForPIN(encryptionKeyForPin);

        } catch (Throwable e) {
            throw e;
        }
        // The caller keeps this encrypted challenge block and later passes it back to
        // decryptVaultkeyWithPIN as encryptedKeyAndChallenge.
        return encryptedChallengeKey;
    }

    /// <summary>
    /// 1. Derive a key from the PIN and pinSalt through PBKDF2.
    /// 2. Decrypt ekc (encryptedKeyAndChallenge) with the derived key and device key.
    /// 3. Combine the second 32 bytes of ekc with the last 23 bytes of the derived key and decrypt encryptionKeyForPin with it.
    /// </summary>
    public SecureBinary[] decryptVaultkeyWithPIN(SecureString PIN, byte[] encryptedKeyAndChallenge) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException, UnsupportedEncodingException {
        // Rejects a null PIN or block, and a missing or wrongly sized pinSalt or
        // encryptionKeyForPin, before any PBKDF2 work is done.
        checkPinArguments(PIN, encryptedKeyAndChallenge);

        Log.d("Vault", "decryptVaultkeyWithPIN - got from server encryptedKeyAndChallenge with size: " + String.valueOf(encryptedKeyAndChallenge.length));
        // Same PIN, stored salt and 20000 iterations as encryptVaultKeyWithPIN, so the right PIN
        // reproduces the same 55-byte key; deviceKey must be set too, since its string is used in
        // the next step.
        SecureBinary pinAndPaddingForBiometrics = PBKDF2(getHmacAlgorithm(),
                PIN,
                55,
                extractValueFromCRCSignature(pinSalt),
                20000);
        // The 23-byte tail, derived again from the PIN, that forms the second part of the key
        // wrapping encryptionKeyForPin.
        SecureBinary pinAndPaddingToSavaForPinVersion = pinAndPaddingForBiometrics.range(32, 55);

        // Opens the challenge block built by encryptVaultKeyWithPIN; a different PIN or device key
        // hands decryptBinaryWithPadding a different key.
        SecureBinary encryptedContent = decryptBinaryWithPadding(pinAndPaddingForBiometrics,
                null,
                encryptedKeyAndChallenge,
                VaultSerializationType.Memory,
                "",
                deviceKey.toString(),
                false);
        Log.d("Vault", "decryptVaultkeyWithPIN - decrypted encryptedKeyAndChallenge with size: " + String.valueOf(encryptedKeyAndChallenge.length));

        // Going by the layout encryptVaultKeyWithPIN writes, bytes 0 to 31 hold the challengeKey
        // argument given there and bytes 32 to 63 hold ek1, whatever the local names say.
        SecureBinary vaultKey = encryptedContent.range(0, 32);
        SecureBinary challengeKey = encryptedContent.range(32, 64);
        // Rebuilds the 55-byte combined key in the order encryptVaultKeyWithPIN used: ek1 from the
        // challenge block, then the PIN tail.
        byte[] derivedKey = new byte[55];
        System.arraycopy(challengeKey.access(), 0, derivedKey, 0, 32);
        System.arraycopy(pinAndPaddingToSavaForPinVersion.access(), 0, derivedKey, 32, 23);

        SecureBinary encryptionKeyForPinSec = new SecureBinary(derivedKey);
        // Unwraps the stored encryptionKeyForPin with the same path and key strings used to wrap
        // it, giving back the vault key that was passed to encryptVaultKeyWithPIN.
        SecureBinary decryptedKey = decryptBinaryWithPadding(encryptionKeyForPinSec, null, encryptionKeyForPin, VaultSerializationType.Memory, "/SPS/User/11/IDSC", "{204DC88E-7D86-4565-AE26-889634D5DC34}", false);

        // Index 0 is the first 32 bytes of the challenge block, index 1 the unwrapped vault key.
        return new SecureBinary[]{vaultKey, decryptedKey};
    }

    /**
     * Every check throws IllegalArgumentException; the required lengths, 260 for pinSalt and
     * getEncryptionKeyLength for encryptionKeyForPin, match what encryptVaultKeyWithPIN produces.
     */
    private void checkPinArguments(SecureString PIN, byte[] encryptedKeyAndChallenge) {
        if (PIN == null) {
            throw new IllegalArgumentException("pin");
        }

        if (encryptedKeyAndChallenge == null) {
            throw new IllegalArgumentException("encryptedKeyAndChallenge");
        }

        if (pinSalt == null) {
            throw new IllegalArgumentException("salt is null");
        }

        if (pinSalt.length != 260) {
            throw new IllegalArgumentException("salt length mismatch");
        }

        if (encryptionKeyForPin == null) {
            throw new IllegalArgumentException("encryptionKey is null");
        }

        if (encryptionKeyForPin.length != getEncryptionKeyLength()) {
            throw new IllegalArgumentException("key");
        }
    }

    /**
     * pinData plays no part here: a vault whose pinData is set but whose other three PIN fields
     * are not reports false.
     */
    public boolean hasPIN() {
        if (deviceKey == null || pinSalt == null || encryptionKeyForPin == null) {
            return false;
        } else {
            return true;
        }
    }

    public void init(SecureString vaultPassword, String passwordHint, int node) throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException, InvalidVaultPasswordException {
        this.lastUpdate = System.currentTimeMillis();
        String newId = String.format("{%s}", UUID.randomUUID().toString());
        this.profileId = newId;
        this.id = newId;
        this.guid = newId;
        // 327680 >> 16 is 5, so isProfileVersionCompatible is true, and 327680 is above 262146, so
        // the new vault uses the 20000-iteration challenge format.
        this.profileVersion = 327680;
        this.passwordHint = passwordHint;
        this.node = node;

        SecureRandom random = new SecureRandom();
        this.challengeIv = new byte[16];
        random.nextBytes(this.challengeIv);
        this.challengeSalt = new byte[256];
        random.nextBytes(this.challengeSalt);
        this.pdkSalt = new byte[260];
        // pdkSalt has to be in place before encryptEncryptionKey, which reads it through
        // getPdkSalt and rejects anything but 260 bytes.
        fillWithChecksum(this.pdkSalt);

        int encryptionKeyLength = getEncryptionKeyLength();
        int digestLength = getDigestLength();
        // The random key is shorter than the stored length by 16, the digest length and 9 bytes;
        // decryptEncryptionKey later requires the encrypted result to be exactly
        // getEncryptionKeyLength bytes, so this sizing and that check must change together.
        byte[] newEncryptionKey = new byte[encryptionKeyLength - 16 - digestLength - 9];
        random.nextBytes(newEncryptionKey);
        this.encryptionKey = encryptEncryptionKey(new SecureBinary(newEncryptionKey), vaultPassword, node);

        byte[] newObfuscationKey = new byte[getObfuscationKeyLength() - 16 - digestLength - 9 - 16];
        random.nextBytes(newObfuscationKey);
        this.obfuscationKey = encryptObfuscationKey(new SecureBinary(newObfuscationKey), decryptEncryptionKey(vaultPassword, node));
        this.salt = new byte[]{0};
    }

    @Column(name = "0")
    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String value) {
        this.profileId = value;
    }

    @Column(name = "{8CFB92F1-A13C-41b6-95D3-8C08390160C9}")
    public String getPasswordHint() {
        return passwordHint;
    }

    public void setPasswordHint(String value) {
        this.passwordHint = value;
    }

    @Column(name = "{760A21B3-79F0-4353-B5B4-FDEFBA72A191}")
    public byte[] getSalt() {
        return salt;
    }

    public void setSalt(byte[] value) {
        this.salt = value;
    }

    /**
     * Must hold 260 bytes with a valid trailing checksum before either encryption key method runs.
     */
    @Column(name = "{E2DDC45B-1125-498d-9D8A-A16EF91E6BA2}")
    public byte[] getPdkSalt() {
        return pdkSalt;
    }

    public void setPdkSalt(byte[] value) {
        this.pdkSalt = value;
    }

    @Column(name = "{2B3521D6-170B-43EE-92DB-190851C7E69D}")
    public String getCognitoIdentityId() {
        return cognitoIdentityId;
    }

    public void setCognitoIdentityId(String cognitoIdentityId) {
        this.cognitoIdentityId = cognitoIdentityId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * The column name equals the key string used when wrapping for node 11 and when wrapping the
     * PIN key.
     */
    @Column(name = "{204DC88E-7D86-4565-AE26-889634D5DC34}")
    public byte[] getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(byte[] value) {
        this.encryptionKey = value;
    }

    @Column(name = "{D835F5EF-C3E4-4e46-90D2-32BF15B925F0}")
    public byte[] getObfuscationKey() {
        return obfuscationKey;
    }

    public void setObfuscationKey(byte[] value) {
        this.obfuscationKey = value;
    }

    public byte[] getChallengeIV() {
        return challengeIv;
    }

    /**
     * value must not be null, because its length is logged first; returns the vault so calls can
     * be chained.
     */
    public Vault setChallengeIV(byte[] value) {
        Log.v(IdscObject.LOG_TAG, String.format("setChallengeIV() length=%d", value.length));
        this.challengeIv = value;
        return this;
    }

    public byte[] getChallengeSalt() {
        return challengeSalt;
    }

    /**
     * Same contract as setChallengeIV: non-null value, chainable result.
     */
    public Vault setChallengeSalt(byte[] value) {
        Log.v(IdscObject.LOG_TAG, String.format("setChallengeSalt() length=%d", value.length));
        this.challengeSalt = value;
        return this;
    }

    public SecureBinary getChallengePrivateKey() {
        return challengePrivateKey;
    }

    public void setChallengePrivateKey(SecureBinary value) {
        this.challengePrivateKey = value;
    }

    @Column(name = "{ABC83D37-5EAB-4345-A0F1-7FB6BDE64E89}")
    public byte[] getFileEncryptionKey() {
        return fileEncryptionKey;
    }

    public void setFileEncryptionKey(byte[] fileEncryptionKey) {
        this.fileEncryptionKey = fileEncryptionKey;
    }

    /**
     * Persisted under Version; a null stored here makes the version checks below throw on
     * unboxing.
     */
    @Column(name = "Version")
    public Integer getProfileVersion() {
        return profileVersion;
    }

    public void setProfileVersion(Integer profileVersion) {
        this.profileVersion = profileVersion;
    }

    /**
     * 262146 and below count as legacy: the constructor default of 262146 gives true, the 327680
     * set by init gives false.
     */
    public boolean isLegacyChallengeFormat() {
        return getProfileVersion() <= 262146;
    }

    /**
     * Legacy profiles use 100000 iterations for the challenge derivation, newer ones 20000.
     */
    public int getChallengePBKDF2Iteration() {
        return isLegacyChallengeFormat() ? 100000 : 20000;
    }

    /**
     * Compares only the bits above the lowest 16: 327680 >> 16 is 5, compatible, while 393216 >>
     * 16 is 6, not compatible.
     */
    public boolean isProfileVersionCompatible() {
        return (getProfileVersion() >> 16) <= 5;
    }

    public long getServerVaultVersion() {
        return serverVaultVersion;
    }

    public void setServerVaultVersion(long version) {
        this.serverVaultVersion = version;
    }

    public String getServerVaultVersionV2() {
        return serverVaultVersionV2;
    }

    public void setServerVaultVersionV2(String version) {
        this.serverVaultVersionV2 = version;
    }

    /**
     * Server version plus the last update times of all pending changes.
     */
    public long getVaultVersion() {
        long version = this.serverVaultVersion;
        // Example: a server version of 100 with two pending changes at lastUpdate 5 and 7 gives
        // 112, so adding or retiming a pending change moves the value.
        for (IdscObject change : getPendingChanges()) {
            version += change.getLastUpdate();
        }
        return version;
    }

    /**
     * Server version tag followed by the last update time and identity of each pending change:
     * an edit that replaces a pending one within the same second still gives a new tag.
     */
    public String getVaultVersionEtag() {
        // Each pending change appends its lastUpdate, an @ and its identity hash, in
        // getPendingChanges order: tag abc with one change at 5 whose hash is 42 gives abc5@42.
        String etag = this.serverVaultVersionV2;
        for (IdscObject change : getPendingChanges()) {
            etag = etag + change.getLastUpdate() + "@" + System.identityHashCode(change);
        }
        return etag;
    }

    /**
     * Hands over references, not copies, so afterwards both vaults share the same map objects and
     * an edit through either is seen by both. Favorites, folders, profiles, online payment
     * services, the id lists and the key fields are not transferred; profileVersion is the only
     * scalar copied.
     */
    public void copyTo(Vault vault) {
        vault.logins = this.logins;
        vault.pendingLogins = this.pendingLogins;
        vault.notes = this.notes;
        vault.pendingNotes = this.pendingNotes;

        vault.identities = this.identities;
        vault.pendingIdentities = this.pendingIdentities;

        vault.creditCards = this.creditCards;
        vault.pendingCreditCards = this.pendingCreditCards;
        vault.addresses = this.addresses;
        vault.pendingAddresses = this.pendingAddresses;
        vault.bankAccounts = this.bankAccounts;
        vault.pendingBankAccounts = this.pendingBankAccounts;
        vault.associatedUrls = this.associatedUrls;
        vault.pendingAssociatedUrls = this.pendingAssociatedUrls;
        vault.authenticators = this.authenticators;
        vault.pendingAuthenticators = this.pendingAuthenticators;
        vault.files = this.files;
        vault.pendingFiles = this.pendingFiles;

        vault.passwordBreaches = this.passwordBreaches;
        vault.pendingPasswordBreaches = this.pendingPasswordBreaches;

        vault.loginHistory = this.loginHistory;
        vault.pendingLoginHistory = this.pendingLoginHistory;


        vault.loginIgnoredBreaches = this.loginIgnoredBreaches;
        vault.pendingLoginIgnoredBreaches = this.pendingLoginIgnoredBreaches;

        vault.deletedUnknownBreaches = this.deletedUnknownBreaches;
        vault.pendingDeletedUnknownBreaches = this.pendingDeletedUnknownBreaches;

        vault.profileVersion = this.profileVersion;

        vault.tags = this.tags;
        vault.pendingTags = this.pendingTags;
    }

    /**
     * Builds a new list on every call, so callers may keep it while the pending maps change.
     */
    public synchronized List<IdscObject> getPendingChanges() {
        List<IdscObject> changes = new LinkedList<>();

        changes.addAll(this.pendingAddresses.values());
        changes.addAll(this.pendingIdentities.values());
        changes.addAll(this.pendingCreditCards.values());
        changes.addAll(this.pendingFavorites.values());
        changes.addAll(this.pendingFolders.values());
        changes.addAll(this.pendingLogins.values());
        changes.addAll(this.pendingNotes.values());
        changes.addAll(this.pendingProfiles.values());
        changes.addAll(this.pendingBankAccounts.values());
        changes.addAll(this.pendingOnlinePaymentServices.values());
        changes.addAll(this.pendingAssociatedUrls.values());
        changes.addAll(this.pendingAuthenticators.values());
        changes.addAll(this.pendingFiles.values());

        changes.addAll(this.pendingDeletedUnknownBreaches.values());
        changes.addAll(this.pendingPasswordBreaches.values());
        changes.addAll(this.pendingLoginHistory.values());
        changes.addAll(this.pendingLoginIgnoredBreaches.values());
        changes.addAll(this.pendingTags.values());

        // Sorted by the reverse of IdscObject's natural ordering, so the element that orders last
        // comes first; getNextPendingChange returns that element.
        Collections.sort(changes, Collections.reverseOrder());

        return changes;
    }

    /**
     * Dispatches on the object's type to the matching committed and pending maps; a type with no
     * case is ignored. The cast must fit, so a CREDIT_CARD, BANK_ACCOUNT or ONLINE_PAYMENT_SERVICE
     * object must be a Wallet.
     */
    public synchronized void addPendingChanges(IdscObject change) {
        switch (change.getType()) {
            case IDENTITY:
                handleAddPendingObject(this.identities, this.pendingIdentities, (Identity) change);
                break;
            case LOGIN:
                handleAddPendingObject(this.logins, this.pendingLogins, (Login) change);
                break;
            case NOTE:
                handleAddPendingObject(this.notes, this.pendingNotes, (Note) change);
                break;
            case FOLDER:
                handleAddPendingObject(this.folders, this.pendingFolders, (Folder) change);
                break;
            case ADDRESS:
                handleAddPendingObject(this.addresses, this.pendingAddresses, (Address) change);
                break;
            case CREDIT_CARD:
                handleAddPendingObject(this.creditCards, this.pendingCreditCards, (Wallet) change);
                break;
            case FAVOURITE:
                handleAddPendingObject(this.favorites, this.pendingFavorites, (Favorite) change);
                break;
            case PROFILE:
                handleAddPendingObject(this.profiles, this.pendingProfiles, (Profile) change);
                break;
            case BANK_ACCOUNT:
                handleAddPendingObject(this.bankAccounts, this.pendingBankAccounts, (Wallet) change);
                break;
            case ONLINE_PAYMENT_SERVICE:
                handleAddPendingObject(this.onlinePaymentServices, this.pendingOnlinePaymentServices, (Wallet) change);
                break;
            case ASSOCIATED_URL:
                handleAddPendingObject(this.associatedUrls, this.pendingAssociatedUrls, (AssociatedUrl) change);
                break;
            case AUTHENTICATOR:
                handleAddPendingObject(this.authenticators, this.pendingAuthenticators, (Authenticator) change);
                break;
            case FILE:
                handleAddPendingObject(this.files, this.pendingFiles, (File) change);
                break;

            case PASSWORD_BREACHES:
                handleAddPendingObject(this.passwordBreaches, this.pendingPasswordBreaches, (PasswordBreaches) change);
                break;
            case LOGIN_HISTORY:
                handleAddPendingObject(this.loginHistory, this.pendingLoginHistory, (LoginHistory) change);
                break;
            case LOGIN_IGNORED_BREACHES:
                handleAddPendingObject(this.loginIgnoredBreaches, this.pendingLoginIgnoredBreaches, (LoginIgnoredBreaches) change);
                break;
            case DELETED_UNKNOWN_BREACH:
                handleAddPendingObject(this.deletedUnknownBreaches, this.pendingDeletedUnknownBreaches, (DeletedUnknownBreach) change);
                break;
            case TAGS:
                handleAddPendingObject(this.tags, this.pendingTags, (Tags) change);
                break;
        }
    }

    /**
     * Settles each change independently with the same success flag; the list from
     * getPendingChanges is separate from the maps, so removals inside the loop do not disturb
     * iteration.
     */
    public synchronized void removePendingChanges(List<IdscObject> changes,
                                                  boolean success) {
        for (IdscObject change : changes) {
            removePendingChange(change, success);
        }
    }

    /**
     * Works like addPendingChanges but casts credit cards, bank accounts and online payment
     * services to CreditCard, BankAccount and OnlinePaymentService, so those objects must be of
     * those classes or a ClassCastException follows.
     */
    public synchronized void removePendingChange(IdscObject change,
                                                 boolean success) {
        switch (change.getType()) {
            case IDENTITY:
                handleRemovePendingObject(this.pendingIdentities, this.identities, (Identity) change, success);
                break;
            case LOGIN:
                handleRemovePendingObject(this.pendingLogins, this.logins, (Login) change, success);
                break;
            case NOTE:
                handleRemovePendingObject(this.pendingNotes, this.notes, (Note) change, success);
                break;
            case FOLDER:
                handleRemovePendingObject(this.pendingFolders, this.folders, (Folder) change, success);
                break;
            case ADDRESS:
                handleRemovePendingObject(this.pendingAddresses, this.addresses, (Address) change, success);
                break;
            case CREDIT_CARD:
                handleRemovePendingObject(this.pendingCreditCards, this.creditCards, (CreditCard) change, success);
                break;
            case FAVOURITE:
                handleRemovePendingObject(this.pendingFavorites, this.favorites, (Favorite) change, success);
                break;
            case PROFILE:
                handleRemovePendingObject(this.pendingProfiles, this.profiles, (Profile) change, success);
                break;
            case BANK_ACCOUNT:
                handleRemovePendingObject(this.pendingBankAccounts, this.bankAccounts, (BankAccount) change, success);
                break;
            case ONLINE_PAYMENT_SERVICE:
                handleRemovePendingObject(this.pendingOnlinePaymentServices, this.onlinePaymentServices, (OnlinePaymentService) change, success);
                break;
            case ASSOCIATED_URL:
                handleRemovePendingObject(this.pendingAssociatedUrls, this.associatedUrls, (AssociatedUrl) change, success);
                break;
            case AUTHENTICATOR:
                handleRemovePendingObject(this.pendingAuthenticators, this.authenticators, (Authenticator) change, success);
                break;
            case FILE:
                handleRemovePendingObject(this.pendingFiles, this.files, (File) change, success);
                break;
            case PASSWORD_BREACHES:
                handleRemovePendingObject(this.pendingPasswordBreaches, this.passwordBreaches, (PasswordBreaches) change, success);
                break;
            case LOGIN_HISTORY:
                handleRemovePendingObject(this.pendingLoginHistory, this.loginHistory, (LoginHistory) change, success);
                break;
            case LOGIN_IGNORED_BREACHES:
                handleRemovePendingObject(this.pendingLoginIgnoredBreaches, this.loginIgnoredBreaches, (LoginIgnoredBreaches) change, success);
                break;
            case DELETED_UNKNOWN_BREACH:
                handleRemovePendingObject(this.pendingDeletedUnknownBreaches, this.deletedUnknownBreaches, (DeletedUnknownBreach) change, success);
                break;
            case TAGS:
                handleRemovePendingObject(this.pendingTags, this.tags, (Tags) change, success);
                break;
        }
    }

    /**
     * Java serialization does not run field initializers, so maps absent from a stored stream come
     * back null; this replaces each null committed and pending map with an empty one and leaves
     * the id lists as they are.
     */
    public void correctPropertiesPostDeSerialization() {
        if (this.pendingAddresses == null) this.pendingAddresses = new LinkedHashMap<>();
        if (this.pendingIdentities == null) this.pendingIdentities = new LinkedHashMap<>();
        if (this.pendingCreditCards == null) this.pendingCreditCards = new LinkedHashMap<>();
        if (this.pendingFavorites == null) this.pendingFavorites = new LinkedHashMap<>();
        if (this.pendingFolders == null) this.pendingFolders = new LinkedHashMap<>();
        if (this.pendingLogins == null) this.pendingLogins = new LinkedHashMap<>();
        if (this.pendingNotes == null) this.pendingNotes = new LinkedHashMap<>();
        if (this.pendingProfiles == null) this.pendingProfiles = new LinkedHashMap<>();
        if (this.pendingBankAccounts == null) this.pendingBankAccounts = new LinkedHashMap<>();
        if (this.pendingOnlinePaymentServices == null)
            this.pendingOnlinePaymentServices = new LinkedHashMap<>();
        if (this.pendingAssociatedUrls == null) this.pendingAssociatedUrls = new LinkedHashMap<>();
        if (this.pendingAuthenticators == null) this.pendingAuthenticators = new LinkedHashMap<>();
        if (this.pendingFiles == null) this.pendingFiles = new LinkedHashMap<>();

        if (this.pendingPasswordBreaches == null)
            this.pendingPasswordBreaches = new LinkedHashMap<>();
        if (this.pendingLoginHistory == null) this.pendingLoginHistory = new LinkedHashMap<>();
        if (this.pendingLoginIgnoredBreaches == null)
            this.pendingLoginIgnoredBreaches = new LinkedHashMap<>();
        if (this.pendingDeletedUnknownBreaches == null)
            this.pendingDeletedUnknownBreaches = new LinkedHashMap<>();
        if (this.pendingTags == null) this.pendingTags = new LinkedHashMap<>();

        if (this.addresses == null) this.addresses = new LinkedHashMap<>();
        if (this.identities == null) this.identities = new LinkedHashMap<>();
        if (this.creditCards == null) this.creditCards = new LinkedHashMap<>();
        if (this.favorites == null) this.favorites = new LinkedHashMap<>();
        if (this.folders == null) this.folders = new LinkedHashMap<>();
        if (this.logins == null) this.logins = new LinkedHashMap<>();
        if (this.notes == null) this.notes = new LinkedHashMap<>();
        if (this.profiles == null) this.profiles = new LinkedHashMap<>();
        if (this.bankAccounts == null) this.bankAccounts = new LinkedHashMap<>();
        if (this.onlinePaymentServices == null) this.onlinePaymentServices = new LinkedHashMap<>();
        if (this.associatedUrls == null) this.associatedUrls = new LinkedHashMap<>();
        if (this.authenticators == null) this.authenticators = new LinkedHashMap<>();
        if (this.files == null) this.files = new LinkedHashMap<>();

        if (this.passwordBreaches == null) this.passwordBreaches = new LinkedHashMap<>();
        if (this.loginHistory == null) this.loginHistory = new LinkedHashMap<>();
        if (this.loginIgnoredBreaches == null) this.loginIgnoredBreaches = new LinkedHashMap<>();
        if (this.deletedUnknownBreaches == null)
            this.deletedUnknownBreaches = new LinkedHashMap<>();
        if (this.tags == null) this.tags = new LinkedHashMap<>();


    }

    public PINData getPINData() {
        return pinData;
    }

    public void setPINData(PINData pinData) {
        this.pinData = pinData;
    }

    public SecureString getDeviceKey() {
        return this.deviceKey;
    }

    public byte[] getEncryptionKeyForPIN() {
        return encryptionKeyForPin;
    }

    public void setEncryptionKeyForPIN(byte[] encryptionKeyForPin) {
        this.encryptionKeyForPin = encryptionKeyForPin;
    }

    public byte[] getPinSalt() {
        return pinSalt;
    }

    public void setPinSalt(byte[] pinSalt) {
        this.pinSalt = pinSalt;
    }

    /**
     * Clears the PIN state, so hasPIN returns false and the next encryptVaultKeyWithPIN creates a
     * fresh device key.
     */
    public void purgePin() {
        this.deviceKey = null;
        this.pinSalt = null;
        this.encryptionKeyForPin = null;
        this.pinData = null;
    }

    /**
     * Counts the same 18 pending maps that getPendingChanges collects, so it is true exactly when
     * that list would be non-empty, without building or sorting it.
     */
    public synchronized boolean hasPendingChanges() {
        int totalPendingChangeCount = this.pendingAddresses.size()
                + this.pendingIdentities.size()
                + this.pendingCreditCards.size()
                + this.pendingFavorites.size()
                + this.pendingFolders.size()
                + this.pendingLogins.size()
                + this.pendingNotes.size()
                + this.pendingProfiles.size()
                + this.pendingBankAccounts.size()
                + this.pendingOnlinePaymentServices.size()
                + this.pendingAssociatedUrls.size()
                + this.pendingAuthenticators.size()
                + this.pendingFiles.size()

                + this.pendingPasswordBreaches.size()
                + this.pendingLoginHistory.size()
                + this.pendingDeletedUnknownBreaches.size()
                + this.pendingLoginIgnoredBreaches.size()
                + this.pendingTags.size();
        return totalPendingChangeCount > 0;
    }

    /**
     * Builds and sorts the whole pending list on each call and returns its first element, or null
     * when nothing is pending.
     */
    public synchronized IdscObject getNextPendingChange() {
        List<IdscObject> pendingChanges = this.getPendingChanges();

        ListIterator<IdscObject> iter = pendingChanges.listIterator();
        return iter.hasNext() ? iter.next() : null;
    }

    /**
     * Removes new pending logins whose url, user name and password match a login in the server changes list.
     *
     * @param serverChanges
     */
    public synchronized void removeDuplicates(final Vault serverChanges, SecureBinary encryptionKey, SecureBinary obfuscationKey) {
        // Only pending creates are compared, and server logins are read from the committed logins
        // map of serverChanges. Any exception ends the whole pass, so pending logins after the
        // failing one stay unchecked.
        try {
            // Iterates over a copy so pending logins can be removed from the map inside the loop.
            for (Login pendingLogin : new ArrayList<>(this.pendingLogins.values())) {
                if (VaultObjectStatus.CREATE == pendingLogin.getStatus()) {
                    // The key is the lowercased decrypted url, the user name and the password run
                    // together, so a match needs all three to be equal.
                    String pendingLoginCompositeKey = loginUniqueKey(pendingLogin, encryptionKey, obfuscationKey);
                    Log.d("Vault", "Checking new pending login if it has a duplicate entry in server changes list: " + pendingLogin.getId());
                    for (Login serverLogin : serverChanges.logins.values()) {
                        String serverLoginKey = loginUniqueKey(serverLogin, encryptionKey, obfuscationKey);
                        if (pendingLoginCompositeKey.equals(serverLoginKey)) {
                            Log.d("Vault", "removing new pending login that has a duplicate entry in server changes list: " + pendingLogin.getId());
                            this.pendingLogins.remove(pendingLogin.getId());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            SentryLogcatAdapter.e("Vault", "removeDuplicates exception", ex);
        }
    }

    private String loginUniqueKey(Login login, SecureBinary encryptionKey, SecureBinary obfuscationKey) {
        String url = "";
        String userName = "";
        try {
            // Locale.ENGLISH keeps the lowercasing the same whatever the device locale is.
            url = login.decryptLoginUrl(encryptionKey).toString().toLowerCase(Locale.ENGLISH);
            userName = login.decryptUserName(encryptionKey, obfuscationKey).toString();
            return url + userName + login.decryptPassword(encryptionKey, obfuscationKey).toString();
        } catch (InvalidKeyException ex) {
            SentryLogcatAdapter.e("Vault", "getUniqueKeyCombination exception", ex);
        } catch (UnsupportedEncodingException ex) {
            SentryLogcatAdapter.e("Vault", "getUniqueKeyCombination exception", ex);
        } catch (NoSuchAlgorithmException ex) {
            SentryLogcatAdapter.e("Vault", "getUniqueKeyCombination exception", ex);
        } catch (IllegalBlockSizeException ex) {
            SentryLogcatAdapter.e("Vault", "getUniqueKeyCombination exception", ex);
        } catch (NoSuchPaddingException ex) {
            SentryLogcatAdapter.e("Vault", "getUniqueKeyCombination exception", ex);
        } catch (BadPaddingException ex) {
            SentryLogcatAdapter.e("Vault", "getUniqueKeyCombination exception", ex);
        } catch (InvalidAlgorithmParameterException ex) {
            SentryLogcatAdapter.e("Vault", "getUniqueKeyCombination exception", ex);
        } catch (NoSuchProviderException ex) {
            SentryLogcatAdapter.e("Vault", "getUniqueKeyCombination exception", ex);
        }
        // Reached only after a decryption failure has been logged: the key falls back to whatever
        // url and user name were decrypted before it, without the password.
        return url + userName;
    }


    /**
     * Returns committed logins merged with pending ones by assembleObjectList; the list is new, so
     * changing it does not change the vault.
     */
    @OneToMany(mappedBy = "1")
    public synchronized List<Login> getLogins() {
        return this.assembleObjectList(this.pendingLogins, this.logins);
    }

    /**
     * Adds or replaces logins by id in the committed map; existing entries missing from the list
     * stay, and pending changes are untouched. The other list setters below work the same way on
     * their own maps.
     */
    public synchronized void setLogins(List<Login> list) {
        for (Login login : list) {
            this.logins.put(login.getId(), login);
        }
    }

    @OneToMany(mappedBy = "6")
    public synchronized List<Note> getNotes() {
        return assembleObjectList(this.pendingNotes, this.notes);
    }

    public synchronized void setNotes(List<Note> notes) {
        for (Note element : notes) {
            this.notes.put(element.getId(), element);
        }
    }

    @OneToMany(mappedBy = "2")
    public synchronized List<Identity> getIdentities() {
        return assembleObjectList(this.pendingIdentities, this.identities);
    }

    /**
     * Despite its name, fills the identities map.
     */
    public synchronized void setCards(List<Identity> list) {
        for (Identity card : list) {
            this.identities.put(card.getId(), card);
        }
    }

    /**
     * Not synchronized itself, but assembleObjectList is, so the merge still runs under the
     * vault's lock.
     */
    @OneToMany(mappedBy = "5")
    public List<Folder> getFolders() {
        return assembleObjectList(this.pendingFolders, this.folders);
    }

    public synchronized void setFolders(List<Folder> list) {
        for (Folder folder : list) {
            this.folders.put(folder.getId(), folder);
        }
    }

    @OneToMany(mappedBy = "10")
    public List<Favorite> getFavorites() {
        return assembleObjectList(this.pendingFavorites, this.favorites);
    }

    public synchronized void setFavorites(List<Favorite> list) {
        for (Favorite element : list) {
            this.favorites.put(element.getId(), element);
        }
    }

    @OneToMany(mappedBy = "3")
    public synchronized List<Address> getAddresses() {
        return assembleObjectList(this.pendingAddresses, this.addresses);
    }

    public synchronized void setAddresses(List<Address> list) {
        for (Address element : list) {
            this.addresses.put(element.getId(), element);
        }
    }

    /**
     * Concatenates the merged credit cards, bank accounts and online payment services in that
     * order; the order within each part comes from assembleObjectList.
     */
    @OneToMany(mappedBy = "4")
    public synchronized List<Wallet> getWallets() {
        List<Wallet> cards = new ArrayList<>();
        cards.addAll(this.assembleObjectList(this.pendingCreditCards, this.creditCards));
        cards.addAll(this.assembleObjectList(this.pendingBankAccounts, this.bankAccounts));
        cards.addAll(this.assembleObjectList(this.pendingOnlinePaymentServices, this.onlinePaymentServices));

        return cards;
    }

    public synchronized List<Wallet> getCreditCards() {
        return assembleObjectList(this.pendingCreditCards, this.creditCards);
    }

    public synchronized void setCreditCards(List<Wallet> list) {
        for (Wallet element : list) {
            this.creditCards.put(element.getId(), element);
        }
    }

    public synchronized List<Wallet> getBankAccounts() {
        return assembleObjectList(this.pendingBankAccounts, this.bankAccounts);
    }

    public synchronized void setBankAccounts(List<Wallet> elements) {
        for (Wallet e : elements) {
            this.bankAccounts.put(e.getId(), e);
        }
    }

    public synchronized List<Wallet> getOnlinePaymentServices() {
        return assembleObjectList(this.pendingOnlinePaymentServices, this.onlinePaymentServices);
    }

    /**
     * Takes OnlinePaymentService objects yet stores them in a Wallet map, which compiles only
     * because OnlinePaymentService is a Wallet.
     */
    public synchronized void setOnlinePaymentServices(List<OnlinePaymentService> elements) {
        for (OnlinePaymentService e : elements) {
            this.onlinePaymentServices.put(e.getId(), e);
        }
    }

    @OneToMany(mappedBy = "11")
    public List<Profile> getProfiles() {
        return assembleObjectList(this.pendingProfiles, this.profiles);
    }

    public synchronized void setProfile(List<Profile> profiles) {
        for (Profile element : profiles) {
            this.profiles.put(element.getId(), element);
        }
    }

    @OneToMany(mappedBy = "12")
    public List<AssociatedUrl> getAssociatedUrl() {
        return assembleObjectList(this.pendingAssociatedUrls, this.associatedUrls);
    }

    public synchronized void setAssociatedUrl(List<AssociatedUrl> elements) {
        for (AssociatedUrl e : elements) {
            this.associatedUrls.put(e.getId(), e);
        }
    }

    @OneToMany(mappedBy = "14")
    public List<Authenticator> getAuthenticator() {
        return assembleObjectList(this.pendingAuthenticators, this.authenticators);
    }

    public synchronized void setAuthenticator(List<Authenticator> elements) {
        for (Authenticator e : elements) {
            this.authenticators.put(e.getId(), e);
        }
    }

    @OneToMany(mappedBy = "15")
    public List<File> getFile() {
        return assembleObjectList(this.pendingFiles, this.files);
    }

    public synchronized void setFile(List<File> elements) {
        for (File e : elements) {
            this.files.put(e.getId(), e);
        }
    }

    @OneToMany(mappedBy = "17")
    public List<PasswordBreaches> getPasswordBreaches() {
        return assembleObjectList(this.pendingPasswordBreaches, this.passwordBreaches);
    }

    public synchronized void setPasswordBreaches(List<PasswordBreaches> elements) {
        for (PasswordBreaches e : elements) {
            this.passwordBreaches.put(e.getId(), e);
        }
    }

    @OneToMany(mappedBy = "18")
    public List<LoginHistory> getLoginHistory() {
        return assembleObjectList(this.pendingLoginHistory, this.loginHistory);
    }

    public synchronized void setLoginHistory(List<LoginHistory> elements) {
        for (LoginHistory e : elements) {
            this.loginHistory.put(e.getId(), e);
        }
    }

    @OneToMany(mappedBy = "16")
    public List<DeletedUnknownBreach> getDeletedUnknownBreach() {
        return assembleObjectList(this.pendingDeletedUnknownBreaches, this.deletedUnknownBreaches);
    }

    public synchronized void setDeletedUnknownBreach(List<DeletedUnknownBreach> elements) {
        for (DeletedUnknownBreach e : elements) {
            this.deletedUnknownBreaches.put(e.getId(), e);
        }
    }

    @OneToMany(mappedBy = "19")
    public List<LoginIgnoredBreaches> getLoginIgnoredBreaches() {
        return assembleObjectList(this.pendingLoginIgnoredBreaches, this.loginIgnoredBreaches);
    }

    public synchronized void setLoginIgnoredBreaches(List<LoginIgnoredBreaches> elements) {
        for (LoginIgnoredBreaches e : elements) {
            this.loginIgnoredBreaches.put(e.getId(), e);
        }
    }

    @OneToMany(mappedBy = "20")
    public List<Tags> getTags() {
        return assembleObjectList(this.pendingTags, this.tags);
    }

    public synchronized void setTags(List<Tags> elements) {
        for (Tags e : elements) {
            this.tags.put(e.getId(), e);
        }
    }

    /**
     * Get the encoded Vault password, decrypted with supplied encryption/obfuscation keys
     *
     * @param encryptionKey
     * @param obfuscationKey
     */
    @Nullable
    public final SecureBinary getEncodedVaultPassword(SecureBinary encryptionKey, SecureBinary obfuscationKey) throws
            Exception {
        // Decrypts with the same empty path and VaultPasswordHash key strings that
        // setEncryptedVaultPasswordHash uses when encrypting.
        return decryptBinary(encryptionKey, obfuscationKey, encryptedVaultPasswordHash, VaultSerializationType.Memory, "", "VaultPasswordHash");
    }

    /**
     * Sets the encrypted Vault password, derived from the cleartext password, using supplied encryption/obfuscation keys
     *
     * @param clearTextVaultPassword
     * @param encryptionKey
     * @param obfuscationKey
     */
    @TargetApi(26)
    public final void setEncryptedVaultPasswordHash(@NotNull SecureString clearTextVaultPassword, SecureBinary encryptionKey, SecureBinary obfuscationKey) throws
            Exception {
        // Stretches the password with the whole 260-byte pdkSalt, checksum bytes included, unlike
        // the key derivations that strip them; pdkSalt must already be set.
        SecureBinary encodedPassword = encodeVaultPassword(clearTextVaultPassword, this.pdkSalt);
        // The encrypted result replaces any earlier value.
        byte[] _encryptedVaultPasswordHash = encryptBinary(encryptionKey, obfuscationKey, encodedPassword, VaultSerializationType.Memory, "", "VaultPasswordHash");
        this.encryptedVaultPasswordHash = _encryptedVaultPasswordHash;
    }

    /**
     * Re-keys new pending tags whose decrypted name matches a server tag (ignoring case) to that server tag's id.
     */
    public void removeDuplicateTags(final Vault serverChanges, SecureBinary encryptionKey) {
        // Only pending creates are considered; a match re-keys the pending tag to the server tag's
        // id, so it shares that id while keeping its CREATE status. Any exception stops the pass
        // and only its message is logged.
        try {
            for (Tags pendingTag : new ArrayList<>(this.pendingTags.values())) {
                if (VaultObjectStatus.CREATE == pendingTag.getStatus()) {
                    // toLowerCase() without a locale lowercases with the device's default locale,
                    // unlike the Locale.ENGLISH used for login urls.
                    String pendingTagCompositeKey = pendingTag.decryptTagName(encryptionKey).toString().toLowerCase();
                    for (Tags serverTag : serverChanges.tags.values()) {
                        if (pendingTagCompositeKey.equals(serverTag.decryptTagName(encryptionKey).toString().toLowerCase())) {
                            // Removes the entry under the old id first; the put then stores it
                            // under the server id, replacing any pending tag already there.
                            this.pendingTags.remove(pendingTag.getId());
                            pendingTag.setId(serverTag.getId());
                            this.pendingTags.put(serverTag.getId(), pendingTag);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            SentryLogcatAdapter.e("Vault", "removeDuplicateTags: " + ex.getMessage());
        }
    }

    /**
     * Merges name and tag items of the other vault's tags into pending tags with the same id.
     */
    private void mergeTagConflicts(final Map<String, Tags> otherTags, final List<String> _otherTagRefs, final Map<String, Tags> currentTags, final Map<String, Tags> pendingTags) {
        // Nothing to merge when either side is empty. For each pending tag that has a tag with the
        // same id on the other side, the other tag's name wins.
        if (pendingTags.size() == 0 || otherTags.size() == 0)
            return;
        for (Tags pending : pendingTags.values()) {
            Tags other = otherTags.get(pending.getId());
            if (other != null) {
                // take the tag name of the other tag with the same id:
                pending.setTagName(other.getTagName());
                // With no items locally, the other side's item list is taken as is, by reference;
                // otherwise each of the other side's items goes through resolveTagItemConflicts.
                if (pending.getTagItem() == null) {
                    pending.setTagItem(other.getTagItem());
                } else if (other.getTagItem() != null) {
                    for (TagItem otherTagItem : other.getTagItem()) {
                        pending.resolveTagItemConflicts(otherTagItem);
                    }
                }
            }
        }
    }

    /**
     * Returns the extracted value from CRC signature
     *
     * @param bytesWithCRC a byte array
     */
    public static byte[] extractValueFromCRCSignature(byte[] bytesWithCRC) {
        // Needs more than four bytes: the last four hold a checksum read little-endian, the rest
        // is the value. Example: a 260-byte salt yields 256 bytes, or an IllegalArgumentException
        // if the stored checksum differs from one computed over the first 256.
        if (bytesWithCRC == null || bytesWithCRC.length <= 4) {
            throw new IllegalArgumentException("field size [4]");
        }

        // Verify CRC checksum
        long _crc = readLittleEndianInt(bytesWithCRC, bytesWithCRC.length - 4);
        // Computed over every byte before the last four, starting from 0, just as fillWithChecksum
        // computes it.
        long crc = IdscObject.calculateChecksum(0L, bytesWithCRC, 0, bytesWithCRC.length - 4);

        if (_crc != crc) {
            throw new IllegalArgumentException("field: CRC checksum");
        }

        // Returns the value without the checksum bytes.
        return ArrayUtils.copyOf(bytesWithCRC, bytesWithCRC.length - 4);
    }

    /**
     * Fills the whole array with random bytes, then overwrites the last four with the checksum of
     * the rest. The round trip through extractValueFromCRCSignature works only if intToValue
     * writes the bytes in the order readLittleEndianInt reads them.
     */
    private void fillWithChecksum(byte[] data) {
        SecureRandom rg = new SecureRandom();
        rg.nextBytes(data);
        long crc = IdscObject.calculateChecksum(0L,
                data,
                0,
                data.length - 4);
        System.arraycopy(IdscObject.intToValue((int) crc),
                0,
                data,
                data.length - 4,
                4);
    }

    /**
     * Lowercases the password before stretching, so passwords differing only in case encode the
     * same; uses 5000 iterations of PBKDF2 with HMAC-SHA256 from the platform key factory.
     */
    public final SecureBinary encodeVaultPassword(@NotNull SecureString clearTextVaultPassword, @NotNull byte[] salt) throws Exception {
        PBEKeySpec keySpec = new PBEKeySpec(
                clearTextVaultPassword.toString().toLowerCase().toCharArray(), salt,
                5000, 55);
        SecretKeyFactory secretKeyFactory = SecretKeyFactory
                .getInstance("PBKDF2WithHmacSHA256");
        return new SecureBinary(secretKeyFactory.generateSecret(keySpec).getEncoded());
    }

    /**
     * Derives a key from the password with 100000 iterations over the 256 value bytes of pdkSalt
     * and encrypts the given key with it.
     */
    public byte[] encryptEncryptionKey(SecureBinary encryptionKey,
                                       SecureString vaultPassword,
                                       int node) throws InvalidVaultPasswordException, UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException, UnsupportedEncodingException {
        if (vaultPassword == null) {
            throw new IllegalArgumentException("vaultPassword is null");
        }

        byte[] pdkSalt = getPdkSalt();

        if (pdkSalt == null) {
            throw new IllegalArgumentException("pdkSalt is null");
        }

        if (pdkSalt.length != 260) {
            throw new IllegalArgumentException("pdkSalt length mismatch: " + pdkSalt.length);
        }

        String path = null;
        String key = null;

        // Node 11 and node 33 each select their own path and key string; any other node leaves
        // both null and passes them on that way.
        if (node == Integer.parseInt("11")) {
            path = "/SPS/User/" + node + "/IDSC";
            key = "{204DC88E-7D86-4565-AE26-889634D5DC34}";
        } else if (node == 33) {
            path = "/SPS/User/33/IDSC-RK";
            key = "{B70D49F7-409E-4EC5-83D0-BA53209EAE86}";
        }

        // 55 derived bytes; decryptEncryptionKey must use the same algorithm, length, salt and
        // iteration count to get the same key back.
        SecureBinary pdkBinary = PBKDF2(getHmacAlgorithm(), vaultPassword, 55, extractValueFromCRCSignature(pdkSalt), 100000);

        byte[] encryptedEncryptionKey = encryptBinaryWithPadding(pdkBinary, null, encryptionKey, VaultSerializationType.Memory, path, key, false);

        return encryptedEncryptionKey;
    }

    /**
     * Validates the password, pdkSalt and stored key length, derives the password key again and
     * decrypts the stored encryption key with it.
     */
    public SecureBinary decryptEncryptionKey(SecureString vaultPassword, int node) throws InvalidVaultPasswordException, UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException, UnsupportedEncodingException {
        if (vaultPassword == null) {
            throw new IllegalArgumentException("password");
        }

        byte[] salt = getPdkSalt();

        if (salt == null) {
            throw new IllegalArgumentException("salt is null");
        }

        if (salt.length != 260) {
            throw new IllegalArgumentException("salt length mismatch");
        }

        byte[] encryptionKey = getEncryptionKey();

        if (encryptionKey == null) {
            throw new IllegalArgumentException("encryptionKey is null");
        }

        if (encryptionKey.length != getEncryptionKeyLength()) {
            throw new IllegalArgumentException("key");
        }

        String path = null;
        String key = null;

        // Same node choice as encryptEncryptionKey; the two must stay in step, or a key wrapped
        // under one node cannot be opened by the other.
        if (node == Integer.parseInt("11")) {
            key = "{204DC88E-7D86-4565-AE26-889634D5DC34}";
            path = "/SPS/User/" + node + "/IDSC";
        } else if (node == 33) {
            key = "{B70D49F7-409E-4EC5-83D0-BA53209EAE86}";
            path = "/SPS/User/" + node + "/IDSC-RK";
        }

        try {
            SecureBinary hkk = PBKDF2(getHmacAlgorithm(), vaultPassword, 55, extractValueFromCRCSignature(salt), 100000);
            SecureBinary decryptedEncryptionKey = decryptBinaryWithPadding(hkk, null, encryptionKey, null, path, key, false);

            return decryptedEncryptionKey;
        } catch (IllegalStateException e) {
            throw new InvalidVaultPasswordException(e);
        }
    }

    public byte[] encryptObfuscationKey(SecureBinary obfuscationKey, SecureBinary encryptionKey) throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        byte[] encryptedObfuscationKey = encryptBinary(encryptionKey, null, obfuscationKey, VaultSerializationType.Memory, "/SPS/User/11/IDSC", "{D835F5EF-C3E4-4e46-90D2-32BF15B925F0}");

        return encryptedObfuscationKey;
    }

    public SecureBinary decryptObfuscationKey(SecureBinary encryptionKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        // Times the decryption only for the verbose log line.
        StopWatch watch = new StopWatch();

        byte[] obfuscationKey = getObfuscationKey();

        if (obfuscationKey == null) {
            throw new IllegalArgumentException("obfuscationKey is null");
        }

        if (obfuscationKey.length != getObfuscationKeyLength()) {
            throw new IllegalArgumentException("obfuscationKey length mismatch: " + obfuscationKey.length);
        }

        final String path = "/SPS/User/11/IDSC";
        final String key = "{D835F5EF-C3E4-4e46-90D2-32BF15B925F0}";
        final SecureBinary decryptedObfuscationKey = decryptBinary(encryptionKey, null, obfuscationKey, null, path, key);

        watch.stop();

        Log.v(LOG_TAG, String.format("decryptObfuscationKey() took %d ms", watch.elapsed()));

        return decryptedObfuscationKey;
    }

    @Override
    public boolean suppressException() {
        return false;
    }

    /**
     * Writes straight into the committed map for the object's type, replacing any entry with the
     * same id; pending maps are untouched, and a type without a case is ignored.
     */
    public <T extends IdscObject> void updateObject(T object) {
        Log.v(LOG_TAG, String.format("updateObject(%s) id: %s", object.getClass().getName(), object.getId()));

        switch (object.getType()) {
            case IDENTITY:
                this.putObject(this.identities, (Identity) object);
                break;
            case LOGIN:
                this.putObject(this.logins, (Login) object);
                break;
            case NOTE:
                this.putObject(this.notes, (Note) object);
                break;
            case FOLDER:
                this.putObject(this.folders, (Folder) object);
                break;
            case ADDRESS:
                this.putObject(this.addresses, (Address) object);
                break;
            case CREDIT_CARD:
                this.putObject(this.creditCards, (CreditCard) object);
                break;
            case FAVOURITE:
                this.putObject(this.favorites, (Favorite) object);
                break;
            case PROFILE:
                this.putObject(this.profiles, (Profile) object);
                break;
            case BANK_ACCOUNT:
                this.putObject(this.bankAccounts, (BankAccount) object);
                break;
            case ONLINE_PAYMENT_SERVICE:
                this.putObject(this.onlinePaymentServices, (OnlinePaymentService) object);
                break;
            case ASSOCIATED_URL:
                this.putObject(this.associatedUrls, (AssociatedUrl) object);
                break;
            case AUTHENTICATOR:
                this.putObject(this.authenticators, (Authenticator) object);
                break;
            case FILE:
                this.putObject(this.files, (File) object);
                break;

            case PASSWORD_BREACHES:
                this.putObject(this.passwordBreaches, (PasswordBreaches) object);
                break;
            case LOGIN_HISTORY:
                this.putObject(this.loginHistory, (LoginHistory) object);
                break;
            case LOGIN_IGNORED_BREACHES:
                this.putObject(this.loginIgnoredBreaches, (LoginIgnoredBreaches) object);
                break;
            case DELETED_UNKNOWN_BREACH:
                this.putObject(this.deletedUnknownBreaches, (DeletedUnknownBreach) object);
                break;
            case TAGS:
                this.putObject(this.tags, (Tags) object);
                break;
        }
    }

    /**
     * Counterpart of updateObject: drops the id from the committed map only.
     */
    public <T extends IdscObject> void removeObject(T object) {
        Log.v(LOG_TAG, String.format("removeObject(%s) id: %s", object.getClass().getName(), object.getId()));

        switch (object.getType()) {
            case IDENTITY:
                this.removeFromMap(this.identities, (Identity) object);
                break;
            case LOGIN:
                this.removeFromMap(this.logins, (Login) object);
                break;
            case NOTE:
                this.removeFromMap(this.notes, (Note) object);
                break;
            case FOLDER:
                this.removeFromMap(this.folders, (Folder) object);
                break;
            case ADDRESS:
                this.removeFromMap(this.addresses, (Address) object);
                break;
            case CREDIT_CARD:
                this.removeFromMap(this.creditCards, (CreditCard) object);
                break;
            case FAVOURITE:
                this.removeFromMap(this.favorites, (Favorite) object);
                break;
            case PROFILE:
                this.removeFromMap(this.profiles, (Profile) object);
                break;
            case BANK_ACCOUNT:
                this.removeFromMap(this.bankAccounts, (BankAccount) object);
                break;
            case ONLINE_PAYMENT_SERVICE:
                this.removeFromMap(this.onlinePaymentServices, (OnlinePaymentService) object);
                break;
            case ASSOCIATED_URL:
                this.removeFromMap(this.associatedUrls, (AssociatedUrl) object);
                break;
            case AUTHENTICATOR:
                this.removeFromMap(this.authenticators, (Authenticator) object);
                break;
            case FILE:
                this.removeFromMap(this.files, (File) object);
                break;

            case PASSWORD_BREACHES:
                this.removeFromMap(this.passwordBreaches, (PasswordBreaches) object);
                break;
            case LOGIN_HISTORY:
                this.removeFromMap(this.loginHistory, (LoginHistory) object);
                break;
            case LOGIN_IGNORED_BREACHES:
                this.removeFromMap(this.loginIgnoredBreaches, (LoginIgnoredBreaches) object);
                break;
            case DELETED_UNKNOWN_BREACH:
                this.removeFromMap(this.deletedUnknownBreaches, (DeletedUnknownBreach) object);
                break;
            case TAGS:
                this.removeFromMap(this.tags, (Tags) object);
                break;
        }

    }

    /**
     * Each update method stores the given list itself, not a copy, so later changes to that list
     * show up when resolveConflicts reads it from this vault as the other side.
     */
    public synchronized void updateIdentityRef(List<String> identityRefs) {
        this.identityRefs = identityRefs;
    }

    public synchronized void updateLoginRef(List<String> loginRefs) {
        this.loginRefs = loginRefs;
    }

    public synchronized void updateNoteRef(List<String> noteRefs) {
        this.noteRefs = noteRefs;
    }

    public synchronized void updateFolderRef(List<String> folderRefs) {
        this.folderRefs = folderRefs;
    }

    public synchronized void updateAddressRef(List<String> addressRefs) {
        this.addressRefs = addressRefs;
    }

    public synchronized void updateCreditCardRef(List<String> creditCardRefs) {
        this.creditCardRefs = creditCardRefs;
    }

    public synchronized void updateFavoriteRef(List<String> favoriteRefs) {
        this.favoriteRefs = favoriteRefs;
    }

    public synchronized void updateProfileRef(List<String> profileRefs) {
        this.profileRefs = profileRefs;
    }

    public synchronized void updateBankAccountRef(List<String> bankAccountRefs) {
        this.bankAccountRefs = bankAccountRefs;
    }

    public synchronized void updateAssociatedUrlRef(List<String> associatedUrlRefs) {
        this.associatedUrlRefs = associatedUrlRefs;
    }

    public synchronized void updateAuthenticatorRef(List<String> authenticatorRefs) {
        this.authenticatorRefs = authenticatorRefs;
    }

    public synchronized void updatePasswordBreachesRef(List<String> passwordBreachesRefs) {
        this.passwordBreachesRefs = passwordBreachesRefs;
    }

    public synchronized void updateLoginHistoryRef(List<String> loginHistoryRefs) {
        this.loginHistoryRefs = loginHistoryRefs;
    }

    public synchronized void updateDeletedUnknownBreachRef(List<String> deletedUnknownBreachRefs) {
        this.deletedUnknownBreachRefs = deletedUnknownBreachRefs;
    }

    public synchronized void updateLoginIgnoredBreachesRef(List<String> loginIgnoredBreachesRefs) {
        this.loginIgnoredBreachesRefs = loginIgnoredBreachesRefs;
    }

    public synchronized void updateTagsRef(List<String> tagsRefs) {
        this.tagsRefs = tagsRefs;
    }


    public synchronized void updateFileRef(List<String> fileRefs) {
        this.fileRefs = fileRefs;
    }


    /**
     * candidate must be a Vault. For each type, resolveObjectConflicts prunes both vaults' maps
     * and then copies the other side's objects into this vault's committed maps, so the candidate
     * is modified as well.
     */
    @Override
    public synchronized <T extends IdscObject> void resolveConflicts(final T candidate) {
        final Vault otherVault = (Vault) candidate;
        resolveObjectConflicts(otherVault.addresses, otherVault.addressRefs, this.addresses, this.pendingAddresses);

        resolveObjectConflicts(otherVault.identities, otherVault.identityRefs, this.identities, this.pendingIdentities);

        resolveObjectConflicts(otherVault.creditCards, otherVault.creditCardRefs, this.creditCards,
                this.pendingCreditCards);

        resolveObjectConflicts(otherVault.favorites, otherVault.favoriteRefs, this.favorites,
                this.pendingFavorites);

        resolveObjectConflicts(otherVault.folders, otherVault.folderRefs, this.folders, this.pendingFolders);

        resolveObjectConflicts(otherVault.logins, otherVault.loginRefs, this.logins, this.pendingLogins);

        resolveObjectConflicts(otherVault.notes, otherVault.noteRefs, this.notes, this.pendingNotes);

        resolveObjectConflicts(otherVault.profiles, otherVault.profileRefs, this.profiles, this.pendingProfiles);

        resolveObjectConflicts(otherVault.bankAccounts, otherVault.bankAccountRefs, this.bankAccounts,
                this.pendingBankAccounts);

        resolveObjectConflicts(otherVault.onlinePaymentServices, otherVault.onlinePaymentServiceRefs,
                this.onlinePaymentServices,
                this.pendingOnlinePaymentServices);

        resolveObjectConflicts(otherVault.associatedUrls, otherVault.associatedUrlRefs,
                this.associatedUrls, this.pendingAssociatedUrls);

        resolveObjectConflicts(otherVault.authenticators, otherVault.authenticatorRefs,
                this.authenticators, this.pendingAuthenticators);

        resolveObjectConflicts(otherVault.files, otherVault.fileRefs,
                this.files, this.pendingFiles);

        resolveObjectConflicts(otherVault.passwordBreaches, otherVault.passwordBreachesRefs, this.passwordBreaches, this.pendingPasswordBreaches);

        resolveObjectConflicts(otherVault.loginHistory, otherVault.loginHistoryRefs, this.loginHistory, this.pendingLoginHistory);

        resolveObjectConflicts(otherVault.loginIgnoredBreaches, otherVault.loginIgnoredBreachesRefs, this.loginIgnoredBreaches, this.pendingLoginIgnoredBreaches);

        resolveObjectConflicts(otherVault.deletedUnknownBreaches, otherVault.deletedUnknownBreachRefs, this.deletedUnknownBreaches, this.pendingDeletedUnknownBreaches);

        // This tag pass runs before the tag merge that follows, so that merge sees only the
        // pending tags and other tags that survived it.
        resolveObjectConflicts(otherVault.tags, otherVault.tagsRefs, this.tags, this.pendingTags);

        //	dealing with the Vault's list of Tags:
        this.mergeTagConflicts(otherVault.tags, otherVault.tagsRefs, this.tags, this.pendingTags);

    }

    /**
     * With no pending entries, returns the committed values in map order. Otherwise it starts from
     * the committed values, removes objects pending DELETE and adds objects pending CREATE or
     * UPDATED; these set operations rely on IdscObject's equals and hashCode, and the hash sets
     * lose the map order.
     */
    private synchronized <T extends IdscObject> List<T> assembleObjectList(Map<String, T> pendingList, Map<String, T> cmpObjList) {
        List<T> upgradedList = null;
        if (pendingList.size() > 0) {
            // there are pending objects:
            Set<T> upgradedSubList = new HashSet<>(cmpObjList.values());
            Set<T> deletedSubList = new HashSet<>();
            Set<T> newSubList = new HashSet<>();
            for (T object : pendingList.values()) {
                VaultObjectStatus status = object.getStatus();
                if (VaultObjectStatus.DELETE == status) {
                    deletedSubList.add(object);
                } else if ((VaultObjectStatus.CREATE == status)
                        || (VaultObjectStatus.UPDATED == status)) {
                    newSubList.add(object);
                }
            }
            upgradedSubList.removeAll(deletedSubList);
            // The pending set is filled first, so when a committed object equals a pending one the
            // pending version is kept, because adding an equal element to a HashSet leaves the
            // existing one. Example: committed A, B, C with B pending DELETE and D pending CREATE
            // gives A, C and D.
            newSubList.addAll(upgradedSubList);

            // Only this branch wraps the result in a synchronized list.
            upgradedList = Collections.synchronizedList(new LinkedList<>(newSubList));

        } else {
            upgradedList = new LinkedList<>(cmpObjList.values());
        }
        Log.i("Vault", String.format("assembleObjectList: originalObjectsList(%s), pendingList(%s), assembledList(%s)",
                cmpObjList.size(), pendingList.size(), upgradedList.size()));
        return upgradedList;
    }

    /**
     * The same object still pending means it was not edited after it was sent, so the pending
     * entry can be dropped and applied on success (an edit queues a new object, whose lastUpdate,
     * in seconds, can equal the sent one's). Otherwise the newer pending edit stays queued, and
     * only its status is adjusted to what is still needed.
     */
    private synchronized <T extends IdscObject> void handleRemovePendingObject(final Map<String, T> pendingList,
                                                                               final Map<String, T> cmpObjList, final T object, boolean success) {
        Log.i("Vault", String.format("handleRemovePendingObject(%s) id: %s success: %s", object.getClass()
                .getName(), object.getId(), success));
        // Nothing happens when the id is no longer pending, for example after
        // resolveObjectConflicts removed it.
        IdscObject pendingObject = pendingList.get(object.getId());

        if (pendingObject != null) {
            VaultObjectStatus objectStatus = object.getStatus();
            // Compared by reference, not equals, to tell the exact object that was sent from a
            // newer edit queued under the same id.
            if (pendingObject == object) {
                // Dropped from pending whether or not the upload succeeded; only on success does
                // the committed map take the object or lose its id.
                pendingList.remove(object.getId());
                if (success) {
                    if ((VaultObjectStatus.CREATE == objectStatus)
                            || (VaultObjectStatus.UPDATED == objectStatus)) {
                        cmpObjList.put(object.getId(), object);
                    } else if (VaultObjectStatus.DELETE == object.getStatus()) {
                        cmpObjList.remove(object.getId());
                    }
                }
            } else {
                // update status
                if (VaultObjectStatus.DELETE != pendingObject.getStatus()) {
                    // Reached only when the newer pending entry is not a DELETE, which stays as it
                    // is. A successful create makes the newer edit UPDATED, a failed one keeps it
                    // CREATE; a sent edit leaves UPDATED; a successful delete makes the newer edit
                    // CREATE, a failed one UPDATED.
                    switch (objectStatus) {
                        case CREATE:
                            // create => updated/create:
                            if (success) {
                                pendingObject.setStatus(VaultObjectStatus.UPDATED);
                            } else {
                                pendingObject.setStatus(VaultObjectStatus.CREATE);
                            }
                            break;
                        case UPDATED:
                            // edit => updated: still edit status:
                            pendingObject.setStatus(VaultObjectStatus.UPDATED);
                            break;
                        case DELETE:
                            // delete => updated/create:
                            if (success) {
                                pendingObject.setStatus(VaultObjectStatus.CREATE);
                            } else {
                                pendingObject.setStatus(VaultObjectStatus.UPDATED);
                            }
                            break;
                    }
                }
            }
        }
    }

    private synchronized <T extends IdscObject> void handleAddPendingObject(final Map<String, T> cmpObjList,
                                                                            final Map<String, T> pendingList, final T object) {
        Log.i("Vault", String.format("handleAddPendingObject(%s) id: %s", object.getClass().getName(),
                object.getId()));
        final String objectId = object.getId();
        final T pendingObject = pendingList.get(objectId);
        final T vaultObject = cmpObjList.get(objectId);

        // An incoming edit is first merged with the newest copy known: the pending one if there is
        // one, else the committed one.
        if (VaultObjectStatus.UPDATED == object.getStatus()) {
            if (pendingObject != null) {
                // resolve against the pending copy first:
                object.resolveConflicts(pendingObject);
            } else if (vaultObject != null) {
                // otherwise against the stored copy:
                object.resolveConflicts(vaultObject);
            }
        }

        // Combines the queued status with the new one. Examples: CREATE then UPDATED stays CREATE,
        // since the item was never uploaded; CREATE then DELETE drops the entry so nothing is
        // sent; UPDATED then CREATE becomes UPDATED; after a pending DELETE the new object
        // replaces it with its own status.
        if (pendingObject != null) {
            final VaultObjectStatus newStatus = object.getStatus();
            final VaultObjectStatus pendingObjectStatus = pendingObject.getStatus();

            switch (pendingObjectStatus) {
                case CREATE:
                    switch (newStatus) {
                        case CREATE:
                            Log.v("Vault", String.format(
                                    "You are CREATING a pending CREATING object(%s). Just overwrite the last version", objectId));
                            pendingList.put(objectId, object);
                            break;
                        case UPDATED:
                            Log.v("Vault", String.format(
                                    "You are UPDATING a pending CREATING object(%s). Set it status to CREATE and overwrite the last version", objectId));
                            object.setStatus(VaultObjectStatus.CREATE);
                            pendingList.put(objectId, object);
                            break;
                        case DELETE:
                            Log.v("Vault", String.format(
                                    "You are DELETING a pending CREATING object(%s). Just remove it from pending list", objectId));
                            pendingList.remove(objectId);
                            break;
                    }
                    break;
                case UPDATED:
                    switch (newStatus) {
                        case CREATE:
                            Log.v("Vault", String.format(
                                    "You are CREATING a pending UPDATEING object(%s). Set it status to UPDATED and overwrite the last version", objectId));
                            object.setStatus(VaultObjectStatus.UPDATED);
                            pendingList.put(objectId, object);
                            break;
                        case DELETE:
                        case UPDATED:
                            Log.v("Vault", String.format(
                                    "You are DELETING/UPDATING a pending UPDATING object(%s). Just overwrite the last version", objectId));
                            pendingList.put(objectId, object);
                            break;
                    }
                    break;
                case DELETE:
                    switch (newStatus) {
                        case CREATE:
                        case DELETE:
                        case UPDATED:
                            Log.v("Vault", String.format(
                                    "You are DELETING/UPDATING/CREATING a pending DELETING object(%s). Just overwrite the last version", objectId));
                            pendingList.put(objectId, object);
                            break;
                    }
                    break;
            }

        } else { // pendingObject == null
            // An edit for an id that is neither pending nor committed is queued as a CREATE, so
            // the item is uploaded whole.
            if (VaultObjectStatus.UPDATED == object.getStatus() && (vaultObject == null)) {
                Log.v("Vault", String.format(
                        "You are UPDATING an object(%s) which is detected that has been deleted from serverChange it status to CREATE and keep this pending change", objectId));
                object.setStatus(VaultObjectStatus.CREATE);
            }
            pendingList.put(objectId, object);
        }
    }

    private synchronized <T extends IdscObject> void resolveObjectConflicts(Map<String, T> otherObjList, List<String> otherRefList,
                                                                            Map<String, T> localObjList, Map<String, T> localPendingList) {
        Log.i("Vault", String.format(
                "before resolveObjectConflicts: otherList(%s), otherRefList(%s), localObjList(%s), localPendingList(%s)",
                otherObjList.size(), (otherRefList == null) ? null : otherRefList.size(), localObjList.size(),
                localPendingList.size()));
        // Step one, run only when both sides have entries: a pending entry whose id exists on the
        // other side is kept if it is a DELETE or CREATE, and an UPDATED is dropped only when its
        // lastUpdate is strictly older. Example: pending 10 against server 12 is dropped, 12
        // against 12 is kept.
        if ((localPendingList.size() != 0) && (otherObjList.size() != 0)) {
            // Iterates over a copy so entries can be removed from the pending map during the loop.
            for (T object : new ArrayList<>(localPendingList.values())) {
                String objectID = object.getId();
                IdscObject serverObject = otherObjList.get(objectID);
                if (serverObject != null) {
                    VaultObjectStatus objectStatus = object.getStatus();
                    if (VaultObjectStatus.DELETE == objectStatus) {
                        Log.v("Vault", String.format("resolveObjectConflicts: keep pending delete(%s) id %s",
                                object.getClass().getName(), object.getId()));
                    } else if (VaultObjectStatus.CREATE == objectStatus) {
                        Log.v("Vault", String.format("resolveObjectConflicts: keep pending create(%s) id %s",
                                object.getClass().getName(), object.getId()));
                    } else if (VaultObjectStatus.UPDATED == objectStatus) {
                        Log.v("Vault", String.format("resolveObjectConflicts: timestamp(%s) pending: %s, server: %s",
                                object.getId(), object.getLastUpdate(), serverObject.getLastUpdate()));
                        if (object.getLastUpdate() < serverObject.getLastUpdate()) {
                            // the server copy is newer than the pending edit
                            Log.v("Vault", String.format("resolveObjectConflicts: remove pending edit(%s) id %s",
                                    object.getClass().getName(), object.getId()));
                            localPendingList.remove(objectID);
                        } else {
                            Log.v("Vault", String.format("resolveObjectConflicts: keep pending edit(%s) id %s",
                                    object.getClass().getName(), object.getId()));
                        }
                    }
                }
            }
        }
        // Step two: with a null or non-empty id list, each committed local id missing from that
        // list counts as deleted on the other side and leaves this vault's pending and committed
        // maps and the other map; a null list counts every committed id as deleted. Example:
        // committed a, b, c with list a, c removes b, while a pending CREATE for a new id is
        // untouched because only committed ids are checked.
        if ((otherRefList == null) || (otherRefList.size() != 0)) {
            // not every object has been deleted from server
            Set<String> deletedObjectIDs = new HashSet<String>(localObjList.keySet());
            Set<String> referencedObjectIDs = (otherRefList == null) ? (new HashSet<String>())
                    : (new HashSet<String>(otherRefList));
            deletedObjectIDs.removeAll(referencedObjectIDs);
            Log.v("Vault", "Remove delete objects detected from server: " + deletedObjectIDs);
            localPendingList.keySet().removeAll(deletedObjectIDs);
            localObjList.keySet().removeAll(deletedObjectIDs);
            otherObjList.keySet().removeAll(deletedObjectIDs);
        } else { // otherRefList.size() == 0
            // An empty id list with an empty other map means everything was deleted there: the
            // committed map is cleared and only pending creates survive. An empty list with a
            // non-empty map keeps the local objects.
            if (otherObjList.size() == 0) {
                Log.v("Vault", "All objects have been deleted on server. Clear local objects list.");
                localObjList.clear();
                for (T object : new ArrayList<>(localPendingList.values())) {
                    if (VaultObjectStatus.CREATE != object.getStatus()) {
                        // might have pending object delete
                        localPendingList.remove(object.getId());
                    }
                }
                Log.v("Vault", "But we will keep pending create objects: " + localPendingList.keySet());
            }
            // else keep localObjList
        }
        // Step three: the other side's objects overwrite committed entries with the same id and
        // add new ones.
        localObjList.putAll(otherObjList);
        Log.i("Vault", String.format("after resolveObjectConflicts: localObjList(%s), localPendingList(%s)",
                localObjList.size(), localPendingList.size()));

    }

    /**
     * Replaces any entry already stored under the same id.
     */
    private synchronized <T extends IdscObject> void putObject(Map<String, T> cmpObjList, T object) {
        cmpObjList.put(object.getId(), object);
    }

    /**
     * An id that is not present leaves the map unchanged.
     */
    private synchronized <T extends IdscObject> void removeFromMap(Map<String, T> cmpObjList, T object) {
        cmpObjList.remove(object.getId());
    }
}
