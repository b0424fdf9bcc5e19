package com.lanretro.vault;
import android.util.Log;

import com.google.protobuf.AbstractMessageLite;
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
import com.lanretro.idsc.exception.VaultPwdResetChallengeNotBuiltException;
import com.lanretro.idsc.exception.VaultPwdResetDecryptedChallengeException;
import com.lanretro.idsc.exception.VaultPwdResetNo401Exception;
import com.lanretro.idsc.exception.VaultPwdResetSolveChallengeException;
import com.lanretro.mobile.idsc.shared.logging.SecureLogger2;
import com.lanretro.oxygen.NoneResponse;
import com.lanretro.oxygen.OxygenClient;
import com.lanretro.oxygen.datastore.messages.DataStore;
import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2;
import com.lanretro.oxygen.rest.accounts.messages.Accounts;
import com.lanretro.ping.PingImplement;
import com.lanretro.secureenclave.KeyDataException;
import com.lanretro.spoc.SpocClient;
import com.lanretro.symoxygen.DatastoreClient;
import com.lanretro.symoxygen.OxygenResponse;
import com.lanretro.symoxygen.Session;
import com.lanretro.util.Base64Helper;
import com.lanretro.util.IdscUtils;
import com.lanretro.util.ResetPasswordKeyUtils;
import com.lanretro.vault.data.Address;
import com.lanretro.vault.data.AssociatedUrl;
import com.lanretro.vault.data.Authenticator;
import com.lanretro.vault.data.BankAccount;
import com.lanretro.vault.data.CreditCard;
import com.lanretro.vault.data.DeletedUnknownBreach;
import com.lanretro.vault.data.File;
import com.lanretro.vault.data.Identity;
import com.lanretro.vault.data.Login;
import com.lanretro.vault.data.LoginHistory;
import com.lanretro.vault.data.LoginIgnoredBreaches;
import com.lanretro.vault.data.Note;
import com.lanretro.vault.data.PasswordBreaches;
import com.lanretro.vault.data.Vault;
import com.lanretro.vault.data.VaultRecoveryKit;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;
import com.lanretro.vault.exception.VaultNotFoundException;

import io.sentry.android.core.SentryLogcatAdapter;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.logging.Level;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Online vault client used to manage the vault between and Oxygen server and the Android System
 */
public class OnlineVaultClient extends VaultClient implements SpocClient.SpocCallback, Runnable {

    private static final String TAG;
    private OxygenClient oxygenClient;
    private OnlineVaultNetworkListener helper;
    /**
     * Final, and used for vault init, for key wrapping and for clearing the server datastore.
     */
    private final int encryptionKeyType;
    private Boolean hasCachedPassword;
    DatastoreClient datastoreClient;
    Session session;

