package com.lanretro.vault;
import android.util.Log;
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
import com.lanretro.mobile.idsc.shared.network.NetworkChangeReceiver;
import com.lanretro.mobile.idsc.shared.util.AsyncHandler;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.nks.NKSClient;
import com.lanretro.oxygen.OxygenClient;
import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2;
import com.lanretro.oxygen.rest.accounts.messages.Accounts;
import com.lanretro.spoc.SpocClient;
import com.lanretro.symoxygen.DatastoreClient;
import com.lanretro.symoxygen.OxygenResponse;
import com.lanretro.symoxygen.Session;
import com.lanretro.util.Base64Helper;
import com.lanretro.util.IdscUtils;
import com.lanretro.util.ResetPasswordKeyUtils;
import com.lanretro.vault.data.IdscObject;
import com.lanretro.vault.data.Vault;
import com.lanretro.vault.data.VaultRecoveryKit;
import com.lanretro.vault.data.type.VaultObjectStatus;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;
import com.lanretro.vault.exception.VaultNotFoundException;

import io.sentry.android.core.SentryLogcatAdapter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

public class OnlineVaultClient extends VaultClient implements SpocClient.SpocCallback, Runnable {

	private static final String TAG;
	private ExecutorService syncExecutor;
	private Thread syncThread;
	private boolean syncRunning = false;
	private boolean vaultOpen = false;
	DatastoreClient datastoreClient;
	Session session;
	private Boolean hasCachedPassword;
	private OxygenClient oxygenClient;
	// All sync related operations belongs to same lock object
	private final Object syncLock = new Object();
	private OnlineVaultNetworkListener helper;
	private VaultRecoveryKit cachedRecoveryKit;
	private SpocClient spocClient;
	private final int encryptionKeyType; // to support multi-key

	private static int retryCount;

	private void logSyncStatus(String msg) {
	}

