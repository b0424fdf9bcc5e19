package com.lanretro.vault;
import android.util.Log;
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
import com.lanretro.idsc.exception.VaultPwdResetSolveChallengeException;
import com.lanretro.mobile.idsc.shared.logging.SecureLogger2;
import com.lanretro.nks.NKSClient;
import com.lanretro.oxygen.OxygenClient;
import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2;
import com.lanretro.oxygen.rest.accounts.messages.Accounts;
import com.lanretro.pin.PINData;
import com.lanretro.ping.PingImplement;
import com.lanretro.spoc.SpocClient;
import com.lanretro.symoxygen.DatastoreClient;
import com.lanretro.symoxygen.OxygenResponse;
import com.lanretro.symoxygen.Session;
import com.lanretro.util.ArrayUtils;
import com.lanretro.util.IdscUtils;
import com.lanretro.util.ResetPasswordKeyUtils;
import com.lanretro.vault.data.IdscObject;
import com.lanretro.vault.data.Vault;
import com.lanretro.vault.data.type.VaultObjectStatus;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import io.sentry.android.core.SentryLogcatAdapter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;

// OnlineVaultClient extends VaultClient
public class OnlineVaultClient extends VaultClient implements SpocClient.SpocCallback, Runnable {

	private static final String TAG;

	private OnlineVaultNetworkListener helper;

	private boolean vaultOpen = false;

	private final Object syncLock = new Object();

	private OxygenClient oxygenClient;
	DatastoreClient datastoreClient;
	Session session;

	/**
	 * Unlocks the vault keys with a PIN. Requires a device key in the local vault, otherwise
	 * AccountNotExistException.
	 */
	private SecureBinary[] getVaultKeysUsingPin(SecureString strPIN) 
			throws RatingThresholdException, PINInCorrectException, IOException, AuthExpireException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException, VaultException, UnableToRetrieveAccessTokenException {

		SecureString deviceKey = mVault.getDeviceKey();
		if (deviceKey == null) {
			throw new AccountNotExistException("Device Key not found in local vault, PIN login not set up?");
		}

		byte[] pinEncryptedVaultKey = null;

		// First get the dk from the server using deviceID + PIN
		Log.d(TAG, "getKeysUsingPIN - Building PBKDF2 PIN Lookup key");
		// The lookup key is 32 bytes from PBKDF2 over the PIN with the local PIN salt and 1000
		// iterations. It must use the same salt the server record was made with, or NKS answers
		// with PINInCorrectException.
		SecureBinary dk = Vault.PBKDF2(IdscObject.getDefaultHmacAlgorithm(), strPIN, 32, mVault.getPinSalt(), 1000);
		try {
			pinEncryptedVaultKey = fetchEncryptionKey(dk, deviceKey);

			// clear the failure count
			IdscPreference.setPinFailCount(0);
			// The mismatch flag is cleared only after a successful fetch with the current salt.
			resetPossibleServerPinDataMismatch();
		} catch (PINInCorrectException pin2014Ex) {

			// If the server PIN data may still use the old salt, retry with it.
			PINData pinData = mVault.getPINData();
			// Retry only when the mismatch flag is set and an old salt was kept. Any other
			// wrong-PIN result goes back to the caller unchanged.
			if (pinData != null && pinData.isPossibleServerPinDataMismatch() && (pinData.getOldSaltForPossibleServerPinDataMismatch() != null)) {
				SentryLogcatAdapter.e(TAG, "getKeysUsingPIN - PINInCorrectException, 403:1009 from NKS, and "
						+ " PossibleServerPinDataMismatch flag is set, so will try with old pin salt");

				// Same parameters as the first attempt; only the salt differs.
				dk = Vault.PBKDF2(IdscObject.getDefaultHmacAlgorithm(), strPIN, 32, pinData.getOldSaltForPossibleServerPinDataMismatch(), 1000);

				// try again with the saved value
				pinEncryptedVaultKey = fetchEncryptionKey(dk, deviceKey);

				// copy the old values to the PIN data and the Vault object
				pinData.setPinSalt(pinData.getOldSaltForPossibleServerPinDataMismatch());
				// If the old salt worked, the server still holds the old PIN data. Both PINData
				// and the vault take the old salt and key, so the next login uses them directly
				// without the extra failed round trip.
				pinData.setEncryptionKeyForPIN(pinData.getOldEncryptionKeyForPINForPossibleServerPinDataMismatch());
				mVault.setPinSalt(pinData.getOldSaltForPossibleServerPinDataMismatch());
				mVault.setEncryptionKeyForPIN(pinData.getOldEncryptionKeyForPINForPossibleServerPinDataMismatch());
				resetPossibleServerPinDataMismatch();

			} else {
				SentryLogcatAdapter.e(TAG, "getKeysUsingPIN - PINInCorrectException, 403:1009 from NKS: " + pin2014Ex.getMessage());
				throw pin2014Ex; // propagate
			}
		}
		// fetchEncryptionKey can return null without throwing; treat that as no PIN record on the
		// server.
		if (pinEncryptedVaultKey == null) {
			throw new AccountNotExistException("PIN data (EKC) not found on NKS server");
		}

		SecureBinary[] vaultKeys = decryptVaultKey(strPIN, pinEncryptedVaultKey);

		// At least two keys must decrypt; fewer means the PIN did not unlock the vault key.
		if(vaultKeys == null || vaultKeys.length < 2)
			throw new PINInCorrectException("Unable to get Vault Key using the given PIN");

		return vaultKeys;
	}