    /**
     * Filled from the local cache when a vault is opened, and set to null after a password reset.
     */
    private VaultRecoveryKit cachedRecoveryKit;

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
        try {
            // All three keys come from the same alias and preference store. If any fetch fails,
            // the exception is logged and rethrown before any key field is touched.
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

        // The keys and the cached-password flag are set before any vault is loaded, so loading
        // runs with them in place.
        mKey = encryptionKey;
        mObfuscationKey = obfuscationKey;
        hasCachedPassword = true;

        // A locally cached vault is preferred. Failures of openVault3 are only logged, so if
        // mVault is still null afterwards, the check below reports them as
        // AccountNotExistException.
        if (checkCachedVault()) {
            mVault = hydrateLocalVault2();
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
        // The recovery kit is loaded only when a local cache exists; otherwise cachedRecoveryKit
        // keeps its previous value.
        if (hasVaultRecoveryKitCache()) {
            cachedRecoveryKit = loadLocalRecoveryKit();
        }
        // Runs last, after mVault and the keys are set.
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
        mVault = hydrateLocalVault2();

        if (mVault == null) {
            throw new AccountNotExistException("Local Vault not found");
        }

        if (hasVaultRecoveryKitCache()) {
            cachedRecoveryKit = loadLocalRecoveryKit();
        }

        // By position, r[0] is the challenge public key and r[1] is the encryption key.
        SecureBinary[] r = getVaultKeysUsingPin(mPIN);
        mChallengePublicKey = r[0];
        mKey = r[1];
        // Takes mKey as input, so it must follow the assignment above.
        getObfuscationKey(mKey);

        // rotatePINSalt....
        Log.d(TAG, "rotatePINSalt");
        // The salt rotation is posted only after the keys were obtained with this PIN.
        postEncryptionKeyChallenge(mPIN, PinChallengeType.SALT_ROTATE);

        // set userID
        IdscPreference.setUserId(mVault.getUserId());

        // store PIN
        this.mPIN = mPIN;
        mIsLoginUsingPIN = true;

        initializeVault();
    }

    @Override
    public void replaceBackup(Vault backup) {
        // Every item type is cleared with a builder whose guid is "DELETE_ALL". Any exception
        // during these deletes is only logged, and the backup's items are created below
        // regardless.
        try {
            // The keys come from mIdsc, not from this client's mKey.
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
        initOxygenClient();
        long userId = IdscPreference.getUserId();
        SecureLogger2.log(Level.SEVERE, this.getClass().getName(), "resetVault",
                "This method should not be called!!");
        com.lanretro.oxygen.OxygenResponse<DataStore.PutPBagMultiResponse> response;
        // The call count is incremented before each Oxygen request.
        incrementOxygenCallCount();
        // Root nodes are deleted first, then the server datastore is cleared. If either step
        // fails, false is returned and the local cache is left as it is.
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
        // The local cache is cleared only after both server steps succeed.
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
        // Returns false on null input without any network call.
        if (password == null || secondValidateValue == null) {
            return false;
        }
        Log.v(TAG, "resetVaultPassword()");
        String userId;
        initOxygenClient();
        userId = IdscPreference.getNaGuid();
        // An empty account id throws IllegalStateException rather than returning false.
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

            // This id addresses both datastore writes and is passed on as a string to the final
            // step.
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

            // One zero byte stands in for the decrypted challenge in the first request only; it is
            // replaced at the second step by the value the server's challenge decrypts to.
            byte[] challenge = new byte[]{(byte) 0x00};

            // generate a random 32 byte key for the challenge exchange
            SecureRandom random = new SecureRandom();
            // A fresh 32-byte value is drawn for every reset attempt. It goes out as the challenge
            // public key, and its encryption under the new password goes out as the private key.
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
            // A timestamp serves as the session id only until the server supplies its own.
            dsChallenge.setSessionId(System.currentTimeMillis());
            // An entity id of 0 means none was read, and in that case the field is left unset
            // rather than sent as "0".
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
            // The serialized challenge is Base64-encoded and then URL-encoded because it travels
            // as a header string.
            String encodedChallenge = Base64Helper.encode(dsChallenge.build().toByteArray());
            encodedChallenge = URLEncoder.encode(encodedChallenge, "UTF-8");

            // set auth header to update challenge
            session.setAuthCookie("RegistrationToken=" + oxygenClient.getToken());
            session.setUpdateChallengeHeaderString(encodedChallenge);

            datastoreClient.initializeSession(session);
            OxygenResponse<DataStoreV2.NodeList> response = datastoreClient.write(String.valueOf(
                    entityId), IdscMessageHelper.buildHeaderNodeList(currentVault, encryptionKeyData, obfuscationTableData));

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

            // A 503 is treated as rate limiting even when a challenge came back, so the reset
            // stops before any decryption.
            if (code == 503) {
                oxygenClient.callSetErrorPing("updatechallenge/ratelimit", code);
                throw new RatingThresholdException("Rate-limit caused VaultPwdResetNo401Exception");
            }

            // No challenge in the first reply means the registration token was not accepted. The
            // write is retried exactly once with the cookie cleared and a fresh session token. A
            // 503 or a still-missing challenge on the retry ends the reset with an exception.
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

            // The server's client data is decrypted with the caller's challengePublicKey. A null
            // result means the challenge cannot be answered, and no password change is attempted.
            byte[] decryptedChallenge = decryptAes(challengePublicKey, clientData);

            if (decryptedChallenge == null) {
                throw new VaultPwdResetDecryptedChallengeException("VaultPwdReset Decrypted Challenge Exception");
            }
            dsChallenge.setDecryptedChallenge(ByteString.copyFrom(decryptedChallenge));
            // The server's session id replaces the timestamp sent in the first request, so the
            // answer is matched to the challenge it was issued for.
            dsChallenge.setSessionId(response.getChallengeList().getChallenges(0).getSessionId());

            AbstractMessageLite challenge1 = dsChallenge.build();
            if (challenge1 == null) {
                throw new VaultPwdResetChallengeNotBuiltException("VaultPwdReset Challenge Not Built Exception");
            }
            encodedChallenge = Base64Helper.encode(challenge1.toByteArray());
            encodedChallenge = URLEncoder.encode(encodedChallenge, "UTF-8");
            // The answered challenge must be in the session header before
            // solveChallengeAndChangePassword runs, since that call carries out the final write.
            session.setUpdateChallengeHeaderString(encodedChallenge);

            //call datastore
            boolean solveChallengeSuccessful = solveChallengeAndChangePassword(currentVault, encryptionKeyData,
                    obfuscationTableData, challengePrivateKey, generatedPublicKey, secondValidateValue, password, String.valueOf(entityId));
            // The recovery kit is reset and the cached copy dropped whatever
            // solveChallengeAndChangePassword returned, so no kit built before the change is
            // reused.
            resetVaultRecoveryKit();
            cachedRecoveryKit = null;
            sendVaultMessage(8);
            return solveChallengeSuccessful;

        } catch (IOException e) {
            // On an authentication failure the auth-expired handling runs, and then the original
            // IOException is rethrown.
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
            // Always clears the challenge header, on success or failure, so later requests on this
            // shared session do not resend it. The auth cookie is not restored here.
            session.setUpdateChallengeHeaderString(null);
        }
    }
}
