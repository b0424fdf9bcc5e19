/*
 * Exposes account, vault and credential operations by forwarding most calls to one VaultClient.
 * The constructor creates that client as an online vault client and passes this instance in. Calls
 * that create an account or check whether one exists go through a new SSO client built for each
 * call with two ACL entries. Instance state is the user id loaded from preferences, lazily created
 * Oxygen and NKS clients, and access token and service ticket fields, which closeVault clears.
 * purgeCache closes the vault, clears the per-user caches and resets the stored user id and
 * account preferences.
 */
package com.lanretro.idsc;

import android.content.Context;
import android.util.Log;

import com.google.common.base.Strings;
import com.lanretro.android.mid.FingerprintManager;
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
import com.lanretro.idsc.messages.IDSC;
import com.lanretro.nks.NKSClient;
import com.lanretro.oxygen.OxygenClient;
import com.lanretro.oxygen.rest.accounts.messages.SsoConsts;
import com.lanretro.secureenclave.KeyDataException;
import com.lanretro.sso.SSOClient;
import com.lanretro.sso.data.AclItem;
import com.lanretro.util.IdscUtils;
import com.lanretro.util.RatingThreshold;
import com.lanretro.vault.VaultClient;
import com.lanretro.vault.VaultClientFactory;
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

class IdscClientImpl implements IdscClient {
  private static final String TAG = "a";



  /**
   * Mutable static default for the vault sync threshold count, read once in the constructor and
   * paired there with a 600,000 period.
   */
  private static int defaultSyncThreshold = 50;
  /**
   * Mutable static default for the service-ticket rating threshold count, read once in the
   * constructor and paired there with a 3,600,000 period.
   */
  private static int defaultRetrieveSTThreshold = 100;

  protected final Context mContext;
  /**
   * Changed only through setLoginThreshold; the constructor creates it but gives it no values.
   */
  protected final RatingThreshold mLoginRatingThreshold;
  protected final RatingThreshold mRetrieveSTRatingThreshold;


  /**
   * Assigned once in the constructor and used by nearly every public method, so it is never null
   * after construction.
   */
  protected VaultClient mVaultClient;
  /**
   * Created lazily by getOxygenClient and set back to null by closeVault, so the next request
   * after a close builds a new client.
   */
  protected OxygenClient mOxygenClient;
  protected NKSClient mNKSClient;

  /**
   * Shown code only clears this field, in closeVault, together with the service ticket.
   */
  protected String accessToken;
  protected String mServiceTicket;
  /**
   * Starts at -1, the same value purgeCache writes, then the constructor overwrites it with the
   * stored preference.
   */
  protected long mUserId = -1;

  /**
   * Built from an empty builder and used here only to read the Oxygen ACL GUID in createSsoClient.
   */
  private static final SsoConsts.id ssoIds = SsoConsts.id.newBuilder().build();


  /**
   * constructor to create the vault object with the context
   *
   * @param context the android context
   */
  public IdscClientImpl(Context context) {
    mContext = context;

    // Restores the user id saved by an earlier session, replacing the -1 initial value.
    mUserId = IdscPreference.getUserId();
    IdscUtils.init(mContext);

    // Passes this instance to the factory, so the vault client gets this client before the two
    // rating thresholds below are created.
    mVaultClient = VaultClientFactory.getVaultClient(mContext,this, VaultClientFactory.VaultClientType.ONLINE_VAULT);


    mLoginRatingThreshold = new RatingThreshold();
    mRetrieveSTRatingThreshold = new RatingThreshold();

    // Sets a period of 600,000 (10 * 60 * 1000) and a count of 50. setVaultSyncThreshold forwards
    // these to the vault client, not to mLoginRatingThreshold.
    setVaultSyncThreshold(10 * 60 * 1000, defaultSyncThreshold);
    // Sets a period of 3,600,000 (60 * 60 * 1000) and a count of 100 on
    // mRetrieveSTRatingThreshold.
    setRetrieveSTThreshold(60 * 60 * 1000, defaultRetrieveSTThreshold);
  }

