/*
 * Abstract base for a vault client, such as OnlineVaultClient. It keeps the per-session state that
 * subclasses read and write: the context, the identity client, the open vault, the password, the
 * PIN, the keys, the password hint, the sync rate threshold and the challenge data. It also
 * declares the operations a concrete client must supply, which include three ways to open the
 * vault (password, PIN or key store), syncing, object changes, typed lists and recovery kits. Only
 * the constructor, setVaultSyncThreshold and the password hint accessors have code here.
 */
package com.lanretro.vault;

import android.content.Context;

import com.lanretro.idsc.IdscClient;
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
import com.lanretro.secureenclave.KeyDataException;
import com.lanretro.util.RatingThreshold;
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

public abstract class VaultClient {
	protected Context mContext;
	/**
	 * Null until a subclass assigns an opened vault.
	 */
	protected Vault mVault = null;
	protected SecureString mStrVaultPassword = null;
	/**
	 * Has no initializer, so it starts null like the key fields, while mIsLoginUsingPIN starts
	 * false.
	 */
	protected SecureString mPIN;
	protected boolean mIsLoginUsingPIN = false;
	protected SecureBinary mKey = null;
	protected SecureBinary mObfuscationKey = null;
	/**
	 * Starts as an empty string, so getPasswordHint returns "" rather than null until something
	 * assigns it.
	 */
	protected String mStrPasswordHint = "";
	protected IdscClient mIdsc;
	/**
	 * Replaced by a fresh RatingThreshold in the constructor; setVaultSyncThreshold configures it.
	 */
	protected RatingThreshold mVaultSyncRatingThreshold = null;
	/**
	 * The challenge salt and public key start null; only subclasses assign them.
	 */
	protected byte[] mchallengeSalt= null;
	protected SecureBinary mChallengePublicKey = null;
	/**
	 * Keeps references to both arguments without copying them, so the instance shares the caller's
	 * IdscClient.
	 */
	public VaultClient(Context ctx, IdscClient idscClient) {
		this.mContext = ctx;
		this.mIdsc = idscClient;
		mVaultSyncRatingThreshold = new RatingThreshold();
	}

	/**
	 * The meaning of the returned int is left to the implementation.
	 */
	abstract public int createPin(final SecureString pin)
			throws RatingThresholdException, IOException,
			AuthExpireException, NAGUIDMismatchException,
			PINInCorrectException, AccountNotExistException, ServerSideException, InvalidKeyException, VaultException, UnableToRetrieveAccessTokenException;

	/**
	 * Of the three open methods, only this one declares InvalidVaultPasswordException and
	 * VaultNotFoundException; the PIN and key store variants cannot report a wrong vault password
	 * or a missing vault.
	 */
	abstract public void openVault(SecureString password) throws InvalidVaultPasswordException, VaultNotFoundException, IOException, VaultException, RatingThresholdException, AuthExpireException, PINInCorrectException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException, UnableToRetrieveAccessTokenException;

	abstract public void openVaultUsingPin(SecureString password)  throws RatingThresholdException,PINInCorrectException, IOException, AuthExpireException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException, VaultException, UnableToRetrieveAccessTokenException;

	/**
	 * This is the only open path that declares KeyDataException, and it takes no secret from the
	 * caller.
	 */
	abstract public void openVaultUsingKeyStore() throws RatingThresholdException,IOException,AuthExpireException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, VaultException, KeyDataException;

	abstract public void clearCache(String accountId);

	abstract public void closeVault();

	/**
	 * Declares exactly the same twelve exceptions as openVault, so a caller that handles
	 * openVault's failures covers this method too.
	 */
	abstract public boolean forceSync() throws AuthExpireException, RatingThresholdException, VaultException, InvalidVaultPasswordException, IOException, VaultNotFoundException, PINInCorrectException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException, UnableToRetrieveAccessTokenException;

	public void setVaultSyncThreshold(long firstxsecs,
			long thereafterxmillisecs) {
		// Passes firstxsecs and thereafterxmillisecs unchanged and in that order to
		// RatingThreshold.set, which decides how they are interpreted.
		mVaultSyncRatingThreshold.set(firstxsecs, thereafterxmillisecs);
	}

	abstract public void startSyncThread() ;

	abstract public boolean hasCache();

	abstract public boolean hasLocalVault() ;

	abstract public boolean hasPIN();

	/**
	 * Unlike hasCache and hasLocalVault, this method and hasVault can throw IOException or
	 * AuthExpireException.
	 */
	abstract public boolean hasOnlineVault() throws IOException, AuthExpireException ;

	abstract public boolean hasVault() throws IOException, AuthExpireException;

	abstract public void deletePIN() throws InvalidKeyException, RatingThresholdException, IOException, AuthExpireException, NAGUIDMismatchException, PINInCorrectException, AccountNotExistException, ServerSideException, UnableToRetrieveAccessTokenException ;

	abstract public boolean isVaultDirty();

	/*
	 * Vault operations
	 */
	abstract public boolean addObject(IdscObject object);

	/**
	 * Takes a whole list, where addObject takes one object; both report the outcome as a boolean.
	 */
	abstract public boolean addMultipleObject(List<IdscObject> obj);

