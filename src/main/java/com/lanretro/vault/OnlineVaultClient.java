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
import android.content.SharedPreferences;
import com.pritario.firebase.spoc.SpocManager;
import com.lanretro.vault.exception.VaultNotFoundException;
import com.lanretro.vault.exception.VaultVersionImcompatibleException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import android.text.TextUtils;
import com.lanretro.nks.NKSClient;
import com.lanretro.pin.PINData;
import java.io.FileNotFoundException;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import com.google.protobuf.ByteString;
import com.lanretro.mobile.idsc.shared.network.NetworkChangeReceiver;
import com.lanretro.mobile.idsc.shared.util.AsyncHandler;
import com.lanretro.oxygen.rest.accounts.messages.Accounts;
import com.lanretro.util.Base64Helper;
import com.lanretro.vault.data.IdscObject;
import com.lanretro.vault.data.type.VaultObjectStatus;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import androidx.annotation.Nullable;
import com.lanretro.vault.data.Address;
import com.lanretro.vault.data.AssociatedUrl;
import com.lanretro.vault.data.Authenticator;
import com.lanretro.vault.data.DeletedUnknownBreach;
import com.lanretro.vault.data.File;
import com.lanretro.vault.data.Identity;
import com.lanretro.vault.data.VaultRecoveryData;
import com.lanretro.vault.data.Wallet;
import java.net.HttpURLConnection;
import com.lanretro.ping.PingImplement;
import com.lanretro.vault.data.Login;
import com.lanretro.vault.data.LoginHistory;
import com.lanretro.vault.data.LoginIgnoredBreaches;
import com.lanretro.vault.data.Note;
import com.lanretro.vault.data.PasswordBreaches;
import com.lanretro.vault.data.Tags;
import java.util.ArrayList;
import java.util.Arrays;
import com.google.protobuf.AbstractMessageLite;
import com.lanretro.idsc.exception.VaultPwdResetChallengeNotBuiltException;
import com.lanretro.idsc.exception.VaultPwdResetDecryptedChallengeException;
import com.lanretro.idsc.exception.VaultPwdResetNo401Exception;
import com.lanretro.idsc.exception.VaultPwdResetSolveChallengeException;
import com.lanretro.oxygen.NoneResponse;
import com.lanretro.oxygen.datastore.messages.DataStore;
import com.lanretro.secureenclave.KeyDataException;
import com.lanretro.vault.data.BankAccount;
import com.lanretro.vault.data.CreditCard;
import com.lanretro.util.ArrayUtils;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;
import java.util.HashMap;
import java.net.SocketTimeoutException;

/**
 * Convenience to manage vault initialization and synchronization.
 * <p>
 * Online vault client used to manage the vault between and Oxygen server and the Android System
 * <p>
 * Vault client that keeps the loaded vault in a private file cache named after the current NA
 * GUID, and clears PIN data on NKS that is still pending deletion.
 * <p>
 * Vault client backed by the Oxygen datastore. All requests go through datastoreClient using the
 * shared session, so any header or cookie set on session applies to later calls until cleared. The
 * list getters return null until vaultOpen is true.
 * <p>
 * Vault client backed by the server. As a SpocCallback it re-syncs the vault when a push arrives.
 * Its content getters return null (0 or false for scalars) while the vault is not open, rather
 * than throwing.
 * <p>
 * Online vault client that uploads pending changes on its own sync thread, which runs this
 * object's run(). At most one such thread is started per instance.
 * <p>
 * Online vault client that keeps the PIN-wrapped vault key (EKC) on the NKS server and mirrors the
 * PIN salt and key in the local vault. Server errors here also change local state, such as
 * clearing the PIN or expiring the session, before they are rethrown.
 */
// OnlineVaultClient extends VaultClient
public class OnlineVaultClient extends VaultClient implements SpocClient.SpocCallback, Runnable {
    private static final String TAG = "OnlineVaultClient";
    /**
     * Loop condition of run(). startSyncThread sets it before starting the thread. stopSyncThread2
     * clears it and then wakes the thread from syncLock.wait or interrupts its sleep, so the loop
     * sees the change and ends.
     */
    private boolean syncRunning = false;
    /**
     * Set true only by initializeVault and false only by closeVault. It gates the content getters,
     * commits, forceSync, startSyncThread and both upload methods. It also decides whether
     * onVaultNotFound sends the reset broadcast and whether updateVault2 tells the UI to refresh.
     */
    private boolean vaultOpen = false;
    /**
     * Network listener created and registered on the first initializeVault, and unregistered and
     * set to null by closeVault. The null check in initializeVault keeps repeated opens from
     * registering a second listener.
     */
    private OnlineVaultNetworkListener helper;
    // All sync related operations belongs to same lock object
    private final Object syncLock = new Object();
    /**
     * Guards mVault only inside updateVault2: the snapshot of since-version and user id before the
     * read, and the merge of the server vault afterwards. Other methods read and replace mVault
     * without taking this lock.
     */
    private final Object vaultLock = new Object();
    private final Object sessionLock = new Object();
    private SpocClient spocClient;
    /**
     * Re-read from mIdsc by initOxygenClient at the start of each server operation and set to null
     * by closeVault. Any method that calls callSetErrorPing or putNodes must therefore call
     * initOxygenClient first.
     */
    private OxygenClient oxygenClient;
    /**
     * Created once in the constructor through initDatastoreClient. Before every request, callers
     * pass the shared session to initializeSession, so the credential, ETag, challenge list and
     * update-challenge header set on the session just before the call are the ones used.
     */
    DatastoreClient datastoreClient;
    /**
     * Carries the auth cookie or token, the ETag, the solved challenge list and the
     * update-challenge header. On reads the ETag carries the client's since-version, and after a
     * successful read updateVault2 takes the server's new version from it. Methods that set the
     * update-challenge header clear it again in a finally block.
     */
    Session session;

    private final int retryLimit = 2;
    private final int minRetryCount = 1;
    /**
     * Final, and used for vault init, for key wrapping and for clearing the server datastore.
     * Key type passed to decryptEncryptionKey when validating a password.
     */
    private final int encryptionKeyType = Integer.parseInt("11"); // to support multi-key
    private final int ssoRetryLimit = 33;
    /**
     * Static, so the count is shared by every instance.
     * Static, so it is shared by every instance.
     */
    private static int retryCount = 0;

    private final int maxSyncAttempts = 2;
    private final int retryDelayMs = 5000;
    private Thread syncThread;

    private final int maxPinAttempts = 10;
	 private final String nortonAccountNotSetMessage = "Norton account is not set.";

    private final String initVaultExceptionPrefix = "init vault exception: ";
	private final String registrationTokenPrefix = "RegistrationToken=";

    /**
     * Name of the SharedPreferences file that clearVaultCache empties. clearVaultCache passes the
     * same literal directly rather than this constant.
     */
    public static final String BACKUP = "backup.pref";

    private final String challengeKeyName = "challengeKey";
    private final String keyFailedMessage = "Get user encryption key failed";

	private final String utf8Encoding = "UTF-8";
    private final String loginExpiredMessage = "Login expired! Require user to re-login";
    private final String AUTH_EXPIRED = "While creating Vault, auth expired is detected..";
    /**
     * Set true when the keys come from a recovery kit or from the keystore rather than a typed
     * password. It lets updateVault2 proceed without mStrVaultPassword, lets decryptChallenge2 use
     * mChallengePublicKey directly, and selects the keystore branch in createRecoveryKitV2.
     */
    private Boolean hasCachedPassword = false;
    /**
     * Replaced by every non-throwing fetchAndStoreRecoveryKit call, including with null on 404/410
     * or a null response.
     * Filled from the local cache when a vault is opened, and set to null after a password reset.
     */
    private VaultRecoveryKit cachedRecoveryKit = null;
    /**
     * Single worker thread that runs OnlineVaultClientCallable for runVaultTaskWithRetry, so two
     * sync tasks never run at once. stopSyncThread2 shuts it down, and runVaultTaskWithRetry
     * creates a fresh executor when it finds one shut down.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * A null tag leaves the field null. Errors go through the Sentry adapter; every other level
     * goes only to Logcat.
     * Adapts the symoxygen Logger to Android logging. Error messages go through
     * SentryLogcatAdapter, while the other levels go to plain Log.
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
        // Both helpers must run before any server call, because every request goes through this
        // datastore client and this session.
        super(context, mIdscClient);
        initDatastoreClient();
        initSession();
    }

    private void broadcastVaultMessage(int code, boolean showDialog) {
        // The boolean is sent as the dialog flag of the broadcast. updateVault2 passes its
        // fullSync flag here, and handleVaultRefresh passes false.
        IdscUtils.sendBroadCast(mContext, "vault_message", code, showDialog);
    }

    /**
     * Prefers an auth cookie already on the session. Otherwise it counts an SSO call and returns a
     * bearer token built from the stored access token. Callers check the result for
     * "DatastoreToken" to decide whether it goes on the session as a cookie or as a token.
     * Clearing the session cookie first is how callers force the bearer path.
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
        // The access token is read from IdscPreference on every call, so a refreshed token is
        // picked up without recreating the client.
        return "Bearer " + IdscPreference.getAccessToken();
    }

    // The counter wraps back to 0 after 49
    private void incrementSsoCallCount() {
        int ssoCall = ConfigurationManager.getInstance().getSSOCall();
        // Example: a stored 48 is written back as 49. A stored 49 is written as 0, but the log
        // line still prints 49, because ssoCall is not changed in that branch.
        if (ssoCall == 49) {
            ConfigurationManager.getInstance().setSSOCall(0);
        } else {
            ssoCall++;
            ConfigurationManager.getInstance().setSSOCall(ssoCall);
        }
        Log.v("OnlineVaultClient", "Sso Call Count : " + String.valueOf(ssoCall));
    }

    // The counter wraps back to 0 after 49
    private void incrementOxygenCallCount() {
        int oxygenCall = ConfigurationManager.getInstance().getOxygenCall();
        // Same wrap as the SSO counter. Example: a stored 49 becomes 0, and the log still shows
        // 49. Every datastore read or write that goes through incrementOxygenCallCount advances
        // this shared counter in ConfigurationManager.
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

    private void preservePIN() {
    	// After a vault password change, re-posts the PIN-wrapped vault key to the server with a
    	// CHANGE operation so that PIN login keeps working. The PIN comes from memory, or else, on
    	// Marshmallow and above, from the encrypted copy kept in preferences under the account's
    	// "_encryptedPIN" key. If no PIN is found at all, nothing is posted.
    	try {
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
			// Any failure while re-posting drops the PIN everywhere: the server entry and local
			// PIN data (deletePIN), the encrypted local copy, the PIN setting (setPin(2, guid))
			// and the randomized keypad option. The cleanup has its own try, so a second failure
			// is logged and does not hide the first one, which is logged afterwards.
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

    private void deleteEncryptedPIN() {
        EncryptPINUtil encryptPINUtil = new EncryptPINUtil(null);
        // Only acts if an encrypted PIN is stored. It removes the keystore key first, then clears
        // the stored PIN and its matching "_IV" entry, so no preference is left pointing at a
        // missing key.
        if (ConfigurationManager.getInstance().getEncryptedPIN(IdscUtils.getPrefKeyUsingNaAccount() + "_encryptedPIN")
                != null) {
            encryptPINUtil.deleteKey(IdscUtils.getPrefKeyUsingNaAccount() + "_encryptedPIN");
            ConfigurationManager.getInstance()
                    .setEncryptedPIN(null, IdscUtils.getPrefKeyUsingNaAccount() + "_encryptedPIN");
            ConfigurationManager.getInstance().setEncryptionIV(null, IdscUtils.getPrefKeyUsingNaAccount() + "_IV");
        }
    }

    private byte[] readChallengeSaltFromFile() {
        // Opens the cached vault only to take its challenge salt, which is also stored in
        // mchallengeSalt. Returns null when there is no cache file or it cannot be read. hasCache
        // may itself delete a cache from an old build, which then reads as absent.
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

    private void loadVaultFromFile() {
        // Replaces mVault with the cached copy when it can be read. A read failure leaves mVault
        // unchanged and is only logged. Unlike hydrateLocalVault, it does not call
        // correctPropertiesPostDeSerialization on the loaded vault.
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

    private void onVaultNotFound() {
        // Tears down local state for a vault the server no longer has. SPOC and sync stop first.
        // Then the keystore reset keys, the cache file, every account-named file and the backup
        // preferences are removed, and the PIN setting and randomized keypad are reset. clearCache
        // also drops the in-memory password and keys.
        SecureLogger2.log(Level.INFO, getClass().getName(), "onVaultNotFound",
                "onVaultNotFound stop sync and spoc, clear cache and notify UI that vault not found");
        unregisterSpoc();
        stopSyncThread2();
        if (Utils.isMarshMallowAndAbove()) {
            deleteResetVaultKeys();
        }
        clearCache(IdscPreference.getNaGuid());
        // The reset broadcast goes out only while the vault is open. During a status check before
        // opening, the caller learns of the missing vault from the return value or the exception
        // instead.
        if (vaultOpen) {
            sendResetBroadcast();
        }
        clearVaultCache();
        ConfigurationManager.getInstance().setPin(2,IdscPreference.getNaGuid());
        ConfigurationManager.getInstance().setRandomizeKeypadEnable(false, IdscPreference.getNaGuid());
    }

    private void onVaultPasswordChange() {
        // Runs when the server's challenge salt no longer matches the cached one. Unlike
        // onVaultNotFound, it deletes the PIN both locally and on the server, and it always sends
        // the password-change broadcast. deletePIN and clearVaultCache share one try, so a failing
        // deletePIN also skips clearVaultCache.
        SecureLogger2.log(Level.INFO, getClass().getName(), "onVaultPasswordChange",
                "onVaultPasswordChange stop sync and spoc, clear cache and notify UI that vault not found");
        unregisterSpoc();
        stopSyncThread2();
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

    private DatastoreClient initDatastoreClient() {
        // An existing client is reused, but its properties (data store URL, tenant id and trace
        // prefix) are always rewritten from IdscProperties and the tag logger is installed again.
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

        // Fills mChallengePublicKey once by decrypting the vault's challenge private key with the
        // vault password, IV and challenge salt. If the local vault has no private key, it first
        // reads node 11 with a token-only session, saving the auth cookie and ETag and restoring
        // them afterwards, and takes the private key from the returned challenges.
        if(null != this.mVault){
            this.mVault.getServerVaultVersionV2();
        }
        // Returns at once when the key is already in memory. closeVault, and openVaultUsingPin or
        // the keystore path, are what clear or set it.
        if(null==mChallengePublicKey) {

            // From here on mVault must be loaded; it is read without a null check.
            if (this.mVault.getChallengePrivateKey() == null) {
                Log.d(TAG, "buildChallengePublicKey - in-memory challengePublicKey and local vault's challengePrivateKey are both null, getting Challenge Key from O2.");
                byte[] privateKeyDoc = null;
                initOxygenClient();
                String authCookie = this.session.getAuthCookie();
                String etag = this.session.getETag();
                // The cookie is cleared before getAuthToken runs, so it falls back to the bearer
                // access token. The ETag is cleared so the read returns the full node rather than
                // the changes after a version.
                this.session.setAuthCookie(null);
                this.session.setAuthToken(getAuthToken());
                this.session.setETag(null);
                datastoreClient.initializeSession(session);
                incrementOxygenCallCount();
                OxygenResponse<DataStoreV2.NodeList> response = datastoreClient.read(String.valueOf(this.mVault.getUserId()),"11");
                // The caller's cookie and ETag go back on the session right after the read. Only
                // the failure branch below clears the cookie again.
                this.session.setAuthCookie(authCookie);
                this.session.setETag(etag);

                if (response != null) {
                    int statusCode = response.getCode();

                    // 200 and 206 count as success. A 401 that carries a challenge list is let
                    // through, because the challenge is where the private key is read from.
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

                // When several challenges arrive, the private key of the last one wins.
                for(DataStoreV2.Challenge node : response.getChallengeList().getChallengesList()) {
                    privateKeyDoc = node.getPrivateKey().toByteArray();
                }
                this.mVault.setChallengePrivateKey(new SecureBinary(privateKeyDoc));
            }
            // Every crypto failure, including a wrong vault password, is wrapped in VaultException
            // with the original kept as its cause.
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
        // Removes the keys that storeResetKeys saved, under the same preference name and alias, so
        // openVaultUsingKeyStore can no longer open this vault.
        ResetPasswordKeyUtils.deleteVaultKeysOnKeystore(
                ResetPasswordKeyUtils.getResetVaultPreferenceName(),
                ResetPasswordKeyUtils.getResetVaultAliasName());
    }

    private synchronized void storeResetKeys(){
		if (!Utils.isMarshMallowAndAbove()) {
			return;
		}
	   // Runs before the biometric check, so an old alias is removed even on devices where nothing
	   // new will be stored.
	   ResetPasswordKeyUtils.deleteDepricatedAliasIfExist();

        if (!BiometricUtils.isBiometricSupported(mContext, 255)) {
            return;
        }
        String prefName = ResetPasswordKeyUtils.getResetVaultPreferenceName();
        String alias = ResetPasswordKeyUtils.getResetVaultAliasName();

		// Existing keys are never overwritten here. After a password change,
		// solveChallengeAndChangePassword writes the new challenge key itself.
		if (ResetPasswordKeyUtils.doesVaultKeysExistOnKeystore(prefName, alias)) {
			return;
		}

		try{
			// getKey may decrypt the key with the password or fetch it from the server with the
			// PIN, so this line can make a network call. A failure here is logged, and the
			// remaining keys are still stored.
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

		// A challenge key missing from memory is taken through the PIN when one is held, otherwise
		// it is built from the vault password. A failure is logged, and the challenge key is then
		// simply not stored.
		if (mChallengePublicKey == null){
            try {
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


  private VaultRecoveryKit loadLocalRecoveryKit() {
    // Reads the "<naGuid>_recovery.dat" file written by cacheVaultRecoveryKit. Returns null when
    // the file is missing or cannot be deserialized.
    VaultRecoveryKit recoveryKit = null;
    ObjectInputStream input = null;
    try {
      input = new ObjectInputStream(
          mContext.openFileInput(recoveryFileName(IdscPreference.getNaGuid())));
      recoveryKit = (VaultRecoveryKit) input.readObject();
    } catch (Exception e) {
      // no local recovery kit
      SentryLogcatAdapter.e(TAG, String.format("hydrateLocalRecoveryKit(): Exception: %s", e.getMessage()), e);
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          SentryLogcatAdapter.e(TAG,
              String.format("hydrateLocalRecoveryKit(): close persistence file failed: %s",
                  e.getMessage()), e);
        }
      }
    }

    return recoveryKit;
  }

  private void sendSslExceptionBroadcast() {
    IdscUtils.sendBroadCast(mContext, "com.lanretro.idsafe.sslexception.message");
  }

  /**
   * Shared open path for password and recovery logins. When the vault is not yet open, it tries
   * the cache file first and falls back to a server download. initializeVault then runs in every
   * case, even when the download returned false. An expired login stops SPOC and sync and notifies
   * the UI before the exception is rethrown to the caller.
   */
  private void openVault3()
      throws InvalidVaultPasswordException, VaultException, IOException, VaultNotFoundException, RatingThresholdException, AuthExpireException,
      PINInCorrectException, NAGUIDMismatchException,
      AccountNotExistException, ServerSideException,
      PINInCorrectAttemptsExceededException, UnableToRetrieveAccessTokenException {
    try {
      if (!vaultOpen) {
        SecureLogger2.log(Level.INFO, getClass().getName(), "openVault", "Vault not open.");
        boolean restoredFromCache = restoreVaultFromCache();

        if (!restoredFromCache) {
          SecureLogger2
              .log(Level.INFO, getClass().getName(), "openVault",
                  "Local Vault not present or failed to open, will try updateVault to get vault from server");
          // The retry counter is shared by all instances. Clearing it lets this explicit open run
          // even after three earlier sync failures.
          retryCount = 0;
          runVaultTaskWithRetry(false);
        }
      }
      initializeVault();
    } catch (AuthExpireException ex) {
      SentryLogcatAdapter.e(TAG,
          "openVault - AuthExpireException when trying to open vault - will stop spoc and sync threads and notify ui, user should be logged out of NA",
          ex);
      onAuthExpired(ex.getMessage());
      throw ex;
    }

  }

  /**
   * Static entry points that give other classes in the package access to the private SPOC
   * registration methods of a given client.
   */
  static void unregisterSpocFor(OnlineVaultClient client) {
    client.unregisterSpoc();
  }

  static void registerSpocFor(OnlineVaultClient client) {
    client.registerSpoc();
  }

  /**
   * Runs OnlineVaultClientCallable on the single worker thread and blocks until it ends.
   * Non-forced calls are refused once the shared retryCount reaches 3; the refusal unregisters
   * SPOC and sends vault message 3. Success resets the count and sends message 4. Example: three
   * failed runs leave the count at 3, so a fourth non-forced call returns false without running
   * anything.
   */
  private boolean runVaultTaskWithRetry(boolean ignorePrevJobs)
      throws VaultException, InvalidVaultPasswordException, IOException, VaultNotFoundException, RatingThresholdException, AuthExpireException,
      PINInCorrectException, NAGUIDMismatchException,
      AccountNotExistException, ServerSideException,
      PINInCorrectAttemptsExceededException, UnableToRetrieveAccessTokenException {
    // stopSyncThread2 shuts the executor down. A new one is made here so later syncs still have a
    // worker.
    if (executorService.isShutdown()) {
      executorService = Executors.newSingleThreadExecutor();
    }
    if (!ignorePrevJobs && (retryCount >= 3)) {
      SentryLogcatAdapter.e(TAG, "We tried 3 times already..." + retryCount);
      this.unregisterSpoc();
      sendVaultMessage(3);
      return false;
    } else {
      SentryLogcatAdapter.e(TAG, "We tried " + retryCount + " times already...");
      Future<?> future = executorService.submit(new OnlineVaultClientCallable(this, ignorePrevJobs));
      try {
        // get() blocks the calling thread, so the call is synchronous even though the work runs on
        // the executor thread.
        future.get();
        retryCount = 0;
        sendVaultMessage(4);
        return true;
      } catch (InterruptedException e) {
        retryCount++;
        SentryLogcatAdapter.e(TAG, "Our thread has got interrupted by other thread", e);
        return false;
      } catch (ExecutionException e) {
        retryCount++;
        if (e.getCause() instanceof RatingThresholdException) {
          throw (RatingThresholdException) e.getCause();
        } else if (e.getCause() instanceof VaultException) {
          throw (VaultException) e.getCause();
        } else if (e.getCause() instanceof InvalidVaultPasswordException) {
          throw (InvalidVaultPasswordException) e.getCause();
        } else if (e.getCause() instanceof IOException) {
          throw (IOException) e.getCause();
        } else if (e.getCause() instanceof VaultNotFoundException) {
          throw (VaultNotFoundException) e.getCause();
        } else if (e.getCause() instanceof AuthExpireException) {
          throw (AuthExpireException) e.getCause();
        } else if (e.getCause() instanceof PINInCorrectException) {
          throw (PINInCorrectException) e.getCause();
        } else if (e.getCause() instanceof NAGUIDMismatchException) {
          throw (NAGUIDMismatchException) e.getCause();
        } else if (e.getCause() instanceof AccountNotExistException) {
          throw (AccountNotExistException) e.getCause();
        } else if (e.getCause() instanceof ServerSideException) {
          throw (ServerSideException) e.getCause();
        } else if (e.getCause() instanceof PINInCorrectAttemptsExceededException) {
          throw (PINInCorrectAttemptsExceededException) e.getCause();
        }else if (e.getCause() instanceof UnableToRetrieveAccessTokenException) {
          throw (UnableToRetrieveAccessTokenException) e.getCause();
        }
        return false;
      }
    }
  }