  /**
   * Instantiates a simple SSO client
   * @return SsoClient
   */
  private SSOClient createSsoClient() {
    SSOClient ssoClient = new SSOClient(IdscProperties.getSsoURL(), IdscProperties.getClientId());
    // The Oxygen ACL mask is 2 raised to the register-machine bit number, so bit number 3 would
    // give a mask of 8. The cast to int truncates the double from Math.pow.
    ssoClient.addAccessItem(new AclItem(ssoIds.getOXYGENACLGUID(),
        (int) Math.pow(2, SsoConsts.AclBit.ACL_REGISTER_MACHINE.getNumber())));
    // Combines the datastore read and write enum numbers with a bitwise OR into one access value
    // for the IDSC ACL GUID.
    final int datastoreAcl = SsoConsts.AclBit.ACL_DATASTORE_READ.getNumber() |
        SsoConsts.AclBit.ACL_DATASTORE_WRITE.getNumber();
    ssoClient.addAccessItem(
        new AclItem(IDSC.ACLConsts.getDefaultInstance().getIDSCACLGUID(), datastoreAcl));
    return ssoClient;
  }


  /**
   * Synchronized lazy getter that caches the NKSClient singleton on first use. Unlike the Oxygen
   * client, closeVault does not reset it.
   */
  protected synchronized NKSClient getNKSClient() {
    if (mNKSClient == null) {
      mNKSClient = NKSClient.getInstance();
    }
    return mNKSClient;
  }

  @Override
  public void clearLLT(String service) {
    // Stores an empty refresh token. hasRefreshToken treats empty as missing, so it returns false
    // after this call.
    IdscPreference.setRefreshToken("");
  }

  @Override
  public void closeVault() {
    // Closes the vault before dropping the cached Oxygen client, access token and service ticket.
    // Afterward getOxygenClient creates a new client and both token fields read null.
    mVaultClient.closeVault();

    mOxygenClient = null;
    accessToken = null;
    mServiceTicket = null;
  }

  protected String getAndroidId() {
    // Returns the machine id from the FingerprintManager singleton, converted to a string.
    return FingerprintManager.getInstance().getMid().toString();
  }

  @Override
  public boolean create(IdscObject obj) {
    // The boolean result comes directly from the vault client's addObject. The create, update and
    // delete methods add nothing around their vault calls.
    return mVaultClient.addObject(obj);
  }

  @Override
  public boolean createMultiple(List<IdscObject> idscObjects) {
    return mVaultClient.addMultipleObject(idscObjects);
  }

  @Override
  public void createVaultRecoveryKitV2(String masterUserName, SecureString vaultPassword)
      throws IOException, VaultException, RatingThresholdException, AuthExpireException,
      UnableToRetrieveAccessTokenException {
    // The master user name and vault password are passed to the vault client unchanged. The method
    // returns nothing, so failure appears only through the declared exceptions.
    mVaultClient.createRecoveryKitV2(masterUserName, vaultPassword);
  }

  @Override
  public boolean delete(IdscObject obj) {
    return mVaultClient.deleteObject(obj);
  }

  @Override
  public void deletePIN()
      throws java.security.InvalidKeyException, RatingThresholdException, IOException,
      AuthExpireException, NAGUIDMismatchException, PINInCorrectException,
      AccountNotExistException, ServerSideException, UnableToRetrieveAccessTokenException {
    mVaultClient.deletePIN();
  }

  @Override
  public void downloadRecoveryKit(String vaultPassword)
      throws VaultException, VaultNotFoundException, InvalidVaultPasswordException,
      IOException, RatingThresholdException, AuthExpireException, AccountNotExistException,
      PINInCorrectAttemptsExceededException, NAGUIDMismatchException,
      ServerSideException, PINInCorrectException, UnableToRetrieveAccessTokenException {
    mVaultClient.downloadRecoveryKit(vaultPassword);
  }

  @Override
  public SecureBinary encodeVaultPassword(SecureString masterPassword) throws Exception {
    return mVaultClient.encodeVaultPassword(masterPassword);
  }

  @Override
  public LoginResult extendSession() throws IOException, RatingThresholdException,
      UnableToRetrieveAccessTokenException {
    return null;
  }

  @Override
  public boolean forceSync() throws RatingThresholdException, AuthExpireException,
      VaultException, InvalidVaultPasswordException, IOException, VaultNotFoundException,
      PINInCorrectException, NAGUIDMismatchException, AccountNotExistException,
      ServerSideException, PINInCorrectAttemptsExceededException,
      UnableToRetrieveAccessTokenException {
    // Returns the vault client's forceSync result directly. Its many declared exceptions cover the
    // authentication, PIN and server failures that a sync can raise.
    return mVaultClient.forceSync();
  }

  @Override
  public synchronized List<Address> getAddresses() {
    Log.v(TAG, "getAddresses()");
    // Synchronized on this instance, like the wallet, identity, login, note, bank and card
    // getters. These reads therefore never overlap each other, but getFile, getTags and the breach
    // and history lists are not synchronized.
    return mVaultClient.getAddresses();
  }

