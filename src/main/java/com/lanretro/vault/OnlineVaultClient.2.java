package com.lanretro.vault;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import com.pritario.firebase.spoc.SpocManager;
import com.lanretro.idsc.IdscPreference;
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
import com.lanretro.spoc.SpocClient;
import com.lanretro.symoxygen.DatastoreClient;
import com.lanretro.symoxygen.OxygenResponse;
import com.lanretro.symoxygen.Session;
import com.lanretro.util.IdscUtils;
import com.lanretro.vault.data.Vault;
import com.lanretro.vault.data.VaultRecoveryKit;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;
import com.lanretro.vault.exception.VaultNotFoundException;
import com.lanretro.vault.exception.VaultVersionImcompatibleException;

import io.sentry.android.core.SentryLogcatAdapter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

public class OnlineVaultClient extends VaultClient implements SpocClient.SpocCallback, Runnable {

  private static final String TAG;

  private OxygenClient oxygenClient;
  Session session;
  DatastoreClient datastoreClient;
  private static int retryCount = 0;
  private Boolean hasCachedPassword;
  private ExecutorService syncExecutor;
  private OnlineVaultNetworkListener helper;
  private boolean vaultOpen = false;
  private final Object vaultLock = new Object();
  private final int encryptionKeyType;

  /**
   * Returns null when the recovery file is missing or cannot be read or deserialized. The stream
   * is closed in every case.
   */
  private VaultRecoveryKit loadLocalRecoveryKit() {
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

  private void openVault3()
      throws InvalidVaultPasswordException, VaultException, IOException, VaultNotFoundException, RatingThresholdException, AuthExpireException,
      PINInCorrectException, NAGUIDMismatchException,
      AccountNotExistException, ServerSideException,
      PINInCorrectAttemptsExceededException, UnableToRetrieveAccessTokenException {
    try {
      if (!vaultOpen) {
        SecureLogger2.log(Level.INFO, getClass().getName(), "openVault", "Vault not open.");
        boolean restoredFromCache = restoreVaultFromCache2();

        if (!restoredFromCache) {
          SecureLogger2
              .log(Level.INFO, getClass().getName(), "openVault",
                  "Local Vault not present or failed to open, will try updateVault to get vault from server");
          // retryCount is reset so failures left over from earlier syncs do not hit the 3-attempt
          // cap on a fresh open.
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
   * These static forwarders give other classes in this package access to the private methods.
   */
  static void unregisterSpocFor(OnlineVaultClient client) {
    client.unregisterSpoc();
  }

  static void registerSpocFor(OnlineVaultClient client) {
    client.registerSpoc();
  }

  /**
   * Returns true only when the sync task completed. Returns false when the retry cap is hit, on
   * interruption, or on an unrecognised task failure.
   */
  private boolean runVaultTaskWithRetry(boolean ignorePrevJobs)
      throws VaultException, InvalidVaultPasswordException, IOException, VaultNotFoundException, RatingThresholdException, AuthExpireException,
      PINInCorrectException, NAGUIDMismatchException,
      AccountNotExistException, ServerSideException,
      PINInCorrectAttemptsExceededException, UnableToRetrieveAccessTokenException {
    // A shut-down executor rejects new tasks, so a fresh single-thread executor replaces it.
    if (syncExecutor.isShutdown()) {
      syncExecutor = Executors.newSingleThreadExecutor();
    }
    // The cap of 3 applies only when ignorePrevJobs is false. retryCount is static, so every
    // instance shares it, and it is reset only by a success here or by openVault3.
    if (!ignorePrevJobs && (retryCount >= 3)) {
      SentryLogcatAdapter.e(TAG, "We tried 3 times already..." + retryCount);
      this.unregisterSpoc();
      sendVaultMessage(3);
      return false;
    } else {
      SentryLogcatAdapter.e(TAG, "We tried " + retryCount + " times already...");
      // future.get() blocks the caller until the single-thread executor has finished this task.
      // Tasks therefore never overlap, and the caller sees the task's outcome directly.
      Future<?> future = syncExecutor.submit(new OnlineVaultClientCallable(this, ignorePrevJobs));
      try {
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

  private String updateVault2(boolean fullSync)
      throws VaultException, InvalidVaultPasswordException, IOException, VaultNotFoundException,
      AuthExpireException,
      PINInCorrectException, NAGUIDMismatchException, AccountNotExistException,
      ServerSideException, PINInCorrectAttemptsExceededException, RatingThresholdException, UnableToRetrieveAccessTokenException {
    Log.v(TAG, "updateVault()");
    SecureLogger2.log(Level.INFO, getClass().getName(), "updateVault", "updateVault()");

    // Sync needs some way to derive the key: an explicit password, PIN login, or a cached
    // password. Without one it fails before any network call.
    if (mStrVaultPassword == null && !mIsLoginUsingPIN && !hasCachedPassword) {
      SecureLogger2.log(Level.INFO, getClass().getName(), "updateVault",
          "updateVault failed due to not specific valut password");
      throw new VaultException("updateVault failed due to not specific valut password");
    }

    // The rate limiter is checked before any network traffic, so a throttled sync costs no Oxygen
    // calls.
    if (!mVaultSyncRatingThreshold.rate()) {
      SecureLogger2
          .log(Level.INFO, getClass().getName(), "updateVault", "Sync vault reach threshold");
      throw new RatingThresholdException(
          String.format("Sync vault reach threshold: %d",
              Long.valueOf(mVaultSyncRatingThreshold.getThreshold())));
    }

    initOxygenClient();
    // A missing or failing recovery kit fetch must not block the vault sync, so any exception is
    // ignored.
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
    // Version and user id are read together under vaultLock so both come from the same mVault.
    // With no local vault the user id comes from preferences and the since-version is null.
    synchronized (vaultLock) {
      clientSinceVersion =
          (mVault == null ? null : mVault.getServerVaultVersionV2());
      SecureLogger2.log(Level.INFO, getClass().getName(), "updateVault",
          String.format("last sinceVerion that we have: %s", clientSinceVersion));

      userId =
          mVault == null ? IdscPreference.getUserId() : mVault.getUserId();
    }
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
      if (status != 200 && status != 206) {
        session.setAuthCookie(null);
        oxygenClient.callSetErrorPing("changes", status);
        // A 401 without a challenge list means the token is stale. The token is refreshed and the
        // read is retried once; a second such 401 ends in AuthExpireException after vault message
        // 5.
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
        onVaultNotFound();
        throw new VaultNotFoundException();
      }
    }
    IdscMessageHelper.updateRootBagsFromList(svrVault, (DataStoreV2.NodeList) response.getBody());
    if (svrVault.getProfileVersion() != null && !svrVault.isProfileVersionCompatible()) {
      SecureLogger2.log(Level.INFO, getClass().getName(), "updateVault",
          "Vault profile version is not compatable, need update");
      throw new VaultVersionImcompatibleException(
          "Vault profile version is not compatable, need update");
    }

    // A different challenge salt from the local vault means the password was changed elsewhere, so
    // the local key can no longer be used.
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
    if (response.getCode() == 401 || response.getCode() == 200 || response.getCode() == 206) {

      // On a 401 that carries a challenge, the session has no valid ETag yet, so no server version
      // is recorded.
      serverVaultVersion = (response.getCode() == 401 ? null : session.getETag());
      SecureLogger2.log(Level.INFO, getClass().getName(), "updateVault",
          "decryptChallenge - get changes success");
      Log.v(TAG, "decryptChallenge - get changes success");

      // The matching ETag means the server has nothing newer, so the local vault is kept as is. A
      // full sync never takes this shortcut.
      if (!fullSync && (clientSinceVersion != null) && (serverVaultVersion != null) && clientSinceVersion.equals(serverVaultVersion)) {
        SecureLogger2.log(Level.INFO, getClass().getName(), "updateVault",
            "Local Vault is newer than or same with server Vault. Skip update Vault.");
        Log.v(TAG, "Local Vault is newer than or same with server Vault. Skip update Vault.");
        return clientSinceVersion;
      }
      if(response.getChallengeList() !=null && response.getChallengeList().getChallengesCount() != 0) {
        Log.v(TAG, "Decrypting Challenge...");
        // Local challenge IV, salt, profile version and hint fill whatever the server left unset.
        // decryptChallenge2 then has what it needs when the server sends only changes.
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
        DataStoreV2.ChallengeList challengeResponseList = decryptChallenge2(svrVault, response, encryptionKeyType, "/11", null, null);
        Log.v(TAG, "Finish decrypting Challenge...");
        Log.v(TAG, "Getting changes with decrypted Challenge...");

        // The second read must use the same since-version as the first. For a full sync that is
        // null, which fetches everything.
        if (fullSync) {
          session.setETag(null);
        } else {
          session.setETag(clientSinceVersion);
        }

        String authToken = getAuthToken();
        // A token containing "DatastoreToken" is sent as the auth cookie; any other token is sent
        // as the bearer auth token.
        if (authToken.contains("DatastoreToken")) {
          session.setAuthCookie(authToken);
        } else {
          session.setAuthToken(authToken);
        }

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
      if (response.getCode() == 200 || response.getCode() == 206 || response.getCode() == 401) {
        Log.v(TAG, "decryptChallenge - challenge posted response success " + response.getCode());
        // A 401 here keeps whatever version the first read produced, while 200 or 206 take the
        // ETag the session now holds.
        serverVaultVersion = (response.getCode() == 401 ? serverVaultVersion : session.getETag());
        // If a challenge is still presented after the answered one was posted, the computed
        // response was wrong, which is treated as a wrong vault password.
        if (response.getChallengeList() != null && (response.getChallengeList().getChallengesCount() >0)) {
          Log.v(TAG, "decryptChallenge - challenge presented again");
          SentryLogcatAdapter.e(TAG, "Still have challenge request, decrypt challenge failed?");
          throw new InvalidVaultPasswordException("Decrypt challenge failed.");
        } else {

          IdscMessageHelper.updateVaultFromList(svrVault, (DataStoreV2.NodeList) response.getBody());

          // The merge happens under vaultLock, the same lock used when reading mVault's version
          // and user id above. Server data is folded into an existing local vault, and only the
          // challenge private key is taken over outright.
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
          cacheVault2();
          // Listeners are notified only once the vault has been opened. A sync run before that
          // updates the data silently.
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
   * The PIN fail counter is reset along with the PIN. saveState decides whether the PIN-less vault
   * is written back to the cache.
   */
  private void clearPin(boolean saveState) {
    Log.d(TAG, "purgePin");
    mVault.purgePin();
    mPIN = null;
    IdscPreference.setPinFailCount(0);
    if (saveState)
      cacheVault2();
  }

  static void handleVaultSyncFor(OnlineVaultClient client) {
    client.handleVaultSync();
  }

  static void handleVaultRefreshFor(OnlineVaultClient client) {
    client.handleVaultRefresh();
  }

  static boolean runVaultTaskWithRetryFor(OnlineVaultClient client, boolean ignorePrevJobs) {
    try {
      return client.runVaultTaskWithRetry(ignorePrevJobs);
    } catch (Throwable undeclared) {
      // sneakyThrow lets checked exceptions escape this non-throwing signature unchanged. The
      // submitted task can then fail with the original exception, which runVaultTaskWithRetry
      // unwraps from ExecutionException.
      throw sneakyThrow(undeclared);
    }
  }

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
   * With no vault there is no user id to unregister, so nothing happens.
   */
  private void unregisterSpoc() {
    if (mVault != null) {
      reportSpocState("SPOC Disabled");
      SpocManager.INSTANCE.unregisterFromSpocAsync(2, Long.toString(mVault.getUserId()));
    }
  }

  /**
   * For example, a GUID "G" gives "G_recovery.dat". clearVaultCache matches on the GUID, so it
   * also deletes this file.
   */
  private String recoveryFileName(String naGuid) {
    return naGuid + "_recovery.dat";
  }

  private void registerSpoc() {
    // mVault is read once into a local, so the null check and the user id come from the same
    // vault.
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
    String[] fileList = mContext.getFilesDir().list();
    // Every file in the app files directory whose name contains the current NA GUID is deleted,
    // including vault caches and the recovery kit.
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
    // apply() writes asynchronously, but the in-memory preferences are cleared at once.
    editor.apply();
  }

}
