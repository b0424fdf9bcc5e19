/*
 * Registers a JCA provider named "AndroidKeyStore" so code written for the device key store runs
 * on the JVM under Robolectric. Every key lives in two static maps that all the provider classes
 * share: KEYS by alias, and CERTIFICATES by alias for the public half of a key pair. The
 * generators, started with a KeyGenParameterSpec, create keys and store them under the spec's
 * alias. Store only reads and edits those maps. AesKeyInfo describes stored AES keys, and
 * OaepCipher is the one way to use a stored private key. install() must run before use; it empties
 * both maps, so each test starts with no keys.
 */
package com.evtevo.testing;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device's "AndroidKeyStore" (not on the JVM): symmetric keys and RSA key pairs generated with a
 * KeyGenParameterSpec are kept in memory under the spec's alias; as on a device, a key pair's public
 * key is read from the certificate kept with its private key, the private key never leaves the store
 * (only this provider's OAEP cipher takes it, with MGF1 over SHA-1 as Android's key store does), and
 * key info says hardware-backed.
 */
public final class DeviceKeyStore extends Provider {
    /**
     * Static, so every instance the JCA creates of Store, the generators and the cipher sees the
     * same keys. They are concurrent maps, so the test thread and background threads can use them
     * at the same time.
     */
    static final ConcurrentHashMap<String, Key> KEYS = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<String, Certificate> CERTIFICATES = new ConcurrentHashMap<>();

    private DeviceKeyStore() {
        super("AndroidKeyStore", "1.0", "device key store for tests");
        // Each entry maps "Type.Algorithm" to a class the JCA creates by reflection. Only one
        // cipher transformation is registered, so any other transformation asked of this provider
        // is not found.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
        put("SecretKeyFactory.AES", AesKeyInfo.class.getName());
        put("Cipher.RSA/ECB/OAEPWithSHA-256AndMGF1Padding", OaepCipher.class.getName());
    }