  @Override
  public List<AssociatedUrl> getAssociatedUrl() {
    Log.v(TAG, "getAssociatedUrl()");
    return mVaultClient.getAssociatedUrl();
  }

  @Override
  public List<Authenticator> getAuthenticator() {
    Log.v(TAG, "getAuthenticator()");
    return mVaultClient.getAuthenticator();
  }

  @Override
  public synchronized List<Wallet> getBankAccounts() {
    Log.v(TAG, "getBankAccounts()");
    return mVaultClient.getBankAccounts();
  }

  @Override
  public synchronized SecureBinary getChallengeDerivedKey()
      throws InvalidKeyException, RatingThresholdException, IOException,
      VaultException, AuthExpireException, UnableToRetrieveAccessTokenException {
    // Synchronized, so it cannot run at the same time as getKey or the synchronized list getters
    // on this instance.
    return mVaultClient.getChallengeDerivedkey();
  }

  @Override
  public synchronized List<Wallet> getCreditCards() {
    Log.v(TAG, "getCreditCard()");
    return mVaultClient.getCreditCards();
  }

  @Override
  public List<DeletedUnknownBreach> getDeletedUnknownBreach() {
    Log.v(TAG, "getDeletedUnknownBreach()");
    return mVaultClient.getDeletedUnknownBreach();
  }

  @Override
  public String getDeviceKey() {
    return mVaultClient.getDeviceKey();
  }

  @Override
  public SecureBinary getEncodedVaultPassword() throws Exception {
    return mVaultClient.getEncodedVaultPassword();
  }

  @Override
  public List<File> getFile() {
    Log.v(TAG, "getFile()");
    return  mVaultClient.getFile();
  }

  @Override
  public synchronized List<Identity> getIdentities() {
    Log.v(TAG, "getLogins()");
    return mVaultClient.getIdentities();
  }

  @Override
  public synchronized SecureBinary getKey()
      throws VaultException, InvalidVaultPasswordException, PINInCorrectException,
      NAGUIDMismatchException, AccountNotExistException, ServerSideException,
      PINInCorrectAttemptsExceededException, RatingThresholdException,
      IOException, AuthExpireException, UnableToRetrieveAccessTokenException {
    // Returns the vault key from the vault client. The PIN, account and token exceptions it
    // declares come from that call.
    return mVaultClient.getKey();
  }

  @Override
  public List<LoginHistory> getLoginHistory() {
    Log.v(TAG, "getLoginHistory()");
    return mVaultClient.getLoginHistory();
  }

  @Override
  public List<LoginIgnoredBreaches> getLoginIgnoredBreaches() {
    Log.v(TAG, "getLoginIgnoredBreaches()");
    return mVaultClient.getLoginIgnoredBreaches();
  }

  @Override
  public synchronized List<Login> getLogins() {
    Log.v(TAG, "getLogins()");
    return mVaultClient.getLogins();
  }

  @Override
  public synchronized List<Note> getNotes() {
    Log.v(TAG, "getLogins()");
    return mVaultClient.getNotes();
  }

  @Override
  public synchronized SecureBinary getObfuscationKey(SecureBinary pin)
      throws VaultException {
    return mVaultClient.getObfuscationKey(pin);
  }

  @Override
  public synchronized List<Wallet> getOnlinePaymentServices() {
    Log.v(TAG, "getOnlinePaymentServices()");
    return mVaultClient.getOnlinePaymentServices();
  }

  @Override
  public synchronized OxygenClient getOxygenClient() {
    if (mOxygenClient == null) {
      // Synchronized lazy creation, so concurrent callers share one OxygenClient until closeVault
      // sets the field back to null. The new client is given this instance.
      mOxygenClient = new OxygenClient(this);
    }
    return mOxygenClient;
  }

  @Override
  public List<PasswordBreaches> getPasswordBreaches() {
    Log.v(TAG, "getPasswordBreaches()");
    return mVaultClient.getPasswordBreaches();
  }

  @Override
  public VaultRecoveryKit getRecoveryKitV2(boolean includeEncKey)
      throws IOException, VaultException, RatingThresholdException,
      AuthExpireException, UnableToRetrieveAccessTokenException {
    // includeEncKey is passed through unchanged to select the vault client's variant of the kit.
    return mVaultClient.getRecoveryKitV2(includeEncKey);
  }

  @Override
  public String getST(String service)
      throws IOException, AuthExpireException, RatingThresholdException {
    return null;
  }

