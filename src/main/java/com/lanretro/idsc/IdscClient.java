package com.lanretro.idsc;

import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.idsc.exception.AccountNotExistException;
import com.lanretro.idsc.exception.AuthExpireException;
import com.lanretro.idsc.exception.IdscException;
import com.lanretro.idsc.exception.NAGUIDMismatchException;
import com.lanretro.idsc.exception.PINInCorrectAttemptsExceededException;
import com.lanretro.idsc.exception.PINInCorrectException;
import com.lanretro.idsc.exception.RatingThresholdException;
import com.lanretro.idsc.exception.ServerSideException;
import com.lanretro.idsc.exception.UnableToRetrieveAccessTokenException;
import com.lanretro.oxygen.OxygenClient;
import com.lanretro.secureenclave.KeyDataException;
import com.lanretro.vault.data.Address;
import com.lanretro.vault.data.AssociatedUrl;
import com.lanretro.vault.data.Authenticator;
import com.lanretro.vault.data.DeletedUnknownBreach;
import com.lanretro.vault.data.File;
import com.lanretro.vault.data.Identity;
import com.lanretro.vault.data.IdscObject;
import com.lanretro.vault.data.Login;
import com.lanretro.vault.data.LoginHistory;
import com.lanretro.vault.data.LoginIgnoredBreaches;
import com.lanretro.vault.data.Note;
import com.lanretro.vault.data.PasswordBreaches;
import com.lanretro.vault.data.Tags;
import com.lanretro.vault.data.Vault;
import com.lanretro.vault.data.VaultRecoveryKit;
import com.lanretro.vault.data.Wallet;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;
import com.lanretro.vault.exception.VaultNotFoundException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.util.List;

/**
 * Core interface of the IDSC SDK for user management, authentication,
 * vault management and items management.
 */
public interface IdscClient {

    /**
     * Each checked exception names a separate failure the caller must handle: a bad password or
     * PIN, too many PIN attempts, rate limiting, an expired session or network I/O.
     */
    SecureBinary getKey()
            throws VaultException, InvalidVaultPasswordException, PINInCorrectException,
            NAGUIDMismatchException, AccountNotExistException, ServerSideException,
            PINInCorrectAttemptsExceededException, RatingThresholdException, IOException, AuthExpireException, UnableToRetrieveAccessTokenException;

    /**
     * Derives a second key from the one passed in; the caller supplies a key, usually one obtained
     * from getKey().
     */
    SecureBinary getObfuscationKey(SecureBinary key) throws VaultException;

    /**
     * Merges the remote vault into the local backup, unlike replaceBackup, which swaps it in
     * wholesale.
     */
    void mergeBackup(Vault remote);

    void replaceBackup(Vault remote);

    /**
     * Returns a service ticket for the named service package; it can fail on the network, on an
     * expired session or on the rate limit.
     */
    String getST(String servicePackage) throws IOException, AuthExpireException, RatingThresholdException;

    void startSyncThread();

    /**
     * Does not throw an exception if the network is down, it throws {@link RatingThresholdException}
     * if there was too many refreshes exceeding the rate limit threshold
     *
     * @return {@link LoginResult}
     */
    LoginResult extendSession() throws IOException, RatingThresholdException, UnableToRetrieveAccessTokenException;

    /**
     * Forces a vault sync
     */
    boolean forceSync() throws RatingThresholdException, AuthExpireException, VaultException,
            InvalidVaultPasswordException,
            IOException, VaultNotFoundException, PINInCorrectException, NAGUIDMismatchException,
            AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException, UnableToRetrieveAccessTokenException;

    /**
     * Clear all the tokens/cookie. App should call this api to make sure the app is logout.
     */
    void setEmptyAuthCookie();

    /**
     * Gets the user's IDSC server vault content ID.
     *
     * @return - User's vault content ID.
     */
    String getDeviceKey();

    OxygenClient getOxygenClient();

    /**
     * User id as a long; implementations fill it in while the session is being established.
     */
    long getUserID();

    /**
     * Sets the login attempts threshold for a time period.
     */
    void setLoginThreshold(long tries, long period);