	abstract public boolean updateObject(IdscObject object);

	abstract public boolean deleteObject(IdscObject object);

	/*
	 * Vault properties
	 */
	abstract public List<Wallet> getBankAccounts();

	abstract public List<Wallet> getCreditCards();

	abstract public List<DeletedUnknownBreach> getDeletedUnknownBreach();

	abstract public List<LoginIgnoredBreaches> getLoginIgnoredBreaches();

	abstract public List<LoginHistory> getLoginHistory();

	abstract public List<Wallet> getOnlinePaymentServices();

	abstract public List<Wallet> getWallets();

	abstract public List<Address> getAddresses();

	abstract public List<AssociatedUrl> getAssociatedUrl();

	abstract public List<Authenticator> getAuthenticator();

	abstract public List<Identity> getIdentities();

	abstract public List<Login> getLogins();

	abstract public List<Note> getNotes();

	abstract public List<File> getFile();

	abstract public List<Tags> getTags();

	/**
	 * Returns the field itself: "" until set, otherwise whatever setPasswordHint last stored,
	 * including null.
	 */
	public String getPasswordHint() {
		return mStrPasswordHint;
	}

	public void setPasswordHint(String passwordHint) {
		// The value is not checked, so null is stored as is.
		mStrPasswordHint = passwordHint;
	}

    abstract public List<PasswordBreaches> getPasswordBreaches();

    abstract public long getVaultVersion();

    /**
     * Declares the same five exceptions as getRecoveryKitV2, createRecoveryKitV2, resetVault and
     * both submitPendingChanges methods, with no PIN or account failures.
     */
    abstract public void createVaultV2(final SecureString password, final String hint)
                        throws IOException, VaultException, RatingThresholdException, AuthExpireException, UnableToRetrieveAccessTokenException;

    abstract public boolean hasVaultRecoveryKitCache();

    abstract public VaultRecoveryKit getRecoveryKitV2(boolean refreshCache)
            throws IOException, VaultException, RatingThresholdException, AuthExpireException, UnableToRetrieveAccessTokenException;

    abstract public void clearCachedRecoveryKit(String userName);

    abstract public boolean downloadRecoveryKit(String fileName)
            throws VaultException, VaultNotFoundException,
            InvalidVaultPasswordException, IOException,
            RatingThresholdException, AuthExpireException, AccountNotExistException, PINInCorrectAttemptsExceededException, NAGUIDMismatchException, ServerSideException, PINInCorrectException, UnableToRetrieveAccessTokenException;

    abstract public String getVaultVersionETag() ;

    abstract public String getDeviceKey();

    abstract public boolean validateVaultPassword(final SecureString strPassword)
            throws VaultException, InvalidVaultPasswordException;

    abstract public void mergeBackup(Vault vaultBackup);

    abstract public void replaceBackup(Vault vaultBackup);

    abstract public boolean resetVault() throws VaultException, RatingThresholdException, IOException, AuthExpireException, UnableToRetrieveAccessTokenException;

    /**
     * Declares plain Exception, as do setEncryptedVaultPasswordHash, encodeVaultPassword and
     * getEncodedVaultPassword, so callers must catch broadly.
     */
    abstract public boolean resetVaultPassword(SecureString currentPwd, String hint,
               SecureString newPwd, SecureString confirmNewPwd, byte[] email) throws Exception;

    abstract public void createRecoveryKitV2(String userName, SecureString password) throws IOException, VaultException, RatingThresholdException, AuthExpireException, UnableToRetrieveAccessTokenException;

    abstract public void setEmptyAuthCookie();

    /**
     * Protected, so only subclasses and classes in this package can call it;
     * submitPendingChangesV2 has the same throws list.
     */
    abstract protected boolean submitPendingChanges(final List<IdscObject> clientChangeList) throws IOException, VaultException, RatingThresholdException, AuthExpireException, UnableToRetrieveAccessTokenException;

    /**
     * Derives a key from the given salt; its only declared failure is VaultException.
     */
    abstract public SecureBinary getObfuscationKey(SecureBinary salt) throws VaultException;

    /**
     * Its throws list matches forceSync's, except that it omits VaultNotFoundException.
     */
    abstract public SecureBinary getKey() throws VaultException, InvalidVaultPasswordException, PINInCorrectException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException, RatingThresholdException, IOException, AuthExpireException, UnableToRetrieveAccessTokenException;

    abstract public void setEncryptedVaultPasswordHash(SecureString encryptedPassword) throws Exception;

    abstract public SecureBinary encodeVaultPassword(SecureString vaultPassword) throws Exception;

    abstract public SecureBinary getEncodedVaultPassword() throws Exception;

    protected abstract boolean submitPendingChangesV2(List<IdscObject> localIdsceObjectList) throws IOException, VaultException, RatingThresholdException, AuthExpireException, UnableToRetrieveAccessTokenException;

    /**
     * get the SecureBinary challenge derived key.
     */
     abstract public SecureBinary getChallengeDerivedkey( ) throws VaultException, RatingThresholdException, AuthExpireException, InvalidKeyException, IOException, UnableToRetrieveAccessTokenException;

	}
