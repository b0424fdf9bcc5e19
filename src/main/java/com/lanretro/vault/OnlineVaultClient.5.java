package com.lanretro.vault;
import android.util.Log;

import androidx.annotation.Nullable;
import com.google.protobuf.ByteString;
import com.lanretro.idsc.IdscPreference;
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
import com.lanretro.mobile.idsc.shared.logging.SecureLogger2;
import com.lanretro.oxygen.OxygenClient;
import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2;
import com.lanretro.oxygen.rest.accounts.messages.Accounts;
import com.lanretro.spoc.SpocClient;
import com.lanretro.symoxygen.DatastoreClient;
import com.lanretro.symoxygen.OxygenResponse;
import com.lanretro.symoxygen.Session;
import com.lanretro.util.Base64Helper;
import com.lanretro.util.IdscUtils;
import com.lanretro.vault.data.Address;
import com.lanretro.vault.data.AssociatedUrl;
import com.lanretro.vault.data.Authenticator;
import com.lanretro.vault.data.DeletedUnknownBreach;
import com.lanretro.vault.data.File;
import com.lanretro.vault.data.Identity;
import com.lanretro.vault.data.IdscObject;
import com.lanretro.vault.data.Vault;
import com.lanretro.vault.data.VaultRecoveryData;
import com.lanretro.vault.data.VaultRecoveryKit;
import com.lanretro.vault.data.Wallet;
import com.lanretro.vault.data.type.VaultObjectStatus;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;
import com.lanretro.vault.exception.VaultNotFoundException;

import io.sentry.android.core.SentryLogcatAdapter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.List;
import java.util.logging.Level;

/**
 * Vault client backed by the Oxygen datastore. All requests go through datastoreClient using the
 * shared session, so any header or cookie set on session applies to later calls until cleared. The
 * list getters return null until vaultOpen is true.
 */
public class OnlineVaultClient extends VaultClient implements SpocClient.SpocCallback, Runnable {

    private static final String TAG;
    DatastoreClient datastoreClient;
    Session session;
    /**
     * Gates every list getter and forceSync; when false those return null or false without
     * touching mVault.
     */
    private boolean vaultOpen = false;
    /**
     * Replaced by every non-throwing fetchAndStoreRecoveryKit call, including with null on 404/410
     * or a null response.
     */
    private VaultRecoveryKit cachedRecoveryKit;
    private OxygenClient oxygenClient;
    private final int encryptionKeyType;
    private OnlineVaultNetworkListener helper;
    /**
     * Set to true by downloadRecoveryKit once a valid recovery kit has been read.
     */
    private Boolean hasCachedPassword;