    /**
     * Sets the vault sync attempts threshold for a time period.
     */
    void setVaultSyncThreshold(long tries, long period);

    /**
     * Sets the service ticket retrieval attempts threshold for a time period.
     */
    void setRetrieveSTThreshold(long tries, long period);

    /**
     * Passing true asks for the kit to be fetched again rather than reused.
     */
    VaultRecoveryKit getRecoveryKitV2(boolean forceRefresh)
            throws IOException, VaultException, RatingThresholdException,
            InvalidVaultPasswordException, AuthExpireException, UnableToRetrieveAccessTokenException;

    /**
     * Sets up a recovery kit protected by the vault password, with an optional hint.
     */
    void createVaultRecoveryKitV2(String vaultPassword, SecureString hint)
            throws IOException, VaultException, RatingThresholdException,
            InvalidVaultPasswordException, AuthExpireException, UnableToRetrieveAccessTokenException;

    /**
     * Clears the long-lived token stored for the given service name.
     */
    void clearLLT(String serviceName);

    SecureBinary getEncodedVaultPassword() throws Exception;

    SecureBinary encodeVaultPassword(SecureString password) throws Exception;

    void setEncryptedVaultPasswordHash(SecureString password) throws Exception;

    /**
     * Resets Vault Password
     * This is used to set a new password.
     *
     * @throws Exception
     */

    boolean resetVaultPassword(SecureString oldEtag, String recoveryHint, SecureString newPassword, SecureString confirmNewPassword, byte[] nrtl)
            throws Exception;

    /**
     * Needs network access and a valid session; a rate limit, an expired session or a missing
     * access token all surface as exceptions.
     */
    SecureBinary getChallengeDerivedKey()
            throws InvalidKeyException, RatingThresholdException, IOException, VaultException,
            AuthExpireException, UnableToRetrieveAccessTokenException;

    void downloadRecoveryKit(String password)
            throws VaultException, VaultNotFoundException, InvalidVaultPasswordException,
            IOException, RatingThresholdException, AuthExpireException, AccountNotExistException,
            PINInCorrectAttemptsExceededException, NAGUIDMismatchException, ServerSideException,
            PINInCorrectException, UnableToRetrieveAccessTokenException;

    /**
     * Resets vault V2
     */
    boolean resetVault()
            throws IOException, VaultException, RatingThresholdException, AuthExpireException, UnableToRetrieveAccessTokenException;

    /**
     * Registers a PIN for unlocking the vault.
     */

    int registerPin(SecureString password) throws IOException, VaultException, RatingThresholdException,
            AuthExpireException, InvalidKeyException, NAGUIDMismatchException,
            PINInCorrectException, AccountNotExistException, ServerSideException, UnableToRetrieveAccessTokenException;

    /**
     * Local check only; it declares no exceptions, so it makes no server call that could fail.
     */
    boolean hasPIN();

    void deletePIN() throws InvalidKeyException, RatingThresholdException, IOException,
            AuthExpireException, NAGUIDMismatchException, PINInCorrectException,
            AccountNotExistException, ServerSideException, UnableToRetrieveAccessTokenException;

    /**
     * Registers the vault with the given password and hint.
     */

    void register(SecureString password, String recoveryHint)
            throws IOException, VaultException, RatingThresholdException,
            InvalidVaultPasswordException, AuthExpireException, UnableToRetrieveAccessTokenException;

    void setVaultPasswordHint(String hint);

    String getVaultPasswordHint();

    boolean validateVaultPassword(SecureString password)
            throws VaultException, InvalidVaultPasswordException;

    /**
     * Opens the vault using the key store.
     */
    void openVaultUsingKeyStore()
            throws IdscException, VaultException, IOException, VaultNotFoundException,
            AuthExpireException, NAGUIDMismatchException, AccountNotExistException,
            ServerSideException,
            KeyDataException;

    void openVaultUsingPin(SecureString pinSS)
            throws RatingThresholdException, PINInCorrectException, IOException,
            AuthExpireException, NAGUIDMismatchException, AccountNotExistException, ServerSideException,
            PINInCorrectAttemptsExceededException, VaultException, UnableToRetrieveAccessTokenException;

