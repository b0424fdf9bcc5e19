package com.lanretro.vault;

import android.content.Context;
import android.util.Log;
import com.lanretro.biometric.utils.BiometricUtils;
import com.lanretro.idsc.IdscClient;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.IdscProperties;
import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.idsc.exception.AccountNotExistException;
import com.lanretro.idsc.exception.AuthExpireException;
import com.lanretro.idsc.exception.NAGUIDMismatchException;
import com.lanretro.idsc.exception.PINInCorrectAttemptsExceededException;
import com.lanretro.idsc.exception.PINInCorrectException;
import com.lanretro.idsc.exception.RatingThresholdException;
import com.lanretro.idsc.exception.ServerSideException;
import com.lanretro.idsc.exception.UnableToRetrieveAccessTokenException;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.logging.SecureLogger2;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.oxygen.OxygenClient;
import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2;
import com.lanretro.spoc.SpocClient;
import com.lanretro.symoxygen.DatastoreClient;
import com.lanretro.symoxygen.Logger;
import com.lanretro.symoxygen.OxygenResponse;
import com.lanretro.symoxygen.Session;
import com.lanretro.util.EncryptPINUtil;
import com.lanretro.util.IdscUtils;
import com.lanretro.util.ResetPasswordKeyUtils;
import com.lanretro.vault.data.Vault;
import com.lanretro.vault.data.VaultRecoveryKit;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import io.sentry.android.core.SentryLogcatAdapter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Convenience to manage vault initialization and synchronization.
 */
public class OnlineVaultClient extends VaultClient implements SpocClient.SpocCallback, Runnable {
    private static final String TAG = "OnlineVaultClient";
    private boolean syncRunning = false;
    private boolean vaultOpen = false;
    private OnlineVaultNetworkListener helper;
    private final Object syncLock = new Object();
    private final Object vaultLock = new Object();
    private final Object sessionLock = new Object();
    private SpocClient spocClient;
    private OxygenClient oxygenClient;
    DatastoreClient datastoreClient;
    Session session;

    private final int retryLimit = 2;
    private final int minRetryCount = 1;
    private final int encryptionKeyType = Integer.parseInt("11");
    private final int ssoRetryLimit = 33;
    /**
     * Static, so the count is shared by every instance.
     */
    private static int retryCount = 0;

    private final int maxSyncAttempts = 2;
    private final int retryDelayMs = 5000;
    private Thread syncThread;

    private final int maxPinAttempts = 10;
	 private final String nortonAccountNotSetMessage = "Norton account is not set.";

    private final String initVaultExceptionPrefix = "init vault exception: ";
	private final String registrationTokenPrefix = "RegistrationToken=";

    public static final String BACKUP = "backup.pref";

    private final String challengeKeyName = "challengeKey";
    private final String keyFailedMessage = "Get user encryption key failed";

	private final String utf8Encoding = "UTF-8";
    private final String loginExpiredMessage = "Login expired! Require user to re-login";
    private final String AUTH_EXPIRED = "While creating Vault, auth expired is detected..";
    private Boolean hasCachedPassword = false;
    private VaultRecoveryKit cachedRecoveryKit = null;
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * A null tag leaves the field null. Errors go through the Sentry adapter; every other level
     * goes only to Logcat.
     */
    private final class TagLogger implements Logger {
        private String tag;
        TagLogger(String tag) {
            if (tag != null)
                this.tag = tag;
        }

        @Override
        public void d(String message) {
            Log.d(tag, message);
        }

        @Override
        public void e(String message) {
            SentryLogcatAdapter.e(tag, message);
        }

        @Override
        public void i(String message) {
            Log.i(tag, message);
        }

        @Override
        public void v(String message) {
            Log.v(tag, message);
        }
    }

    public OnlineVaultClient(Context context, IdscClient mIdscClient) {
        super(context, mIdscClient);
        initDatastoreClient();
        initSession();
    }

    private void broadcastVaultMessage(int code, boolean showDialog) {
        IdscUtils.sendBroadCast(mContext, "vault_message", code, showDialog);
    }