  @Override
  public List<Tags> getTags() {
    Log.v(TAG, "getTags()");
    return mVaultClient.getTags();
  }

  @Override
  public long getUserID() {
    // Returns the cached field, not the preference. It holds the stored value from construction
    // and -1 after purgeCache.
    return mUserId;
  }

  @Override
  public String getVaultPasswordHint() {
    return mVaultClient.getPasswordHint();
  }

  @Override
  public long getVaultVersion() {
    return mVaultClient.getVaultVersion();
  }

  @Override
  public String getVaultVersionETag() {
    return mVaultClient.getVaultVersionETag();
  }

  @Override
  public synchronized List<Wallet> getWallets() {
    Log.v(TAG, "getWallets()");
    return mVaultClient.getWallets();
  }

  @Override
  public boolean hasCache(String uid) {
    return mVaultClient.hasCache();
  }

  @Override
  public boolean hasPIN() {
    return mVaultClient.hasPIN();
  }

  @Override
  public boolean hasRefreshToken(String refreshToken) {
    String nag = IdscPreference.getNaGuid();
    String rt = IdscPreference.getRefreshToken();
    // True only when both the stored NAGUID and the stored refresh token are non-null and
    // non-empty. For example, a NAGUID with an empty token after clearLLT gives false.
    return !(Strings.isNullOrEmpty(nag) || Strings.isNullOrEmpty(rt));
  }

  @Override
  public boolean isLocalVaultEmpty() {
    // Inverts hasLocalVault, so a device with no local vault reports empty. isOnlineVaultEmpty and
    // isVaultEmpty invert their own has-checks the same way.
    return !mVaultClient.hasLocalVault();
  }

  @Override
  public boolean isNortonAccountExist(String email)
      throws IOException {
    // Builds a new SSO client with its ACL entries for each call and returns the success flag of
    // the account-exists response.
    boolean result = createSsoClient().isAccountExists(email).success;
    return result;
  }


  @Override
  public boolean isOnlineVaultEmpty()
      throws IOException, AuthExpireException {
    return !mVaultClient.hasOnlineVault();
  }

  @Override
  public boolean isVaultDirty() {
    return mVaultClient.isVaultDirty();
  }

  @Override
  public boolean isVaultEmpty()
      throws IOException, AuthExpireException, UnableToRetrieveAccessTokenException {
    // Unlike the local check, this one can throw IO, auth-expiry and token errors, because the
    // vault client's hasVault may need the server.
    return !mVaultClient.hasVault();
  }

  @Override
  public void mergeBackup(Vault backup) {
    mVaultClient.mergeBackup(backup);
  }

  @Override
  public void openVault(SecureString pin)
      throws VaultException, InvalidVaultPasswordException,
      IOException, VaultNotFoundException, IdscException, AuthExpireException,
      PINInCorrectException, NAGUIDMismatchException, AccountNotExistException,
      ServerSideException, PINInCorrectAttemptsExceededException,
      UnableToRetrieveAccessTokenException {
    // The PIN goes to the vault client unchanged. The three open methods differ only in which
    // vault client entry point they call.
    mVaultClient.openVault(pin);
  }

  @Override
  public void openVaultUsingKeyStore()
      throws RatingThresholdException, IOException, AuthExpireException,
      NAGUIDMismatchException, AccountNotExistException,
      ServerSideException, VaultException, KeyDataException {
    mVaultClient.openVaultUsingKeyStore();
  }

  @Override
  public void openVaultUsingPin(SecureString encryptedPin)
      throws RatingThresholdException, PINInCorrectException,
      IOException, AuthExpireException, NAGUIDMismatchException,
      AccountNotExistException, ServerSideException,
      PINInCorrectAttemptsExceededException, VaultException,
      UnableToRetrieveAccessTokenException {
    mVaultClient.openVaultUsingPin(encryptedPin);
  }

  @Override
  public void purgeCache(String uid) {
    // Closes the vault first, which also drops the Oxygen client and tokens, before any per-user
    // cache is removed. uid must not be null because equals is called on it.
    closeVault();

    // uid "0" has no cached vault or recovery kit to clear
    if (!uid.equals("0")) {
      // Clears both the cached vault and the cached recovery kit for this uid.
      mVaultClient.clearCache(uid);
      mVaultClient.clearCachedRecoveryKit(uid);
    }

    // -1 is the same "no user" value that mUserId starts with. This sets both the stored
    // preference and the mUserId field of this instance.
    mUserId = -1;
    IdscPreference.setUserId(-1);
    // Clears the stored account data after the user id preference has been reset.
    IdscPreference.clearAccount();
  }