    /** Installs the key store once, with no keys in it. */
    public static void install() {
        // Clears the keys on every call. The provider is added only once, because the JVM-wide
        // provider list persists from test to test.
        KEYS.clear();
        CERTIFICATES.clear();
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new DeviceKeyStore());
        }
    }

    /**
     * The device has its key store, its Android ID and the app installed (from adb: no installer) before any app
     * starts: Robolectric calls this before each test's Application.
     */
    public static class OnDevice implements org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            install();
            // Gives each set-up a freshly generated, non-empty Android ID.
            android.provider.Settings.Secure.putString(null, android.provider.Settings.Secure.ANDROID_ID,
                    Long.toHexString(new SecureRandom().nextLong()));
            new org.robolectric.shadows.ShadowApplicationPackageManager()
                    .setInstallSourceInfo("com.lanretro.mobile.idsafe", null, null);
        }
    }

    /**
     * Makes AES keys of keySize bits from random bytes. A key goes into KEYS only when a spec
     * supplied an alias.
     */
    public static class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int keySize = 256;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            // Replaces only the random source; any alias and size already set are kept.
            this.random = random;
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            }
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            // The size from the spec applies only when it is positive. Otherwise the current size
            // stays, 256 by default, which gives a 32-byte key.
            if (spec.getKeySize() > 0) {
                keySize = spec.getKeySize();
            }
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            // Changes the size and leaves any alias set earlier in place.
            keySize = keysize;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // Bytes are keySize / 8, so 128 gives 16 bytes and 256 gives 32.
            byte[] bytes = new byte[keySize / 8];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // With no alias the key is returned but not kept. Generating again under an alias
            // replaces the earlier key.
            if (alias != null) {
                KEYS.put(alias, key);
            }
            return key;
        }
    }

    /**
     * A view over the shared maps. load and store do nothing, so loading with a null stream simply
     * opens it, and its contents exist only in memory.
     */
    public static class Store extends KeyStoreSpi {
        /** Keys of the device key store need no password. */
        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            Key key = KEYS.get(alias);
            // A private key comes back with its one-element certificate chain and a secret key as
            // a SecretKeyEntry. Any other alias gives null, and the protection parameter is
            // ignored.
            if (key instanceof PrivateKey) {
                return new KeyStore.PrivateKeyEntry((PrivateKey) key, engineGetCertificateChain(alias));
            }
            return key instanceof SecretKey ? new KeyStore.SecretKeyEntry((SecretKey) key) : null;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = CERTIFICATES.get(alias);
            return certificate == null ? null : new Certificate[]{certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return CERTIFICATES.get(alias);
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // The creation date is the time of the query, not of generation.
            return KEYS.containsKey(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Password and chain are ignored, so a key put in here has no certificate beside it.
            KEYS.put(alias, key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            // Removes both the key and its certificate, so no orphan certificate stays behind.
            KEYS.remove(alias);
            CERTIFICATES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            // Aliases come from KEYS only; a certificate is never stored without a key under the
            // same alias.
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            // No certificate-only entries can exist, because engineSetCertificateEntry always
            // throws.
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /** RSA key pairs: the private key under the alias, the public key in a certificate kept with it. */
    public static class RsaGenerator extends KeyPairGeneratorSpi {
        /**
         * Makes RSA key pairs, 2048 bits unless a spec or initialize(int) sets another size.
         */
        private String alias;
        private int keySize = 2048;
        private SecureRandom random = new SecureRandom();

        @Override
        public void initialize(int keysize, SecureRandom random) {
            keySize = keysize;
            this.random = random;
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            }
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            if (spec.getKeySize() > 0) {
                keySize = spec.getKeySize();
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                // The real key material comes from the JDK's SunRsaSign provider.
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(keySize, random);
                KeyPair pair = rsa.generateKeyPair();
                if (alias != null) {
                    // The private key is wrapped, so its material cannot be read and only
                    // OaepCipher accepts it. The public key is kept only inside the certificate.
                    KEYS.put(alias, new StoredPrivateKey(pair.getPrivate()));
                    CERTIFICATES.put(alias, new KeyCertificate(pair.getPublic()));
                }
                // With an alias set, the returned private key is the same wrapper object held in
                // the store.
                return new KeyPair(pair.getPublic(), (PrivateKey) KEYS.get(alias));
            } catch (GeneralSecurityException e) {
                // Checked errors from key generation are rethrown as the unchecked
                // ProviderException.
                throw new ProviderException(e);
            }
        }
    }

    /** The certificate a device keeps with an encrypt/decrypt key pair: it carries the public key; its signature is not a real one. */
    static final class KeyCertificate extends Certificate {
        private final PublicKey publicKey;

        KeyCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            // Returns the public key's own encoding, not an encoded certificate.
            return publicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) throws SignatureException {
            throw new SignatureException("encryption key certificate carries no signature");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) throws SignatureException {
            verify(key);
        }

        @Override
        public String toString() {
            return "KeyCertificate[" + publicKey.getAlgorithm() + "]";
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }

    /** KeyInfo of a stored AES key, as a device with a hardware-backed key store reports it. */
    public static class AesKeyInfo extends SecretKeyFactorySpi {
        @Override
        protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("keys are generated in the key store");
        }

        @Override
        protected KeySpec engineGetKeySpec(SecretKey key, Class<?> keySpec) throws InvalidKeySpecException {
            // Finds the alias by object identity. Only the exact object from the generator or the
            // store matches; an equal copy does not. If one object sits under several aliases, the
            // last one visited wins.
            String alias = null;
            for (java.util.Map.Entry<String, Key> entry : KEYS.entrySet()) {
                if (entry.getValue() == key) {
                    alias = entry.getKey();
                }
            }
            // Only KeyInfo is offered as a key spec, and only for keys found in the store.
            if (alias == null || !KeyInfo.class.equals(keySpec)) {
                throw new InvalidKeySpecException("not a key of this key store");
            }
            // Reports an alias-named generated key whose size is its encoded length times 8, so 32
            // bytes give 256. It also reports encrypt and decrypt purposes, GCM with no padding,
            // the trusted-environment security level and unrestricted use.
            return new KeyInfo(alias, true, KeyProperties.ORIGIN_GENERATED, key.getEncoded().length * 8,
                    null, null, null, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT,
                    new String[]{KeyProperties.ENCRYPTION_PADDING_NONE}, new String[0], new String[0],
                    new String[]{KeyProperties.BLOCK_MODE_GCM}, false, 0, 0, false, false, false, false, false, false,
                    KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT, KeyProperties.UNRESTRICTED_USAGE_COUNT);
        }

        @Override
        protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
            // Keys from outside are never translated into this store.
            throw new InvalidKeyException("keys stay in the key store");
        }
    }

    /** A private key of the store: not exportable, usable only through the store's cipher. */
    static final class StoredPrivateKey implements PrivateKey {
        final PrivateKey key;

        StoredPrivateKey(PrivateKey key) {
            this.key = key;
        }

        @Override
        public String getAlgorithm() {
            return key.getAlgorithm();
        }

        @Override
        public String getFormat() {
            return null;
        }

        @Override
        public byte[] getEncoded() {
            return null;
        }
    }

    /** RSA/ECB/OAEPWithSHA-256AndMGF1Padding for the store's private keys; without parameters MGF1 uses SHA-1, as on a device. */
    public static class OaepCipher extends CipherSpi {
        /**
         * Null until initialization; it is a SunJCE OAEP cipher that does the real work, and
         * engineGetParameters returns null before then.
         */
        private Cipher cipher;

        @Override
        protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
            // Only ECB is accepted as a mode.
            if (!"ECB".equalsIgnoreCase(mode)) {
                throw new NoSuchAlgorithmException(mode);
            }
        }

        @Override
        protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        }

        @Override
        protected int engineGetBlockSize() {
            return 0;
        }

        @Override
        protected int engineGetOutputSize(int inputLen) {
            return cipher.getOutputSize(inputLen);
        }

        @Override
        protected byte[] engineGetIV() {
            return null;
        }

        @Override
        protected AlgorithmParameters engineGetParameters() {
            return cipher == null ? null : cipher.getParameters();
        }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            try {
                // Passing no parameters makes the full initializer use its default OAEP settings.
                engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
            } catch (InvalidAlgorithmParameterException e) {
                throw new InvalidKeyException(e);
            }
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            // Accepts only the store's wrapped private keys. A public key or an ordinary key is
            // refused, so encrypting with the certificate's public key must go through a cipher
            // from another provider.
            if (!(key instanceof StoredPrivateKey)) {
                throw new InvalidKeyException("not a key of this key store");
            }
            try {
                cipher = Cipher.getInstance("RSA/ECB/OAEPPadding", "SunJCE");
            } catch (GeneralSecurityException e) {
                throw new ProviderException(e);
            }
            // Parameters given by the caller are used as they are. Otherwise it uses SHA-256 for
            // the digest, MGF1 with SHA-1, and the empty label.
            cipher.init(opmode, ((StoredPrivateKey) key).key, params != null ? params
                    : new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT), random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            try {
                // Turns AlgorithmParameters into an OAEPParameterSpec; null still means the
                // defaults.
                engineInit(opmode, key, params == null ? null : params.getParameterSpec(OAEPParameterSpec.class), random);
            } catch (InvalidParameterSpecException e) {
                throw new InvalidAlgorithmParameterException(e);
            }
        }

        @Override
        protected byte[] engineUpdate(byte[] input, int offset, int length) {
            // update and doFinal all pass straight through to the SunJCE cipher made at
            // initialization.
            return cipher.update(input, offset, length);
        }

        @Override
        protected int engineUpdate(byte[] input, int offset, int length, byte[] output, int outputOffset) throws ShortBufferException {
            return cipher.update(input, offset, length, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int offset, int length) throws IllegalBlockSizeException, BadPaddingException {
            return cipher.doFinal(input, offset, length);
        }

        @Override
        protected int engineDoFinal(byte[] input, int offset, int length, byte[] output, int outputOffset)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return cipher.doFinal(input, offset, length, output, outputOffset);
        }
    }
}