    /**
     * Prefers the session's auth cookie. Only when there is no session or no cookie is an SSO call
     * counted and the bearer access token from preferences used instead.
     */
    private String getAuthToken() throws IOException, RatingThresholdException, AuthExpireException,
            UnableToRetrieveAccessTokenException {
        Session session = this.session;
        if (session != null) {
            String authCookie = session.getAuthCookie();
            if (authCookie != null) {
                return authCookie;
            }
        }
        incrementSsoCallCount();
        return getBearerAccessToken();
    }

    private String getBearerAccessToken() throws UnableToRetrieveAccessTokenException {
        return "Bearer " + IdscPreference.getAccessToken();
    }

    // The counter wraps back to 0 after 49
    private void incrementSsoCallCount() {
        int ssoCall = ConfigurationManager.getInstance().getSSOCall();
        if (ssoCall == 49) {
            ConfigurationManager.getInstance().setSSOCall(0);
        } else {
            ssoCall++;
            ConfigurationManager.getInstance().setSSOCall(ssoCall);
        }
        // Logs the value read before the reset. A stored 48 is saved and logged as 49, while a
        // stored 49 is saved as 0 but still logged as 49.
        Log.v("OnlineVaultClient", "Sso Call Count : " + String.valueOf(ssoCall));
    }

    // The counter wraps back to 0 after 49
    private void incrementOxygenCallCount() {
        int oxygenCall = ConfigurationManager.getInstance().getOxygenCall();
        if (oxygenCall == 49) {
            ConfigurationManager.getInstance().setOxygenCall(0);
        } else {
            oxygenCall++;
            ConfigurationManager.getInstance().setOxygenCall(oxygenCall);
        }
        Log.v("OnlineVaultClient", "Oxygen Call Count : " + String.valueOf(oxygenCall));
    }

    private void startVaultSync() {
        runVaultSync();
    }

    /**
     * Re-posts the encryption key challenge as a CHANGE, using the in-memory PIN or, on
     * Marshmallow and above, the PIN decrypted from storage. Any failure wipes the stored PIN,
     * writes 2 via setPin and turns off keypad randomizing.
     */
    private void preservePIN() {
    	try {
		    // The same per-account key name is used by deleteEncryptedPIN; the matching IV is
		    // stored under the "_IV" suffix.
		    String artifactKey = IdscUtils.getPrefKeyUsingNaAccount() + "_encryptedPIN";
		    String encryptedPinData = ConfigurationManager.getInstance().getEncryptedPIN(artifactKey);

		    if (this.mPIN != null) {
			    postEncryptionKeyChallenge(this.mPIN, VaultOperation.CHANGE);
		    } else if (encryptedPinData != null && Utils.isMarshMallowAndAbove()) {
			    String prefKeyPIN = ResetPasswordKeyUtils.decryptPIN(artifactKey, encryptedPinData);
			    if (prefKeyPIN != null) {
				    SecureString pinValue = new SecureString(prefKeyPIN);
				    postEncryptionKeyChallenge(pinValue, VaultOperation.CHANGE);
			    }
		    }
	    } catch (Exception e) {
			// The cleanup has its own try so a second failure is logged without skipping the log
			// of the first.
			try {
				deletePIN();
				deleteEncryptedPIN();
				ConfigurationManager.getInstance().setPin(2, IdscPreference.getNaGuid());
				ConfigurationManager.getInstance().setRandomizeKeypadEnable(false, IdscPreference.getNaGuid());
			} catch (Exception exception) {
				SecureLogger2.log(Level.INFO, getClass().getName(), "preservePIN", "Exception when deleting pin: " + exception.getMessage());
			}
    		SecureLogger2.log(Level.INFO, getClass().getName(), "preservePIN", "Failed to preserve PIN: " + e.getMessage());
	    }
    }