  @Override
  public void register(final SecureString vaultPassword, String passwordHint)
      throws java.io.IOException, VaultException, RatingThresholdException,
      InvalidVaultPasswordException, AuthExpireException,
      UnableToRetrieveAccessTokenException {
    // Builds a new SecureString from the caller's password text and gives that to createVaultV2,
    // so the vault client never receives the caller's own object.
    SecureString copiedPassword = new SecureString(vaultPassword.toString());
    mVaultClient.createVaultV2(copiedPassword, passwordHint);
  }

  @Override
  public int registerPin(SecureString pin)
      throws java.io.IOException, VaultException,
      RatingThresholdException, AuthExpireException,
      InvalidKeyException, NAGUIDMismatchException,
      PINInCorrectException, AccountNotExistException,
      ServerSideException, UnableToRetrieveAccessTokenException {
    // The int result is whatever the vault client's createPin returns.
    return mVaultClient.createPin(pin);
  }

  @Override
  public void replaceBackup(Vault backup) {
    mVaultClient.replaceBackup(backup);
  }

  @Override
  public boolean resetPassword(String email)
      throws IOException {
    return false;
  }

  /**
   * resets the vault
   * @return true if reset vault was successful
   */
  @Override
  public boolean resetVault()
      throws IOException, VaultException, RatingThresholdException,
      AuthExpireException, UnableToRetrieveAccessTokenException {
    return mVaultClient.resetVault();
  }

  @Override
  public boolean resetVaultPassword(SecureString currentVaultPassword,
      String vaultPasswordHint, SecureString newVaultPassword, SecureString confirmPassword,
      byte[] vaultRecoveryKit) throws Exception {
    // All five arguments, including the confirmation and the raw recovery kit bytes, go to the
    // vault client unchanged, so any matching or validation happens there.
    return mVaultClient.resetVaultPassword(currentVaultPassword,
        vaultPasswordHint, newVaultPassword, confirmPassword, vaultRecoveryKit);
  }

  @Override
  public void setEmptyAuthCookie() {
    mVaultClient.setEmptyAuthCookie();
  }

  @Override
  public void setEncryptedVaultPasswordHash(SecureString encryptedVaultPassword) throws Exception {
    mVaultClient.setEncryptedVaultPasswordHash(encryptedVaultPassword);
  }

  @Override
  public void setLoginThreshold(long period, long threshold) {
    // Only this setter changes the login threshold. The constructor does not call it, so the
    // threshold keeps RatingThreshold's own defaults until it is called.
    mLoginRatingThreshold.set(period, threshold);
  }

  @Override
  public void setRetrieveSTThreshold(long period, long threshold) {
    // The constructor calls this with 3,600,000 and 100, and later calls replace those values.
    mRetrieveSTRatingThreshold.set(period, threshold);
  }

  @Override
  public void setVaultPasswordHint(String hint) {
    mVaultClient.setPasswordHint(hint);
  }

  @Override
  public void setVaultSyncThreshold(long period, long threshold) {
    // Forwards to the vault client, which owns the sync threshold. No field of this class stores
    // it.
    mVaultClient.setVaultSyncThreshold(period, threshold);
  }

  @Override
  public boolean signUp(String email, String password, String firstname,
                        String lastname, String zipCode, Boolean optIn) throws IOException, RatingThresholdException {
    // The locale comes from IdscUtils, which the constructor initialised with the context, and is
    // sent with the other account fields.
    String locale = IdscUtils.getLanguage();
    // Uses a new SSO client for the request and returns its boolean result directly.
    boolean result = createSsoClient()
        .createAccount(email, password, firstname, lastname, zipCode, locale);
    return result;
  }

  @Override
  public void startSyncThread() {
    // Starts the vault client's background sync. This class keeps no handle to the thread and has
    // no matching stop call.
    mVaultClient.startSyncThread();
  }

  @Override
  public boolean update(IdscObject obj) {
    // Returns the vault client's updateObject result, which tells the caller whether the change
    // was accepted.
    return mVaultClient.updateObject(obj);
  }

  @Override
  public boolean validateVaultPassword(final SecureString vaultPassword)
      throws VaultException, InvalidVaultPasswordException {
    // Passes the password to the vault client unchanged, unlike register, which builds a new
    // SecureString first.
    return mVaultClient.validateVaultPassword(vaultPassword);
  }
}