    /**
     * Creates the vault on the server. The node id comes from the account's encryption key and is
     * saved as the user id only after the root bag write returns 200.
     */
    @Override
    public void createVaultV2(SecureString password, String hint) throws IOException, VaultException, RatingThresholdException,
            AuthExpireException, UnableToRetrieveAccessTokenException {
        Log.v(TAG, "createVault()");

        initOxygenClient();

        final String userId = IdscPreference.getNaGuid();
        // An empty NA GUID aborts with IllegalStateException before the encryption key is
        // requested.
        if (userId.length() == 0) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "createVault", "Norton account is not set.");
            throw new IllegalStateException("Norton account is not set.");
        }
        try {
            long nodeId;
            byte[] decryptedChallenge = {0};
            byte[] privateKey;

            OxygenResponse<Accounts.EncryptionKey> response = oxygenClient.getEncryptionKey(String.valueOf(IdscPreference.getUserId()));
            if (response != null && response.isSuccess()) {
                // The entity id of the account encryption key becomes the datastore node the vault
                // is written under.
                nodeId = response.getData().getEntityId();
            } else {
                // get user encryption key failed
                SecureLogger2.log(Level.INFO, this.getClass().getName(), "createVault", "Get user encryption key failed");
                throw new VaultException("Get user encryption key failed: ");
            }

            Vault vault = new Vault();
            try {
                vault.init(password, hint, encryptionKeyType);
            } catch (Exception e) {
                SentryLogcatAdapter.e(TAG, "init vault exception: " + e.getMessage(), e);
                SecureLogger2.log(Level.INFO, this.getClass().getName(), "createVault", "init vault exception: " + e.getMessage());
            }

            // Each new vault gets fresh random 32-byte public key material. encryptPublicKey2
            // derives privateKey from it and the password, and both travel in the challenge
            // header.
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

            // The serialized challenge is Base64 encoded, then URL-encoded so '+', '/' and '='
            // survive in the header string.
            String updateChallengeHeader = Base64Helper.encode(challengeBuilder.build().toByteArray());
            String encodedChallenge = URLEncoder.encode(updateChallengeHeader, "UTF-8");

            // The header and registration cookie must be on session before initializeSession, or
            // the write below is sent without them.
            session.setUpdateChallengeHeaderString(encodedChallenge);
            session.setAuthCookie("RegistrationToken=" + oxygenClient.getToken());
            datastoreClient.initializeSession(session);

            incrementOxygenCallCount();

            OxygenResponse<DataStoreV2.NodeList> writeResponse = datastoreClient.write(String.valueOf(nodeId), IdscMessageHelper.buildVaultNodeList(vault));
            if (writeResponse == null) {
                SecureLogger2.log(Level.INFO, this.getClass().getName(), "createVault", "create root bag failed");
                throw new VaultException("createVault(): create root bag failed");
            } else if (writeResponse.getCode() != HttpURLConnection.HTTP_OK) {
                // On any non-200 write the cookie is dropped and an error ping is sent. 401
                // becomes AuthExpireException, 503 becomes RatingThresholdException, and any other
                // code becomes VaultException.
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

            // Reached only after a 200 write. Any recovery kit cached for this account is cleared
            // now that a new vault exists.
            IdscPreference.setUserId(nodeId);
            mStrPasswordHint = hint;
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
        // The object is only marked DELETE here. Removal happens through commitObject, whose
        // result is returned.
        obj.setStatus(VaultObjectStatus.DELETE);
        SecureLogger2.log(Level.INFO, this.getClass().getName(), "deleteObject", "deleting existing vault/login object");
        return commitObject(obj);
    }

    @Override
    public void deletePIN() throws InvalidKeyException, RatingThresholdException, IOException, AuthExpireException,
            NAGUIDMismatchException, PINInCorrectException, AccountNotExistException, ServerSideException,
            UnableToRetrieveAccessTokenException {
        Log.d(TAG, "deletePIN");

        // Without a PIN this is a no-op and no server call is made.
        if (!this.mVault.hasPIN()) {
            Log.d(TAG, "deletePIN - Pin not set up!");
            return;
        }

        // The key is read before clearPin(true), so deleteEkc receives the key as it stood before
        // the PIN was cleared.
        SecureString deviceKey = this.mVault.getDeviceKey();
        this.clearPin(true);
        this.deleteEkc(deviceKey);
    }

    /**
     * Reads the recovery bag. If a password is given, it answers the bag's challenge and re-reads
     * the bag. It then validates the kit, opens the vault from cache or server, and caches the
     * kit. With a null password no challenge is answered and mChallengePublicKey and mKey are left
     * as they were.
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

        // The open vault's user id takes precedence over the stored preference.
        if (this.mVault == null) {
            userId = IdscPreference.getUserId();
        } else {
            userId = this.mVault.getUserId();
        }

        // node 33 holds the recovery bag
        OxygenResponse<DataStoreV2.NodeList> recoveryBagResponse = datastoreClient.read(String.valueOf(userId), String.valueOf(33));
        if (recoveryBagResponse != null) {
            int code = recoveryBagResponse.getCode();
            // 200 and 206 are both usable. A 401 without a challenge list means the token expired,
            // so it is retried once with a fresh token. 503 means the account is rate-limited.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                session.setAuthCookie(null);
                oxygenClient.callSetErrorPing("changes", code);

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

        // A lone "/33" node with no values means no vault exists on the server.
        if (recoveryBagResponse.getBody().getNodesCount() == 1) {
            DataStoreV2.Node node = recoveryBagResponse.getBody().getNodes(0);
            if (node.getPath().equals("/33") && node.getValuesList().isEmpty()) {
                onVaultNotFound();
                throw new VaultNotFoundException();
            }
        }

        // The kit is filled from the first response even on 401, because a challenge response
        // still carries bag data.
        VaultRecoveryMessageHelper.updateRootRecoveryBagV2(kit, recoveryBagResponse.getBody());

        // 401 is accepted here because, by this point, a 401 only continues when it carries a
        // challenge list.
        if (recoveryBagResponse.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED ||
                recoveryBagResponse.getCode() == HttpURLConnection.HTTP_OK ||
                recoveryBagResponse.getCode() == HttpURLConnection.HTTP_PARTIAL) {

            if (recoveryBagResponse.getChallengeList() != null && recoveryBagResponse.getChallengeList().getChallengesCount() != 0) {
                if (password != null) {
                    DataStoreV2.ChallengeList challengeList = decryptChallenge2(new Vault(33), recoveryBagResponse,
                            33, "/33", password, null);
                    session.setChallengeList(challengeList);
                }
                session.setETag(null);

                String mToken = getAuthToken();
                // A token containing "DatastoreToken" is sent as a cookie. Any other token is sent
                // as an auth token.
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

                // A challenge still pending after the answer was posted means the password did not
                // decrypt it.
                if (recoveryBagResponse.getChallengeList() != null && recoveryBagResponse.getChallengeList().getChallengesCount() > 0) {
                    SentryLogcatAdapter.e(TAG, "Still have challenge request, decrypt challenge failed?");
                    throw new InvalidVaultPasswordException("Decrypt challenge failed.");
                }

                // The second read's data is applied over what the first read put into the kit.
                VaultRecoveryMessageHelper.updateRootRecoveryBagV2(kit, recoveryBagResponse.getBody());
            }
        }

        VaultRecoveryData recoveryData = kit.getData();
        // An incomplete kit is rejected before any key is derived from it.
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

            hasCachedPassword = true;

            if (checkCachedVault()) {
                mVault = hydrateLocalVault2();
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

            cacheVaultRecoveryKit2(kit);
            SentryLogcatAdapter.e(TAG, "===> the Vault recovery kit was validated and saved locally");
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "recoverVault: ", e);
            throw new VaultException("Can't recover the Old Vault", e);
        }

        return true;
    }

    @Override
    public SecureBinary encodeVaultPassword(SecureString vaultPassword) throws Exception {
        // Returns null when no vault is loaded. Encoding uses the loaded vault's PDK salt.
        if (mVault != null) {
            return mVault.encodeVaultPassword(vaultPassword, mVault.getPdkSalt());
        } else {
            return null;
        }
    }

    /**
     * Reads the recovery bag without answering its challenge. 401 carries the kit body, so it is
     * parsed and cached. 200/206 return the previously cached kit. 404/410 or a null response
     * yield null, 503 throws RatingThresholdException, and any other code throws IOException.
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
                    // A single node that has values, or any deleted node among several, throws
                    // IllegalStateException.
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

                    if (cachedRecoveryKit != null) {
                        vaultRecoveryKit = cachedRecoveryKit;
                    }

                    break;

                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    vaultRecoveryKit = new VaultRecoveryKit();
                    VaultRecoveryMessageHelper.updateRootRecoveryBagV2(vaultRecoveryKit, recoveryBagResponse.getBody());
                    cacheVaultRecoveryKit2(vaultRecoveryKit);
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

        // Overwritten unconditionally, so a 404/410 clears a previously cached kit.
        cachedRecoveryKit = vaultRecoveryKit;

        // Sent on every path that does not throw, whether or not a kit was found.
        sendVaultMessage(8);

        return vaultRecoveryKit;
    }

    @Override
    public boolean forceSync() throws AuthExpireException, RatingThresholdException, VaultException,
            InvalidVaultPasswordException, IOException, VaultNotFoundException, PINInCorrectException,
            NAGUIDMismatchException, AccountNotExistException, ServerSideException,
            PINInCorrectAttemptsExceededException, UnableToRetrieveAccessTokenException {
        // Returns false without syncing when the vault is closed or no network is available.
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

        // Null when the vault is closed or not loaded. The same rule holds for every list getter
        // in this class.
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

    @Override
    public SecureBinary getChallengeDerivedkey() throws
            VaultException, RatingThresholdException, AuthExpireException, InvalidKeyException, IOException,
            UnableToRetrieveAccessTokenException {
        // The challenge key is built first, which may need server access, so the returned value
        // reflects that build.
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

    @Override
    public String getDeviceKey() {

        try {
            // A closed vault is restored from cache before the key is read. Any exception is
            // swallowed and null is returned.
            if (vaultOpen) {
                return getDeviceKeyString();
            } else {
                if (checkCachedVault()) {
                    restoreVaultFromCache2();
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
        // All three keys must be present; if any is missing the result is null rather than an
        // exception.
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
}