    /**
     * Acts only when an encrypted PIN is stored. It removes the keystore key, the cipher text and
     * the IV together so none is left without the others.
     */
    private void deleteEncryptedPIN() {
        EncryptPINUtil encryptPINUtil = new EncryptPINUtil(null);
        if (ConfigurationManager.getInstance().getEncryptedPIN(IdscUtils.getPrefKeyUsingNaAccount() + "_encryptedPIN")
                != null) {
            encryptPINUtil.deleteKey(IdscUtils.getPrefKeyUsingNaAccount() + "_encryptedPIN");
            ConfigurationManager.getInstance()
                    .setEncryptedPIN(null, IdscUtils.getPrefKeyUsingNaAccount() + "_encryptedPIN");
            ConfigurationManager.getInstance().setEncryptionIV(null, IdscUtils.getPrefKeyUsingNaAccount() + "_IV");
        }
    }

    /**
     * Returns null when there is no cache or the read fails. On success it also sets
     * mchallengeSalt as a side effect.
     */
    private byte[] readChallengeSaltFromFile() {
        if (!hasCache()) {
            return null;
        }

        byte[] challengeSalt = null;

        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(mContext.openFileInput(getCacheFileName()));

            // read cache data
            Vault vault = (Vault) ois.readObject();
            challengeSalt = mchallengeSalt = vault.getChallengeSalt();
        } catch (final Exception e) {
            SentryLogcatAdapter.e(TAG, "Error while reading local file : ", e);
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                    ois = null;
                }
            } catch (final IOException e) {
                SentryLogcatAdapter.e(TAG, String.format("hasVault(): close persistence file failed: %s", e.getMessage()), e);
                SecureLogger2.log(Level.INFO, getClass().getName(), "getChallengeSaltFromLocalFile",
                        String.format("close persistence file exception: %s", e.getMessage()));
            }
        }
        return challengeSalt;
    }

    /**
     * If reading fails, mVault keeps its previous value because the assignment is never reached.
     */
    private void loadVaultFromFile() {
        if (!hasCache()) {
            return;
        }

        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(mContext.openFileInput(getCacheFileName()));

            // read cache data
            mVault = (Vault) ois.readObject();
        } catch (final Exception e) {
            SentryLogcatAdapter.e(TAG, "Error while reading local file : ", e);
            SecureLogger2.log(Level.SEVERE, getClass().getName(),
                    "getObfuscationKey : setVault", "User has a local cached Vault.", true);
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                    ois = null;
                }
            } catch (final IOException e) {
                SentryLogcatAdapter.e(TAG, String.format("hasVault(): close persistence file failed: %s", e.getMessage()), e);
                SecureLogger2.log(Level.INFO, getClass().getName(), "getObfuscationKey : setVault",
                        String.format("close persistence file exception: %s", e.getMessage()));
            }
        }
    }

    /**
     * Push and sync are stopped before any cache is cleared. The reset broadcast goes out only if
     * the vault was open.
     */
    private void onVaultNotFound() {
        SecureLogger2.log(Level.INFO, getClass().getName(), "onVaultNotFound",
                "onVaultNotFound stop sync and spoc, clear cache and notify UI that vault not found");
        unregisterSpoc();
        stopSyncThread2();
        if (Utils.isMarshMallowAndAbove()) {
            deleteResetVaultKeys();
        }
        clearCache(IdscPreference.getNaGuid());
        if (vaultOpen) {
            sendResetBroadcast();
        }
        clearVaultCache();
        ConfigurationManager.getInstance().setPin(2,IdscPreference.getNaGuid());
        ConfigurationManager.getInstance().setRandomizeKeypadEnable(false, IdscPreference.getNaGuid());
    }

    private void onVaultPasswordChange() {
        SecureLogger2.log(Level.INFO, getClass().getName(), "onVaultPasswordChange",
                "onVaultPasswordChange stop sync and spoc, clear cache and notify UI that vault not found");
        unregisterSpoc();
        stopSyncThread2();
        // If deletePIN throws, clearVaultCache is skipped, but the reset keys, the cache and the
        // broadcast below still run.
        try {
        	deletePIN();
            clearVaultCache();
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "clearCache - Exception when deleting pin", e);
        }
        if (Utils.isMarshMallowAndAbove()) {
            deleteResetVaultKeys();
        }
        clearCache(IdscPreference.getNaGuid());
        sendPasswordChangeBroadcast();
    }

    /**
     * Reuses an existing client but reapplies the properties and the logger on every call.
     */
    private DatastoreClient initDatastoreClient() {
        if (datastoreClient == null) {
            datastoreClient = new DatastoreClient();
        }

        Properties properties = new Properties();
        properties.setProperty("oxygen.ds.url", IdscProperties.getDataStoreV2URL());
        properties.setProperty("oxygen.tenant.id", IdscProperties.getTenantId());
        properties.setProperty("trace_id_prefix", IdscProperties.getTraceIDPrefix());
        datastoreClient.setProperties(properties);

        // Set a custom logger that shows up under tag "SymOxygen"
        datastoreClient.setLogger(new TagLogger("SymOxygen"));

        return datastoreClient;
    }

    /**
     * Reuses an existing session but gives it a new origin, request ID and user agent on every
     * call.
     */
    private Session initSession() {

        if (this.session == null) {
            this.session = new Session();
        }
        session.setSymcOrigin(IdscUtils.generateRequestID());
        session.setRequestId(IdscUtils.getRequestID());
        session.setUserAgent(IdscUtils.getUserAgent());

        return this.session;
    }

    private void sendResetBroadcast() {
        IdscUtils.sendBroadCast(mContext, "com.lanretro.idsafe.vault.reset.message");
    }

    private void sendPasswordChangeBroadcast() {
        IdscUtils.sendBroadCast(mContext, "com.lanretro.idsafe.vault.passwordchange.message");
    }

    // Doesn't require PIN
    private void buildChallengePublicKey() throws UnsupportedEncodingException, InvalidKeyException, RatingThresholdException, IOException, AuthExpireException, UnableToRetrieveAccessTokenException, VaultException {

        if(null != this.mVault){
            this.mVault.getServerVaultVersionV2();
        }
        // Runs at most once per in-memory key. A non-null mChallengePublicKey skips both the
        // server read and the decryption.
        if(null==mChallengePublicKey) {

            // Asks the server only when the local vault holds no challenge private key. Otherwise
            // the cached private key is decrypted directly.
            if (this.mVault.getChallengePrivateKey() == null) {
                Log.d(TAG, "buildChallengePublicKey - in-memory challengePublicKey and local vault's challengePrivateKey are both null, getting Challenge Key from O2.");
                byte[] privateKeyDoc = null;
                initOxygenClient();
                // The cookie and ETag are saved and cleared so this read authenticates with the
                // token alone and sends no ETag. Both are put back right after the read, before
                // the status is checked.
                String authCookie = this.session.getAuthCookie();
                String etag = this.session.getETag();
                this.session.setAuthCookie(null);
                this.session.setAuthToken(getAuthToken());
                this.session.setETag(null);
                datastoreClient.initializeSession(session);
                incrementOxygenCallCount();
                OxygenResponse<DataStoreV2.NodeList> response = datastoreClient.read(String.valueOf(this.mVault.getUserId()),"11");
                this.session.setAuthCookie(authCookie);
                this.session.setETag(etag);

                if (response != null) {
                    int statusCode = response.getCode();

                    // 200 and 206 count as success. Any other code clears the cookie and pings the
                    // error. Only 401 with no challenge list and 503 throw; other codes go on to
                    // parse the body.
                    if (statusCode != 200 && statusCode != 206) {
                        this.session.setAuthCookie(null);
                        oxygenClient.callSetErrorPing("changes", statusCode);
                        if (statusCode == 401 && response.getChallengeList() == null) {
                            throw new AuthExpireException("Oxygen server access session expired during buildChallengePublicKey. Please re-login.");
                        } else if (statusCode == 503) {
                            throw new RatingThresholdException("Oxygen server has been rate-limited. Please try again in an hour.");
                        }
                    }
                }

                Vault tVault = new Vault();
                IdscMessageHelper.updateRootBagsFromList(tVault, response.getBody());

                // When several challenges are returned, the last one's private key wins. With an
                // empty list privateKeyDoc stays null.
                for(DataStoreV2.Challenge node : response.getChallengeList().getChallengesList()) {
                    privateKeyDoc = node.getPrivateKey().toByteArray();
                }
                this.mVault.setChallengePrivateKey(new SecureBinary(privateKeyDoc));
            }
            try {
                byte[] challengePublicKey =
                        decryptChallengeKey(this.mVault, this.mStrVaultPassword, this.mVault.getChallengeIV(),
                                this.mVault.getChallengeSalt(),
                                this.mVault.getChallengePrivateKey().access());
                this.mChallengePublicKey = new SecureBinary(challengePublicKey);
            } catch (NoSuchAlgorithmException e) {
                throw new VaultException("NoSuchAlgorithmException: " + e.getMessage(), e);
            } catch (NoSuchPaddingException e) {
                throw new VaultException("NoSuchPaddingException: " + e.getMessage(), e);
            } catch (InvalidAlgorithmParameterException e) {
                throw new VaultException("InvalidAlgorithmParameterException: " + e.getMessage(), e);
            } catch (IllegalBlockSizeException e) {
                throw new VaultException("IllegalBlockSizeException: " + e.getMessage(), e);
            } catch (BadPaddingException e) {
                throw new VaultException("BadPaddingException: " + e.getMessage(), e);
            } catch (InvalidVaultPasswordException e) {
                throw new VaultException("InvalidVaultPasswordException: " + e.getMessage(), e);
            } catch (NoSuchProviderException e) {
                throw new VaultException("NoSuchProviderException: " + e.getMessage(), e);
            }

        }
    }

    private void deleteResetVaultKeys() {
        ResetPasswordKeyUtils.deleteVaultKeysOnKeystore(
                ResetPasswordKeyUtils.getResetVaultPreferenceName(),
                ResetPasswordKeyUtils.getResetVaultAliasName());
    }

    /**
     * Synchronized so two callers cannot both see the keys missing and store them twice. Below
     * Marshmallow nothing happens.
     */
    private synchronized void storeResetKeys(){
		if (!Utils.isMarshMallowAndAbove()) {
			return;
		}
	   // Runs before the biometric check, so the deprecated alias is removed even on devices
	   // without biometric support.
	   ResetPasswordKeyUtils.deleteDepricatedAliasIfExist();

        if (!BiometricUtils.isBiometricSupported(mContext, 255)) {
            return;
        }
        String prefName = ResetPasswordKeyUtils.getResetVaultPreferenceName();
        String alias = ResetPasswordKeyUtils.getResetVaultAliasName();

		// Keys are written only when none exist yet. They stay until deleteResetVaultKeys removes
		// them, for example when the vault is not found or its password changes.
		if (ResetPasswordKeyUtils.doesVaultKeysExistOnKeystore(prefName, alias)) {
			return;
		}

		try{
			SecureBinary key = getObfuscationKey(getKey());
			if(key != null)
			ResetPasswordKeyUtils.encryptAndStoreKeys(key.access(), alias, "obfuscationKey", prefName);
		} catch (VaultException | InvalidVaultPasswordException | PINInCorrectException | NAGUIDMismatchException | AccountNotExistException | ServerSideException | PINInCorrectAttemptsExceededException | RatingThresholdException |
                IOException | AuthExpireException | UnableToRetrieveAccessTokenException e){
            SentryLogcatAdapter.e(TAG, e.getMessage());
        }

        if (mKey != null){
			ResetPasswordKeyUtils.encryptAndStoreKeys(mKey.access(), alias, "encryptionKey", prefName);
		}

		if (mChallengePublicKey == null){
            try {
                // With a PIN the challenge key comes from the PIN path; without one it is built
                // from the vault password.
                if(mPIN != null){
                    getChallengePublicKeyUsingPIN(mPIN);
                }else {
                    buildChallengePublicKey();
                }
            }catch (InvalidKeyException | RatingThresholdException | PINInCorrectException | IOException | AuthExpireException | NAGUIDMismatchException | AccountNotExistException
                    | ServerSideException | InvalidVaultPasswordException | PINInCorrectAttemptsExceededException | VaultException | UnableToRetrieveAccessTokenException e){
                SentryLogcatAdapter.e("InvalidKeyException", e.getMessage());
            }
		}

		if (mChallengePublicKey != null){
			ResetPasswordKeyUtils.encryptAndStoreKeys(mChallengePublicKey.access(), alias, "challengeKey", prefName);
		}
    }

}