  /**
   * Downloads node 11 and merges it into mVault, returning the server version now held. With
   * fullSync false, the stored since-version is sent as the ETag, and an unchanged server version
   * ends the call early. The first read usually carries a challenge; it is solved and the read is
   * repeated. The merged vault then passes testEncryptionKey, is cached, and is announced to the
   * UI if the vault is open.
   */
  private String updateVault2(boolean fullSync)
      throws VaultException, InvalidVaultPasswordException, IOException, VaultNotFoundException,
      AuthExpireException,
      PINInCorrectException, NAGUIDMismatchException, AccountNotExistException,
      ServerSideException, PINInCorrectAttemptsExceededException, RatingThresholdException, UnableToRetrieveAccessTokenException {
    Log.v(TAG, "updateVault()");
    SecureLogger2.log(Level.INFO, getClass().getName(), "updateVault", "updateVault()");

    // Something must unlock the challenge later: a typed password, a PIN login, or keys cached
    // from the keystore or a recovery kit. Without any of these the update is refused before any
    // server call.
    if (mStrVaultPassword == null && !mIsLoginUsingPIN && !hasCachedPassword) {
      SecureLogger2.log(Level.INFO, getClass().getName(), "updateVault",
          "updateVault failed due to not specific valut password");
      throw new VaultException("updateVault failed due to not specific valut password");
    }

    // rate() returning false refuses the sync before any network use. The exception message
    // includes the configured threshold.
    if (!mVaultSyncRatingThreshold.rate()) {
      SecureLogger2
          .log(Level.INFO, getClass().getName(), "updateVault", "Sync vault reach threshold");
      throw new RatingThresholdException(
          String.format("Sync vault reach threshold: %d",
              Long.valueOf(mVaultSyncRatingThreshold.getThreshold())));
    }

    // The recovery-kit refresh is a side task that updates cachedRecoveryKit. Its failures are
    // swallowed, so the vault update continues regardless.
    initOxygenClient();
    try {
      fetchAndStoreRecoveryKit();
    }
    catch (Exception ex) {
      //Eat this exception
    }
    Vault svrVault = new Vault();
    initServerVault(svrVault);

    String clientSinceVersion;
    long userId;
    // Taking the version and the user id under the lock keeps them from the same mVault, even if
    // another thread replaces it. With no vault, the user id comes from preferences and no
    // since-version is sent.
    synchronized (vaultLock) {
      clientSinceVersion =
          (mVault == null ? null : mVault.getServerVaultVersionV2());
      SecureLogger2.log(Level.INFO, getClass().getName(), "updateVault",
          String.format("last sinceVerion that we have: %s", clientSinceVersion));

      userId =
          mVault == null ? IdscPreference.getUserId() : mVault.getUserId();
    }
    // Example: with fullSync true, no ETag is sent and the whole vault is read. With fullSync
    // false and a stored version "v5", the read asks only for what changed after "v5".
    String sinceVerionForCall = fullSync ? null : clientSinceVersion;
    SecureLogger2.log(Level.INFO, getClass().getName(), "updateVault",
        "decryptChallenge - get changes for user");
    Log.v(TAG, String.format("decryptChallenge - get changes for user: %s", Long.valueOf(userId)));
    String token = getAuthToken();
    setSessionToken(token);
    session.setETag(sinceVerionForCall);
    datastoreClient.initializeSession(session);
    incrementOxygenCallCount();
    OxygenResponse response = datastoreClient
        .read(String.valueOf(userId), "11");

    if (response != null) {
      int status = response.getCode();
      // A 401 without a challenge list means the credential was refused, not challenged. The
      // cookie is cleared so getAuthToken returns the bearer token, and the read is tried once
      // more. A second 401 of the same kind sends vault message 5 and throws AuthExpireException;
      // a 503 throws the rate-limit exception.
      if (status != 200 && status != 206) {
        session.setAuthCookie(null);
        oxygenClient.callSetErrorPing("changes", status);
        if (status == 401 && response.getChallengeList() == null) {
          setSessionToken(getAuthToken());
          datastoreClient.initializeSession(session);
          response = datastoreClient
              .read(String.valueOf(userId), "11");
          if (response != null) {
            if (response.getCode() == 401 && response.getChallengeList() == null) {
              oxygenClient.callSetErrorPing("changes/2/nochallenge", status);
              sendVaultMessage(5);
              throw new AuthExpireException(
                  "Oxygen server access session expired during updateVaultData. Please re-login.");
            } else if (response.getCode() == 503) {
              oxygenClient.callSetErrorPing("changes/2/ratelimit", response.getCode());
              throw new RatingThresholdException(
                  "Oxygen server has been rate-limited. Please try again in an hour.");
            } else if (response.getCode() != 200 && response.getCode() != 206) {
              oxygenClient.callSetErrorPing("changes/2", response.getCode());
            }
          }

        } else if (status == 503) {
          throw new RatingThresholdException(
              "Oxygen server has been rate-limited. Please try again in an hour.");
        }
      }
    }
    // If the server returns one node and does not have values, terminate the sync
    if (((DataStoreV2.NodeList) response.getBody()).getNodesCount() == 1) {
      DataStoreV2.Node body = ((DataStoreV2.NodeList) response.getBody()).getNodes(0);
      if (body.getPath().equals("/11") && body.getValuesList().isEmpty()) {
        SecureLogger2
            .log(Level.INFO, getClass().getName(), "updateVault",
                "No Vault on the server! Have you reseted your Vault from other IDSafe clent?");
        Log.v(TAG, "No Vault on the server! Have you reseted your Vault from other IDSafe clent?");
        // onVaultNotFound runs before the throw, so sync, SPOC and the caches are torn down even
        // when the caller ignores the exception.
        onVaultNotFound();
        throw new VaultNotFoundException();
      }
    }
    // Fills svrVault's root values from the first answer, so the version and salt checks below can
    // inspect them before any challenge is solved.
    IdscMessageHelper.updateRootBagsFromList(svrVault, (DataStoreV2.NodeList) response.getBody());
    // A missing profile version is accepted. Only a version that is present and not compatible
    // stops the update.
    if (svrVault.getProfileVersion() != null && !svrVault.isProfileVersionCompatible()) {
      SecureLogger2.log(Level.INFO, getClass().getName(), "updateVault",
          "Vault profile version is not compatable, need update");
      throw new VaultVersionImcompatibleException(
          "Vault profile version is not compatable, need update");
    }

    // A challenge salt different from the local vault's means the password was changed elsewhere.
    // Local state is wiped before the exception, and the comparison is skipped when either vault
    // is null.
    if (svrVault.getChallengeIV() != null && challengeSaltChanged(svrVault, mVault)) {
      SecureLogger2
          .log(Level.INFO, getClass().getName(), "updateVault", "Vault password has been changed!");
      Log.v(TAG, "Vault password has been changed!");
      onVaultPasswordChange();
      throw new InvalidVaultPasswordException("Vault password has been changed!");
    }

    SecureLogger2.log(Level.INFO, getClass().getName(), "updateVault",
        "decryptChallenge - get changes - challenge presented");
    Log.v(TAG, "decryptChallenge - get changes - challenge presented");
    String serverVaultVersion = null;
    // The server's version is the ETag the session holds after the read. A 401 has not delivered
    // data yet, so it leaves the version unset.
    if (response.getCode() == 401 || response.getCode() == 200 || response.getCode() == 206) {

      serverVaultVersion = (response.getCode() == 401 ? null : session.getETag());
      SecureLogger2.log(Level.INFO, getClass().getName(), "updateVault",
          "decryptChallenge - get changes success");
      Log.v(TAG, "decryptChallenge - get changes success");

      // Same since-version and server ETag means nothing changed. The local version is returned
      // without solving the challenge or touching mVault.
      if (!fullSync && (clientSinceVersion != null) && (serverVaultVersion != null) && clientSinceVersion.equals(serverVaultVersion)) {
        SecureLogger2.log(Level.INFO, getClass().getName(), "updateVault",
            "Local Vault is newer than or same with server Vault. Skip update Vault.");
        Log.v(TAG, "Local Vault is newer than or same with server Vault. Skip update Vault.");
        return clientSinceVersion;
      }
      if(response.getChallengeList() !=null && response.getChallengeList().getChallengesCount() != 0) {
        Log.v(TAG, "Decrypting Challenge...");
        // Values the server left out of this answer are copied from the local vault. This lets
        // applyChallengeParams fall back to the local IV and salt when solving the challenge.
        if (mVault != null) {
          if (mVault.getChallengeIV() != null && svrVault.getChallengeIV() == null) {
            svrVault.setChallengeIV(mVault.getChallengeIV());
          }
          if (mVault.getChallengeSalt() != null && svrVault.getChallengeSalt() == null) {
            svrVault.setChallengeSalt(mVault.getChallengeSalt());
         }
          if (mVault.getProfileVersion() != null && svrVault.getProfileVersion() == null) {
            svrVault.setProfileVersion(mVault.getProfileVersion());
          }
          if (mVault.getPasswordHint() != null && svrVault.getPasswordHint() == null) {
            svrVault.setPasswordHint(mVault.getPasswordHint());
          }
        }
        Log.i("Call from updatevaultdataV2()", "updateVaultDataV2()");
        // No explicit password or raw key is passed, so decryptChallenge2 picks the key from the
        // PIN, the vault password or the cached challenge key.
        DataStoreV2.ChallengeList challengeResponseList = decryptChallenge2(svrVault, response, encryptionKeyType, "/11", null, null);
        Log.v(TAG, "Finish decrypting Challenge...");
        Log.v(TAG, "Getting changes with decrypted Challenge...");

        // The first read left the server's ETag in the session, so the intended since-version, or
        // none for a full sync, is set again before the repeat.
        if (fullSync) {
          session.setETag(null);
        } else {
          session.setETag(clientSinceVersion);
        }

        String authToken = getAuthToken();
        if (authToken.contains("DatastoreToken")) {
          session.setAuthCookie(authToken);
        } else {
          session.setAuthToken(authToken);
        }

        // The solved challenge list travels on the session into the repeated read.
        session.setChallengeList(challengeResponseList);
        datastoreClient.initializeSession(session);
        incrementOxygenCallCount();
        response = datastoreClient.read(String.valueOf(userId), "11");
        SecureLogger2.log(Level.INFO, getClass().getName(), "updateVault",
            "decryptChallenge - challenge posted");
        Log.v(TAG, "decryptChallenge - challenge posted");
        Log.v(TAG, "Finish getting changes with decrypted Challenge...");
      }
      if (response != null) {
        int status = response.getCode();
        if (status != 200 && status != 206) {
          session.setAuthCookie(null);
          oxygenClient.callSetErrorPing("changes/3", status);
          if (status == 401 && response.getChallengeList() == null) {
            throw new AuthExpireException(
                    "Oxygen server access session expired during updateVaultData. Please re-login.");
          } else if (status == 503) {
            throw new RatingThresholdException(
                    "Oxygen server has been rate-limited. Please try again in an hour.");
          }
        }
      }
      // A challenge still present after the answer was posted means the key used to solve it was
      // wrong.
      if (response.getCode() == 200 || response.getCode() == 206 || response.getCode() == 401) {
        Log.v(TAG, "decryptChallenge - challenge posted response success " + response.getCode());
        // On 401 the version from the first read is kept; otherwise the ETag from the second read
        // is taken.
        serverVaultVersion = (response.getCode() == 401 ? serverVaultVersion : session.getETag());
        if (response.getChallengeList() != null && (response.getChallengeList().getChallengesCount() >0)) {
          Log.v(TAG, "decryptChallenge - challenge presented again");
          SentryLogcatAdapter.e(TAG, "Still have challenge request, decrypt challenge failed?");
          throw new InvalidVaultPasswordException("Decrypt challenge failed.");
        } else {

          IdscMessageHelper.updateVaultFromList(svrVault, (DataStoreV2.NodeList) response.getBody());

          // With a local vault, server changes are merged through resolveConflicts, and the
          // server's challenge private key replaces the local one when present. Without a local
          // vault, the server copy becomes mVault as it is.
          synchronized (vaultLock) {
            if (mVault != null) {
              SecureLogger2
                  .log(Level.INFO, getClass().getName(), "updateVault",
                      "resolving any conflicts/duplicates w local vault");
              mVault.resolveConflicts(svrVault);
              if (svrVault.getChallengePrivateKey() != null) {
                mVault.setChallengePrivateKey(svrVault.getChallengePrivateKey());
              }
            } else {
              mVault = svrVault;
            }
            // The user id always comes from preferences, overriding whatever the server copy or
            // the cache held.
            mVault.setUserId(IdscPreference.getUserId());
            if (serverVaultVersion != null) {
              SecureLogger2.log(Level.INFO, getClass().getName(), "updateVault",
                  "setting server version");
              mVault.setServerVaultVersionV2(serverVaultVersion);
            }
          }

          // make sure the encryption key is valid
          if (!testEncryptionKey()) {
            mVault = null; // discard the Vault data obtained
            throw new InvalidVaultPasswordException("Cannot decrypt Vault Data!");
          }
          // The cache is written only after testEncryptionKey has returned, so the merged vault
          // reaches disk only once its key has been checked.
          cacheVault();
          if (vaultOpen) {
            broadcastVaultMessage(0, fullSync);
          }
        }
      }
    }
    Log.i(TAG, String.format("Finish updating vault: latestVersion %s", serverVaultVersion));
    return serverVaultVersion;
  }

  /**
   * Drops the PIN data from the local vault and the PIN from memory, and resets the fail counter.
   * With saveState true the change is cached at once, so a restart does not bring the PIN back.
   * mVault must be loaded.
   */
  private void clearPin(boolean saveState) {
    Log.d(TAG, "purgePin");
    mVault.purgePin();
    mPIN = null;
    IdscPreference.setPinFailCount(0);
    if (saveState)
      cacheVault();
  }

  /**
   * Static hooks for other classes in the package that react to network changes, calling the
   * private handlers below.
   */
  static void handleVaultSyncFor(OnlineVaultClient client) {
    client.handleVaultSync();
  }

  static void handleVaultRefreshFor(OnlineVaultClient client) {
    client.handleVaultRefresh();
  }