	// Marks each object for creation and commits it.
	private void createObjects(List<? extends IdscObject> listInsertObjecs) {

		for(int i=0; i < listInsertObjecs.size(); i++) {
			addObjectWithStatus(listInsertObjecs.get(i), VaultObjectStatus.CREATE);

		}
	}

	/**
	 * Returns false and changes nothing when the vault is closed, the list is null or mVault is
	 * null.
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
			if (cacheVault2()) {
				synchronized (syncLock) {
					// Wakes one thread waiting on syncLock so the new pending changes get synced.
					syncLock.notify();
				}
				return true;
			} else {
				// Reverts all changes back
				for (IdscObject object : listInsertObjecs) {
					// Caching failed, so the pending changes are taken back out to keep memory and
					// the cache consistent.
					mVault.removePendingChange(object, false);
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Reads the vault root (/11) from the datastore into the given vault. Returns true if it has a
	 * profile id or a password change was detected. Returns false if there is no usable vault or
	 * no account.
	 */
	private boolean checkOnlineVault(Vault vault) throws IOException, AuthExpireException {
		byte[] challengeSalt;

		boolean accessTokenAuth = false;
		int tryCount = 0;
		initOxygenClient();
		// -1 means the user id is not known yet.
		long userId = mVault != null ? mVault.getUserId() : -1;

		while (true) {
			// Give up after two attempts.
			if (tryCount++ >= 2)
				break;
			try {
				if ( -1 == userId) {
					String naGuid = IdscPreference.getNaGuid();
					if (naGuid.length() == 0) {
						SentryLogcatAdapter.e(TAG, "Norton account is not set.");
						SecureLogger2.log(Level.INFO, getClass().getName(), "checkOnlineVault", "Norton account is not set.");
						return false;
					}

					userId = IdscPreference.getUserId();
					// If either the user id or the account GUID is missing, both are fetched from
					// the server and stored together.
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

				// A token containing "DatastoreToken" is sent as a cookie, any other as an auth
				// token. accessTokenAuth records which, so the 401 fallback below runs only for
				// the cookie form.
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

				// The cookie is dropped for every code except 200 and 206, 304 included.
				if (oxygenResp.getCode() != 200 && oxygenResp.getCode() != 206) {
					// it was a bad response, drop the auth cookie
					session.setAuthCookie(null);
				}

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
					// Without a stored challenge salt this check is skipped. On a mismatch the
					// method returns true before any node is read.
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

					// The root bags are filled before the completeness check, so an incomplete
					// vault is still partly written into vault.
					IdscMessageHelper.updateRootBagsFromList(vault, oxygenResp.getBody());

					// check that all the protobuf parts that are required are
					// present
					if (! isVaultComplete(vault)) {
						onVaultNotFound();
						return false;
					}

					break;
				} else {
					// Any other code pings and counts as a failed attempt; the loop tries again at
					// once, without the 5 second wait.
					if(oxygenClient != null){
						oxygenClient.callSetErrorPing("changes", oxygenResp.getCode());
					}
				}
			} catch (SSLException e) {
				SentryLogcatAdapter.e(TAG, "SSL Exception. Check if device time is calibrated!");
				SecureLogger2.log(Level.INFO, getClass().getName(), "checkOnlineVault", "SSL Exception. Check if device time is calibrated!");
				// SSL errors are not retried; sync state is cleared before rethrowing.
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
				Log.i(TAG, "IOException(" + e.getMessage() + ") while " + tryCount + " time(s) checking Online Vault.");
				Log.i(TAG, "Will recheck after 5 seconds.");
				SecureLogger2.log(Level.INFO, getClass().getName(), "checkOnlineVault", "IOException(" + e.getMessage() + ") while " + tryCount + " time(s) checking Online Vault.");

				// Sleep 5 seconds to check again.
				try {
					Thread.sleep(5000);
				} catch (InterruptedException ex) {
					Log.i(TAG, "Checking Online Vault thread is interrupted: " + ex.getMessage());
					SecureLogger2.log(Level.INFO, getClass().getName(), "checkOnlineVault", "Checking Online Vault thread is interrupted: " + ex.getMessage());
					// An interrupted wait ends the check as an IOException.
					throw new IOException("Checking Online Vault thread is interrupted!");
				}
			} catch (RatingThresholdException e) {
				SentryLogcatAdapter.e(TAG, "After max retries, IDSafe still could not connect to server to detece Vault status.");
				SecureLogger2.log(Level.INFO, getClass().getName(), "checkOnlineVault", "RatingThresholdException, After max retries, IDSafe still could not connect to server to detece Vault status.");
				// Rate limiting is reported to callers as an IOException.
				throw new IOException("Rating Threshold reached!");
			}
		}

		if (tryCount > 2) {
			SentryLogcatAdapter.e(TAG, "After max retries, IDSafe still could not connect to server to detece Vault status.");
			SecureLogger2.log(Level.INFO, getClass().getName(), "checkOnlineVault", "After max retries, IDSafe still could not connect to server to detece Vault status.");
			throw new IOException("Cannot connect to server!");
		}

		mStrPasswordHint = vault.getPasswordHint();

		Log.v(TAG, String.format("Profile Id property of root node(/11): %s", vault.getProfileId()));
		SecureLogger2.log(Level.INFO, getClass().getName(), "checkOnlineVault", String.format("Profile Id property of root node(/11): %s", vault.getProfileId()));
		// An empty profile id means the root exists but holds no profile.
		return !(vault.getProfileId().equals(""));
	}