    /**
     * Opens the vault. Prepare to execute following data request.
     */

    void openVault(SecureString password)
            throws VaultException, InvalidVaultPasswordException, IOException,
            VaultNotFoundException, IdscException, AuthExpireException, PINInCorrectException,
            NAGUIDMismatchException, AccountNotExistException, ServerSideException,
            PINInCorrectAttemptsExceededException, UnableToRetrieveAccessTokenException;

    /**
     * True when local changes have not yet been synced.
     */
    boolean isVaultDirty();

    boolean isLocalVaultEmpty();

    /**
     * Asks the server, so it can fail with IOException or AuthExpireException, unlike
     * isLocalVaultEmpty.
     */
    boolean isOnlineVaultEmpty() throws IOException, AuthExpireException;

    /**
     * Combined check; it may also need a fresh access token and so may throw
     * UnableToRetrieveAccessTokenException.
     */
    boolean isVaultEmpty() throws IOException, AuthExpireException, UnableToRetrieveAccessTokenException;

    boolean isNortonAccountExist(String username) throws IOException;

    /**
     * Creates a new Norton account.
     */

    boolean signUp(String username, String password, String firstName,
                   String lastName, String countryCode, Boolean marketingOptIn)
            throws IOException, RatingThresholdException;

    /**
     * Requests a password reset for the given account.
     */
    boolean resetPassword(String mail) throws IOException;

    /**
     * Create this item at the IDSC Server Vault
     *
     * @param item
     */

    boolean create(IdscObject item);

    /**
     * Batch form of create; one boolean reports the whole batch.
     */
    boolean createMultiple(List<IdscObject> objects);

    /**
     * Update this item at the IDSC Server Vault
     *
     * @param item
     */

    boolean update(IdscObject item);

    /**
     * Delete this item at the IDSC Server Vault
     *
     * @param item
     */

    boolean delete(IdscObject item);

    /**
     * Closes the vault.
     */
    void closeVault();

    /**
     * Checks if has reach attempts threshold on the service.
     *
     * @return - If reach threshold, return true
     * Otherwise, return false.
     */
    boolean hasCache(String type);

    /**
     * Tells whether a refresh token is held for the given type, so the session can be extended
     * without a new sign-in.
     */
    boolean hasRefreshToken(String type);

    /**
     * Removes the current attempts cache so that a new threshold period can start.
     *
     * @param type : The user id or other purpose.
     */
    void purgeCache(String type);

    /**
     * The list getters below read vault contents, so call them only after openVault has succeeded.
     */
    List<LoginHistory> getLoginHistory();

    List<Tags> getTags();

    List<Login> getLogins();

    List<Note> getNotes();

    List<File> getFile();

    List<Authenticator> getAuthenticator();

    List<Identity> getIdentities();

    List<Address> getAddresses();

    List<Wallet> getCreditCards();

    List<Wallet> getBankAccounts();

    List<Wallet> getOnlinePaymentServices();

    List<Wallet> getWallets();

    List<AssociatedUrl> getAssociatedUrl();

    List<PasswordBreaches> getPasswordBreaches();

    List<LoginIgnoredBreaches> getLoginIgnoredBreaches();

    List<DeletedUnknownBreach> getDeletedUnknownBreach();

    /**
     * Gets the vault version.
     */
    long getVaultVersion();

    /**
     * ETag is a mechanism that web servers and browsers use to determine whether the component in
     * the browser's cache matches the one on the origin server, without having to transfer the
     * entire component contents.
     */
    String getVaultVersionETag();

    /**
     * Outcome of a sign-in or session extension. Only SUCCESS means the session is usable;
     * NETWORK_ERROR and REACH_RATING_THRESHOLD are worth retrying later, and the others need a new
     * sign-in.
     */
    enum LoginResult {
        SUCCESS,
        NEED_NA_PASSWORD,
        GET_LLT_FAILED,
        GET_TGT_FAILED,
        GET_ST_FAILED,
        REACH_RATING_THRESHOLD,
        NETWORK_ERROR
    }
}