  /**
   * Lets callers without a throws clause run the task. Checked exceptions pass through sneakyThrow
   * unchanged and undeclared, so callers must still be ready for them.
   */
  static boolean runVaultTaskWithRetryFor(OnlineVaultClient client, boolean ignorePrevJobs) {
    try {
      return client.runVaultTaskWithRetry(ignorePrevJobs);
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * Same pass-through as above, for a single updateVault2 run.
   */
  static String updateVaultFor(OnlineVaultClient client, boolean fullSync) {
    try {
      return client.updateVault2(fullSync);
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  static String getTag() {
    return TAG;
  }

  /**
   * Rethrows any throwable, checked ones included, without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    // The cast to T is erased, so the throwable leaves exactly as it came in. The RuntimeException
    // return type only lets callers write "throw sneakyThrow(e)".
    throw (T) throwable;
  }

  /**
   * Network lost: changes still waiting for upload are reported as waiting for a retry.
   */
  private void handleVaultSync() {
    if (mVault != null && mVault.hasPendingChanges()) {
      VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.WAITING_FOR_RETRY_UP_SYNC, null);
    }
  }

  /**
   * Network restored: an open vault tells the UI to refresh from the vault just reloaded.
   */
  private void handleVaultRefresh() {
    if (vaultOpen) {
      broadcastVaultMessage(0, false);
    }
  }

  private void runVaultSync() {
    startSyncThread();
  }

  /**
   * SSL failure: sync stops and the UI is told of the SSL exception.
   */
  private void clearSyncState() {
    stopSyncThread2();
    sendSslExceptionBroadcast();
  }

  /**
   * A vault read from the server belongs to the signed-in user.
   */
  private void initServerVault(Vault vault) {
    vault.setUserId(IdscPreference.getUserId());
  }

  private void reportSpocState(String state) {
    Log.v(TAG, state);
    SecureLogger2.log(Level.INFO, getClass().getName(), "reportSpocState", state);
  }

  private void unregisterSpoc() {
    // Needs mVault for the user id, so with no vault loaded nothing is unregistered. The 2 passed
    // to SpocManager is the same value registerSpoc uses.
    if (mVault != null) {
      reportSpocState("SPOC Disabled");
      SpocManager.INSTANCE.unregisterFromSpocAsync(2, Long.toString(mVault.getUserId()));
    }
  }

  private String recoveryFileName(String naGuid) {
    // Example: NA GUID "abc" gives "abc_recovery.dat", next to the vault cache "abc.dat" from
    // getCacheFileName. Both names contain the GUID, so clearVaultCache removes both.
    return naGuid + "_recovery.dat";
  }

  private void registerSpoc() {
    // The field is read once into a local, so the null check and the use see the same vault.
    Vault vault = this.mVault;
    if (vault != null) {
      SpocManager.INSTANCE.registerToSpocAsync(2, Long.toString(vault.getUserId()));
    }
  }

  private boolean testEncryptionKey() throws
          VaultException, InvalidVaultPasswordException, PINInCorrectException, NAGUIDMismatchException,
          AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException, RatingThresholdException, IOException, AuthExpireException, UnableToRetrieveAccessTokenException {
    if (mVault != null) {
      getObfuscationKey(getKey());
      storeResetKeys();
      return true;
    } else {
      SecureLogger2
          .log(Level.INFO, getClass().getName(), "testEncryptionKey", "testEncryptionKey returning true as vault is null");
      return true;
    }
  }


  private void clearVaultCache() {
    Log.i(TAG, "Removing all Vault cache files...");
    // Deletes every file in the app files directory whose name contains the NA GUID. This covers
    // "<guid>.dat" and "<guid>_recovery.dat", and any other file named after the account.
    String[] fileList = mContext.getFilesDir().list();
    for (String fileName : fileList) {
      if (fileName.contains(IdscPreference.getNaGuid())) {
        mContext.deleteFile(fileName);

        Log.v(TAG, fileName + " Removed!");
        SecureLogger2.log(Level.INFO, getClass().getName(), "clearCache", "local cache removed.");
      }
    }
    Log.v(TAG, "Finish removing all Vault cache files.");
    SecureLogger2.log(Level.INFO, getClass().getName(), "clearCache", "Finished removing all Vault cache files.");

    // Also clear the "backup.pref" file
    SharedPreferences preferences = mContext
        .getSharedPreferences("backup.pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.clear();
    editor.apply();
  }

    /**
     * Saves vault to disk cache.
     *
     * @return True if successful, false if the vault is incomplete or could not be written.
     */
    private synchronized boolean cacheVault() {
        Log.v(TAG, "cacheVault()");
        SecureLogger2.log(Level.INFO, getClass().getName(), "cacheVault", "cacheVault()");
        boolean result = false;

        // All four key fields and the profile id must be set. A half-built vault is not written,
        // and the false result makes commit callers remove the change they just queued.
        if (mVault != null
                && mVault.getPdkSalt() != null && mVault.getEncryptionKey() != null
                && mVault.getObfuscationKey() != null && mVault.getProfileId() != null) {
            ObjectOutputStream oos = null;
            try {
                // MODE_PRIVATE replaces the file on each write, so the cache holds only the latest
                // serialized vault.
                oos = new ObjectOutputStream(mContext.openFileOutput(getCacheFileName(),
                                                Context.MODE_PRIVATE));
                oos.writeObject(mVault);
                result = true;
            } catch (FileNotFoundException e) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "cacheVault",
                        String.format("cacheVault(): FileNotFoundException: %s", e.getMessage()));
                SentryLogcatAdapter.e(TAG, String.format("cacheVault(): FileNotFoundException: %s", e.getMessage()));
                result = false;
            } catch (IOException e) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "cacheVault",
                        String.format("cacheVault(): IOException: %s", e.getMessage()));
                SentryLogcatAdapter.e(TAG, String.format("cacheVault(): IOException: %s", e.getMessage()), e);
                result = false;
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), "cacheVault",
                                String.format("cacheVault(): close persistence file failed: %s",
                                        e.getMessage()));
                        SentryLogcatAdapter.e(TAG, String.format("cacheVault(): close persistence file failed: %s",
                                e.getMessage()), e);

                    }
                }
            }
        }

        return result;
    }

    /**
     * Loads the cached vault into mVault and checks the current key against it. A missing or
     * unreadable file returns false, so openVault3 falls back to the server. A key that does not
     * fit propagates as an exception. On success the user id comes from the cache, and
     * post-deserialization fixes are applied.
     */
    private boolean restoreVaultFromCache()
            throws InvalidVaultPasswordException, VaultException, PINInCorrectException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException, RatingThresholdException, AuthExpireException, UnableToRetrieveAccessTokenException {
        SecureLogger2.log(Level.INFO, getClass().getName(), "restoreVaultFromCache", "restoreVaultFromCache()");
        ObjectInputStream ois = null;
        boolean result = false;
        try {
            ois = new ObjectInputStream(mContext.openFileInput(getCacheFileName()));
            mVault = (Vault)ois.readObject();
            result = testEncryptionKey();
            if (result) {
                IdscPreference.setUserId(mVault.getUserId());
                mVault.correctPropertiesPostDeSerialization();
            } else {
                mVault = null;
                SecureLogger2.log(Level.INFO, getClass().getName(), "restoreVaultFromCache", "Cannot decrypt Vault Data!");
                throw new InvalidVaultPasswordException("Cannot decrypt Vault Data!");

            }
        } catch (FileNotFoundException e) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "restoreVaultFromCache",
                    String.format("restoreVaultFromCache(): FileNotFoundException: %s", e.getMessage()));
            SentryLogcatAdapter.e(TAG, String.format("restoreVaultFromCache(): FileNotFoundException: %s", e.getMessage()));
        } catch (StreamCorruptedException e) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "restoreVaultFromCache",
                    String.format("restoreVaultFromCache(): StreamCorruptedException: %s", e.getMessage()));
            SentryLogcatAdapter.e(TAG, String.format("restoreVaultFromCache(): StreamCorruptedException: %s", e.getMessage()), e);
        } catch (IOException e) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "restoreVaultFromCache",
                    String.format("restoreVaultFromCache(): IOException: %s", e.getMessage()));
            SentryLogcatAdapter.e(TAG, String.format("restoreVaultFromCache(): IOException: %s", e.getMessage()), e);
        } catch (ClassNotFoundException e) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "restoreVaultFromCache",
                    String.format("restoreVaultFromCache(): ClassNotFoundException: %s", e.getMessage()));
            SentryLogcatAdapter.e(TAG, String.format("restoreVaultFromCache(): ClassNotFoundException: %s", e.getMessage()), e);
        } catch (IllegalArgumentException e) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "restoreVaultFromCache",
                    String.format("restoreVaultFromCache(): IllegalArgumentException: %s", e.getMessage()));
            SentryLogcatAdapter.e(TAG, String.format("restoreVaultFromCache(): IllegalArgumentException: %s", e.getMessage()), e);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    SecureLogger2.log(Level.INFO, getClass().getName(), "restoreVaultFromCache",
                            String.format("restoreVaultFromCache(): close persistence file failed: %s",
                                    e.getMessage()));
                    SentryLogcatAdapter.e(TAG, String.format("restoreVaultFromCache(): close persistence file failed: %s",
                                    e.getMessage()), e);
                }
            }
        }

        Log.v(TAG, String.format("restoreVaultFromCache() return %s", Boolean.valueOf(result)));
        return result;
    }

    private void initOxygenClient() {
        // Re-read on every call, so a client replaced on mIdsc is picked up by the next server
        // operation.
        oxygenClient = mIdsc.getOxygenClient();
    }


    private String getCacheFileName() {
        // Example: NA GUID "abc" gives "abc.dat". clearCache with that GUID deletes the same name.
        return IdscPreference.getNaGuid() + ".dat";
    }

    /**
     * Counterpart to cacheVault, which hydrates the Vault from the local cache, if it exists.
     *
     * @return Vault object if it existed in the cache, otherwise null.
     */
    private Vault hydrateLocalVault() {
        ObjectInputStream ois = null;
        Vault v = null;
        try {
            ois = new ObjectInputStream(mContext.openFileInput(getCacheFileName()));
            v = (Vault)ois.readObject();
            v.correctPropertiesPostDeSerialization();
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, String.format("hydrateLocalVault(): Exception: %s", e.getMessage()), e);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    SentryLogcatAdapter.e(TAG, String.format("hydrateLocalVault(): close persistence file failed: %s",
                                    e.getMessage()), e);

                }
            }
        }

        return v;
    }

    /**
     * Clears the mismatch flag and the saved old salt and old PIN key once the server is known to
     * match. The cache is rewritten only when the flag was set. Any error, including a null
     * mVault, is logged and ignored.
     */
    private void resetPossibleServerPinDataMismatch(){
        try{
            PINData pinData = mVault.getPINData();

            if(pinData != null && pinData.isPossibleServerPinDataMismatch()){
                Log.d(TAG, "resetPossibleServerPinDataMismatch");

                pinData.setIsPossibleServerPinDataMismatch(false);
                pinData.setOldSaltForPossibleServerPinDataMismatch(null);
                pinData.setOldEncryptionKeyForPINForPossibleServerPinDataMismatch(null);
                cacheVault();
            }
        } catch (Exception e){
            SentryLogcatAdapter.e(TAG, "resetPossibleServerPinDataMismatch - exception", e);
        }
    }

    /**
     * Finishes a PIN deletion that did not reach the server before. It runs only with network, a
     * loaded vault, PIN data present and no active PIN, and acts only when the mismatch flag and a
     * device key are both set. Failures are logged and left for the next call.
     */
    private void resolvePendingServerPinDelete(){
        try {
            if(!IdscUtils.isNetworkAvailable(mContext)) {
                Log.d(TAG, "resolvePendingServerPinDelete - no network found, so will resolve later");
                return;
            }

            if(mVault==null) return;

            PINData pinData = mVault.getPINData();

            if(pinData == null || mVault.hasPIN()){
                return;
            }

            if(pinData.isPossibleServerPinDataMismatch()
                    && pinData.getDeviceKey() != null) {
                try {
                    Log.d(TAG, "resolvePendingServerPinDelete - issuing DELETE call to NKS");
                    deletePinFromNks(pinData.getDeviceKey());
                } catch (AuthExpireException e){
                    SentryLogcatAdapter.e(TAG, "resolvePendingServerPinDelete - AuthExpireException when trying to get PIN data from NKS, will retry with ST");
                    // After a first expiry, the stored access token is set as the NKS service
                    // ticket for one more delete. A second expiry logs the user out and is
                    // rethrown into the outer catch, where it is only logged.
                    String serviceTicket = getServiceTicketFromSSO();
                    try {
                        NKSClient.getInstance().setServiceTicket(serviceTicket);
                        deletePinFromNks(pinData.getDeviceKey());
                    } catch (AuthExpireException re){
                        SentryLogcatAdapter.e(TAG, "resolvePendingServerPinDelete - AuthExpireException when trying to delete pin on NKS, NA logout user");
                        onAuthExpired("AuthExpireException when trying to delete pin on NKS, NA logout user " + e.getMessage());
                        throw re;
                    }
                } catch (NAGUIDMismatchException e) {
                    // A GUID mismatch cannot be resolved by retrying, so the backed-up old PIN
                    // values are dropped instead.
                    Log.d(TAG, "resolvePendingServerPinDelete - NAGUIDMismatchException when issuing DELETE call to NKS, clear backed up data");
                    resetPossibleServerPinDataMismatch();
                    return;
                } catch (Exception e2){
                    Log.d(TAG, "resolvePendingServerPinDelete - issuing DELETE call to NKS, not clearing up backed up data, will try again next time.");
                    return;
                }
            }
        } catch(Exception e){
            SentryLogcatAdapter.e(TAG, "resolvePendingServerPinDelete - Exception", e);
        }
    }

    /**
     * Returns the stored access token for use as an NKS service ticket. An empty token triggers
     * onAuthExpired, but it is still returned to the caller.
     */
    private String getServiceTicketFromSSO()
            throws RatingThresholdException, IOException, AuthExpireException, UnableToRetrieveAccessTokenException {
        Log.d(TAG, "getServiceTicketFromSSO");
        String naAT = IdscPreference.getAccessToken();
        if(TextUtils.isEmpty(naAT)){
            onAuthExpired("GetServiceTicketFromSSO - Access Token is empty");
        }
        return naAT;
    }

    private String getDeviceKeyString(){
        // Null when no vault is loaded or the vault holds no device key.
        SecureString deviceKey = mVault == null ? null : mVault.getDeviceKey();
        String deviceKeyString = (mVault == null) || (deviceKey == null) ? null :
                                        deviceKey.toString();
        return deviceKeyString;
    }

	private void logSyncStatus(String msg) {
	}

	/**
	 * Marks each object CREATE and commits the whole list with a single cache write. If that write
	 * fails, every object is removed again.
	 */
	@Override
	public boolean addMultipleObject(List<IdscObject> addObjectList) {
		for (IdscObject idscObject : addObjectList) {
			idscObject.setStatus(VaultObjectStatus.CREATE);
		}
		SecureLogger2.log(Level.INFO, getClass().getName(), "addObject", "adding new vault/login object");
		return commitObjectToVault(addObjectList);
	}

	@Override
	public boolean addObject(IdscObject object) {
		object.setStatus(VaultObjectStatus.CREATE);
		SecureLogger2.log(Level.INFO, getClass().getName(), "addObject", "adding new vault/login object");
		return commitObject(object);
	}
	/**
	 * Adds the upstream objects to the pending list: objects unknown locally are added as they are,
	 * objects that are older than the local copy are re-encrypted and added as create requests.
	 * @param pendingList
	 * @param upstreamList
	 */

	public void  addPendingChanges(List<IdscObject> pendingList, List<? extends IdscObject> upstreamList) {
		// Builds one id index across every local category, so an upstream object is matched no
		// matter which list it belongs to. mVault must be loaded.
		Map<String, IdscObject> localObjectsMap = mapObjectsById(mVault.getLogins(), mVault.getAddresses(), mVault.getIdentities(), mVault.getNotes(), mVault.getWallets(), mVault.getAssociatedUrl(), mVault.getAuthenticator(), mVault.getFile(), mVault.getPasswordBreaches(), mVault.getLoginHistory(),mVault.getLoginIgnoredBreaches(), mVault.getDeletedUnknownBreach(), mVault.getTags());
		for (IdscObject upStreamObj : upstreamList) {
			String id = upStreamObj.getId();
			/**
			 *
			 * If object is found in local map, add it only when the local object was updated later than the upstream one.
			 * Objects not found locally are always added.
			 *
			 * */
			if (localObjectsMap.containsKey(id)) {
				// Example: upstream lastUpdate 100 against local 103 gives 102 < 103, so the
				// upstream copy is re-added. Against local 102, 102 < 102 is false and nothing is
				// added. The +2 makes timestamps within two units count as equal.
				if (upStreamObj.getLastUpdate()+2L < localObjectsMap.get(id).getLastUpdate()) {
					try {
						SecureBinary key = mIdsc.getKey();
						/**
						 *
						 * Deciphers the upstream object and encrypts it again to send it as a create request.
						 *
						 * */
						IdscObject idscObject = upStreamObj.addObject(key, mIdsc.getObfuscationKey(key));
						// A null result from addObject is skipped, and an exception drops only
						// this object while the loop continues.
						if(idscObject != null) {
							idscObject.setStatus(VaultObjectStatus.CREATE);
							pendingList.add(idscObject);
						}
					} catch (Exception e) {
						SentryLogcatAdapter.e(TAG, "Exception while adding new object", e);
					}
				}
			} else
				pendingList.add(upStreamObj);
		}
	}

	@Override
	public void clearCache(String password) {
		// A null argument throws NullPointerException here.
		if (password.equalsIgnoreCase("all")) {
			Log.i(TAG, "Removing all Vault cache files...");
			String[] files = mContext.getFilesDir().list();
			for (String file : files) {
				if (file.endsWith(".dat")) {
					mContext.deleteFile(file);
					Log.v(TAG, file + " Removed!");
					SecureLogger2.log(Level.INFO, getClass().getName(), "clearCache", "local cache removed.");
				}
			}
			Log.v(TAG, "Finish removing all Vault cache files.");
			SecureLogger2.log(Level.INFO, getClass().getName(), "clearCache", "Finished removing all Vault cache files.");
		} else {
			if (!mContext.deleteFile(password + ".dat")) {
				SentryLogcatAdapter.e(TAG, "Remove catch for" + password + " failed: not exist?");
				SecureLogger2.log(Level.INFO, getClass().getName(), "clearCache", "Remove cache failed: not exist?");
			}
			clearCachedRecoveryKit(password);
		}
		mStrPasswordHint = "";

		if (mStrVaultPassword != null) {
			mStrVaultPassword = null;
		}
		if (mKey != null) {
			mKey = null;
		}
		if (mObfuscationKey != null) {
			mObfuscationKey = null;
		}
	}

	@Override
	public void clearCachedRecoveryKit(String password) {
		// Deletes only the file. cachedRecoveryKit in memory is left as it is.
		if (!mContext.deleteFile(recoveryFileName(password))) {
			SentryLogcatAdapter.e(TAG, "Remove catch for" + password + " failed: not exist?");
			SecureLogger2.log(Level.INFO, getClass().getName(), "clearCachedRecoveryKit", "Remove cache failed: not exist?");
		}
	}

	/**
	 * Confirms that a readable cached vault exists. As side effects it loads the password hint and
	 * writes the cached user id into preferences. It does not set mVault or test any key.
	 */
	private boolean checkCachedVault() {
		if (hasCache()) {
			ObjectInputStream input = null;
			try {
				input = new ObjectInputStream(mContext.openFileInput(getCacheFileName()));
				Vault v = (Vault) input.readObject();
				mStrPasswordHint = v.getPasswordHint();
				IdscPreference.setUserId(v.getUserId());
				IdscPreference.setNaAndUserIdPair(v.getUserId());
				Log.i(TAG, "User has a local cached Vault.");
				SecureLogger2.log(Level.INFO, getClass().getName(), "checkCachedVault", "User has a local cached Vault.");
				return true;
			} catch (Exception e) {
				SentryLogcatAdapter.e(TAG, "Error while reading local file : ", e);
				SecureLogger2.log(Level.SEVERE, getClass().getName(), "checkCachedVault", "User has a local cached Vault.", true);
				return false;
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						SentryLogcatAdapter.e(TAG, String.format("hasVault(): close persistence file failed: %s",e.getMessage()), e);
						SecureLogger2.log(Level.INFO, getClass().getName(), "checkCachedVault", String.format("close persistence file exception: %s", e.getMessage()));
					}
				}
			}
		}
		return false;
	}

	/**
	 * Stops the sync thread and its executor.
	 */
	private void stopSyncThread2() {
		// Does nothing unless syncRunning is set, so repeated calls are harmless. The flag is
		// cleared first; then the thread is woken from syncLock.wait and interrupted from any
		// sleep, so run() rechecks the flag and exits. The executor is also shut down, so a
		// running sync task is not joined.
		if (syncRunning) {
			logSyncStatus("SyncThread will stop soon.");
			SecureLogger2.log(Level.INFO, getClass().getName(), "stopSyncThread", "stopSyncThread(): SyncThread will stop soon.");
			Log.v(TAG, "stopSyncThread(): SyncThread will stop soon.");
			syncRunning = false;
			executorService.shutdown();
			synchronized (syncLock) {
				syncLock.notify();
			}
			if (syncThread != null) {
				syncThread.interrupt();
			}
		}
	}



	/**
	 * Updates the Vault from the server, logging any failure.
	 *
	 */
	private void openVault2() {
		try {
			// Always a full sync: no ETag is sent and the whole vault is read and merged.
			updateVault2(true);
		} catch (VaultException | InvalidVaultPasswordException | IOException | VaultNotFoundException | AuthExpireException | NAGUIDMismatchException | PINInCorrectException | AccountNotExistException | ServerSideException | PINInCorrectAttemptsExceededException | RatingThresholdException | UnableToRetrieveAccessTokenException exception) {
			SentryLogcatAdapter.e("OpenVault Error", exception.getMessage());
		}
	}

	private void initializeVault() {
		// Marked open first, because startSyncThread refuses a closed vault and updateVault2
		// broadcasts only for an open one.
		vaultOpen = true;
		if (hasVaultRecoveryKitCache()) {
			cachedRecoveryKit = loadLocalRecoveryKit();
		}
		// Clears the shared retry counter so the sync thread and SPOC pushes start with all three
		// attempts available.
		retryCount = 0; // reset retry count
		// Sync and SPOC start only with a network. Without one they stay off until startSyncThread
		// or registerSpoc is called again.
		if (IdscUtils.isNetworkAvailable(mContext)) {
			startSyncThread();
			registerSpoc();
		}
		if (null == helper) {
			helper = new OnlineVaultNetworkListener(this);
			NetworkChangeReceiver.registerListener(helper);
		}
		resolvePendingServerPinDelete();
		// Update synchronously unless a reset vault challenge key is stored
		if (Utils.getPreference("challengeKey", ResetPasswordKeyUtils.getResetVaultPreferenceName()).isEmpty())
			openVault2();
		else {
			// With a reset challenge key stored, the full update is posted to AsyncHandler, so the
			// caller returns without waiting for it.
			AsyncHandler.post(() -> openVault2());
		}
	}

	/**
	 * To get the Vault Master Key Using PIN, Just a wrapper method.
	 *
	 * @param password
	 */
	private SecureBinary getVaultKeyUsingPIN(SecureString password) throws InvalidKeyException, RatingThresholdException, PINInCorrectException, IOException,
			AuthExpireException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, InvalidVaultPasswordException, PINInCorrectAttemptsExceededException,
			VaultException, UnableToRetrieveAccessTokenException {
		Log.d(TAG, "getVaultKeyUsingPIN");
		return getKeyUsingPin(password, VaultKeyType.VAULT_KEY);
	}

	/**
	 * To get the Challenge public key Using PIN, Just a wrapper method,
	 *
	 * @param password
	 */
	private SecureBinary getChallengePublicKeyUsingPIN(SecureString password) throws InvalidKeyException, RatingThresholdException, PINInCorrectException, IOException,
			AuthExpireException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, InvalidVaultPasswordException, PINInCorrectAttemptsExceededException,
			VaultException, UnableToRetrieveAccessTokenException {
		Log.d(TAG, "getChallengePublicKeyUsingPIN");
		// A key already in memory is returned without asking the server. Only a missing key costs
		// an NKS fetch.
		return null == mChallengePublicKey ? getKeyUsingPin(password, VaultKeyType.CHALLENGE_KEY) : mChallengePublicKey;
	}

	@Override
	public void closeVault() {
		vaultOpen = false;
		SecureLogger2.log(Level.INFO, getClass().getName(), "closeVault", "Closing vault, stoping sync,spoc threads, disposing objects: keys, pwds, hint and vault");
		if (helper != null) {
			try {
				NetworkChangeReceiver.unregisterListener(helper);
			} catch (IllegalArgumentException exception) {
				// listener was not registered
			}
			helper = null;
		}
		stopSyncThread2();
		unregisterSpoc();
		if (mStrVaultPassword != null) {
			mStrVaultPassword = null;
		}
		if (mKey != null) {
			mKey = null;
		}
		if (mObfuscationKey != null) {
			mObfuscationKey = null;
		}
		if(mChallengePublicKey!=null) {
			mChallengePublicKey = null;
		}
		if(mPIN!=null) {
			mPIN = null;
		}
		mVault = null;
		cachedRecoveryKit = null;
		oxygenClient = null;
		spocClient = null;
		mStrPasswordHint = "";

		NKSClient.getInstance().clearToken();
	}

	/**
	 * sets the token if it has datastore or login in else
	 * @param token
	 */

	private void setSessionToken(String token) {
		if (token.contains("DatastoreToken")) session.setAuthCookie(token);
		else session.setAuthToken(token);
	}

	/**
	 * Create or change the PIN, depending on whether the Vault already has one.
	 *
	 * @param password
	 */
	@Override
	public int createPin(SecureString password) throws RatingThresholdException, IOException, AuthExpireException, NAGUIDMismatchException, PINInCorrectException, AccountNotExistException, ServerSideException, InvalidKeyException, VaultException, UnableToRetrieveAccessTokenException {
		// CHANGE when a PIN already exists, otherwise CREATE, which makes
		// postEncryptionKeyChallenge fetch a fresh service ticket first. The challenge key must be
		// built before posting, because the PIN entry wraps it together with mKey. mKey must
		// already be set.
		VaultOperation operation = (mVault.hasPIN() ? VaultOperation.CHANGE : VaultOperation.CREATE);
		buildChallengePublicKey();
		int result = postEncryptionKeyChallenge(password, operation);
		// update PIN only when entered correctly
		mPIN = password;
		return result;
	}

	/**
	 * Builds a recovery kit protected by vrkPassword and writes it to node 33 under the user's
	 * entity id. A temporary vault with app id 33 supplies the salt and IV. A random 32-byte
	 * value, encrypted with vrkPassword, becomes the challenge sent in the update-challenge
	 * header. On success the kit is cached on disk and in memory; the header is cleared in every
	 * case.
	 */
	@Override
	public void createRecoveryKitV2(String password, SecureString vrkPassword) throws IOException, VaultException, RatingThresholdException, AuthExpireException, UnableToRetrieveAccessTokenException {
		// An existing recovery kit, local or on the server, is reset before a new one is created.
		if (hasVaultRecoveryKit()) {
			resetVaultRecoveryKit();
		}
		Log.v(TAG, "createRecoveryKitV2");
		initOxygenClient();
		String naGuid = IdscPreference.getNaGuid();
		// Throws an unchecked IllegalStateException, not a checked one, when no account GUID is
		// stored.
		if (naGuid.isEmpty()) {
			SecureLogger2.log(Level.INFO, getClass().getName(), "createRecoveryKitV2", "Norton account is not set.");
			throw new IllegalStateException("Norton account is not set.");
		}

		try {
			// Get user entity id from oxygen
			String userId = String.valueOf(IdscPreference.getUserId());
			com.lanretro.oxygen.OxygenResponse<Accounts.EncryptionKey> encKeyRes = oxygenClient.getEncryptionKey(userId);
			long entityId = 0;
			// The entity id from the encryption-key lookup is the node the kit is written under.
			// Without it the method stops with VaultException.
			if (encKeyRes != null && encKeyRes.isSuccess()) {
				entityId = encKeyRes.getData().getEntityId();
				incrementOxygenCallCount();
			} else {
				SecureLogger2.log(Level.INFO, getClass().getName(), "createRecoveryKitV2", "Get user encryption key failed");
				throw new VaultException("Get user encryption key failed: ");
			}
			// Create a temporary Vault
			// Hardcode App ID to 33
			Vault tmpVault = new Vault(33);
			try {
				// Hardcode App ID to 33
				tmpVault.init(vrkPassword, "", 33);
			} catch (Exception e) {
				throw new VaultException("Can't init temporary Vault");
			}
			// Encrypt Challenge PublicKey
			{
				// A single zero byte fills the decrypted-challenge field of this first challenge.
				// The random value goes in as the public key, and its encrypted form as the
				// private key.
				byte[] decryptedChallenge = {0};
				final SecureRandom random = new SecureRandom();
				byte[] publicKey = new byte[32];
				random.nextBytes(publicKey);
				byte[] privateKey = encryptPublicKey2(tmpVault, publicKey, vrkPassword);
				DataStoreV2.Challenge.Builder challengeBuilder = DataStoreV2.Challenge.newBuilder();
				// Hardcode App ID to 33
				challengeBuilder.setAppId(33);
				challengeBuilder.setSessionId(System.currentTimeMillis());
				challengeBuilder.setEntityId(String.valueOf(entityId));
				challengeBuilder.setDecryptedChallenge(ByteString.copyFrom(decryptedChallenge));
				challengeBuilder.setSalt(ByteString.copyFrom(tmpVault.getChallengeSalt()));
				challengeBuilder.setPrivateKey(ByteString.copyFrom(privateKey));
				challengeBuilder.setPublicKey(ByteString.copyFrom(publicKey));

				DataStoreV2.Challenge challenge = challengeBuilder.build();
				// Protobuf bytes are Base64-encoded and then URL-encoded before going on the
				// session as the update-challenge header string.
				String encoded = Base64Helper.encode(challenge.toByteArray());
				String UpdateChallengeHeaderString = URLEncoder.encode(encoded, "UTF-8");
				session.setUpdateChallengeHeaderString(UpdateChallengeHeaderString);
			}
			// Create a Vault recovery kit
			VaultRecoveryKit vaultRecoveryKit = null;
			try {
				// A typed vault password decrypts the vault key directly. Cached logins instead
				// read both keys back from the keystore reset store that storeResetKeys filled.
				if (null != mStrVaultPassword) {
					SecureBinary vaultKey = mVault.decryptEncryptionKey(mStrVaultPassword, encryptionKeyType);
					buildChallengePublicKey();
					vaultRecoveryKit = VaultRecoveryKit.newInstance(tmpVault, vrkPassword, mChallengePublicKey, vaultKey, password);
				}
				else if (hasCachedPassword && mChallengePublicKey != null && mKey != null) {
					String tag = ResetPasswordKeyUtils.getResetVaultPreferenceName();
					String resetVaultAliasName = ResetPasswordKeyUtils.getResetVaultAliasName();
					byte[] key = ResetPasswordKeyUtils.decryptAndFetchKeys(resetVaultAliasName, "encryptionKey", tag);
					byte[] challengeKey = ResetPasswordKeyUtils.decryptAndFetchKeys(resetVaultAliasName, "challengeKey", tag);
					vaultRecoveryKit = VaultRecoveryKit.newInstance(tmpVault, vrkPassword, new SecureBinary(challengeKey), new SecureBinary(key), password);
				} else {
					SecureLogger2.log(Level.INFO, getClass().getName(), "createRecoveryKitV2", "updateVault failed due to not specific valut password");
					throw new VaultException("updateVault failed due to not specific valut password");
				}
			} catch (Exception e) {
				SentryLogcatAdapter.e(TAG, "createRecoveryKitV2: ", e);
				throw new VaultException("Can't create vault Recovery Kit");
			}
			// Put Vault Recovery kit to datastore
			setSessionToken(getAuthToken());
			datastoreClient.initializeSession(session);
			incrementOxygenCallCount();
			OxygenResponse<DataStoreV2.NodeList> writeRes = datastoreClient
					.write(String.valueOf(entityId), VaultRecoveryMessageHelper.createRecoveryKitNodeV2(vaultRecoveryKit));
			if (writeRes == null) {
				SecureLogger2.log(Level.INFO, getClass().getName(), "createRecoveryKitV2", "create root bag failed");
				throw new VaultException("Create recovery Kit: create root bag failed");
			} else if (writeRes.getCode() != 200) {
				session.setAuthCookie(null);
				int code = writeRes.getCode();
				oxygenClient.callSetErrorPing("createVault", code);
				final String message;
				// 401 and 503 map to the exceptions callers handle for re-login and for rate
				// limiting. Any other non-200 code becomes a VaultException, and in every failure
				// case the auth cookie is cleared.
				if (code == 401) {
					message = "Oxygen server access session expired during createRecoveryKit.Please re-login.";
					throw new AuthExpireException(message);
				} else if (code == 503) {
					message = "Oxygen server has been rate-limited. Please try again in an hour.";
					throw new RatingThresholdException(message);
				} else {
					message = "createRecoveryKitV2 create root bag failed";
					SecureLogger2.log(Level.INFO, getClass().getName(), "createRecoveryKitV2", "create root bag failed");
					throw new VaultException(message);
				}
			} else {
				// The entity id becomes the stored user id, so later reads target the node the kit
				// was written to.
				IdscPreference.setUserId(entityId);
				cacheVaultRecoveryKit(vaultRecoveryKit);
				cachedRecoveryKit = vaultRecoveryKit;
			}
		} catch (IOException e) {
			// An authentication failure reported as IOException is converted to
			// AuthExpireException after onAuthExpired stops SPOC and sync. Other IOExceptions are
			// rethrown unchanged.
			if (IdscUtils.isAuthenticationFailed(e)) {
				SecureLogger2.log(Level.INFO, getClass().getName(), "createRecoveryKitV2", "Login expired! Require user to re-login.");
				final String message = "While creating recovery kit, auth expired is detected.";
				SentryLogcatAdapter.e(TAG, "Login expired! Require user to re-login.");
				onAuthExpired(message);
				throw new AuthExpireException("While creating Vault, auth expired is detected.");
			}
			throw e;
		} finally {
			session.setUpdateChallengeHeaderString(null);
		}
	}

	private boolean hasVaultRecoveryKit() {
		// True for a local kit file or for a kit returned by the server. A server error counts as
		// no kit. getRecoveryKitV2(true) also replaces cachedRecoveryKit and sends vault message
		// 8.
		try {
			if (hasVaultRecoveryKitCache() || getRecoveryKitV2(true) != null) {
				return true;
			}
		} catch (Exception e) {
			SentryLogcatAdapter.e(TAG, "hasVaultRecoveryKit: Exception while getting recovery kit from server", e);
		}
		return false;
	}

	/**
	 * send Vault changed message.
	 */
	private void sendVaultMessage(int totalPendingChange) {
		IdscUtils.sendBroadCast(mContext, "vault_message", totalPendingChange);
	}

	private void sendAuthExpireMessage(String message) {
		IdscUtils.sendBroadCast(mContext, "com.lanretro.idsafe.authexpire.message", message);
	}

	/**
	 * When auth expired occurs: <br>
	 * 1. Unregister spoc <br>
	 * 2. stop sync <br>
	 * 3. notify user to relogin
	 */
	private void onAuthExpired(String message) {
		unregisterSpoc();
		stopSyncThread2();
		sendAuthExpireMessage(message);
	}

    /**
     * Creates a new vault on the server. It looks up the entity id, initializes a vault with the
     * password and hint, builds a challenge from a random 32-byte value encrypted with the
     * password, and writes the vault node list using a registration-token cookie. It neither sets
     * mVault nor opens the vault; only the user id and hint are kept, and the recovery kit file is
     * removed.
     */
    @Override
    public void createVaultV2(SecureString password, String hint) throws IOException, VaultException, RatingThresholdException,
            AuthExpireException, UnableToRetrieveAccessTokenException {
        Log.v(TAG, "createVault()");

        initOxygenClient();

        final String userId = IdscPreference.getNaGuid();
        if (userId.length() == 0) {
            // An empty account GUID throws IllegalStateException before any server call.
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "createVault", "Norton account is not set.");
            throw new IllegalStateException("Norton account is not set.");
        }
        try {
            long nodeId;
            byte[] decryptedChallenge = {0};
            byte[] privateKey;

            com.lanretro.oxygen.OxygenResponse<Accounts.EncryptionKey> response = oxygenClient.getEncryptionKey(String.valueOf(IdscPreference.getUserId()));
            if (response != null && response.isSuccess()) {
                nodeId = response.getData().getEntityId();
            } else {
                // get user encryption key failed
                SecureLogger2.log(Level.INFO, this.getClass().getName(), "createVault", "Get user encryption key failed");
                throw new VaultException("Get user encryption key failed: ");
            }

            Vault vault = new Vault();
            try {
                // An init failure is only logged, and the method goes on with the same vault
                // object.
                vault.init(password, hint, encryptionKeyType);
            } catch (Exception e) {
                SentryLogcatAdapter.e(TAG, "init vault exception: " + e.getMessage(), e);
                SecureLogger2.log(Level.INFO, this.getClass().getName(), "createVault", "init vault exception: " + e.getMessage());
            }

            SecureRandom random = new SecureRandom();
            byte[] publicKey = new byte[32];
            random.nextBytes(publicKey);
            privateKey = encryptPublicKey2(vault, publicKey, new SecureString(password));

            incrementOxygenCallCount();

            DataStoreV2.Challenge.Builder challengeBuilder = DataStoreV2.Challenge.newBuilder();
            challengeBuilder.setAppId(Integer.parseInt("11"));
            challengeBuilder.setSessionId(System.currentTimeMillis());
            challengeBuilder.setEntityId(String.valueOf(nodeId));
            challengeBuilder.setDecryptedChallenge(ByteString.copyFrom(decryptedChallenge));
            challengeBuilder.setSalt(ByteString.copyFrom(vault.getChallengeSalt()));
            challengeBuilder.setPrivateKey(ByteString.copyFrom(privateKey));
            challengeBuilder.setPublicKey(ByteString.copyFrom(publicKey));

            String updateChallengeHeader = Base64Helper.encode(challengeBuilder.build().toByteArray());
            String encodedChallenge = URLEncoder.encode(updateChallengeHeader, "UTF-8");

            session.setUpdateChallengeHeaderString(encodedChallenge);
            // This write authenticates with the registration token from the oxygen client, placed
            // in the cookie, rather than with getAuthToken.
            session.setAuthCookie("RegistrationToken=" + oxygenClient.getToken());
            datastoreClient.initializeSession(session);

            incrementOxygenCallCount();

            OxygenResponse<DataStoreV2.NodeList> writeResponse = datastoreClient.write(String.valueOf(nodeId), IdscMessageHelper.buildVaultNodeList(vault));
            if (writeResponse == null) {
                SecureLogger2.log(Level.INFO, this.getClass().getName(), "createVault", "create root bag failed");
                throw new VaultException("createVault(): create root bag failed");
            } else if (writeResponse.getCode() != HttpURLConnection.HTTP_OK) {
                session.setAuthCookie(null);
                int code = writeResponse.getCode();
                oxygenClient.callSetErrorPing("createVault", code);
                if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw new AuthExpireException("Oxygen server access session expired during createVault. Please re-login.");
                }

                if (code == HttpURLConnection.HTTP_UNAVAILABLE) {
                    throw new RatingThresholdException("Oxygen server has been rate-limited. Please try again in an hour.");
                }

                SecureLogger2.log(Level.INFO, this.getClass().getName(), "createVault", "create root bag failed");
                throw new VaultException("createVault(): create root bag failed");
            }

            IdscPreference.setUserId(nodeId);
            mStrPasswordHint = hint;
            // A new vault makes any older recovery kit file irrelevant, so it is deleted.
            clearCachedRecoveryKit(IdscPreference.getNaGuid());
        } catch (IOException e) {
            if (IdscUtils.isAuthenticationFailed(e)) {
                SecureLogger2.log(Level.INFO, this.getClass().getName(), "createVault", "Login expired! Require user to re-login.");
                SentryLogcatAdapter.e(TAG, "Login expired! Require user to re-login.");
                onAuthExpired("While creating Vault, auth expired is detected.");
                throw new AuthExpireException("While creating Vault, auth expired is detected.");
            }
            throw e;
        } finally {
            session.setUpdateChallengeHeaderString(null);
        }
    }


    @Override
    public boolean deleteObject(IdscObject obj) {
        obj.setStatus(VaultObjectStatus.DELETE);
        SecureLogger2.log(Level.INFO, this.getClass().getName(), "deleteObject", "deleting existing vault/login object");
        return commitObject(obj);
    }

    /**
     * The device key is read before clearPin purges the PIN data, because deleteEkc needs it to
     * address the server entry. The local purge is cached first, so the PIN is gone locally even
     * if the server call then fails. A vault without a PIN returns at once, and mVault must be
     * loaded.
     */
    @Override
    public void deletePIN() throws InvalidKeyException, RatingThresholdException, IOException, AuthExpireException,
            NAGUIDMismatchException, PINInCorrectException, AccountNotExistException, ServerSideException,
            UnableToRetrieveAccessTokenException {
        Log.d(TAG, "deletePIN");

        if (!this.mVault.hasPIN()) {
            Log.d(TAG, "deletePIN - Pin not set up!");
            return;
        }

        SecureString deviceKey = this.mVault.getDeviceKey();
        this.clearPin(true);
        this.deleteEkc(deviceKey);
    }

    /**
     * Recovers access with the recovery-kit password. It reads node 33, solving its challenge with
     * that password, checks the kit data, and decrypts the vault key and challenge key into mKey
     * and mChallengePublicKey. It then loads the cached vault or downloads it through openVault3,
     * and saves the kit locally. Every failure after the validity check leaves as VaultException.
     */
    @Override
    public boolean downloadRecoveryKit(final String password) throws VaultException, VaultNotFoundException,
            InvalidVaultPasswordException, IOException, RatingThresholdException,
            AuthExpireException, AccountNotExistException, PINInCorrectAttemptsExceededException,
            NAGUIDMismatchException, ServerSideException, PINInCorrectException,
            UnableToRetrieveAccessTokenException {

        VaultRecoveryKit kit = new VaultRecoveryKit();

        initOxygenClient();
        setSessionToken(getAuthToken());
        session.setETag(null);
        datastoreClient.initializeSession(session);
        incrementOxygenCallCount();

        long userId;

        if (this.mVault == null) {
            userId = IdscPreference.getUserId();
        } else {
            userId = this.mVault.getUserId();
        }

        // node 33 holds the recovery bag
        OxygenResponse<DataStoreV2.NodeList> recoveryBagResponse = datastoreClient.read(String.valueOf(userId), String.valueOf(33));
        if (recoveryBagResponse != null) {
            int code = recoveryBagResponse.getCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                session.setAuthCookie(null);
                oxygenClient.callSetErrorPing("changes", code);

                // A 401 without a challenge list gets one retry with a fresh credential. A second
                // refusal sends vault message 5 and throws AuthExpireException.
                if (code == HttpURLConnection.HTTP_UNAUTHORIZED && recoveryBagResponse.getChallengeList() == null) {
                    setSessionToken(getAuthToken());
                    datastoreClient.initializeSession(session);
                    recoveryBagResponse = datastoreClient.read(String.valueOf(userId), String.valueOf(33));

                    if (recoveryBagResponse != null) {
                        if (recoveryBagResponse.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED && recoveryBagResponse.getChallengeList() == null) {
                            oxygenClient.callSetErrorPing("changes/2/nochallenge", code);
                            sendVaultMessage(5);
                            throw new AuthExpireException("Oxygen server access session expired during downloadrevoceryKit. Please re-login.");
                        } else if (code == HttpURLConnection.HTTP_UNAVAILABLE) {
                            oxygenClient.callSetErrorPing("changes/2/ratelimit", code);
                            throw new RatingThresholdException("Oxygen server has been rate-limited. Please try again in an hour.");
                        }

                        if (recoveryBagResponse.getCode() != HttpURLConnection.HTTP_OK && recoveryBagResponse.getCode() != HttpURLConnection.HTTP_PARTIAL) {
                            oxygenClient.callSetErrorPing("changes/2", recoveryBagResponse.getCode());
                        }
                    }
                } else if (code == HttpURLConnection.HTTP_UNAVAILABLE) {
                    // If the vault is rate limited, give up on decrypting the bag
                    oxygenClient.callSetErrorPing("changes/2/nochallenge", code);
                    throw new RatingThresholdException("Oxygen server has been rate-limited. Please try again in an hour.");
                }
            }
        }

        // A single empty "/33" node is handled like a missing vault: onVaultNotFound tears down
        // local state before the exception.
        if (recoveryBagResponse.getBody().getNodesCount() == 1) {
            DataStoreV2.Node node = recoveryBagResponse.getBody().getNodes(0);
            if (node.getPath().equals("/33") && node.getValuesList().isEmpty()) {
                onVaultNotFound();
                throw new VaultNotFoundException();
            }
        }

        // The kit is filled from this first answer, and filled again below from the answer to the
        // solved challenge.
        VaultRecoveryMessageHelper.updateRootRecoveryBagV2(kit, recoveryBagResponse.getBody());

        if (recoveryBagResponse.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED ||
                recoveryBagResponse.getCode() == HttpURLConnection.HTTP_OK ||
                recoveryBagResponse.getCode() == HttpURLConnection.HTTP_PARTIAL) {

            if (recoveryBagResponse.getChallengeList() != null && recoveryBagResponse.getChallengeList().getChallengesCount() != 0) {
                // Without a password the challenge is not solved, but the read is still repeated.
                // A challenge that is still present then raises InvalidVaultPasswordException.
                if (password != null) {
                    DataStoreV2.ChallengeList challengeList = decryptChallenge2(new Vault(33), recoveryBagResponse,
                            33, "/33", password, null);
                    session.setChallengeList(challengeList);
                }
                session.setETag(null);

                String mToken = getAuthToken();
                if (mToken.contains("DatastoreToken")) {
                    session.setAuthCookie(mToken);
                } else {
                    session.setAuthToken(mToken);
                }
                datastoreClient.initializeSession(session);
                incrementOxygenCallCount();
                recoveryBagResponse = datastoreClient.read(String.valueOf(userId), String.valueOf(33));
            }

            if (recoveryBagResponse != null) {
                int code = recoveryBagResponse.getCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    session.setAuthCookie(null);
                    oxygenClient.callSetErrorPing("changes/3", code);

                    if (code == HttpURLConnection.HTTP_UNAUTHORIZED && recoveryBagResponse.getChallengeList() == null) {
                        throw new AuthExpireException("Oxygen server access session expired during download recovery kit. Please re-login.");
                    } else if (code == HttpURLConnection.HTTP_UNAVAILABLE) {
                        throw new RatingThresholdException("Oxygen server has been rate-limited. Please try again in an hour.");
                    }
                }
            }

            if (recoveryBagResponse.getCode() == HttpURLConnection.HTTP_OK ||
                    recoveryBagResponse.getCode() == HttpURLConnection.HTTP_PARTIAL ||
                    recoveryBagResponse.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {

                Log.v(TAG, "decryptChallenge - challenge posted response success");

                if (recoveryBagResponse.getChallengeList() != null && recoveryBagResponse.getChallengeList().getChallengesCount() > 0) {
                    SentryLogcatAdapter.e(TAG, "Still have challenge request, decrypt challenge failed?");
                    throw new InvalidVaultPasswordException("Decrypt challenge failed.");
                }

                VaultRecoveryMessageHelper.updateRootRecoveryBagV2(kit, recoveryBagResponse.getBody());
            }
        }

        VaultRecoveryData recoveryData = kit.getData();
        // Stops before any decryption when the downloaded kit data is not valid.
        if (!recoveryData.isValid()) {
            SentryLogcatAdapter.e(TAG, "downloadRecoveryKit: failed, the recovery kit is broken");
            throw new VaultException("VaultRecoveryData is not valid");
        }

        try {
            Vault vault = new Vault(33);
            vault.setPdkSalt(recoveryData.getPdkSalt());
            vault.setEncryptionKey(recoveryData.getRecoveryRandomKey());

            if (password != null) {
                SecureBinary encryptionKey = vault.decryptEncryptionKey(new SecureString(password), 33);
                mChallengePublicKey = kit.decryptVaultChallengeDerivedKey(encryptionKey);
                mKey = kit.decryptVaultDerivedKey(encryptionKey);
            }

            // Marks the keys as held without a password, so updateVault2 and decryptChallenge2
            // accept mKey and mChallengePublicKey on their own.
            hasCachedPassword = true;

            if (checkCachedVault()) {
                mVault = hydrateLocalVault();
                getObfuscationKey(mKey);
            } else {
                try {
                    openVault3();
                } catch (InvalidVaultPasswordException | VaultNotFoundException | PINInCorrectException | PINInCorrectAttemptsExceededException e) {
                    SentryLogcatAdapter.e("Exception on openVault", e.getLocalizedMessage());
                    throw e;
                }
            }

            if (mVault == null) {
                throw new AccountNotExistException("Local Vault not found");
            }

            cacheVaultRecoveryKit(kit);
            SentryLogcatAdapter.e(TAG, "===> the Vault recovery kit was validated and saved locally");
        } catch (Exception e) {
            // Every failure in this block, including the ones rethrown above, leaves as
            // VaultException with the original attached as its cause.
            SentryLogcatAdapter.e(TAG, "recoverVault: ", e);
            throw new VaultException("Can't recover the Old Vault", e);
        }

        return true;
    }

    @Override
    public SecureBinary encodeVaultPassword(SecureString vaultPassword) throws Exception {
        // Encodes with the loaded vault's PDK salt, and returns null when no vault is loaded.
        if (mVault != null) {
            return mVault.encodeVaultPassword(vaultPassword, mVault.getPdkSalt());
        } else {
            return null;
        }
    }

    /**
     * Reads node 33 without an ETag and sets cachedRecoveryKit from the answer. On 401 the kit's
     * root values arrive with a challenge; they are parsed and cached to disk. On 200 or 206 no
     * new kit is parsed. 503 throws the rate-limit exception, and codes not handled below throw
     * IOException. Vault message 8 goes out on every path that does not throw.
     */
    @Nullable
    public VaultRecoveryKit fetchAndStoreRecoveryKit() throws IOException, AuthExpireException, RatingThresholdException,
            UnableToRetrieveAccessTokenException {

        setSessionToken(getAuthToken());
        session.setETag(null);
        datastoreClient.initializeSession(session);
        incrementOxygenCallCount();

        OxygenResponse<DataStoreV2.NodeList> recoveryBagResponse = datastoreClient.read(String.valueOf(IdscPreference.getUserId()),
                String.valueOf(33));

        VaultRecoveryKit vaultRecoveryKit = null;

        if (recoveryBagResponse != null) {
            int code = recoveryBagResponse.getCode();

            switch (code) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_PARTIAL:
                    // Example: one node with no values passes, and one node with values throws.
                    // With several nodes, any deleted node throws, and none deleted passes.
                    if (recoveryBagResponse.getBody().getNodesCount() == 1) {
                        DataStoreV2.Node node = recoveryBagResponse.getBody().getNodes(0);
                        if (!node.getValuesList().isEmpty()) {
                            throw new IllegalStateException();
                        }
                    } else {
                        for (DataStoreV2.Node node : recoveryBagResponse.getBody().getNodesList()) {
                            if (node.getDeleted()) {
                                throw new IllegalStateException();
                            }
                        }
                    }

                    // These codes do not re-parse anything: the kit already in memory, or null,
                    // becomes the result.
                    if (cachedRecoveryKit != null) {
                        vaultRecoveryKit = cachedRecoveryKit;
                    }

                    break;

                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    vaultRecoveryKit = new VaultRecoveryKit();
                    VaultRecoveryMessageHelper.updateRootRecoveryBagV2(vaultRecoveryKit, recoveryBagResponse.getBody());
                    cacheVaultRecoveryKit(vaultRecoveryKit);
                    break;

                case HttpURLConnection.HTTP_UNAVAILABLE:
                    throw new RatingThresholdException();

                case HttpURLConnection.HTTP_NOT_FOUND:
                case HttpURLConnection.HTTP_GONE:
                    break;

                default:
                    throw new IOException();
            }
        }

        cachedRecoveryKit = vaultRecoveryKit;

        sendVaultMessage(8);

        return vaultRecoveryKit;
    }

    /**
     * Runs the sync task even after the retry budget is spent (ignorePrevJobs true), but only for
     * an open vault with a network. Otherwise it returns false without trying. run() calls it
     * before every upload attempt.
     */
    @Override
    public boolean forceSync() throws AuthExpireException, RatingThresholdException, VaultException,
            InvalidVaultPasswordException, IOException, VaultNotFoundException, PINInCorrectException,
            NAGUIDMismatchException, AccountNotExistException, ServerSideException,
            PINInCorrectAttemptsExceededException, UnableToRetrieveAccessTokenException {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "Vault is not open. Cannot perform force sync.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "forceSync", "Vault is not open. Cannot perform force sync.");
            return false;
        }

        if (IdscUtils.isNetworkAvailable(this.mContext)) {
            return runVaultTaskWithRetry(true);
        } else {
            return false;
        }
    }

    @Override
    public List<Address> getAddresses() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getAddresses(): Vault is not open. There's no Addresses.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getAddresses", "Vault is not open. There's no Addresses.");
            return null;
        }

        return mVault != null ? mVault.getAddresses() : null;

    }

    @Override
    public List<AssociatedUrl> getAssociatedUrl() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getAssociatedUrl(): Vault is not open. There's no AssociatedUrl.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getAssociatedUrl", "Vault is not open. There's no AssociatedUrl.");
            return null;
        }
        return mVault != null ? mVault.getAssociatedUrl() : null;
    }

    @Override
    public List<Authenticator> getAuthenticator() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getAuthenticator(): Vault is not open. There's no Authenticator.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getAuthenticator", "Vault is not open. There's no Authenticator.");
            return null;
        }
        return mVault != null ? mVault.getAuthenticator() : null;
    }

    @Override
    public List<Wallet> getBankAccounts() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getBankAccounts(): Vault is not open. There's no BankAccount.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getBankAccounts", "Vault is not open. There's no BankAccount.");
            return null;
        }
        return mVault != null ? mVault.getBankAccounts() : null;
    }

    /**
     * The first call builds the challenge key, which may read node 11 from the server. Later calls
     * return the key kept in memory.
     */
    @Override
    public SecureBinary getChallengeDerivedkey() throws
            VaultException, RatingThresholdException, AuthExpireException, InvalidKeyException, IOException,
            UnableToRetrieveAccessTokenException {
        buildChallengePublicKey();

        return this.mChallengePublicKey;
    }

    @Override
    public List<Wallet> getCreditCards() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getCreditCards(): Vault is not open. There's no CreditCards.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getCreditCards", "Vault is not open. There's no CreditCard.");
            return null;
        }
        return mVault != null ? mVault.getCreditCards() : null;
    }

    @Override
    public List<DeletedUnknownBreach> getDeletedUnknownBreach() {

        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getDeletedUnknownBreach(): Vault is not open. There's no DeletedUnknownBreach.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getDeletedUnknownBreach", "Vault is not open. There's no DeletedUnknownBreach.");
            return null;
        }
        return mVault != null ? mVault.getDeletedUnknownBreach() : null;
    }

    /**
     * When the vault is closed, a cached vault is restored into mVault only to read the device
     * key. This sets mVault and runs the key test, but does not open the vault. Any failure
     * returns null.
     */
    @Override
    public String getDeviceKey() {

        try {
            if (vaultOpen) {
                return getDeviceKeyString();
            } else {
                if (checkCachedVault()) {
                    restoreVaultFromCache();
                    return getDeviceKeyString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    @Override
    public SecureBinary getEncodedVaultPassword() throws Exception {
        // Needs both keys in memory; returns null when either one or the vault is missing.
        if (mVault != null && mKey != null && mObfuscationKey != null) {
            return mVault.getEncodedVaultPassword(mKey, mObfuscationKey);
        } else {
            return null;
        }
    }

    @Override
    public List<File> getFile() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getFile(): Vault is not open. There's no File.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getFile", "Vault is not open. There's no File.");
            return null;
        }
        return mVault != null ? this.mVault.getFile() : null;
    }

    @Override
    public List<Identity> getIdentities() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getIdentities(): Vault is not open. There's no Identities.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getIdentities", "Vault is not open. There's no Identities.");
            return null;
        }
        return mVault != null ? mVault.getIdentities() : null;
    }
    
    /**
     * Decrypts the vault key once and keeps it in mKey. The password is preferred over the PIN
     * when both are held. With no vault loaded, the current mKey, possibly null, is returned. A
     * wrong password clears mStrVaultPassword so it is not used again, and other crypto errors
     * become VaultException.
     */
    @Override
    public SecureBinary getKey() throws VaultException, InvalidVaultPasswordException, PINInCorrectException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException, RatingThresholdException, IOException, AuthExpireException, UnableToRetrieveAccessTokenException {
        try {
            if (mVault != null && mKey == null) {
                // Neither a password nor a PIN leaves no way to reach the key, so the call fails
                // before any decryption.
                if (mStrVaultPassword == null && mPIN == null) {
                    SecureLogger2.log(Level.INFO, this.getClass().getName(), "getKey", "Vault password is null");
                    throw new VaultException("Vault password is needed");
                }
                if (mStrVaultPassword != null) {
                    mKey = mVault.decryptEncryptionKey(mStrVaultPassword, encryptionKeyType);
                } else {
                    mKey = getVaultKeyUsingPIN(mPIN);
                }
            }
            return mKey;
        }
        catch (UnsupportedEncodingException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getKey", "UnsupportedEncodingException: " + e.getMessage());
            throw new VaultException("UnsupportedEncodingException: " + e.getMessage(), e);
        }
        catch (InvalidKeyException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getKey", "InvalidKeyException: " + e.getMessage());
            throw new VaultException("InvalidKeyException: " + e.getMessage(), e);
        }
        catch (NoSuchAlgorithmException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getKey", "NoSuchAlgorithmException: " + e.getMessage());
            throw new VaultException("NoSuchAlgorithmException: " + e.getMessage(), e);
        }
        catch (IllegalBlockSizeException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getKey", "IllegalBlockSizeException: " + e.getMessage());
            throw new VaultException("IllegalBlockSizeException: " + e.getMessage(), e);
        }
        catch (NoSuchPaddingException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getKey", "NoSuchPaddingException: " + e.getMessage());
            throw new VaultException("NoSuchPaddingException: " + e.getMessage(), e);
        }
        catch (BadPaddingException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getKey", "BadPaddingException: " + e.getMessage());
            throw new VaultException("BadPaddingException: " + e.getMessage(), e);
        }
        catch (InvalidAlgorithmParameterException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getKey", "InvalidAlgorithmParameterException: " + e.getMessage());
            throw new VaultException("InvalidAlgorithmParameterException: " + e.getMessage(), e);
        }
        catch (NoSuchProviderException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getKey", "NoSuchProviderException: " + e.getMessage());
            throw new VaultException("NoSuchProviderException: " + e.getMessage(), e);
        } catch (InvalidVaultPasswordException ex) {
            mStrVaultPassword = null;
            throw ex;
        }
    }
    
    @Override
    public List<LoginHistory> getLoginHistory() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getLoginHistory(): Vault is not open. There's no LoginHistory.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getLoginHistory", "Vault is not open. There's no LoginHistory.");
            return null;
        }
        if (mVault == null) {
            return null;
        }
        return mVault.getLoginHistory();
    }
    
    @Override
    public List<LoginIgnoredBreaches> getLoginIgnoredBreaches() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getLoginIgnoredBreaches(): Vault is not open. There's no LoginIgnoredBreaches.");
            return null;
        }
        if (mVault == null) {
            return null;
        }
        return mVault.getLoginIgnoredBreaches();
    }
    
    @Override
    public List<Login> getLogins() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getLogins(): Vault is not open. There's no Logins.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getLogins", "Vault is not open. There's no Logins.");
            return null;
        }
        if (mVault == null) {
            return null;
        }
        return mVault.getLogins();
    }
    
    @Override
    public List<Note> getNotes() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getNotes(): Vault is not open. There's no Note.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getNotes", "Vault is not open. There's no Note.");
            return null;
        }
        if (mVault == null) {
            return null;
        }
        return mVault.getNotes();
    }

    @Override
    public SecureBinary getObfuscationKey(SecureBinary key) throws VaultException {
        try {
            if (mVault == null || mObfuscationKey == null) {
                if (mVault == null) {
                    loadVaultFromFile();
                    sendVaultMessage(7);
                }
                if (mVault != null) {
                    mObfuscationKey = mVault.decryptObfuscationKey(key);
                    return mObfuscationKey;
                }
                return null;
            }
            return mObfuscationKey;
        }
        catch (UnsupportedEncodingException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getObfuscationKey", "UnsupportedEncodingException: " + e.getMessage());
            throw new VaultException("UnsupportedEncodingException: " + e.getMessage(), e);
        }
        catch (InvalidKeyException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getObfuscationKey", "InvalidKeyException: " + e.getMessage());
            throw new VaultException("InvalidKeyException: " + e.getMessage(), e);
        }
        catch (NoSuchAlgorithmException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getObfuscationKey", "NoSuchAlgorithmException: " + e.getMessage());
            throw new VaultException("NoSuchAlgorithmException: " + e.getMessage(), e);
        }
        catch (IllegalBlockSizeException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getObfuscationKey", "IllegalBlockSizeException: " + e.getMessage());
            throw new VaultException("IllegalBlockSizeException: " + e.getMessage(), e);
        }
        catch (NoSuchPaddingException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getObfuscationKey", "NoSuchPaddingException: " + e.getMessage());
            throw new VaultException("NoSuchPaddingException: " + e.getMessage(), e);
        }
        catch (BadPaddingException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getObfuscationKey", "BadPaddingException: " + e.getMessage());
            throw new VaultException("BadPaddingException: " + e.getMessage(), e);
        }
        catch (InvalidAlgorithmParameterException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getObfuscationKey", "InvalidAlgorithmParameterException: " + e.getMessage());
            throw new VaultException("InvalidAlgorithmParameterException: " + e.getMessage(), e);
        }
        catch (NoSuchProviderException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getObfuscationKey", "NoSuchProviderException: " + e.getMessage());
            throw new VaultException("NoSuchProviderException: " + e.getMessage(), e);
        }
        catch (IllegalArgumentException e) {
            // An IllegalArgumentException from decryption is also reported with its stack trace
            // through an instant error ping before being wrapped.
            String message = e.getMessage() + Arrays.toString(e.getStackTrace());
            PingImplement.getInstance().sendInstantErrorPing(TAG,
                    "getObfuscationKey",
                    message);
            throw new VaultException("InvalidObfuscationKeyException: " + e.getMessage(), e);
        }
    }
    
    @Override
    public List<Wallet> getOnlinePaymentServices() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getOnlinePaymentServices(): Vault is not open. There's no OnlinePaymentServices.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getOnlinePaymentServices", "Vault is not open. There's no PaymentService.");
            return null;
        }
        if (mVault == null) {
            return null;
        }
        return mVault.getOnlinePaymentServices();
    }
    
    @Override
    public List<PasswordBreaches> getPasswordBreaches() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getPasswordBreaches(): Vault is not open. There's no PasswordBreaches.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getPasswordBreaches", "Vault is not open. There's no PasswordBreaches.");
            return null;
        }
        if (mVault == null) {
            return null;
        }
        return mVault.getPasswordBreaches();
    }
    
    /**
     * fetchFromSsd true always asks the server. Otherwise memory is checked first, then the kit
     * file, which is then kept in memory.
     */
    @Override
    public VaultRecoveryKit getRecoveryKitV2(boolean fetchFromSsd) throws IOException, AuthExpireException, RatingThresholdException, UnableToRetrieveAccessTokenException {
        if (fetchFromSsd) {
            return fetchAndStoreRecoveryKit();
        }

        if (null != cachedRecoveryKit) {
            return cachedRecoveryKit;
        } else if (hasVaultRecoveryKitCache()) {
            cachedRecoveryKit = loadLocalRecoveryKit();
            return cachedRecoveryKit;
        }
        return null;
    }
    
    @Override
    public List<Tags> getTags() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getTags(): Vault is not open. There's no Tags.");
            return null;
        }
        if (mVault == null) {
            return null;
        }
        return mVault.getTags();
    }
    
    @Override
    public long getVaultVersion() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getVaultVersion(): Vault is not open.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getVaultVersion", "Vault is not open.");
            return 0L;
        }
        if (mVault == null) {
            return 0L;
        }
        return mVault.getVaultVersion();
    }
    
    @Override
    public String getVaultVersionETag() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getVaultVersion(): Vault is not open.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getVaultVersion", "Vault is not open.");
            return null;
        }
        if (mVault == null) {
            return null;
        }
        return mVault.getVaultVersionEtag();
    }
    
    @Override
    public List<Wallet> getWallets() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "getWallets(): Vault is not open. There's no Wallets.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "getWallets", "Vault is not open. There's no Wallets.");
            return null;
        }
        if (mVault == null) {
            return null;
        }
        return mVault.getWallets();
    }
    
    @Override
    public boolean hasCache() {
        boolean result = false;
        // Only the file's presence is checked, so a corrupt cache still counts as present here.
        // checkCachedVault is what actually opens it.
        String fullName = mContext.getFilesDir() + java.io.File.separator + getCacheFileName();
        java.io.File file = new java.io.File(fullName);
        
        SecureLogger2.log(Level.INFO, this.getClass().getName(), "hasCache",
                String.format("local cache check - cache is present: %b", file.exists()));
        result = file.exists();
        
        // Users upgraded from 2.5 or older who have not migrated yet get the old cache cleared and reported as absent.
        if (!ConfigurationManager.getInstance().isUserAlreadyUpgraded(IdscPreference.getNaGuid())
                && result
                && ConfigurationManager.getInstance().isUserUpgradeFrom2_5OrOlderBuild(IdscPreference.getNaGuid())) {
            clearCache(IdscPreference.getNaGuid());
            result = false;
        }
        
        return result;
    }
    
    @Override
    public boolean hasLocalVault() {
        return checkCachedVault();
    }
    
    @Override
    public boolean hasOnlineVault() throws IOException, AuthExpireException {
        // A scratch vault is used, so mVault is not changed. checkOnlineVault may still tear down
        // local state when it finds no vault or a changed password.
        Vault vault = new Vault();
        return checkOnlineVault(vault);
    }
    
    @Override
    public boolean hasPIN() {
        return mVault != null && mVault.hasPIN();
    }
    
    @Override
    public boolean hasVault() throws IOException, AuthExpireException {
        Vault vault = new Vault();
        // With a network the server decides. Offline, only the local cache is checked, so a vault
        // deleted elsewhere still reads as present.
        if(IdscUtils.isNetworkAvailable(mContext)){
            return checkOnlineVault(vault);
        }else{
            return checkCachedVault();
        }
    }
    
    @Override
    public boolean hasVaultRecoveryKitCache() {
        String fullName = mContext.getFilesDir() + java.io.File.separator + recoveryFileName(IdscPreference.getNaGuid());
        java.io.File file = new java.io.File(fullName);
        
        return file.exists();
    }
    
    @Override
    public boolean isVaultDirty() {
        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "isVaultDirty(): Vault is not open.");
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "isVaultDirty", "Vault is not open.");
            return false;
        }
        SecureLogger2.log(Level.INFO, this.getClass().getName(), "isVaultDirty", String.format("Vault is dirty: %b", mVault != null && mVault.hasPendingChanges()));
        return mVault != null && mVault.hasPendingChanges();
    }
    
    /**
     * Every category of the backup goes through addPendingChanges, and the collected objects are
     * committed as one batch. A failed cache write keeps none of them, and nothing local is
     * deleted.
     */
    @Override
    public void mergeBackup(Vault backupVault) {
        List<IdscObject> pendingChanges = new ArrayList<>();
        
        addPendingChanges(pendingChanges, backupVault.getLogins());
        addPendingChanges(pendingChanges, backupVault.getAddresses());
        addPendingChanges(pendingChanges, backupVault.getNotes());
        addPendingChanges(pendingChanges, backupVault.getIdentities());
        addPendingChanges(pendingChanges, backupVault.getCreditCards());
        addPendingChanges(pendingChanges, backupVault.getBankAccounts());
        addPendingChanges(pendingChanges, backupVault.getAssociatedUrl());
        addPendingChanges(pendingChanges, backupVault.getAuthenticator());
        addPendingChanges(pendingChanges, backupVault.getFile());
        addPendingChanges(pendingChanges, backupVault.getPasswordBreaches());
        addPendingChanges(pendingChanges, backupVault.getLoginHistory());
        addPendingChanges(pendingChanges, backupVault.getLoginIgnoredBreaches());
        addPendingChanges(pendingChanges, backupVault.getDeletedUnknownBreach());
        addPendingChanges(pendingChanges, backupVault.getTags());
        
        commitObjectToVault(pendingChanges);
    }
    
    /**
     * SPOC push handler. It runs a non-forced sync, so it does nothing once three failures are
     * counted, and it never throws; the result says whether the sync ran and succeeded. A
     * challenge that cannot be solved during a PIN login stops sync, deletes the PIN and sends
     * vault message 2, so the user must log in with the password.
     */
    @Override
    public boolean onMessagePending(String guid, int timeToLive, int savedMaxCounter) {
        Log.v(OnlineVaultClient.TAG, String.format("onMessagePending(%s, %d, %d)", guid, timeToLive, savedMaxCounter));
        SecureLogger2.log(Level.INFO, this.getClass().getName(),"onMessagePending", String.format("onMessagePending(%s, %d, %d)", guid, timeToLive, savedMaxCounter));
        boolean result = false;
        try {
            result = runVaultTaskWithRetry(false);
        }
        catch (AuthExpireException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "onMessagePending", "401 on down-sync on spoc bump.");
            SentryLogcatAdapter.e(TAG, "AuthExpired while down-sync due to spoc bump.");
        }
        catch (VaultNotFoundException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "onMessagePending", "VaultNotFoundException while down-sync on spoc bump.");
            SentryLogcatAdapter.e(TAG, "VaultNotFoundException while down-sync on spoc bump.");
        }
        catch (NAGUIDMismatchException nge) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "onMessagePending", "NAGUIDMismatchException while down-sync on spoc bump.");
            SentryLogcatAdapter.e(TAG, "NAGUIDMismatchException while down-sync on spoc bump.");
        }
        catch (InvalidVaultPasswordException ipe) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "onMessagePending","InvalidVaultPasswordException while down-sync on spoc bump.");
            SentryLogcatAdapter.e(TAG, "InvalidVaultPasswordException while down-sync on spoc bump.");
            if (TextUtils.equals(ipe.getMessage(), "Decrypt challenge failed.") && mIsLoginUsingPIN) {
                SentryLogcatAdapter.e(TAG, "Challenge decryption failed when logged w PIN on SPOC bump, something wrong with challenge key on NKS, remove PIN");   
                // stop the sync thread, drop the PIN and reset the connection.
                stopSyncThread2();

                try {
                    deletePIN();
                } catch (Exception snke) {
                    SentryLogcatAdapter.e(TAG, "clearCache - Exception when deleting pin", snke);
                }

                sendVaultMessage(2);
            }
        }
        catch (PINInCorrectException pince) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "onMessagePending", "PINInCorrectException while down-sync on spoc bump.");
            SentryLogcatAdapter.e(TAG, "PINInCorrectException while down-sync on spoc bump.");
        }
        catch (AccountNotExistException accountce) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "onMessagePending", "AccountNotExistException while down-sync on spoc bump.");
            SentryLogcatAdapter.e(TAG, "AccountNotExistException while down-sync on spoc bump.");
        }
        catch (PINInCorrectAttemptsExceededException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "onMessagePending", "PINInCorrectAttemptsExceededException while down-sync on spoc bump.");
            SentryLogcatAdapter.e(TAG, "PINInCorrectAttemptsExceededException while down-sync on spoc bump.");
        }
        catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Exception while updating Vault on Spoc callback: " + e.getMessage(), e);
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "onMessagePending", "Exception while updating Vault on Spoc callback: " + e.getMessage());
        }
        return result;
    }
    
    /**
     * Password login. The PIN flag is cleared and the password set before openVault3, so getKey
     * and decryptChallenge2 take the password route.
     */
    @Override
    public void openVault(SecureString password) throws InvalidVaultPasswordException, VaultNotFoundException, IOException, VaultException, RatingThresholdException, AuthExpireException, PINInCorrectException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException, UnableToRetrieveAccessTokenException {
        mIsLoginUsingPIN = false;
        this.mStrVaultPassword = password;
        openVault3();
    }

    /**
     * Opens the vault using the KeyStore information.
     * @throws RatingThresholdException
     * @throws IOException
     * @throws AuthExpireException
     * @throws NAGUIDMismatchException
     * @throws AccountNotExistException
     * @throws ServerSideException
     * @throws VaultException
     * @throws KeyDataException
     */
    @Override
    public void openVaultUsingKeyStore() throws RatingThresholdException, IOException,
            AuthExpireException, NAGUIDMismatchException, AccountNotExistException,
            ServerSideException, VaultException, KeyDataException {
        Log.d(TAG, "openVaultUsingKeyStore");
        byte[] encryptionKeyBytes, obfuscationKeyBytes, challengeKeyBytes;
        String ALIAS = ResetPasswordKeyUtils.getResetVaultAliasName();
        String PREF_NAME = ResetPasswordKeyUtils.getResetVaultPreferenceName();
        // All three keys must decrypt. A KeyDataException stops the open before any field is
        // changed.
        try {
            encryptionKeyBytes = ResetPasswordKeyUtils.decryptAndFetchKeys(ALIAS, "encryptionKey", PREF_NAME);
            obfuscationKeyBytes = ResetPasswordKeyUtils.decryptAndFetchKeys(ALIAS, "obfuscationKey", PREF_NAME);
            challengeKeyBytes = ResetPasswordKeyUtils.decryptAndFetchKeys(ALIAS, "challengeKey", PREF_NAME);
        } catch (KeyDataException e) {
            SentryLogcatAdapter.e("KeyDataException",e.getMessage());
            throw e;
        }
        SecureBinary encryptionKey = new SecureBinary(encryptionKeyBytes);
        SecureBinary obfuscationKey = new SecureBinary(obfuscationKeyBytes);
        mChallengePublicKey = new SecureBinary(challengeKeyBytes);

        mKey = encryptionKey;
        mObfuscationKey = obfuscationKey;
        hasCachedPassword = true;

        // A cached vault is used directly. Otherwise openVault3 downloads it, and its password and
        // PIN failures are only logged, because the null check below reports a vault that never
        // arrived.
        if (checkCachedVault()) {
            mVault = hydrateLocalVault();
        } else {
            try {
                openVault3();
            } catch (InvalidVaultPasswordException | VaultNotFoundException |
                    PINInCorrectException | PINInCorrectAttemptsExceededException |UnableToRetrieveAccessTokenException e) {
                SentryLogcatAdapter.e("Exception on openVault",e.getLocalizedMessage());
            }
        }

        if (mVault == null) {
            throw new AccountNotExistException("Local Vault not found");
        }
        // Reloads the recovery kit from disk before initializeVault, which loads it again when the
        // file exists.
        if (hasVaultRecoveryKitCache()) {
            cachedRecoveryKit = loadLocalRecoveryKit();
        }
        initializeVault();
    }

    /**
     * Opens the Vault using the PIN information.
     * @throws RatingThresholdException
     * @throws PINInCorrectException
     * @throws IOException
     * @throws AuthExpireException
     * @throws NAGUIDMismatchException
     * @throws AccountNotExistException
     * @throws ServerSideException
     * @throws PINInCorrectAttemptsExceededException
     * @throws VaultException
     * @throws UnableToRetrieveAccessTokenException
     */
    @Override
    public void openVaultUsingPin(SecureString mPIN) throws RatingThresholdException,
            PINInCorrectException, IOException, AuthExpireException, NAGUIDMismatchException,
            AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException,
            VaultException,UnableToRetrieveAccessTokenException {
        Log.d(TAG, "openVaultUsingPin");
        // just open the local vault
        mVault = hydrateLocalVault();

        if (mVault == null) {
            throw new AccountNotExistException("Local Vault not found");
        }

        if (hasVaultRecoveryKitCache()) {
            cachedRecoveryKit = loadLocalRecoveryKit();
        }

        // r[0] is the challenge key and r[1] the vault key, the same order getKeyUsingPin reads.
        SecureBinary[] r = getVaultKeysUsingPin(mPIN);
        mChallengePublicKey = r[0];
        mKey = r[1];
        getObfuscationKey(mKey);

        // rotatePINSalt....
        Log.d(TAG, "rotatePINSalt");
        // Every PIN login re-posts the wrapped vault key with a SALT_ROTATE operation. A failure
        // here aborts the login before the PIN is stored or the vault is opened.
        postEncryptionKeyChallenge(mPIN, VaultOperation.SALT_ROTATE);

        // set userID
        IdscPreference.setUserId(mVault.getUserId());

        // store PIN
        this.mPIN = mPIN;
        mIsLoginUsingPIN = true;

        initializeVault();
    }

    /**
     * Queues a DELETE for a placeholder object with guid "DELETE_ALL" in each listed category,
     * then queues every backup object as CREATE. A failure while queuing the deletes is logged,
     * and the creates still run. Each create is committed on its own.
     */
    @Override
    public void replaceBackup(Vault backup) {
        try {
            SecureBinary encryptionKey = mIdsc.getKey();
            SecureBinary obfuscationKey = mIdsc.getObfuscationKey(encryptionKey);
            deleteObject(new Login.LoginBuilder(encryptionKey, obfuscationKey).setGuid("DELETE_ALL").build());
            deleteObject(new Identity.IdentityBuilder(encryptionKey, obfuscationKey).setGuid("DELETE_ALL").build());
            deleteObject(new Address.AddressBuilder(encryptionKey, obfuscationKey).setGuid("DELETE_ALL").build());
            deleteObject(new Note.NoteBuilder(encryptionKey, obfuscationKey).setGuid("DELETE_ALL").build());
            deleteObject(new CreditCard.CreditCardBuilder(encryptionKey, obfuscationKey).setGuid("DELETE_ALL").build());
            deleteObject(new BankAccount.BankAccountBuilder(encryptionKey, obfuscationKey).setGuid("DELETE_ALL").build());
            deleteObject(new AssociatedUrl.AssociatedUrlBuilder(encryptionKey, obfuscationKey).setGuid("DELETE_ALL").build());
            deleteObject(new Authenticator.AuthenticatorBuilder(encryptionKey, obfuscationKey).setGuid("DELETE_ALL").build());
            deleteObject(new File.FileBuilder(encryptionKey, obfuscationKey).setGuid("DELETE_ALL").build());
            deleteObject(new PasswordBreaches.PasswordBreachesBuilder(encryptionKey, obfuscationKey).setGuid("DELETE_ALL").build());
            deleteObject(new LoginHistory.LoginHistoryBuilder(encryptionKey, obfuscationKey).setGuid("DELETE_ALL").build());
            deleteObject(new LoginIgnoredBreaches.LoginIgnoredBreachesBuilder(encryptionKey, obfuscationKey).setGuid("DELETE_ALL").build());
            deleteObject(new DeletedUnknownBreach.DeletedUnknownBreachBuilder(encryptionKey, obfuscationKey).setGuid("DELETE_ALL").build());
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Deleting local information to apply backup replacing", e);
        }
        createObjects(backup.getLogins());
        createObjects(backup.getAddresses());
        createObjects(backup.getNotes());
        createObjects(backup.getIdentities());
        createObjects(backup.getCreditCards());
        createObjects(backup.getBankAccounts());
        createObjects(backup.getAssociatedUrl());
        createObjects(backup.getAuthenticator());
        createObjects(backup.getFile());
        createObjects(backup.getDeletedUnknownBreach());
        createObjects(backup.getPasswordBreaches());
        createObjects(backup.getLoginHistory());
        createObjects(backup.getLoginIgnoredBreaches());
    }

    /**
     * Deletes all the root nodes on Oxygen, clears the datastore on Oxygen side,
     * and clears the local caches of the vault on android side.
     * Steps:
     *      Deletes the root nodes from Oxygen.
     *      Clears the datastore on Oxygen.
     *      Clears the cache from android system.
     * @return true if the server and android system caches are successfully cleared. Else false.
     * @throws VaultException
     * @throws RatingThresholdException
     * @throws IOException
     * @throws AuthExpireException
     * @throws UnableToRetrieveAccessTokenException
     */
    @Override
    public boolean resetVault() throws VaultException, RatingThresholdException, IOException,
            AuthExpireException, UnableToRetrieveAccessTokenException {
        // Deletes the vault root nodes with the legacy putNodes call, then clears the server data
        // store for the vault key type. The local cache is cleared only when both succeed. Either
        // failure returns false without throwing.
        initOxygenClient();
        long userId = IdscPreference.getUserId();
        SecureLogger2.log(Level.SEVERE, this.getClass().getName(), "resetVault",
                "This method should not be called!!");
        com.lanretro.oxygen.OxygenResponse<DataStore.PutPBagMultiResponse> response;
        incrementOxygenCallCount();
        response = oxygenClient.putNodes(userId, IdscMessageHelper.createDeletedNodeList());
        if (response == null || !response.isSuccess()) {
            Log.d(TAG, "resetVault(): delete root nodes failed");
            return false;
        }

        incrementOxygenCallCount();
        com.lanretro.oxygen.OxygenResponse<NoneResponse> responseStore = oxygenClient.clearServerDataStore(
                userId, encryptionKeyType);
        if (responseStore == null || !responseStore.isSuccess()) {
            Log.d(TAG, "clearServerDataStore(): clear server data store request failed, status: %d");
            return false;
        }
        clearCache(IdscPreference.getNaGuid());
        return true;
    }

    /**
     * Re-encrypts the encryption key and obfuscation key with the new password and
     * stores them on the Oxygen server through the update challenge exchange.
     *
     * Steps:
     *      Fetches the entity id of the user encryption key.
     *      Constructs a vault object with the new password and encrypts the
     *      encryption key and obfuscation key with it.
     *      Writes the header nodes with a challenge, decrypts the challenge returned by the server
     *      and solves it via the `solveChallengeAndChangePassword` method.
     *
     * @param encryptionKey encryption key of the client.
     * @param obfuscationKey obfuscation key of the client.
     * @param challengePublicKey key used to decrypt the challenge returned by the server.
     * @return true if all the steps are valid. Else false.
     * @throws VaultPwdResetNo401Exception
     * @throws VaultPwdResetDecryptedChallengeException
     * @throws VaultPwdResetChallengeNotBuiltException
     * @throws VaultPwdResetSolveChallengeException
     * @throws IOException
     * @throws AuthExpireException
     * @throws VaultException
     * @throws RatingThresholdException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws InvalidKeyException
     * @throws InvalidVaultPasswordException
     * @throws NoSuchProviderException
     * @throws UnableToRetrieveAccessTokenException
     */
    @Override
    public boolean resetVaultPassword(SecureString password, String secondValidateValue, SecureString encryptionKey,
                                      SecureString obfuscationKey, byte[] challengePublicKey) throws
            VaultPwdResetNo401Exception, VaultPwdResetDecryptedChallengeException, VaultPwdResetChallengeNotBuiltException,
            VaultPwdResetSolveChallengeException, IOException, AuthExpireException, VaultException,
            RatingThresholdException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException,
            InvalidKeyException, InvalidVaultPasswordException, NoSuchProviderException,
            UnableToRetrieveAccessTokenException {
        // Null password or second value returns false before any server call. The second value is
        // used as the new password hint, both in the new vault and in the final copy into mVault.
        if (password == null || secondValidateValue == null) {
            return false;
        }
        Log.v(TAG, "resetVaultPassword()");
        String userId;
        initOxygenClient();
        userId = IdscPreference.getNaGuid();
        if (userId.length() == 0) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "resetVaultPassword",
                    "Norton account is not set.");
            throw new IllegalStateException("Norton account is not set.");
        }
        long entityId = 0;
        try {

            com.lanretro.oxygen.OxygenResponse<Accounts.EncryptionKey> encryptionKeyResponse =
                    oxygenClient.getEncryptionKey(String.valueOf(IdscPreference.getUserId()));
            if (encryptionKeyResponse == null || !encryptionKeyResponse.isSuccess()) {
                SecureLogger2.log(Level.INFO, this.getClass().getName(), "resetVaultPassword",
                        "Get user encryption key failed");
                throw new VaultException("Get user encryption key failed");
            }

            entityId = encryptionKeyResponse.getData().getEntityId();
            incrementOxygenCallCount();

            Vault currentVault = new Vault();
            try {
                currentVault.init(password, secondValidateValue, encryptionKeyType);
            } catch (Exception initVaultException) {
                SentryLogcatAdapter.e(TAG, "init vault exception: " + initVaultException.getMessage(), initVaultException);
                SecureLogger2.log(Level.INFO, this.getClass().getName(), "resetVaultPassword",
                        "init vault exception: " + initVaultException.getMessage());
            }

            // A single zero byte fills the first decrypted-challenge value, as it does in
            // createVaultV2.
            byte[] challenge = new byte[]{(byte) 0x00};

            // generate a random 32 byte key for the challenge exchange
            SecureRandom random = new SecureRandom();
            byte[] generatedPublicKey = new byte[32];
            random.nextBytes(generatedPublicKey);

            byte[] challengePrivateKey = encryptPublicKey2(currentVault, generatedPublicKey, password);

            // encrypt the encryption key with the password and the obfuscation key with the encryption key
            SecureBinary encryption = new SecureBinary(encryptionKey);
            SecureBinary obfuscation = new SecureBinary(obfuscationKey);
            byte[] encryptionKeyData = currentVault.encryptEncryptionKey(encryption, password, encryptionKeyType);
            byte[] obfuscationTableData = currentVault.encryptObfuscationKey(obfuscation, encryption);

            if (obfuscationTableData.length != mVault.getObfuscationKeyLength()) {
                VaultException exception = new VaultException("Invalid encrypted obfuscationKey length: " + obfuscationTableData.length);
                String stackTrace = exception.getMessage() + Arrays.toString(exception.getStackTrace());
                PingImplement.getInstance().sendInstantErrorPing(TAG, "Reset Vault", stackTrace);
                throw exception;
            }

            //build the datastore challenge
            DataStoreV2.Challenge.Builder dsChallenge = DataStoreV2.Challenge.newBuilder();
            dsChallenge.setAppId(Integer.parseInt("11"));
            dsChallenge.setSessionId(System.currentTimeMillis());
            if (entityId != 0) {
                dsChallenge.setEntityId(String.valueOf(entityId));
            }
            dsChallenge.setDecryptedChallenge(ByteString.copyFrom(challenge));
            if (currentVault.getChallengeSalt() != null) {
                dsChallenge.setSalt(ByteString.copyFrom(currentVault.getChallengeSalt()));
            }
            if (challengePrivateKey != null) {
                dsChallenge.setPrivateKey(ByteString.copyFrom(challengePrivateKey));
            }
            dsChallenge.setPublicKey(ByteString.copyFrom(generatedPublicKey));
            String encodedChallenge = Base64Helper.encode(dsChallenge.build().toByteArray());
            encodedChallenge = URLEncoder.encode(encodedChallenge, "UTF-8");

            // set auth header to update challenge
            session.setAuthCookie("RegistrationToken=" + oxygenClient.getToken());
            session.setUpdateChallengeHeaderString(encodedChallenge);

            datastoreClient.initializeSession(session);
            OxygenResponse<DataStoreV2.NodeList> response = datastoreClient.write(String.valueOf(
                    entityId), IdscMessageHelper.buildHeaderNodeList(currentVault, encryptionKeyData, obfuscationTableData));

            // The server answers the header write with a challenge; the client data of the first
            // challenge is the value to decrypt.
            byte[] clientData = null;
            DataStoreV2.ChallengeList challengeList = response.getChallengeList();
            if (challengeList != null) {
                DataStoreV2.Challenge challenge1 = challengeList.getChallenges(0);
                if (challenge1 != null) {
                    ByteString byteString = challenge1.getClientData();
                    clientData = byteString.toByteArray();
                }
            }

            int code = response.getCode();

            if (code == 503) {
                oxygenClient.callSetErrorPing("updatechallenge/ratelimit", code);
                throw new RatingThresholdException("Rate-limit caused VaultPwdResetNo401Exception");
            }

            // No challenge in the answer: the cookie is cleared and the write is tried once more
            // with getAuthToken's credential. A second answer without a challenge sends vault
            // message 5 and is treated as an expired login.
            if (clientData == null) {
                session.setAuthCookie(null);
                oxygenClient.callSetErrorPing("updatechallenge", code);
                setSessionToken(getAuthToken());

                datastoreClient.initializeSession(session);
                response = datastoreClient.write(String.valueOf(
                        entityId), IdscMessageHelper.buildHeaderNodeList(currentVault, encryptionKeyData, obfuscationTableData));
                if (response != null) {
                    DataStoreV2.ChallengeList response2ChallengeList = response.getChallengeList();
                    if (response2ChallengeList != null) {
                        DataStoreV2.Challenge challenge2 = response2ChallengeList.getChallenges(0);
                        if (challenge2 != null) {
                            ByteString byteString2 = challenge2.getClientData();
                            clientData = byteString2.toByteArray();
                        }
                    }
                    int code2 = response.getCode();
                    if (code2 == 503) {
                        oxygenClient.callSetErrorPing("updatechallenge/2/ratelimit", code2);
                        throw new RatingThresholdException("Rate-limit caused VaultPwdResetNo401Exception");
                    }

                    if (clientData == null) {
                        oxygenClient.callSetErrorPing("updatechallenge/2/nochallenge", code2);
                        sendVaultMessage(5);
                        throw new AuthExpireException("Oxygen server access session expired caused VaultPwdResetNo401Exception : Response Code - " + String.valueOf(code2));
                    }
                }
            }

            // The caller-supplied current challenge key decrypts the server's client data;
            // decryptAes takes the IV from its first 16 bytes.
            byte[] decryptedChallenge = decryptAes(challengePublicKey, clientData);

            if (decryptedChallenge == null) {
                throw new VaultPwdResetDecryptedChallengeException("VaultPwdReset Decrypted Challenge Exception");
            }
            dsChallenge.setDecryptedChallenge(ByteString.copyFrom(decryptedChallenge));
            // The solved challenge must carry the session id the server sent, not the one set when
            // the first challenge was built.
            dsChallenge.setSessionId(response.getChallengeList().getChallenges(0).getSessionId());

            AbstractMessageLite challenge1 = dsChallenge.build();
            if (challenge1 == null) {
                throw new VaultPwdResetChallengeNotBuiltException("VaultPwdReset Challenge Not Built Exception");
            }
            encodedChallenge = Base64Helper.encode(challenge1.toByteArray());
            encodedChallenge = URLEncoder.encode(encodedChallenge, "UTF-8");
            session.setUpdateChallengeHeaderString(encodedChallenge);

            //call datastore
            boolean solveChallengeSuccessful = solveChallengeAndChangePassword(currentVault, encryptionKeyData,
                    obfuscationTableData, challengePrivateKey, generatedPublicKey, secondValidateValue, password, String.valueOf(entityId));
            // The old recovery kit is removed on the server and locally, the in-memory copy is
            // dropped, and message 8 tells the UI.
            resetVaultRecoveryKit();
            cachedRecoveryKit = null;
            sendVaultMessage(8);
            return solveChallengeSuccessful;

        } catch (IOException e) {
            // An authentication failure tears down sync, but it is rethrown as IOException.
            // createVaultV2 converts the same case to AuthExpireException.
            if (IdscUtils.isAuthenticationFailed(e)) {
                SecureLogger2.log(Level.INFO, this.getClass().getName(), "resetVaultPassword",
                        "Login expired! Require user to re-login");
                SentryLogcatAdapter.e(TAG, "Login expired! Require user to re-login");
                onAuthExpired("While resetting password, auth expired is detected.");
            }
            throw e;
        } catch (VaultException | RatingThresholdException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException | InvalidVaultPasswordException | NoSuchProviderException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "resetVaultPassword", e.getMessage());
            throw e;
        } catch (AuthExpireException e) {
            onAuthExpired(e.getMessage());
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "resetVaultPassword", e.getMessage());
            throw e;
        } finally {
            session.setUpdateChallengeHeaderString(null);
        }
    }
    /**
     * Upload attempts per batch in run(). Only generic failures use the second attempt, after a
     * wait; the listed exceptions stop the thread.
     */
    private static final int MAX_RETRY_ATTEMPTS = 2;

    /**
     * Deletes the recovery root nodes through the legacy putNodes call, then clears data store 33.
     * The local kit file is removed only when both succeed. Failures are logged, not thrown, so
     * callers such as createRecoveryKitV2 carry on.
     */
    public void resetVaultRecoveryKit() throws VaultException, RatingThresholdException, IOException, AuthExpireException, UnableToRetrieveAccessTokenException {
        initOxygenClient();

        long userId = IdscPreference.getUserId();

        incrementOxygenCallCount();
        com.lanretro.oxygen.OxygenResponse<DataStore.PutPBagMultiResponse> v1Response = oxygenClient.putNodes(userId, VaultRecoveryMessageHelper.createDeleteRootNodesList());
        if (v1Response != null && v1Response.isSuccess()) {
            incrementOxygenCallCount();
            com.lanretro.oxygen.OxygenResponse<NoneResponse> clearStoreResponse = oxygenClient.clearServerDataStore(userId, 33);
            if (clearStoreResponse != null && clearStoreResponse.isSuccess()) {
                String naGuid = IdscPreference.getNaGuid();
                clearCachedRecoveryKit(naGuid);
            } else {
                Log.d(TAG, "clearServerDataStore(): clear server data store request failed, status: %d");
            }
        } else {
            Log.d(TAG, "resetVault(): delete root nodes failed");
        }
    }

    /**
     * Sync loop on the thread started by startSyncThread. With pending changes it makes up to
     * MAX_RETRY_ATTEMPTS tries; each one does a forced down-sync before uploading the pending
     * list. The listed auth, PIN, vault and rate-limit exceptions stop the thread, and other
     * errors wait and retry with a doubling delay. With nothing pending, the thread blocks on
     * syncLock until a commit or a stop notifies it.
     */
    @Override
    public void run() {
        Log.v(TAG, "SyncThread started.");
        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "SyncThread started.");

        while (syncRunning) {

            // Try to submit pending changes, retrying on failure.
            if (mVault != null && mVault.hasPendingChanges()) {
                int retry = MAX_RETRY_ATTEMPTS;
                int waitForRetry = IdscProperties.getSpocRetryDelay();

                // Example: retry starts at 2. The test passes with 2 and then 1, giving two
                // attempts, and the log prints 1 and then 2 as MAX_RETRY_ATTEMPTS - retry.
                while (retry-- > 0 && syncRunning) {
                    VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.STARTED_ONLINE_SYNC, null);
                    try {
                        Log.v(TAG, "Try to sync down newest Vault data on server first");
                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "Try to sync down newest Vault data on server first");
                        VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.STARTED_DOWN_SYNC, null);
                        // A down-sync that returns false is treated as a generic error, so it
                        // waits and retries rather than stopping the thread.
                        if (!this.forceSync())
                            throw new Exception("forceSync failed");
                        VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.COMPLETED_DOWN_SYNC, null);

                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", String.format("%d time try submit change(s).", MAX_RETRY_ATTEMPTS - retry));
                        Log.v(TAG, String.format("%d time try submit change(s).", MAX_RETRY_ATTEMPTS - retry));

                        // The list is taken after the down-sync, so it includes changes committed
                        // while the download ran.
                        List<IdscObject> objs = mVault.getPendingChanges();
                        VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.STARTED_UP_SYNC, null);

                        boolean bIsPending = submitPendingChangesV2(objs);
                        // Pending changes are removed before cacheVault(), so the cached copy
                        // never still holds the objects that were just submitted.
                        mVault.removePendingChanges(objs, bIsPending);
                        cacheVault();
                        // submitPendingChangesV2 returns true on success. On false, the ids of the
                        // batch go out with vault message 1 instead of the completed event.
                        if (!bIsPending) {
                            ArrayList<String> objectIds = new ArrayList<String>();
                            for (IdscObject obj : objs)
                                objectIds.add(obj.getId());
                            sendVaultMessage(1, objectIds);
                        } else {
                            VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.COMPLETED_UP_SYNC, null);
                        }
                        break;
                    } catch (AuthExpireException e) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "401 while submitting pending changes.");
                        SentryLogcatAdapter.e(TAG, "AuthExpired while submitting pending changes.");

                        // stopSyncThread2 clears syncRunning, so both the retry loop and the outer
                        // loop end after this attempt.
                        stopSyncThread2();
                    } catch (VaultNotFoundException e) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "VaultNotFoundException while submitting pending changes.");
                        SentryLogcatAdapter.e(TAG, "VaultNotFoundException while submitting pending changes.");

                        stopSyncThread2();
                    } catch (NAGUIDMismatchException e) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "NAGUIDMismatchException while submitting pending changes.");
                        SentryLogcatAdapter.e(TAG, "NAGUIDMismatchException while submitting pending changes.");

                        stopSyncThread2();
                    } catch (InvalidVaultPasswordException e) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "InvalidVaultPasswordException while submitting pending changes.");
                        SentryLogcatAdapter.e(TAG, "InvalidVaultPasswordException while submitting pending changes.");

                        stopSyncThread2();
                    } catch (PINInCorrectException e) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "PINInCorrectException while submitting pending changes.");
                        SentryLogcatAdapter.e(TAG, "PINInCorrectException while submitting pending changes.");

                        stopSyncThread2();
                    } catch (AccountNotExistException e) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "AccountNotExistException while submitting pending changes.");
                        SentryLogcatAdapter.e(TAG, "AccountNotExistException while submitting pending changes.");

                        stopSyncThread2();
                    } catch (PINInCorrectAttemptsExceededException e) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "PINInCorrectAttemptsExceededException while submitting pending changes.");
                        SentryLogcatAdapter.e(TAG, "PINInCorrectAttemptsExceededException while submitting pending changes.");

                        stopSyncThread2();
                    } catch (RatingThresholdException e) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "RatingThresholdException while submitting pending changes.");
                        SentryLogcatAdapter.e(TAG, "RatingThresholdException while submitting pending changes.");

                        stopSyncThread2();
                    } catch (Exception e) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "Excpetion while submitting pending changes: " + e.getMessage() + "Will retry after " + (waitForRetry / 1000) + " seconds");
                        SentryLogcatAdapter.e(TAG, "Excpetion while submitting pending changes: " + e.getMessage(), e);
                        SentryLogcatAdapter.e(TAG, "Will retry after " + (waitForRetry / 1000) + " seconds");

                        try {
                            VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.WAITING_FOR_RETRY_UP_SYNC, new VaultSyncError("Exception while submitting pending changes: " + "Will retry after " + (waitForRetry / 1000) + " seconds"));
                            // Example: with a starting delay of 5000 ms and a cap of 20000 ms, the
                            // waits run 5000, 10000, 20000, 20000. stopSyncThread2 interrupts the
                            // sleep, so a stop does not wait out the delay.
                            Thread.sleep(waitForRetry);
                            waitForRetry *= 2;
                            if (waitForRetry > IdscProperties.getSpocMaxRetryDelay())
                                waitForRetry = IdscProperties.getSpocMaxRetryDelay();
                        } catch (InterruptedException e2) {
                            SecureLogger2.log(Level.INFO, getClass().getName(), "run", "SyncThread was interrupted while waiting.");
                            Log.v(TAG, "SyncThread was interrupted while waiting.");
                        }
                    }
                }
            } else {
                // If there is nothing to sync, block thread.
                try {
                    SecureLogger2.log(Level.INFO, getClass().getName(), "run", "These is nothing to sync, try blocking SyncThread.");
                    Log.v(TAG, "These is nothing to sync, try blocking SyncThread.");

                    // wait() pairs with the notify() calls in commitObject, commitObjectToVault
                    // and stopSyncThread2. A notify sent while the thread is busy uploading is not
                    // remembered; the loop instead rechecks hasPendingChanges before it blocks
                    // again.
                    synchronized (syncLock) {
                        syncLock.wait();
                    }
                } catch (InterruptedException e) {
                    SecureLogger2.log(Level.INFO, getClass().getName(), "run", "SyncThread was interrupted while waiting.");
                    Log.v(TAG, "SyncThread was interrupted while waiting.");
                }
            }
        }

        Log.v(TAG, "SyncThread stopped!");
        SecureLogger2.log(Level.INFO, getClass().getName(), "run", "SyncThread stopped!");
    }

    @Override
    public void setEmptyAuthCookie() {
        // With the cookie and ETag cleared, the next request authenticates with the access token
        // and reads without a since-version.
        session.setAuthCookie(null);
        session.setETag(null);
    }

    @Override
    public void setEncryptedVaultPasswordHash(SecureString vaultPassword) throws Exception {
        // Needs both keys in memory. The new hash is written to the cache at once.
        if (mVault != null && mKey != null && mObfuscationKey != null) {
            mVault.setEncryptedVaultPasswordHash(vaultPassword, mKey, mObfuscationKey);
            cacheVault();
        }
    }

    @Override
    public void startSyncThread() {
        // A live thread only has syncRunning set again. This also revives a thread that was told
        // to stop but has not yet left its loop.
        if (syncThread != null && syncThread.isAlive()) {
            syncRunning = true;
            Log.v(TAG, "startSyncThread(): SyncThread is already running.");
            return;
        }

        if (!vaultOpen) {
            SentryLogcatAdapter.e(TAG, "startSyncThread(): Vault is not open, sync thread is not started");
            return;
        }

        if (mVault == null) {
            SentryLogcatAdapter.e(TAG, "startSyncThread(): Vault data is null");
            return;
        }

        long userId = mVault.getUserId();
        // A user id of -1 means no user is known yet, so no thread is started.
        if (-1L != userId) {
            syncRunning = true;
            syncThread = new Thread(this, "SyncThread");
            syncThread.start();
        } else {
            SentryLogcatAdapter.e(TAG, "startSyncThread(): user id is -1, sync thread is not started");
        }
    }

    /**
     * Legacy upload through oxygenClient.putNodes. It returns false for a closed vault, no vault,
     * user id -1, no response or a failed status below 500. A status of 500 or above throws
     * IOException, so a caller can retry.
     */
    @Override
    protected boolean submitPendingChanges(List<IdscObject> changes) throws VaultException, RatingThresholdException, IOException, AuthExpireException, UnableToRetrieveAccessTokenException {
        if (!vaultOpen) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "submitPendingChanges", " Vault is not open.");
            SentryLogcatAdapter.e(TAG, "submitPendingChanges(): Vault is not open.");
            return false;
        }
        if (mVault == null) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "submitPendingChanges", " Vault data is null");
            SentryLogcatAdapter.e(TAG, "submitPendingChanges(): Vault data is null");
            return false;
        }
        long userId = mVault.getUserId();
        if (-1L == userId) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "submitPendingChanges", "user id is not specific.");
            SentryLogcatAdapter.e(TAG, "submitPendingChanges(): user id is not specific.");
            return false;
        }

        // Submit Nodes
        initOxygenClient();

        com.lanretro.oxygen.OxygenResponse<DataStore.PutPBagMultiResponse> response;
        response = oxygenClient.putNodes(userId, IdscMessageHelper.toLegacyNodeList(changes));

        if (response == null) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "submitPendingChanges", "submitPendingChanges(): response is null");
            SentryLogcatAdapter.e(TAG, "submitPendingChanges(): response is null");
            return false;
        } else if (!response.isSuccess()) {
            int status = response.getStatus();
            SecureLogger2.log(Level.INFO, getClass().getName(), "submitPendingChanges", String.format("submitPendingChanges(): request failed, status: %d", status));
            SentryLogcatAdapter.e(TAG, String.format("submitPendingChanges(): request failed, status: %d", status));
            if (status >= 500) {
                throw new IOException("Server Error: " + status);
            } else
                return false;
        }

        return true;
    }

    /**
     * Datastore upload used by run(). Only a 200 counts as success, and it also resets the shared
     * retryCount. A failure clears the auth cookie and, except for a missing response or a code
     * below 500, reports FAILED_UP_SYNC to VaultSyncWatcher. Then 401 throws AuthExpireException,
     * 503 throws the rate-limit exception, other codes of 500 or above throw IOException, and the
     * rest return false.
     */
    @Override
    protected boolean submitPendingChangesV2(List<IdscObject> changes) throws VaultException, RatingThresholdException, IOException, AuthExpireException, UnableToRetrieveAccessTokenException {
        if (!vaultOpen) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "submitPendingChanges", " Vault is not open.");
            SentryLogcatAdapter.e(TAG, "submitPendingChanges(): Vault is not open.");
            VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.FAILED_UP_SYNC, new VaultSyncError("Vault is not open."));
            return false;
        }
        if (mVault == null) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "submitPendingChanges", " Vault data is null");
            SentryLogcatAdapter.e(TAG, "submitPendingChanges(): Vault data is null");
            VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.FAILED_UP_SYNC, new VaultSyncError("Vault data is null"));
            return false;
        }
        long userId = mVault.getUserId();
        if (-1L == userId) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "submitPendingChanges", "user id is not specific.");
            SentryLogcatAdapter.e(TAG, "submitPendingChanges(): user id is not specific.");
            VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.FAILED_UP_SYNC, new VaultSyncError("User id is not specific."));
            return false;
        }


        initOxygenClient();

        // Whatever getAuthToken returns is set with setAuthToken here, without the cookie check
        // that setSessionToken makes.
        session.setAuthToken(this.getAuthToken());
        datastoreClient.initializeSession(session);

        incrementOxygenCallCount();
        OxygenResponse response = datastoreClient.write(String.valueOf(userId), IdscMessageHelper.toNodeList(changes));

        if (response == null) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "submitPendingChanges", "submitPendingChanges(): response is null");
            SentryLogcatAdapter.e(TAG, "submitPendingChanges(): response is null");
            return false;
        } else if (response.getCode() != 200) {
            session.setAuthCookie(null);
            int code = response.getCode();
            SecureLogger2.log(Level.INFO, getClass().getName(), "submitPendingChanges", String.format("submitPendingChanges(): request failed, status: %d", code));
            SentryLogcatAdapter.e(TAG, String.format("submitPendingChanges(): request failed, status: %d", code));
            oxygenClient.callSetErrorPing("putNode", code);
            if (code == 401) {
                VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.FAILED_UP_SYNC, new VaultSyncError("Auth Expired", Integer.valueOf(code)));
                throw new AuthExpireException("Oxygen server access session expired during submit pending changes. Please re-login.");
            } else if (code == 503) {
                VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.FAILED_UP_SYNC, new VaultSyncError("Oxygen server has been rate-limited. Please try again in an hour.", Integer.valueOf(code)));
                throw new RatingThresholdException("Oxygen server has been rate-limited. Please try again in an hour.");
            } else if (code >= 500) {
                VaultSyncWatcher.INSTANCE.sendEvent(VaultSyncWatcher.VaultStatusEnum.FAILED_UP_SYNC, new VaultSyncError("Server Error: " + code, Integer.valueOf(code), response.getRequestId(), response.getSchemaError()));
                throw new IOException("Server Error: " + code);
            } else
                return false;
        } else if (response.getCode() == 200 || response.getCode() == 206) {
            retryCount = 0;
        }

        return true;
    }

    @Override
    public boolean updateObject(IdscObject obj) {
        obj.setStatus(VaultObjectStatus.UPDATED);
        SecureLogger2.log(Level.INFO, getClass().getName(), "updateObject", "updating existing vault/login object");
        return commitObject(obj);
    }

    /**
     * Compares the key decrypted with the candidate password to mKey. A match also makes the
     * candidate the remembered password. Returns false without a loaded vault.
     * InvalidVaultPasswordException from decryptEncryptionKey is not caught, so it reaches the
     * caller.
     */
    @Override
    public boolean validateVaultPassword(SecureString passwordString) throws VaultException, InvalidVaultPasswordException {
        try {
            if (mVault == null)
                return false;

            SecureBinary encryptionKey = mVault.decryptEncryptionKey(passwordString, encryptionKeyType);
            if (encryptionKey.equals(mKey)) {
                mStrVaultPassword = passwordString;
                return true;
            } else
                return false;
        } catch (UnsupportedEncodingException e) {
            throw new VaultException("UnsupportedEncodingException: " + e.getMessage(), e);
        } catch (InvalidKeyException e) {
            throw new VaultException("InvalidKeyException: " + e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            throw new VaultException("NoSuchAlgorithmException: " + e.getMessage(), e);
        } catch (IllegalBlockSizeException e) {
            throw new VaultException("IllegalBlockSizeException: " + e.getMessage(), e);
        } catch (NoSuchPaddingException e) {
            throw new VaultException("NoSuchPaddingException: " + e.getMessage(), e);
        } catch (BadPaddingException e) {
            throw new VaultException("BadPaddingException: " + e.getMessage(), e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new VaultException("InvalidAlgorithmParameterException: " + e.getMessage(), e);
        } catch (NoSuchProviderException e) {
            throw new VaultException("NoSuchProviderException: " + e.getMessage(), e);
        }
    }

    /**
     * False when either vault is missing, so a first download never counts as a password change.
     * Otherwise the salt bytes are compared. Example: cached {1,2} against server {1,3} gives
     * true.
     */
    private boolean challengeSaltChanged(Vault vaultDownSync, Vault vaultUpSync) {
        if (vaultDownSync == null || vaultUpSync == null)
            return false;
        return !Arrays.equals(vaultDownSync.getChallengeSalt(), vaultUpSync.getChallengeSalt());
    }

    /**
     * Fetches the PIN-wrapped keys from NKS. getVaultKeysUsingPin passes the PIN lookup key first
     * and the device key second. A first expiry is retried once with the access token as service
     * ticket; a second one logs the user out.
     */
    private byte[] fetchEncryptionKey(SecureBinary spoc, SecureString pin) throws RatingThresholdException, PINInCorrectException, IOException, AuthExpireException,
            NAGUIDMismatchException, AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException, VaultException, UnableToRetrieveAccessTokenException {
        byte[] encryptionKey;
        try {
            encryptionKey = fetchEncryptionKeyFromNks(spoc, pin);
        } catch (AuthExpireException ex) {
            // Authentication Expire on first nKS Call use ST to get EKC
            SentryLogcatAdapter.e(TAG, "getEKC - AuthExpireException from NKS, will try with ST");
            String serviceTicket;

            serviceTicket = getServiceTicketFromSSO();

            try {
                NKSClient.getInstance().setServiceTicket(serviceTicket);
                encryptionKey = fetchEncryptionKeyFromNks(spoc, pin);
            } catch (AuthExpireException exp) {
                SentryLogcatAdapter.e(TAG, "getEKC - AuthExpireException from NKS, even with ST, require NA Login");
                onAuthExpired("AuthExpireException from NKS, even with ST, require NA Login" + exp.getMessage());
                throw exp;
            }
        }
        return encryptionKey;
    }

    /**
     * Requires a non-empty IV and salt, a hint and a profile id. An empty hint or profile id
     * passes here; only null fails.
     */
    private boolean isVaultComplete(Vault vault) {
        if (vault != null) {
            byte[] iv = vault.getChallengeIV();
            byte[] challengeSalt = vault.getChallengeSalt();
            String passwordHint = vault.getPasswordHint();
            String profileId = vault.getProfileId();
            return (iv != null && iv.length > 0 && challengeSalt != null && challengeSalt.length > 0
                    && passwordHint != null && profileId != null);
        }
        return false;
    }

    private void copyVaultTo(Vault vaultDest) {
        if (mVault != null)
            mVault.copyTo(vaultDest);
    }

	/**
	 * Derives the NKS lookup key as PBKDF2 of the PIN with the vault's PIN salt (32-byte output,
	 * 1000 rounds), fetches the wrapped keys and unwraps them with the PIN. A wrong-PIN answer is
	 * retried once with the older salt when a possible server mismatch was recorded. If that
	 * works, the old salt and wrapped key become current again. Returns {challenge key, vault
	 * key}.
	 */
	private SecureBinary[] getVaultKeysUsingPin(SecureString strPIN) 
			throws RatingThresholdException, PINInCorrectException, IOException, AuthExpireException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException, VaultException, UnableToRetrieveAccessTokenException {

		SecureString deviceKey = mVault.getDeviceKey();
		// Without a device key no PIN entry was ever set up, so there is nothing to look up on the
		// server.
		if (deviceKey == null) {
			throw new AccountNotExistException("Device Key not found in local vault, PIN login not set up?");
		}

		byte[] pinEncryptedVaultKey = null;

		// First get the dk from the server using deviceID + PIN
		Log.d(TAG, "getKeysUsingPIN - Building PBKDF2 PIN Lookup key");
		SecureBinary dk = Vault.PBKDF2(IdscObject.getDefaultHmacAlgorithm(), strPIN, 32, mVault.getPinSalt(), 1000);
		try {
			pinEncryptedVaultKey = fetchEncryptionKey(dk, deviceKey);

			// clear the failure count
			IdscPreference.setPinFailCount(0);
			resetPossibleServerPinDataMismatch();
		} catch (PINInCorrectException pin2014Ex) {

			// If the server PIN data may still use the old salt, retry with it.
			PINData pinData = mVault.getPINData();
			if (pinData != null && pinData.isPossibleServerPinDataMismatch() && (pinData.getOldSaltForPossibleServerPinDataMismatch() != null)) {
				SentryLogcatAdapter.e(TAG, "getKeysUsingPIN - PINInCorrectException, 403:1009 from NKS, and "
						+ " PossibleServerPinDataMismatch flag is set, so will try with old pin salt");

				dk = Vault.PBKDF2(IdscObject.getDefaultHmacAlgorithm(), strPIN, 32, pinData.getOldSaltForPossibleServerPinDataMismatch(), 1000);

				// try again with the saved value
				pinEncryptedVaultKey = fetchEncryptionKey(dk, deviceKey);

				// copy the old values to the PIN data and the Vault object
				pinData.setPinSalt(pinData.getOldSaltForPossibleServerPinDataMismatch());
				pinData.setEncryptionKeyForPIN(pinData.getOldEncryptionKeyForPINForPossibleServerPinDataMismatch());
				mVault.setPinSalt(pinData.getOldSaltForPossibleServerPinDataMismatch());
				mVault.setEncryptionKeyForPIN(pinData.getOldEncryptionKeyForPINForPossibleServerPinDataMismatch());
				resetPossibleServerPinDataMismatch();

			} else {
				SentryLogcatAdapter.e(TAG, "getKeysUsingPIN - PINInCorrectException, 403:1009 from NKS: " + pin2014Ex.getMessage());
				throw pin2014Ex; // propagate
			}
		}
		// No wrapped key from NKS is reported as a missing account, not as a wrong PIN.
		if (pinEncryptedVaultKey == null) {
			throw new AccountNotExistException("PIN data (EKC) not found on NKS server");
		}

		SecureBinary[] vaultKeys = decryptVaultKey(strPIN, pinEncryptedVaultKey);

		// Fewer than two keys means the PIN did not unwrap a usable pair.
		if(vaultKeys == null || vaultKeys.length < 2)
			throw new PINInCorrectException("Unable to get Vault Key using the given PIN");

		return vaultKeys;
	}


	// Marks each object for creation and commits it.
	private void createObjects(List<? extends IdscObject> listInsertObjecs) {

		// Each object is committed on its own, so every object costs a cache write, and a failed
		// write drops only that object.
		for(int i=0; i < listInsertObjecs.size(); i++) {
			addObjectWithStatus(listInsertObjecs.get(i), VaultObjectStatus.CREATE);

		}
	}

	/**
	 * Batch form of commitObject. It queues all objects, writes the cache once and wakes the sync
	 * thread. If the write fails, every queued object is removed again, so memory matches the file
	 * on disk.
	 */
	private boolean commitObjectToVault(List<IdscObject> listInsertObjecs) {
		if (!vaultOpen) {
			SecureLogger2.log(Level.INFO, getClass().getName(), "commitObjectToVault", "Vault is not open. Cannot make changes to it.");
			SentryLogcatAdapter.e(TAG, "Vault is not open. Cannot make changes to it.");
			return false;
		}
		if (listInsertObjecs == null)
			return false;
		if (mVault != null) {
			for (IdscObject object : listInsertObjecs) {
				mVault.addPendingChanges(object);
			}
			if (cacheVault()) {
				synchronized (syncLock) {
					syncLock.notify();
				}
				return true;
			} else {
				// Reverts all changes back
				for (IdscObject object : listInsertObjecs) {
					mVault.removePendingChange(object, false);
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Asks the server whether a usable vault exists at node 11, filling the given vault's root
	 * values and the hint. The user id comes from mVault, then preferences, then an account lookup
	 * that stores the GUID and id. A missing, deleted, empty or incomplete vault calls
	 * onVaultNotFound and returns false. A salt different from the cache calls
	 * onVaultPasswordChange and returns true.
	 */
	private boolean checkOnlineVault(Vault vault) throws IOException, AuthExpireException {
		byte[] challengeSalt;

		boolean accessTokenAuth = false;
		int tryCount = 0;
		initOxygenClient();
		long userId = mVault != null ? mVault.getUserId() : -1;

		while (true) {
			// Give up after two attempts.
			if (tryCount++ >= 2)
				break;
			try {
				// -1 means no user id is known yet, so preferences, or the server account lookup,
				// must supply one first.
				if ( -1 == userId) {
					String naGuid = IdscPreference.getNaGuid();
					if (naGuid.length() == 0) {
						SentryLogcatAdapter.e(TAG, "Norton account is not set.");
						SecureLogger2.log(Level.INFO, getClass().getName(), "checkOnlineVault", "Norton account is not set.");
						return false;
					}

					userId = IdscPreference.getUserId();
					if (-1 == userId || IdscPreference.getNaGuid().trim().length() == 0) {
						com.lanretro.oxygen.OxygenResponse<Accounts.EncryptionKey> response = oxygenClient.getUsersKey();

						if(!response.isSuccess()) {
							SentryLogcatAdapter.e(TAG, "Get user id & Nortion Accuont GUID failed: ");
							SecureLogger2.log(Level.INFO, getClass().getName(), "checkOnlineVault", "Get user id failed");
							return false;
						}else{

							naGuid = response.getData().getClientKey().toString();
							userId = response.getData().getEntityId();
							IdscPreference.setNaGuid(naGuid);
							IdscPreference.setUserId(userId);
							IdscPreference.setNaAndUserIdPair(userId);
						}

					}
				}
				String token = getAuthToken();

				if (token.contains("DatastoreToken")) {
					accessTokenAuth = true;
					session.setAuthCookie(token);
				} else {
					accessTokenAuth = false;
					session.setAuthToken(token);
				}

				// reset the etag before initializing the session
				session.setETag(null);

				datastoreClient.initializeSession(session);

				// take request to read the data from the vault location 11
				incrementOxygenCallCount();
				OxygenResponse<DataStoreV2.NodeList> oxygenResp = datastoreClient.read(String.valueOf(userId), "11");

				// if not authorized verify with other credentials again
				if (oxygenResp.getCode() == 401 && oxygenResp.getChallengeList() == null) {
					// Only a cookie credential gets a second try, with the cookie dropped so
					// getAuthToken supplies the bearer token instead.
					if (accessTokenAuth) {
						session.setAuthCookie(null);
						session.setETag(null);
						token = getAuthToken();
						session.setAuthToken(token);
						datastoreClient.initializeSession(session);

						// take request to read the data from the vault location 11
						incrementOxygenCallCount();
						oxygenResp = datastoreClient.read(String.valueOf(userId), "11");
						accessTokenAuth = false;
					}
				}

				if (oxygenResp.getCode() != 200 && oxygenResp.getCode() != 206) {
					// it was a bad response, drop the auth cookie
					session.setAuthCookie(null);
				}

				// 404 and 410 both mean no vault, handled like an empty root node.
				if (oxygenResp.getCode() == 404 || oxygenResp.getCode() == 410) {
					onVaultNotFound();
					return false;
				} else if (oxygenResp.getCode() == 401 && oxygenResp.getChallengeList() == null) {
					if(oxygenClient != null){
						oxygenClient.callSetErrorPing(String.format("vault check, isAuthCookie:%b", accessTokenAuth), oxygenResp.getCode());
					}
					throw new AuthExpireException("Oxygen server access session expired during checkOnlineVault");
				} else if (oxygenResp.getCode() == 503) {
					if(oxygenClient != null){
						oxygenClient.callSetErrorPing("changes", oxygenResp.getCode());
					}
					throw new RatingThresholdException();
				} else if (oxygenResp.getBody() != null && (oxygenResp.getCode() == 200 || oxygenResp.getCode() == 206 || oxygenResp.getCode() == 304 || oxygenResp.getCode() == 401)) {

					SecureLogger2.log(Level.INFO, getClass().getName(), "checkOnlineVault", "Get challenge succeeded, reading node list");

					// check if this is an offline password change
					challengeSalt = readChallengeSaltFromFile();
					if (challengeSalt != null) {
						if (! IdscMessageHelper.matchesChallengeSalt(challengeSalt, vault, oxygenResp.getBody())) {
							// rejected vault means password change occurred
							onVaultPasswordChange();
							return true;
						}
					}

					// a single empty root node means there is no vault
					if (oxygenResp.getBody().getNodesCount() == 1) {
						DataStoreV2.Node node = oxygenResp.getBody().getNodes(0);
						if (node.getPath().equals("/11") && node.getValuesList().isEmpty()) {
							SecureLogger2.log(Level.INFO, getClass().getName(), "checkOnlineVault", "No Vault on the server! Have you reseted your Vault from other IDSafe clent?");
							Log.v(TAG, "No Vault on the server! Have you reseted your Vault from other IDSafe clent?");
							onVaultNotFound();
							return false;
						}
					}

					// any node marked as deleted means there is no usable vault
					for (DataStoreV2.Node node : oxygenResp.getBody().getNodesList()) {
						if (node.getDeleted()) {
							onVaultNotFound();
							return false;
						}
					}

					IdscMessageHelper.updateRootBagsFromList(vault, oxygenResp.getBody());

					// check that all the protobuf parts that are required are
					// present
					if (! isVaultComplete(vault)) {
						onVaultNotFound();
						return false;
					}

					// Leaving here with tryCount at most 2 skips the "cannot connect" error below.
					break;
				} else {
					if(oxygenClient != null){
						oxygenClient.callSetErrorPing("changes", oxygenResp.getCode());
					}
				}
			} catch (SSLException e) {
				SentryLogcatAdapter.e(TAG, "SSL Exception. Check if device time is calibrated!");
				SecureLogger2.log(Level.INFO, getClass().getName(), "checkOnlineVault", "SSL Exception. Check if device time is calibrated!");
				clearSyncState();
				throw e;
			} catch (AuthExpireException e) {
				onAuthExpired(e.getMessage());

				throw e;
			} catch (IOException|UnableToRetrieveAccessTokenException e) {
				// Retry on failure unless authentication failed
				if (e instanceof IOException && IdscUtils.isAuthenticationFailed((IOException)e)) {
					SentryLogcatAdapter.e(TAG, "Login expired! Require user to re-login.");
					SecureLogger2.log(Level.INFO, getClass().getName(), "checkOnlineVault", "401 Exception. Login expired! Require user to re-login.");
					onAuthExpired("While checking Online Vault, auth expired is detected.");
					throw new AuthExpireException("While checking Online Vault, auth expired is detected.");
				}
				// Network errors other than an authentication failure wait five seconds and try
				// again. An interrupt during the wait ends the check with IOException.
				Log.i(TAG, "IOException(" + e.getMessage() + ") while " + tryCount + " time(s) checking Online Vault.");
				Log.i(TAG, "Will recheck after 5 seconds.");
				SecureLogger2.log(Level.INFO, getClass().getName(), "checkOnlineVault", "IOException(" + e.getMessage() + ") while " + tryCount + " time(s) checking Online Vault.");

				// Sleep 5 seconds to check again.
				try {
					Thread.sleep(5000);
				} catch (InterruptedException ex) {
					Log.i(TAG, "Checking Online Vault thread is interrupted: " + ex.getMessage());
					SecureLogger2.log(Level.INFO, getClass().getName(), "checkOnlineVault", "Checking Online Vault thread is interrupted: " + ex.getMessage());
					throw new IOException("Checking Online Vault thread is interrupted!");
				}
			} catch (RatingThresholdException e) {
				SentryLogcatAdapter.e(TAG, "After max retries, IDSafe still could not connect to server to detece Vault status.");
				SecureLogger2.log(Level.INFO, getClass().getName(), "checkOnlineVault", "RatingThresholdException, After max retries, IDSafe still could not connect to server to detece Vault status.");
				// A rate limit ends the check at once as IOException, without a second try.
				throw new IOException("Rating Threshold reached!");
			}
		}

		// Example: two tries that both end in a retryable error leave tryCount at 3 after the
		// third loop check, so IOException is thrown. A success in the second try leaves it at 2.
		if (tryCount > 2) {
			SentryLogcatAdapter.e(TAG, "After max retries, IDSafe still could not connect to server to detece Vault status.");
			SecureLogger2.log(Level.INFO, getClass().getName(), "checkOnlineVault", "After max retries, IDSafe still could not connect to server to detece Vault status.");
			throw new IOException("Cannot connect to server!");
		}

		mStrPasswordHint = vault.getPasswordHint();

		Log.v(TAG, String.format("Profile Id property of root node(/11): %s", vault.getProfileId()));
		SecureLogger2.log(Level.INFO, getClass().getName(), "checkOnlineVault", String.format("Profile Id property of root node(/11): %s", vault.getProfileId()));
		// An empty profile id means no vault. isVaultComplete has already rejected a null one.
		return !(vault.getProfileId().equals(""));
	}

	// Flags the PIN data as possibly out of sync with the server and commits it.
	private void setPossibleServerPinDataMismatch(PINData pinData) {

		Log.d(TAG, "setPossibleServerPinDataMismatch");

		try {
			pinData.setIsPossibleServerPinDataMismatch(true);
			// commitPinData writes the flag into the local vault and the cache, and keeps the old
			// salt and key because the flag is set.
			commitPinData(pinData);

		} catch (Exception e) {
			SentryLogcatAdapter.e(TAG, "setPossibleServerPinDataMismatch - exception", e);
			// if there's an error setting the flag...we can't do anything.
		}
	}

	/**
	 * Records the pending delete locally before calling NKS, so a failed call leaves the flag set
	 * for resolvePendingServerPinDelete to finish later. deletePinFromNks clears the flag on
	 * success. A second expiry sends vault message 2 and is rethrown.
	 */
	private void deleteEkc(SecureString deviceKey)
			throws PINInCorrectException, IOException, RatingThresholdException, NAGUIDMismatchException, ServerSideException, AccountNotExistException, AuthExpireException, UnableToRetrieveAccessTokenException {

		// set the possible server mismatch flag. We need to issue a delete
		// request to remove whatever is there.
		PINData pinData = new PINData();
		pinData.setDeviceKey(deviceKey);
		setPossibleServerPinDataMismatch(pinData);

		try {
			Log.d(TAG, "deleteEKC - issuing DELETE call to NKS");
			deletePinFromNks(deviceKey);

		} catch (AuthExpireException e) {
			SentryLogcatAdapter.e(TAG, "deleteEKC - AuthExpireException when trying to get PIN data from NKS, will retry with ST");

			// get a service ticket through SSO
			String serviceTicket = getServiceTicketFromSSO();

			try {
				// try to issue the delete call to NKS again
				NKSClient.getInstance().setServiceTicket(serviceTicket);
				deletePinFromNks(deviceKey);

			} catch (AuthExpireException ae1) {
				SentryLogcatAdapter.e(TAG, "deleteEKC - AuthExpireException when trying to delete pin on NKS, NA logout user");
				sendVaultMessage(2);

				throw ae1;

			}

		}

	}

	/**
	 * Success and an account-not-found answer both clear the mismatch flag. A GUID mismatch sends
	 * vault message 2 and leaves the flag set. Expiry and other errors pass through to the caller,
	 * which decides whether to retry.
	 */
	private void deletePinFromNks(SecureString deviceKey)
			throws PINInCorrectException, IOException, RatingThresholdException, NAGUIDMismatchException, ServerSideException, AccountNotExistException, AuthExpireException {

		try {
			Log.d(TAG, "deletePINFromNKS");

			NKSClient.getInstance().deletePin(deviceKey.toString());

			// if the delete worked, we can clear the possibleServerPinDataMismatch flag
			resetPossibleServerPinDataMismatch();

		} catch (NAGUIDMismatchException e) {
			SentryLogcatAdapter.e(TAG, "deletePIN - NAGUIDMismatchException, means some data inconsistency, NA logout user, NKS returned: "
					+ e.getMessage());
			sendVaultMessage(2);

			throw e;
		} catch (AccountNotExistException e) {
			SentryLogcatAdapter.e(TAG, "deletePINFromNKS - AccountNotExistException, NKS returned: " + e.getMessage());
			resetPossibleServerPinDataMismatch();
			throw e;

		}
	}

	// Decrypts AES/CBC data whose first 16 bytes are the IV.
	byte[] decryptAes(byte[] aesKey, byte[] cipherText) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException, InvalidVaultPasswordException {
		byte[] key = aesKey;
		// Example: 48 bytes of input give a 16-byte IV and 32 bytes of data. With NoPadding the
		// data length must be a multiple of 16, or doFinal throws IllegalBlockSizeException.
		byte[] iv = ArrayUtils.copyOfRange(cipherText, 0, 16);
		byte[] encrypted = ArrayUtils.copyOfRange(cipherText, 16, cipherText.length);

		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		IvParameterSpec ips = new IvParameterSpec(iv);

		final Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ips);

		byte[] decrypted = cipher.doFinal(encrypted);

		return decrypted;
	}

	/**
	 * Sends the header write with the solved challenge that resetVaultPassword put on the session.
	 * On 200 the new keys, salts, IV, hint and profile values are copied into mVault, the new
	 * challenge key is stored, the cache is rewritten and the PIN is re-posted. A 401 is retried
	 * once with a fresh credential. Any other non-200 answer throws
	 * VaultPwdResetSolveChallengeException.
	 */
	boolean solveChallengeAndChangePassword(Vault vault, byte[] encryptionKey, byte[] obfuscationKey, byte[] challengePrivateKey, byte[] challengePublicKey,
			String mStrPasswordHint, SecureString mStrVaultPassword, String uri) throws VaultPwdResetSolveChallengeException, AuthExpireException, RatingThresholdException, IOException,
			NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, InvalidKeyException {

		try {

			com.lanretro.symoxygen.OxygenResponse response;

			// Write changes of Header
			String path = uri;
			response = datastoreClient.write(path, IdscMessageHelper.buildHeaderNodeList(vault, encryptionKey, obfuscationKey));

			//Header Update of pwd change
			if (response.getCode() != 200 && response.getCode() != 206) {

				// A 503 ends the reset at once as a rate-limit error, before the cookie is
				// cleared.
				if (503 == response.getCode()) {
					oxygenClient.callSetErrorPing("vaultpasswordupdate/2/ratelimit", response.getCode());
					throw new RatingThresholdException("Rate-limit caused VaultPwdResetSolveChallengeException");
				}

				session.setAuthCookie(null);
				oxygenClient.callSetErrorPing("vaultpasswordupdate", response.getCode());
				if ((response.getCode() == 401)) {

					String tokenSt = getAuthToken();

					// update session object
					setSessionToken(tokenSt);

					datastoreClient.initializeSession(session);

					// write the header again with the new session
					response = datastoreClient.write(path, IdscMessageHelper.buildHeaderNodeList(vault, encryptionKey, obfuscationKey));

					if (401 == response.getCode()) {
						oxygenClient.callSetErrorPing("vaultpasswordupdate/2/nochallenge", response.getCode());
						sendVaultMessage(5);

						throw new AuthExpireException("Oxygen server access session expired caused VaultPwdResetSolveChallengeException : Response Code - " + response.getCode());
					} else if (503 == response.getCode()) {
						oxygenClient.callSetErrorPing("vaultpasswordupdate/2/ratelimit", response.getCode());
						throw new RatingThresholdException("Rate-limit caused VaultPwdResetSolveChallengeException");
					} else if (response.getCode() != 200 && response.getCode() != 206) {
						oxygenClient.callSetErrorPing("vaultpasswordupdate/2", response.getCode());
						throw new VaultPwdResetSolveChallengeException("VaultPwdReset Solve Challenge Exception : Response Code - " + response.getCode());
					}

				}
			}
			if (response.getCode() != 200) {
				throw new VaultPwdResetSolveChallengeException("VaultPwdReset Solve Challenge Exception : Response Code - " + response.getCode());
			} else {
				// The parameters shadow the fields with the same names; "this." assigns the
				// fields.
				this.mStrPasswordHint = mStrPasswordHint;
				this.mStrVaultPassword = mStrVaultPassword;
				mVault.setEncryptionKey(encryptionKey);
				// validate obfuscationKey's length
				int obfuscationKeyLength = mVault.getObfuscationKeyLength();
				// A length mismatch is only reported through a ping here, and the key is still
				// stored.
				if(obfuscationKey.length != obfuscationKeyLength){
					VaultException innerException = new VaultException("Invalid encrypted obfuscationKey length: "+obfuscationKey.length);
					String errorMessage = innerException.getMessage() + Arrays.toString(innerException.getStackTrace());
					PingImplement.getInstance().sendInstantErrorPing(TAG, "Reset Vault", errorMessage);
				}
				mVault.setObfuscationKey(obfuscationKey);
				mVault.setPdkSalt(vault.getPdkSalt());
				mVault.setChallengeSalt(vault.getChallengeSalt());
				mVault.setChallengeIV(vault.getChallengeIV());

				mVault.setPasswordHint(mStrPasswordHint);
				mVault.setChallengePrivateKey(new SecureBinary(challengePrivateKey));
				mVault.setProfile(vault.getProfiles());
				mVault.setProfileId(vault.getProfileId());
				mVault.setProfileVersion(vault.getProfileVersion());
				mVault.setCognitoIdentityId(vault.getCognitoIdentityId());
				mVault.setFileEncryptionKey(vault.getFileEncryptionKey());

				String rpVaultPreferenceName = ResetPasswordKeyUtils.getResetVaultPreferenceName();
				// The new challenge key goes into the keystore reset store, because storeResetKeys
				// never overwrites a key that already exists.
				ResetPasswordKeyUtils.encryptAndStoreKeys(challengePublicKey, ResetPasswordKeyUtils.getResetVaultAliasName(),
						"challengeKey", rpVaultPreferenceName);

				mChallengePublicKey = new SecureBinary((byte[]) challengePublicKey.clone());

				mVault.setEncryptedVaultPasswordHash(mStrVaultPassword, mKey, mObfuscationKey);

				copyVaultTo(mVault);

				cacheVault();
				// preservePIN needs the new challenge key set above, because the re-posted PIN
				// entry wraps it.
				preservePIN();
				Log.i(this.getClass().getName(), "Vault password updated Successfully");
				return true;
			}
		} catch (IOException e) {
			if (IdscUtils.isAuthenticationFailed(e)) {
				SecureLogger2.log(Level.INFO, getClass().getName(), "solveChallengeAndChangePassword", "Login expired! Require user to re-login");
				SentryLogcatAdapter.e(TAG, "Login expired! Require user to re-login");
			}
			throw e;
		} catch (AuthExpireException e) {
			SecureLogger2.log(Level.INFO, getClass().getName(), "solveChallengeAndChangePassword", e.getMessage());
			throw e;
		} catch (RatingThresholdException e) {
			SecureLogger2.log(Level.INFO, getClass().getName(), "solveChallengeAndChangePassword", e.getMessage());
			throw e;
		} catch (VaultPwdResetSolveChallengeException e) {
			SecureLogger2.log(Level.INFO, getClass().getName(), "solveChallengeAndChangePassword", e.getMessage());
			throw e;
		} catch (Exception e) {
			// Any exception not listed, such as a crypto failure during the copy, leaves as an
			// unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}

	private void addObjectWithStatus(IdscObject idscObject, VaultObjectStatus status) {
		idscObject.setStatus(status);
		commitObject(idscObject);
	}

    // Builds a single id -> object map from all given lists; later entries replace earlier ones with the same id.
    private Map<String, IdscObject> mapObjectsById(List<? extends IdscObject>... objectLists) {
        Map<String, IdscObject> objectsById = new HashMap<>();
        for (List<? extends IdscObject> objectList : objectLists) {
            for (IdscObject idscObject : objectList) {
                objectsById.put(idscObject.getId(), idscObject);
            }
        }
        return objectsById;
    }

    /**
     * Queues the object as a pending change and persists the vault through cacheVault. Returns
     * false with nothing queued when the vault is closed or mVault is null.
     */
    private boolean commitObject(IdscObject idscObject) {
        if (!vaultOpen) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "commitObjectToVault", "Vault is not open. Cannot make changes to it.");
            SentryLogcatAdapter.e(TAG, "Vault is not open. Cannot make changes to it.");
            return false;
        }
        if (this.mVault != null) {
            this.mVault.addPendingChanges(idscObject);
            if (cacheVault()) {
                // Wakes the sync thread if it is blocked in syncLock.wait, so the change is
                // uploaded without waiting for another event.
                synchronized (this.syncLock) {
                    this.syncLock.notify();
                }
                return true;
            }
            this.mVault.removePendingChange(idscObject, false);
            return false;
        }
        return false;
    }

    /**
     * Answers each server challenge by AES-decrypting its client data. The key is chosen in order
     * from an explicit password, the given raw key, the PIN-held key, the vault password, or the
     * cached challenge key. Only the last challenge's answer is kept in the returned list. The
     * caught crypto and network errors become VaultException; InvalidVaultPasswordException and
     * the PIN errors pass through.
     */
    private DataStoreV2.ChallengeList decryptChallenge2(Vault tempVault, OxygenResponse<DataStoreV2.NodeList> oxygenResponse, int appId, String channelPath2, @Nullable String nPIIRealPassword, byte[] asymmetricKeyBytes) throws InvalidVaultPasswordException, PINInCorrectException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException, UnableToRetrieveAccessTokenException, VaultException {
        Log.i(TAG, String.format("decryptChallenge() bags=%d, challenges=%d", Integer.valueOf(oxygenResponse.getChallengeList().getChallengesList().size()), Integer.valueOf(oxygenResponse.getChallengeList().getChallengesCount())));
        SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", String.format("decryptChallenge() bags=%d, challenges=%d", Integer.valueOf(oxygenResponse.getChallengeList().getChallengesList().size()), Integer.valueOf(oxygenResponse.getChallengeList().getChallengesCount())));
        // Its sessionKey, publicKey and nonce fields receive the IV, the salt and the challenge
        // private key that applyChallengeParams reads from this response.
        VaultChallengeState vaultChallengeState = new VaultChallengeState(this);
        applyChallengeParams(tempVault, oxygenResponse, "decryptChallenge", vaultChallengeState, channelPath2);
        DataStoreV2.ChallengeList result = null;
        for (DataStoreV2.Challenge value : oxygenResponse.getChallengeList().getChallengesList()) {
            Log.i(TAG, String.format("  ChallengeRequest: challenge=%s(%d) appid=%d sessionid=%d", value.getClientData(), Integer.valueOf(value.getClientData().size()), Integer.valueOf(value.getAppId()), Long.valueOf(value.getSessionId())));
            SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", String.format("  ChallengeRequest: challenge=%s(%d) appid=%d sessionid=%d", value.getClientData(), Integer.valueOf(value.getClientData().size()), Integer.valueOf(value.getAppId()), Long.valueOf(value.getSessionId())));
            byte[] challenge = value.getClientData().toByteArray();
            try {
                byte[] leekDataBytes = null;
                if (nPIIRealPassword != null) {
                    leekDataBytes = decryptChallengeKey(tempVault, new SecureString(nPIIRealPassword), vaultChallengeState.sessionKey, vaultChallengeState.publicKey, vaultChallengeState.nonce);
                } else if (asymmetricKeyBytes != null) {
                    leekDataBytes = asymmetricKeyBytes;
                } else if (!this.hasCachedPassword.booleanValue() || this.mChallengePublicKey == null) {
                    if (this.mIsLoginUsingPIN && this.mStrVaultPassword == null) {
                        if (this.mChallengePublicKey == null) {
                            this.mChallengePublicKey = new SecureBinary(getChallengePublicKeyUsingPIN(this.mPIN).access().clone());
                        }
                        leekDataBytes = this.mChallengePublicKey.access();
                    } else {
                        Log.i("Calling getChallengePublicKey", "getChallengePublicKey()");
                        leekDataBytes = decryptChallengeKey(tempVault, this.mStrVaultPassword, vaultChallengeState.sessionKey, vaultChallengeState.publicKey, vaultChallengeState.nonce);
                    }
                } else {
                    leekDataBytes = this.mChallengePublicKey.access();
                }
                DataStoreV2.Challenge dataStoreChallenge = DataStoreV2.Challenge.newBuilder().setDecryptedChallenge(ByteString.copyFrom(decryptAes(leekDataBytes, challenge))).setAppId(appId).setSessionId(value.getSessionId()).setEntityId(value.getEntityId()).build();
                result = DataStoreV2.ChallengeList.newBuilder().addChallenges(dataStoreChallenge).build();
            } catch (IOException e) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", "IOException: " + e.getMessage());
                throw new VaultException("IOException: " + e.getMessage(), e);
            } catch (InvalidKeyException e2) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", "InvalidKeyException: " + e2.getMessage());
                throw new VaultException("InvalidKeyException: " + e2.getMessage(), e2);
            } catch (NoSuchAlgorithmException e3) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", "NoSuchAlgorithmException: " + e3.getMessage());
                throw new VaultException("NoSuchAlgorithmException: " + e3.getMessage(), e3);
            } catch (IllegalBlockSizeException e4) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", "IllegalBlockSizeException: " + e4.getMessage());
                throw new VaultException("IllegalBlockSizeException: " + e4.getMessage(), e4);
            } catch (NoSuchPaddingException e5) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", "NoSuchPaddingException: " + e5.getMessage());
                throw new VaultException("NoSuchPaddingException: " + e5.getMessage(), e5);
            } catch (BadPaddingException e6) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", "BadPaddingException: " + e6.getMessage());
                throw new VaultException("BadPaddingException: " + e6.getMessage(), e6);
            } catch (InvalidAlgorithmParameterException e7) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", "InvalidAlgorithmParameterException: " + e7.getMessage());
                throw new VaultException("InvalidAlgorithmParameterException: " + e7.getMessage(), e7);
            } catch (NoSuchProviderException e8) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", "NoSuchProviderException: " + e8.getMessage());
                throw new VaultException("NoSuchProviderException: " + e8.getMessage(), e8);
            } catch (RatingThresholdException e9) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", "RatingThresholdException: " + e9.getMessage());
                throw new VaultException("RatingThresholdException: " + e9.getMessage(), e9);
            } catch (AuthExpireException e10) {
                SecureLogger2.log(Level.INFO, getClass().getName(), "decryptChallenge", "AuthExpireException: " + e10.getMessage());
                throw new VaultException("AuthExpireException: " + e10.getMessage(), e10);
            }
        }
        return result;
    }

    /**
     * Scans the node at channelPath for challengeIV, challengeSalt, Version and the hint value
     * named by the braced identifier, storing each one into the vault, and the IV and salt into
     * vcs as well. A missing IV or salt falls back to the vault's own value; if it is still
     * missing, a VaultException names the missing value. The private key of the last challenge
     * ends up in vcs.nonce and in the vault.
     */
    private void applyChallengeParams(Vault vault, OxygenResponse<DataStoreV2.NodeList> getchangesResponse, String logtag, VaultChallengeState vcs, String channelPath) throws VaultException {
        for (DataStoreV2.Node node : getchangesResponse.getBody().getNodesList()) {
            String path = node.getPath();
            SecureLogger2.log(Level.INFO, getClass().getName(), logtag, String.format("  path=%s", path));
            Log.v(TAG, String.format("  path=%s", path));
            // Matching is case-insensitive, both for the node path and for the value names.
            if (path.equalsIgnoreCase(channelPath)) {
                for (DataStoreV2.Value znode : node.getValuesList()) {
                    if (znode.getName().equalsIgnoreCase("challengeIV")) {
                        vcs.sessionKey = Vault.extractValueFromCRCSignature(znode.getDataBinary().toByteArray());
                        Log.v(TAG, String.format("decryptChallenge - Got initVector from server getchanges. size: %d", Integer.valueOf(vcs.sessionKey.length)));
                        vault.setChallengeIV(vcs.sessionKey);
                    } else if (znode.getName().equalsIgnoreCase("challengeSalt")) {
                        vcs.publicKey = Vault.extractValueFromCRCSignature(znode.getDataBinary().toByteArray());
                        Log.i(TAG, "After extractValueFromCRCSignature" + vcs.publicKey);
                        Log.i(TAG, String.format("decryptChallenge - Got salt from server getchanges /11. size: %d", Integer.valueOf(vcs.publicKey.length)));
                        vault.setChallengeSalt(vcs.publicKey);
                    } else if (znode.getName().equalsIgnoreCase("Version")) {
                        vault.setProfileVersion(znode.getDataUint32());
                        Log.v(TAG, String.format("    Version: %d", vault.getProfileVersion()));
                    } else if (znode.getName().equalsIgnoreCase("{8CFB92F1-A13C-41b6-95D3-8C08390160C9}")) {
                        vault.setPasswordHint(znode.getDataString());
                        Log.v(TAG, String.format("    Password hint: %s", vault.getPasswordHint()));
                    }
                }
            }
        }
        if (vcs.sessionKey == null) {
            SecureLogger2.log(Level.INFO, getClass().getName(), logtag, "Got null initVector from server getchanges, using tempVault's IV");
            Log.d(TAG, "decryptChallenge - Got null initVector from server getchanges, using tempVault's IV");
            vcs.sessionKey = vault.getChallengeIV();
        }
        if (vcs.publicKey == null) {
            SecureLogger2.log(Level.INFO, getClass().getName(), logtag, "Got null salt from server getchanges, using tempVault's salt");
            Log.d(TAG, "decryptChallenge - Got null salt from server getchanges, using tempVault's salt");
            Log.i("Null check for salt and asign vault.getChallenegeSalt()", "Salt : " + vault.getChallengeSalt());
            vcs.publicKey = vault.getChallengeSalt();
        }
        if (vcs.sessionKey == null) {
            SecureLogger2.log(Level.INFO, getClass().getName(), logtag, " Got null IV from tempVault too, throwing exception");
            Log.d(TAG, "decryptChallenge - Got null IV from tempVault too, throwing exception");
            throw new VaultException("/11/challengeIV not found");
        } else if (vcs.publicKey == null) {
            Log.i("Null check for salt and throw exception", "Salt : " + vcs.publicKey);
            SecureLogger2.log(Level.INFO, getClass().getName(), logtag, " Got null salt from tempVault too, throwing exception");
            Log.i(TAG, "decryptChallenge - Got null salt from tempVault too, throwing exception");
            throw new VaultException("/11/challengeSalt not found");
        } else {
            Log.v(TAG, String.format("  initVector.length=%d salt.length=%d", Integer.valueOf(vcs.sessionKey.length), Integer.valueOf(vcs.publicKey.length)));
            if (getchangesResponse.getChallengeList() != null && getchangesResponse.getChallengeList().getChallengesList() != null) {
                for (DataStoreV2.Challenge challenge : getchangesResponse.getChallengeList().getChallengesList()) {
                    vcs.nonce = challenge.getPrivateKey().toByteArray();
                    vault.setChallengePrivateKey(new SecureBinary(challenge.getPrivateKey().toByteArray()));
                }
            }
        }
    }

    /**
     * Derives an AES key with PBKDF2 from the account id, a fixed prefix, the vault password and a
     * fixed suffix, using the vault's HMAC algorithm, the given salt and the vault's iteration
     * count. It then AES/CBC-decrypts the private key with the IV. Legacy-format vaults use the
     * account name instead of the GUID. encryptPublicKey2 must build the same string, or the key
     * will not round-trip.
     */
    private byte[] decryptChallengeKey(Vault vault, SecureString vaultPassword, byte[] sessionKey, byte[] salt, byte[] privateKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, InvalidVaultPasswordException, NoSuchProviderException {
        SecureString accountKey;
        if (vault.isLegacyChallengeFormat()) {
            String NA = IdscPreference.getNA();
            accountKey = new SecureString(NA);
        } else {
            accountKey = new SecureString(IdscPreference.getNaGuid());
        }
        SecureString XXX = new SecureString("CHALLENGE_SALT_PREFIX_PLACEHOLDER");
        SecureString YYY = new SecureString("CHALLENGE_SALT_SUFFIX_PLACEHOLDER");
        accountKey.append(XXX);
        accountKey.append(vaultPassword);
        accountKey.append(YYY);
        Log.i("getChallengePubliceKey()", "Called from decryptChallengeV2");
        Log.v("PBKDF Parameters : ", "vault Password Length :" + vaultPassword.length() + " AES_KEY_SIZE :32 Salt :" + salt + " PBKDFiterations :" + vault.getChallengePBKDF2Iteration());
        SecureBinary challengeKey = Vault.PBKDF2(vault.getHmacAlgorithm(), accountKey, 32, salt, vault.getChallengePBKDF2Iteration());
        SecretKeySpec key = new SecretKeySpec(challengeKey.access(), "AES");
        IvParameterSpec aesParamSpec = new IvParameterSpec(sessionKey);
        Cipher aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
        // 2 is Cipher.DECRYPT_MODE; encryptPublicKey2 passes 1, Cipher.ENCRYPT_MODE.
        aesCipher.init(2, key, aesParamSpec);
        return new SecureBinary(aesCipher.doFinal(privateKey)).access();
    }

    /**
     * Encrypts a random value, named privateKey here, under the challenge key derived exactly as
     * in decryptChallengeKey. A missing IV or salt, or an empty account name for a legacy vault,
     * throws IllegalStateException, which is not wrapped. With NoPadding the input must be a
     * multiple of 16 bytes; every caller here passes 32 bytes.
     */
    byte[] encryptPublicKey2(Vault vault, byte[] privateKey, SecureString vaultPassword) throws VaultException {
        try {
            byte[] sessionKey = vault.getChallengeIV();
            byte[] salt = vault.getChallengeSalt();
            if (sessionKey != null) {
                if (salt != null) {
                    Log.v(TAG, String.format("encryptPublicKey(): ChallengeIV length: %d, ChallengeSalt length: %d", Integer.valueOf(sessionKey.length), Integer.valueOf(salt.length)));
                    SecureString XXX = new SecureString("CHALLENGE_SALT_PREFIX_PLACEHOLDER");
                    SecureString YYY = new SecureString("CHALLENGE_SALT_SUFFIX_PLACEHOLDER");
                    SecureString accountKey = null;
                    if (vault.isLegacyChallengeFormat()) {
                        String NA = IdscPreference.getNA();
                        if (NA.length() == 0) {
                            SecureLogger2.log(Level.INFO, getClass().getName(), "encryptPublicKey", "Norton account is empty");
                            throw new IllegalStateException("Norton account is empty");
                        }
                        accountKey = new SecureString(NA);
                    } else {
                        accountKey = new SecureString(IdscPreference.getNaGuid());
                    }
                    accountKey.append(XXX);
                    accountKey.append(vaultPassword);
                    accountKey.append(YYY);
                    SecureBinary challengeKey = Vault.PBKDF2(vault.getHmacAlgorithm(), accountKey, 32, salt, vault.getChallengePBKDF2Iteration());
                    SecretKeySpec key = new SecretKeySpec(challengeKey.access(), "AES");
                    IvParameterSpec aesParamSpec = new IvParameterSpec(sessionKey);
                    Cipher aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
                    aesCipher.init(1, key, aesParamSpec);
                    return aesCipher.doFinal(privateKey);
                }
                SecureLogger2.log(Level.INFO, getClass().getName(), "encryptPublicKey", "ChallengeSalt is null");
                throw new IllegalStateException("ChallengeSalt is null");
            }
            SecureLogger2.log(Level.INFO, getClass().getName(), "encryptPublicKey", "ChallengeIV is null");
            throw new IllegalStateException("ChallengeIV is null");
        } catch (InvalidKeyException e) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "encryptPublicKey", "InvalidKeyException: " + e.getMessage());
            throw new VaultException("InvalidKeyException: " + e.getMessage(), e);
        } catch (NoSuchAlgorithmException e2) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "encryptPublicKey", "NoSuchAlgorithmException: " + e2.getMessage());
            throw new VaultException("NoSuchAlgorithmException: " + e2.getMessage(), e2);
        } catch (IllegalBlockSizeException e3) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "encryptPublicKey", "IllegalBlockSizeException: " + e3.getMessage());
            throw new VaultException("IllegalBlockSizeException: " + e3.getMessage(), e3);
        } catch (NoSuchPaddingException e4) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "encryptPublicKey", "NoSuchPaddingException: " + e4.getMessage());
            throw new VaultException("NoSuchPaddingException: " + e4.getMessage(), e4);
        } catch (BadPaddingException e5) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "encryptPublicKey", "BadPaddingException: " + e5.getMessage());
            throw new VaultException("BadPaddingException: " + e5.getMessage(), e5);
        } catch (InvalidAlgorithmParameterException ex) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "encryptPublicKey", "InvalidAlgorithmParameterException: " + ex.getMessage());
            throw new VaultException("InvalidAlgorithmParameterException: " + ex.getMessage(), ex);
        } catch (UnsupportedEncodingException ex2) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "encryptPublicKey", "UnsupportedEncodingException: " + ex2.getMessage());
            throw new VaultException("UnsupportedEncodingException: " + ex2.getMessage(), ex2);
        }
    }

    private void sendVaultMessage(int responseCode, ArrayList<String> responseMessages) {
        IdscUtils.sendBroadCast(this.mContext, "vault_message", responseCode, responseMessages);
    }

    /**
     * Wraps mKey and the challenge key with the PIN into a new PIN entry, derives the lookup key
     * from the PIN and the new salt, and posts both to NKS. pinData first records the current salt
     * and wrapped key as old values, so a change that times out can still be unlocked with them.
     * mVault, mKey and mChallengePublicKey must be set.
     */
    private int postEncryptionKeyChallenge(SecureString nPIIRealPin, VaultOperation pinOperation) throws VaultException, RatingThresholdException, IOException, NAGUIDMismatchException, PINInCorrectException, AccountNotExistException, ServerSideException, AuthExpireException, UnableToRetrieveAccessTokenException {
        PINData pinData = new PINData();
        pinData.setOldSaltForPossibleServerPinDataMismatch(this.mVault.getPinSalt());
        pinData.setOldEncryptionKeyForPINForPossibleServerPinDataMismatch(this.mVault.getEncryptionKeyForPIN());
        Log.d(TAG, "postEKC - encrypting Vault Key and getting EKC. PIN Operation : " + pinOperation.toString());
        SecureBinary encryptionKeyForPIN = encryptVaultKey(nPIIRealPin, this.mKey, this.mChallengePublicKey.access(), pinData);
        Log.d(TAG, "postEKC - Creating PBKDF2 PIN Lookup Key : " + pinOperation.toString());
        SecureBinary pinLookupKey = Vault.PBKDF2(IdscObject.getDefaultHmacAlgorithm(), nPIIRealPin, 32, pinData.getPinSalt(), 1000);
        // CREATE clears the NKS token and sets a fresh service ticket before posting, and an
        // expiry then logs the user out at once. Other operations retry once with a new ticket.
        if (pinOperation == VaultOperation.CREATE) {
            Log.d(TAG, "postEKC - clearing NKS token, when creating a new entry you have to request with a new ST");
            NKSClient.getInstance().clearToken();
            String serviceTicket = getServiceTicketFromSSO();
            NKSClient.getInstance().setServiceTicket(serviceTicket);
        }
        try {
            return createPinInNks(pinLookupKey, this.mVault.getDeviceKey(), encryptionKeyForPIN, pinData, pinOperation);
        } catch (AuthExpireException e) {
            if (pinOperation == VaultOperation.CREATE) {
                onAuthExpired(e.getMessage());
                throw e;
            }
            SentryLogcatAdapter.e(TAG, "postEKC - AuthExpireException from NKS, will try with ST");
            String serviceTicket2 = getServiceTicketFromSSO();
            try {
                NKSClient.getInstance().setServiceTicket(serviceTicket2);
                return createPinInNks(pinLookupKey, this.mVault.getDeviceKey(), encryptionKeyForPIN, pinData, pinOperation);
            } catch (AuthExpireException e2) {
                SentryLogcatAdapter.e(TAG, "postEKC - AuthExpireException from NKS, even with ST, require NA Login");
                onAuthExpired(e.getMessage());
                throw e2;
            }
        }
    }
    private VaultClientDelegate mDelegate;

    /**
     * Returns the array from decryptVaultkeyWithPIN, which callers read as {challenge key, vault
     * key}. Every crypto error becomes VaultException.
     */
    private SecureBinary[] decryptVaultKey(SecureString pin, byte[] ekc) throws VaultException {
        try {
            Log.d(TAG, "getDecryptedVaultKeyAndChallengeKey - got EKC from NKS - going to decrypt EKC to get Vault key and Challenge Public key");
            return this.mVault.decryptVaultkeyWithPIN(pin, ekc);
        } catch (NoSuchAlgorithmException e) {
            throw new VaultException("NoSuchAlgorithmException: " + e.getMessage(), e);
        } catch (NoSuchPaddingException e2) {
            throw new VaultException("NoSuchPaddingException: " + e2.getMessage(), e2);
        } catch (InvalidAlgorithmParameterException e3) {
            throw new VaultException("InvalidAlgorithmParameterException: " + e3.getMessage(), e3);
        } catch (IllegalBlockSizeException e4) {
            throw new VaultException("IllegalBlockSizeException: " + e4.getMessage(), e4);
        } catch (BadPaddingException e5) {
            throw new VaultException("BadPaddingException: " + e5.getMessage(), e5);
        } catch (NoSuchProviderException e6) {
            throw new VaultException("NoSuchProviderException: " + e6.getMessage(), e6);
        } catch (InvalidKeyException e7) {
            throw new VaultException("InvalidKeyException: " + e7.getMessage(), e7);
        } catch (UnsupportedEncodingException e8) {
            throw new VaultException("UnsupportedEncodingException: " + e8.getMessage(), e8);
        }
    }

    /**
     * The challenge key is cloned, so SecureBinary gets its own copy. data is filled in by
     * encryptVaultKeyWithPIN, and the caller reads the new salt from it afterwards.
     */
    private SecureBinary encryptVaultKey(SecureString pin, SecureBinary vaultK, byte[] pinGameKey, PINData data) throws VaultException {
        byte[] ekc;
        try {
            Log.d(TAG, "getEncryptedEncryptionKeyAndChallengeKey - encrypting Vault Key and getting EKC");
            ekc = this.mVault.encryptVaultKeyWithPIN(vaultK, pin, new SecureBinary((byte[]) pinGameKey.clone()), data);
        } catch (NoSuchAlgorithmException e) {
            throw new VaultException("NoSuchAlgorithmException: " + e.getMessage(), e);
        } catch (NoSuchPaddingException e2) {
            throw new VaultException("NoSuchPaddingException: " + e2.getMessage(), e2);
        } catch (InvalidAlgorithmParameterException e3) {
            throw new VaultException("InvalidAlgorithmParameterException: " + e3.getMessage(), e3);
        } catch (IllegalBlockSizeException e4) {
            throw new VaultException("IllegalBlockSizeException: " + e4.getMessage(), e4);
        } catch (BadPaddingException e5) {
            throw new VaultException("BadPaddingException: " + e5.getMessage(), e5);
        } catch (NoSuchProviderException e6) {
            throw new VaultException("NoSuchProviderException: " + e6.getMessage(), e6);
        } catch (InvalidKeyException e7) {
            throw new VaultException("InvalidKeyException: " + e7.getMessage(), e7);
        } catch (UnsupportedEncodingException e8) {
            throw new VaultException("UnsupportedEncodingException: " + e8.getMessage(), e8);
        }
        return new SecureBinary(ekc);
    }

    /**
     * Maps NKS errors to local actions. An unknown account purges the PIN, and a GUID mismatch
     * logs the user out. For a wrong PIN, with the stored count at 4 the fifth wrong PIN purges
     * the PIN, resets the PIN setting and throws PINInCorrectAttemptsExceededException; at counts
     * 0 to 3 the count is raised and the error rethrown.
     */
    private byte[] fetchEncryptionKeyFromNks(SecureBinary PINLookUpKey, SecureString pin) throws PINInCorrectException, RatingThresholdException, IOException, AuthExpireException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException {
        try {
            Log.d(TAG, "getEncryptionKeyAndChallengeKeyFromNKS - Getting EKC from NKS using PIN Lookup key and Device key");
            return NKSClient.getInstance().openVaultUsingPin(pin.toString(), PINLookUpKey);
        } catch (AccountNotExistException e) {
            SentryLogcatAdapter.e(TAG, "getEncryptionKeyAndChallengeKeyFromNKS - AccountNotExistException, NKS returned: " + e.getMessage());
            clearPin(true);
            throw e;
        } catch (NAGUIDMismatchException NAE) {
            SentryLogcatAdapter.e(TAG, "getEncryptionKeyAndChallengeKeyFromNKS - NAGUIDMismatchException, NKS returned: " + NAE.getMessage());
            onAuthExpired("getEncryptionKeyAndChallengeKeyFromNKS - NAGUIDMismatchException, NKS returned: " + NAE.getMessage());
            throw NAE;
        } catch (PINInCorrectException PINICE) {
            int pinFailCount = IdscPreference.getPinFailCount();
            if (pinFailCount == 4) {
                SentryLogcatAdapter.e(TAG, "getEncryptionKeyAndChallengeKeyFromNKS - Max attempts exceeded with incorrect pin, purge local pin data, NKS returned: " + PINICE.getMessage());
                clearPin(true);
                ConfigurationManager.getInstance().setPin(2, IdscPreference.getNaGuid());
                throw new PINInCorrectAttemptsExceededException("Max attempts exceeded with incorrect pin, pin data will be purged");
            }
            IdscPreference.setPinFailCount(pinFailCount + 1);
            throw PINICE;
        }
    }

    /**
     * Posts the PIN entry and commits pinData to the local vault on success.
     * postEncryptionKeyChallenge passes the lookup key as deviceKey and the device key as
     * partialPin. A timeout sets the mismatch flag for CHANGE and SALT_ROTATE, or deletes the
     * server entry for CREATE. An unknown account on CHANGE or SALT_ROTATE purges the local PIN,
     * and a GUID mismatch logs the user out.
     */
    private int createPinInNks(SecureBinary deviceKey, SecureString partialPin, SecureBinary ekc, PINData pinData, VaultOperation op) throws RatingThresholdException, IOException, AuthExpireException, NAGUIDMismatchException, PINInCorrectException, AccountNotExistException, ServerSideException, VaultException, UnableToRetrieveAccessTokenException {
        try {
            Log.d(TAG, "postEncryptionKeyAndChallengeKeyToNKS - PIN Operation: " + op.toString());
            int createPinResult = NKSClient.getInstance().createPin(partialPin.toString(), deviceKey, ekc);
            commitPinData(pinData);
            return createPinResult;
        } catch (SocketTimeoutException tex) {
            SentryLogcatAdapter.e(TAG, "postEncryptionKeyAndChallengeKeyToNKS - SocketTimeoutException, possible server data mismatch scenario, will initiate backup data: " + tex.getMessage());
            if (op == VaultOperation.SALT_ROTATE || op == VaultOperation.CHANGE) {
                setPossibleServerPinDataMismatch(pinData);
            } else if (op == VaultOperation.CREATE) {
                deleteEkc(partialPin);
            }
            throw tex;
        } catch (AccountNotExistException ANEE) {
            SentryLogcatAdapter.e(TAG, "postEncryptionKeyAndChallengeKeyToNKS - AccountNotExistException: " + ANEE.getMessage());
            if (op == VaultOperation.CHANGE || op == VaultOperation.SALT_ROTATE) {
                clearPin(true);
                if (mIsLoginUsingPIN) {
                    sendVaultMessage(2);
                }
            }
            throw ANEE;
        } catch (NAGUIDMismatchException NAE) {
            SentryLogcatAdapter.e(TAG, "postEncryptionKeyAndChallengeKeyToNKS - NAGUIDMismatchException, means some data inconsistency, NA logout user: " + NAE.getMessage());
            onAuthExpired("postEncryptionKeyAndChallengeKeyToNKS - NAGUIDMismatchException, means some data inconsistency, NA logout user" + NAE.getMessage());
            throw NAE;
        }
    }

    /**
     * Always fetches both keys from NKS and returns one: index 1 for VAULT_KEY, index 0 for
     * CHALLENGE_KEY, null for any other type.
     */
    private SecureBinary getKeyUsingPin(SecureString pin, VaultKeyType keyType) throws InvalidKeyException, RatingThresholdException, PINInCorrectException, IOException, AuthExpireException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, InvalidVaultPasswordException, PINInCorrectAttemptsExceededException, VaultException, UnableToRetrieveAccessTokenException {
        SecureBinary[] keys = getVaultKeysUsingPin(pin);
        if (keyType == VaultKeyType.VAULT_KEY) {
            Log.d(TAG, "getKeyUsingPIN - got Vault key");
            return keys[1];
        } else if (keyType != VaultKeyType.CHALLENGE_KEY) {
            return null;
        } else {
            Log.d(TAG, "getKeyUsingPIN - got Challenge Public key");
            return keys[0];
        }
    }

    /**
     * Copies the new salt and wrapped key into the vault. The old values are dropped unless the
     * mismatch flag is set, since they are needed only to unlock an out-of-date server entry.
     */
    private void commitPinData(PINData pinData) {
        Log.d(TAG, "commitPINDataToLocalVault");
        this.mVault.setPinSalt(pinData.getPinSalt());
        this.mVault.setEncryptionKeyForPIN(pinData.getEncryptionKeyForPIN());
        if (!pinData.isPossibleServerPinDataMismatch()) {
            pinData.setOldSaltForPossibleServerPinDataMismatch(null);
            pinData.setOldEncryptionKeyForPINForPossibleServerPinDataMismatch(null);
        }
        this.mVault.setPINData(pinData);
        cacheVault();
    }

    /**
     * Writes the kit only when it has both a challenge IV and a salt, and returns whether the file
     * was written. Synchronized on the client, as cacheVault is, so two writes of the kit file do
     * not overlap.
     */
    private synchronized boolean cacheVaultRecoveryKit(VaultRecoveryKit recoKit) {
        boolean cached = false;
        String sourceMethod = "cacheVaultRecoveryKit";
        Log.v(TAG, sourceMethod);
        if (!(recoKit.getChallengeIV() == null || recoKit.getChallengeSalt() == null)) {
            String fileName = recoveryFileName(IdscPreference.getNaGuid());
            ObjectOutputStream oos = null;
            try {
                // Context.MODE_PRIVATE: the file is replaced, not appended, and is
                // private to the app.
                oos = new ObjectOutputStream(mContext.openFileOutput(fileName, Context.MODE_PRIVATE));
                oos.writeObject(recoKit);
                cached = true;
            } catch (FileNotFoundException e) {
                SecureLogger2.log(Level.INFO, getClass().getName(), sourceMethod, String.format("cacheVaultRecoveryKit(): FileNotFoundException: %s", e.getMessage()));
                SentryLogcatAdapter.e(TAG, String.format("cacheVaultRecoveryKit(): FileNotFoundException: %s", e.getMessage()));
            } catch (IOException e) {
                SecureLogger2.log(Level.INFO, getClass().getName(), sourceMethod, String.format("cacheVaultRecoveryKit(): IOException: %s", e.getMessage()));
                SentryLogcatAdapter.e(TAG, String.format("cacheVaultRecoveryKit(): IOException: %s", e.getMessage()), e);
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e2) {
                        SecureLogger2.log(Level.INFO, getClass().getName(), sourceMethod, String.format("cacheVaultRecoveryKit(): close persistence file failed: %s", e2.getMessage()));
                        SentryLogcatAdapter.e(TAG, String.format("cacheVaultRecoveryKit(): close persistence file failed: %s", e2.getMessage()), e2);
                    }
                }
            }
        }
        return cached;
    }
}

// vim: expandtab:ts=4:sw=4:softtabstop=4