	// Flags the PIN data as possibly out of sync with the server and commits it.
	private void setPossibleServerPinDataMismatch(PINData pinData) {

		Log.d(TAG, "setPossibleServerPinDataMismatch");

		try {
			pinData.setIsPossibleServerPinDataMismatch(true);
			// Best effort: any failure to store the flag is logged and swallowed.
			commitPinData(pinData);

		} catch (Exception e) {
			SentryLogcatAdapter.e(TAG, "setPossibleServerPinDataMismatch - exception", e);
			// if there's an error setting the flag...we can't do anything.
		}
	}

	/**
	 * Deletes the PIN record on NKS. The mismatch flag is stored first and stays set if the delete
	 * fails. Only an AuthExpireException is retried, once, with a service ticket from SSO. Other
	 * errors propagate at once.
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
				// The retry also failed; sendVaultMessage(2) is sent before the exception goes up.
				sendVaultMessage(2);

				throw ae1;

			}

		}

	}

	/**
	 * Clears the mismatch flag on success, and on AccountNotExistException since nothing is left
	 * on the server. A GUID mismatch keeps the flag and sends sendVaultMessage(2).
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
		byte[] iv = ArrayUtils.copyOfRange(cipherText, 0, 16);
		byte[] encrypted = ArrayUtils.copyOfRange(cipherText, 16, cipherText.length);

		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		IvParameterSpec ips = new IvParameterSpec(iv);

		// NoPadding: the bytes after the IV must be a multiple of 16 or doFinal throws
		// IllegalBlockSizeException. No padding is stripped. A 48-byte input gives a 16-byte IV
		// and 32 bytes of plaintext.
		final Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ips);

		byte[] decrypted = cipher.doFinal(encrypted);

		return decrypted;
	}

	/**
	 * Writes the new header to uri and, on success, copies the new keys, salts and profile from
	 * vault into mVault and caches it. A 401 gets one retry with a fresh token; 503 becomes
	 * RatingThresholdException.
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

				if (503 == response.getCode()) {
					oxygenClient.callSetErrorPing("vaultpasswordupdate/2/ratelimit", response.getCode());
					throw new RatingThresholdException("Rate-limit caused VaultPwdResetSolveChallengeException");
				}

				// Any failure other than 503 drops the cookie before the 401 retry.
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
			// Only 200 counts as success here; a 206 that passed the checks above still ends in
			// VaultPwdResetSolveChallengeException.
			if (response.getCode() != 200) {
				throw new VaultPwdResetSolveChallengeException("VaultPwdReset Solve Challenge Exception : Response Code - " + response.getCode());
			} else {
				this.mStrPasswordHint = mStrPasswordHint;
				this.mStrVaultPassword = mStrVaultPassword;
				mVault.setEncryptionKey(encryptionKey);
				// validate obfuscationKey's length
				int obfuscationKeyLength = mVault.getObfuscationKeyLength();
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
				ResetPasswordKeyUtils.encryptAndStoreKeys(challengePublicKey, ResetPasswordKeyUtils.getResetVaultAliasName(),
						"challengeKey", rpVaultPreferenceName);

				// Cloned so later changes to the caller's array do not reach the stored key.
				mChallengePublicKey = new SecureBinary((byte[]) challengePublicKey.clone());

				mVault.setEncryptedVaultPasswordHash(mStrVaultPassword, mKey, mObfuscationKey);

				copyVaultTo(mVault);

				cacheVault2();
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
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sets the status before committing so the commit sees it.
	 */
	private void addObjectWithStatus(IdscObject idscObject, VaultObjectStatus status) {
		idscObject.setStatus(status);
		commitObject(idscObject);
	}
}