	@Override
	public boolean addMultipleObject(List<IdscObject> addObjectList) {
		// All objects are marked CREATE before a single commit of the whole list.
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
		// Ids are looked up across all of these collections at once, so an upstream object matches
		// a local one of any type with the same id.
		Map<String, IdscObject> localObjectsMap = mapById(mVault.getLogins(), mVault.getAddresses(), mVault.getIdentities(), mVault.getNotes(), mVault.getWallets(), mVault.getAssociatedUrl(), mVault.getAuthenticator(), mVault.getFile(), mVault.getPasswordBreaches(), mVault.getLoginHistory(),mVault.getLoginIgnoredBreaches(), mVault.getDeletedUnknownBreach(), mVault.getTags());
		for (IdscObject upStreamObj : upstreamList) {
			String id = upStreamObj.getId();
			/**
			 *
			 * If object is found in local map, add it only when the local object was updated later than the upstream one.
			 * Objects not found locally are always added.
			 *
			 * */
			if (localObjectsMap.containsKey(id)) {
				// The upstream copy is re-sent only when the local copy is newer by more than 2
				// units of lastUpdate. For example, upstream 1000 against local 1002 is skipped,
				// while local 1003 re-adds it.
				if (upStreamObj.getLastUpdate()+2L < localObjectsMap.get(id).getLastUpdate()) {
					try {
						SecureBinary key = mIdsc.getKey();
						/**
						 *
						 * Deciphers the upstream object and encrypts it again to send it as a create request.
						 *
						 * */
						IdscObject idscObject = upStreamObj.addObject(key, mIdsc.getObfuscationKey(key));
						// A null result is dropped. A failure is logged and skipped, so one bad
						// object does not stop the rest of the upstream list.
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
		// "all", in any letter case, deletes every .dat file in the app files directory. Any other
		// value deletes only that name's cache file and its recovery kit.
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
		// In-memory secrets and the hint are cleared in both branches, whether or not any file was
		// deleted.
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
		if (!mContext.deleteFile(recoveryFileName(password))) {
			SentryLogcatAdapter.e(TAG, "Remove catch for" + password + " failed: not exist?");
			SecureLogger2.log(Level.INFO, getClass().getName(), "clearCachedRecoveryKit", "Remove cache failed: not exist?");
		}
	}

	/**
	 * Reading the cached Vault also sets the password hint and the stored user id as side effects.
	 * Any read or cast failure returns false.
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
		// This does nothing when sync is not running, so repeated calls are harmless.
		if (syncRunning) {
			logSyncStatus("SyncThread will stop soon.");
			SecureLogger2.log(Level.INFO, getClass().getName(), "stopSyncThread", "stopSyncThread(): SyncThread will stop soon.");
			Log.v(TAG, "stopSyncThread(): SyncThread will stop soon.");
			// The flag is cleared before waking the thread, so the woken thread sees that it
			// should exit. notify wakes a thread waiting on syncLock, and interrupt covers a
			// thread blocked elsewhere.
			syncRunning = false;
			syncExecutor.shutdown();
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
			updateVault2(true);
		} catch (VaultException | InvalidVaultPasswordException | IOException | VaultNotFoundException | AuthExpireException | NAGUIDMismatchException | PINInCorrectException | AccountNotExistException | ServerSideException | PINInCorrectAttemptsExceededException | RatingThresholdException | UnableToRetrieveAccessTokenException exception) {
			SentryLogcatAdapter.e("OpenVault Error", exception.getMessage());
		}
	}

	private void initializeVault() {
		// The vault is marked open before sync starts and before the vault is updated.
		vaultOpen = true;
		if (hasVaultRecoveryKitCache()) {
			cachedRecoveryKit = loadLocalRecoveryKit();
		}
		// retryCount is static, so this reset affects every instance.
		retryCount = 0; // reset retry count
		// Sync and spoc start only when the network is available at this moment.
		if (IdscUtils.isNetworkAvailable(mContext)) {
			startSyncThread();
			registerSpoc();
		}
		// The network listener is registered only once per open; closeVault unregisters it and
		// nulls it.
		if (null == helper) {
			helper = new OnlineVaultNetworkListener(this);
			NetworkChangeReceiver.registerListener(helper);
		}
		// Pending server PIN deletes are resolved before the vault update runs.
		resolvePendingServerPinDelete();
		// Update synchronously unless a reset vault challenge key is stored
		if (Utils.getPreference("challengeKey", ResetPasswordKeyUtils.getResetVaultPreferenceName()).isEmpty())
			openVault2();
		else {
			// With a reset challenge key stored, the update runs later through AsyncHandler, and
			// this method returns before it finishes.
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
		// A cached challenge key is returned as is. The PIN is used to fetch one only when none is
		// cached.
		return null == mChallengePublicKey ? getKeyUsingPin(password, VaultKeyType.CHALLENGE_KEY) : mChallengePublicKey;
	}

	@Override
	public void closeVault() {
		// The vault is marked closed first, then the listener, sync and spoc are stopped before
		// keys and data are dropped.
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

		// The NKS token is cleared last, after every local secret has been released.
		NKSClient.getInstance().clearToken();
	}

	/**
	 * sets the token if it has datastore or login in else
	 * @param token
	 */

	private void setSessionToken(String token) {
		// A token containing "DatastoreToken" is sent as the auth cookie. Any other token is sent
		// as the auth token.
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
		VaultOperation operation = (mVault.hasPIN() ? VaultOperation.CHANGE : VaultOperation.CREATE);
		buildChallengePublicKey();
		// If postEncryptionKeyChallenge throws, mPIN keeps its previous value. The returned result
		// is not checked before mPIN is replaced.
		int result = postEncryptionKeyChallenge(password, operation);
		// update PIN only when entered correctly
		mPIN = password;
		return result;
	}

	@Override
	public void createRecoveryKitV2(String password, SecureString vrkPassword) throws IOException, VaultException, RatingThresholdException, AuthExpireException, UnableToRetrieveAccessTokenException {
		// An existing recovery kit, local or on the server, is reset before a new one is created.
		if (hasVaultRecoveryKit()) {
			// Any existing kit, whether cached or found on the server, is reset before the new one
			// is written.
			resetVaultRecoveryKit();
		}
		Log.v(TAG, "createRecoveryKitV2");
		initOxygenClient();
		String naGuid = IdscPreference.getNaGuid();
		// An empty NA GUID throws IllegalStateException rather than a VaultException, so callers
		// catching only the declared exceptions will not see it.
		if (naGuid.isEmpty()) {
			SecureLogger2.log(Level.INFO, getClass().getName(), "createRecoveryKitV2", "Norton account is not set.");
			throw new IllegalStateException("Norton account is not set.");
		}

		try {
			// Get user entity id from oxygen
			String userId = String.valueOf(IdscPreference.getUserId());
			com.lanretro.oxygen.OxygenResponse<Accounts.EncryptionKey> encKeyRes = oxygenClient.getEncryptionKey(userId);
			long entityId = 0;
			if (encKeyRes != null && encKeyRes.isSuccess()) {
				entityId = encKeyRes.getData().getEntityId();
				// The Oxygen call counter is incremented only when the encryption key lookup
				// succeeds.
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
				byte[] decryptedChallenge = {0};
				final SecureRandom random = new SecureRandom();
				// 32 fresh random bytes act as the public key. encryptPublicKey2 derives the
				// private key from them using the temporary Vault and the recovery kit password.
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
				String encoded = Base64Helper.encode(challenge.toByteArray());
				// The serialized challenge is Base64-encoded and then URL-encoded, because it
				// travels as a header string.
				String UpdateChallengeHeaderString = URLEncoder.encode(encoded, "UTF-8");
				// The challenge header stays on the shared session until the finally block clears
				// it, on success and on every exception path.
				session.setUpdateChallengeHeaderString(UpdateChallengeHeaderString);
			}
			// Create a Vault recovery kit
			VaultRecoveryKit vaultRecoveryKit = null;
			try {
				// This branch is taken when the vault password is in memory. Otherwise, both
				// cached keys must be present for the stored reset-vault keys to be used instead.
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
				// Any non-200 reply drops the auth cookie. 401 maps to AuthExpireException, 503 to
				// RatingThresholdException, and anything else to VaultException.
				session.setAuthCookie(null);
				int code = writeRes.getCode();
				oxygenClient.callSetErrorPing("createVault", code);
				final String message;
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
				// On success the user id becomes the entity id from the encryption key. The kit is
				// then cached both on disk and in memory.
				IdscPreference.setUserId(entityId);
				cacheVaultRecoveryKit2(vaultRecoveryKit);
				cachedRecoveryKit = vaultRecoveryKit;
			}
		} catch (IOException e) {
			// An authentication failure stops spoc and sync and broadcasts auth expiry before it
			// is rethrown as AuthExpireException. Other IOExceptions propagate unchanged.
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

	/**
	 * The local cache is checked first, and the server is queried only when there is no local
	 * copy. A server error counts as no kit.
	 */
	private boolean hasVaultRecoveryKit() {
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
		// spoc is unregistered and sync stopped before the user is asked to re-login, so no
		// further server calls run with the expired session.
		unregisterSpoc();
		stopSyncThread2();
		sendAuthExpireMessage(message);
	}
}

// vim: expandtab:ts=4:sw=4:softtabstop=4
