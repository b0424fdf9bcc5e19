/*
 * Connects app code to a vault SDK that replies over the messaging channel of BaseReactWrapper.
 * Each request method builds a map tagged with eventType "vaultEventType", queues the caller's
 * listener and calls sendMessage. onMfwEvent later routes each reply by its vaultEventType to a
 * handler, which turns the reply's numeric state into a boolean plus an optional exception. The
 * handler passes that result to every listener queued for that kind of request and then empties
 * the queue, so one reply settles all callers waiting on it. The SDK can also ask the app to store
 * or return seamless-login keys in the secure enclave, derive a key, or read and write an offline
 * copy of the vault. The symO2Session flag records whether the last CCT login was accepted.
 */
package com.lanretro.mobile.idsafe.vaultsdk;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.pritario.mfw.MfwException;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.exception.AuthExpireException;
import com.lanretro.idsc.exception.UnableToRetrieveAccessTokenException;
import com.lanretro.mobile.idsafe.util.AsyncHandler;
import com.lanretro.mobile.idsafe.vaultsdk.exception.NoResponseException;
import com.lanretro.mobile.idsafe.vaultsdk.tasks.GenerateDerivedKeyTask;
import com.lanretro.mobile.idsafe.wrapper.BaseReactWrapper;
import com.lanretro.mobile.safebrowser.util.PerfProfiler;
import com.lanretro.secureenclave.KeyDataException;
import com.lanretro.vault.VaultManager;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

public class VaultSDKWrapper extends BaseReactWrapper {
    private static final String logTag = "VaultSDKWrapper";
    /**
     * True only after a cctLogin reply whose cctLoginState is true. A null or refused reply, a
     * send failure, a token failure and deInitSymO2Session all reset it to false.
     */
    private boolean symO2Session = false;
    /**
     * Pending callers for each request kind. Each one is added before its message is sent and
     * removed by the matching notify method. CopyOnWriteArrayList lets a request thread add a
     * listener while a reply is being delivered without a ConcurrentModificationException.
     */
    private List<CheckVaultListener> checkVaultListeners = new CopyOnWriteArrayList<>();
    private List<CreateVaultListener> createVaultListeners = new CopyOnWriteArrayList<>();
    private List<VaultUnlockListener> vaultUnlockListeners = new CopyOnWriteArrayList<>();
    private List<VaultSyncListener> vaultSyncListeners= new CopyOnWriteArrayList<>();
    private List<SymO2InitListener> symO2InitListeners= new CopyOnWriteArrayList<>();

    /**
     * Init Vault SDK wrapper
     */
    @Override
    protected void init() {
        // Not Required
    }

    public VaultSDKWrapper(ReactContext reactcontext) {
        super(reactcontext);
        listenAllMessages();
    }

    /**
     * Every outgoing message starts from this map. The marker eventType "vaultEventType" is the
     * same one onMfwEvent requires of incoming events, and callers put the actual request type
     * under the key "vaultEventType".
     */
    private WritableMap createEventMap() {
        WritableMap wMap = Arguments.createMap();
        wMap.putString("eventType", "vaultEventType");
        return wMap;
    }

    private void executeDerivedKeyTask(ReadableMap event, Callback callBack) {
        GenerateDerivedKeyTask deliveryTask = new GenerateDerivedKeyTask(event, callBack);
        // THREAD_POOL_EXECUTOR lets derived-key tasks run in parallel instead of waiting behind
        // other AsyncTasks on the default serial executor.
        deliveryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores the vault keys in the secure enclave when secure hardware is present
     *
     * @param encryptionKey encryption key from vault sdk
     * @param challengeKey  challenge key from vault sdk
     */
    private static void storeSeamlessLoginKeys(String encryptionKey, String challengeKey) {
        // Without secure hardware nothing is stored and no error is raised. Both keys go under the
        // same alias and preference name, told apart by their entry names, and getBytes() encodes
        // with the platform default charset.
        if(VaultSDKUtils.isSecureHardwarePresent()) {
            VaultSDKUtils.encryptAndStoreKeys(encryptionKey.getBytes(), VaultSDKUtils.getSeamlessLoginAliasName(),
                    "encryptionKey", VaultSDKUtils.getSeamlessLoginPreferenceName());
            VaultSDKUtils.encryptAndStoreKeys(challengeKey.getBytes(), VaultSDKUtils.getSeamlessLoginAliasName(),
                    "challengeKey", VaultSDKUtils.getSeamlessLoginPreferenceName());
        }
    }

    /**
     * Calls every queued listener with the same result, then empties the queue, so each listener
     * hears about its request once. Iteration runs over a snapshot of the list, so clear() also
     * removes any listener added during the loop without calling it.
     */
    private void notifyCheckVaultResult(boolean vaultExists, String pwdHint, Exception error) {
        for(CheckVaultListener checkVaultListener : checkVaultListeners) {
            checkVaultListener.onCheckVaultResult(vaultExists, pwdHint, error);
        }
        checkVaultListeners.clear();
    }

    /**
     * Same drain-and-clear pattern for create requests. It is reached from the reply handler and
     * from a failed send in createVault.
     */
    private void notifyCreateVaultResult(boolean status, Exception error) {
        for(CreateVaultListener createVaultListener : createVaultListeners) {
            createVaultListener.onCreateVaultResult(status, error);
        }
        createVaultListeners.clear();
    }

    /**
     * Drains the init listeners. It is called from the cctLogin reply handler and from a failed
     * send in sendCctLogin, but not on a token failure, which goes straight to the caller's
     * listener.
     */
    private void notifySymO2InitResponse(boolean status, Exception error) {
        for(SymO2InitListener accountInitListener : symO2InitListeners) {
            accountInitListener.onSymO2InitResponse(status, error);
        }
        symO2InitListeners.clear();
    }

    /**
     * Drains the sync listeners, both on a forceSyncVault reply and on a failed send.
     */
    private void notifyVaultSyncUpdate(boolean status, Exception error) {
        for(VaultSyncListener vaultSyncListener : vaultSyncListeners) {
            vaultSyncListener.onVaultSyncUpdate(status, error);
        }
        vaultSyncListeners.clear();
    }

    /**
     * Drains the unlock listeners, which both unlock methods fill.
     */
    private void notifyVaultUnlock(boolean status, Exception error) {
        for(VaultUnlockListener unlockVaultListener : vaultUnlockListeners) {
            unlockVaultListener.onVaultUnlock(status, error);
        }
        vaultUnlockListeners.clear();
    }

    private void handleChangeVaultPasswordEvent(ReadableMap response) {
    }

    /**
     * A null reply fails every pending init listener with NoResponseException. Otherwise
     * cctLoginState alone decides, and a false state comes with no exception, so listeners receive
     * (false, null) for a refusal.
     */
    private void handleCctLoginResponse(ReadableMap response) {
        if (response == null) {
            Log.i(logTag, "Response from vault sdk is null.");
            notifySymO2InitResponse(false, new NoResponseException("Response from vault sdk is null"));
            symO2Session = false;
            return;
        }

        boolean cctLoginState = response.getBoolean("cctLoginState");
        if (cctLoginState) {
            Log.i(logTag, "Sym o2 initialized successfully.");
            notifySymO2InitResponse(cctLoginState, null);
            symO2Session = true;
        } else {
            Log.i(logTag, "Failed to initialize the Sym o2.");
            notifySymO2InitResponse(false, null);
            symO2Session = false;
        }
    }

    private void handleDoesVaultExistResponse(ReadableMap response) {
        // Ends the "VaultCheck" profile started in checkVault.
        PerfProfiler.getProfiler().endProfile("VaultCheck");

        if (response == null) {
            Log.i(logTag, "Response from vault sdk is null.");
            notifyCheckVaultResult(false, null, new NoResponseException("Response from vault sdk is null"));
            return;
        }

        // Reply shape: doesVaultExist holds passwordHint and a nested state map, which carries the
        // numeric state and additionalInfo.
        ReadableMap checkVaultObject = response.getMap("doesVaultExist");
        ReadableMap responseState = checkVaultObject.getMap("state");
        String passwordHint = checkVaultObject.getString("passwordHint");
        String additionalInfo = responseState.getString("additionalInfo");
        int state = responseState.getInt("state");

        // Only 16 reports an existing vault and passes the hint on. State 17 reports no vault with
        // no error, so callers can tell an absent vault from a failure. States 20, 18 and 4 map to
        // fixed exceptions, and any other state gives an IOException with additionalInfo appended
        // directly, e.g. additionalInfo "x" gives "Failed to check vaultx".
        if (state == 16) {
            Log.i(logTag, "Vault status:" + additionalInfo);
            notifyCheckVaultResult(true, passwordHint, null);
        } else if (state == 17) {
            Log.i(logTag, "Vault status:" + additionalInfo);
            notifyCheckVaultResult(false, null, null);
        } else if (state == 20) {
            Log.i(logTag, "Rating threshold reached");
            notifyCheckVaultResult(false, null, new IOException("Rating Threshold reached!"));
        } else if (state == 18) {
            Log.i(logTag, "Session expired");
            notifyCheckVaultResult(false, null, new AuthExpireException());
        } else if (state == 4) {
            notifyCheckVaultResult(false, null, new IOException("Device Offline!"));
        } else {
            notifyCheckVaultResult(false, null, new IOException("Failed to check vault" + additionalInfo));
        }

        PerfProfiler.getProfiler().endProfile("VaultCheck");
    }

    private void handleClearVaultEvent(ReadableMap response) {
    }

    private void handleCloseVaultEvent(ReadableMap response) {
    }

    /**
     * Uses the same state mapping as the vault-exists reply, except that 19 is the only success
     * and only a boolean is passed on.
     */
    private void handleCreateVaultResponse(ReadableMap response) {
        if (response == null) {
            Log.i(logTag, "Response from vault sdk is null.");
            notifyCreateVaultResult(false, new NoResponseException("Response from vault sdk is null"));
            return;
        }

        Log.v(logTag,"Repsonse" + response);
        // Here the state map sits directly under createVaultState, with no extra nesting level.
        ReadableMap vaultCreationResponse = response.getMap("createVaultState");
        int vaultState = vaultCreationResponse.getInt("state");
        String additionalInfo = vaultCreationResponse.getString("additionalInfo");

        if (vaultState == 19) {
            Log.i(logTag, "Vault creation status:" + additionalInfo);
            notifyCreateVaultResult(true, null);
        } else if (vaultState == 20) {
            Log.i(logTag, "Rating threshold reached");
            notifyCreateVaultResult(false, new IOException("Rating Threshold reached!"));
        } else if (vaultState == 18) {
            Log.i(logTag, "Session expired");
            notifyCreateVaultResult(false, new AuthExpireException());
        } else if (vaultState == 4) {
            notifyCreateVaultResult(false, new IOException("Device Offline!"));
        } else {
            notifyCreateVaultResult(false, new IOException("Failed to check vault" + additionalInfo));
        }
    }

    private void handleDeleteVaultEvent(ReadableMap response) {
    }

    /**
     * The reply's contents are not read: any forceSyncVault reply counts as success for every
     * queued sync listener.
     */
    private void handleForceSyncResponse(ReadableMap response) {
        notifyVaultSyncUpdate(true, null);
    }

    private void handleGetVaultItemsEvent(ReadableMap response) {
    }

    /**
     * Ends the "SSOSt" profile started by both unlock methods. This runs before the null check, so
     * a null reply also closes the profile.
     */
    private void handleOpenVaultResponse(ReadableMap response) {
        PerfProfiler.getProfiler().endProfile("SSOSt");
        if (response == null) {
            Log.i(logTag, "Response from vault sdk is null.");
            notifyVaultUnlock(false, new NoResponseException("Response from vault sdk is null"));
            return;
        }

        Log.v(logTag,"Repsonse" + response);
        // openVaultState carries an error string beside the state map, and both go into the
        // fallback message.
        ReadableMap openVaultState = response.getMap("openVaultState");
        String error = openVaultState.getString("error");
        ReadableMap vaultOpenResponse = openVaultState.getMap("state");
        int vaultState = vaultOpenResponse.getInt("state");
        String additionalInfo = vaultOpenResponse.getString("additionalInfo");

        // State 9 is the only success. In the fallback, error and additionalInfo are appended with
        // no separator, and a null value appears as "null": error null with additionalInfo "x"
        // gives "Failed to check vaultnullx".
        if (vaultState == 9) {
            Log.i(logTag, "Vault creation status:" + additionalInfo);
            notifyVaultUnlock(true, null);
        } else if (vaultState == 20) {
            Log.i(logTag, "Rating threshold reached");
            notifyVaultUnlock(false, new IOException("Rating Threshold reached!"));
        } else if (vaultState == 18) {
            Log.i(logTag, "Session expired");
            notifyVaultUnlock(false, new AuthExpireException());
        } else if (vaultState == 4) {
            notifyVaultUnlock(false, new IOException("Device Offline!"));
        } else {
            notifyVaultUnlock(false, new IOException("Failed to check vault" + error + additionalInfo));
        }
    }

    /**
     * Retrieve the vault from local storage.
     *
     * @param callback Callback providing the vault read from local storage
     */
    private void retrieveLocalVault(Callback callback) {
        // The read is handed the callback that onMfwEvent receives as its second argument.
        new OfflineVaultHandler(getApplicationContext()).getOfflineVault(callback);
    }

    /**
     * Store the vault in local storage to access when offline.
     *
     * @param event Event received from vault SDK with the current state of the vault.
     */
    private void storeLocalVault(ReadableMap event) {
        // Events without a writeVault entry cause no store call.
        if (event.hasKey("writeVault")) {
            OfflineVaultHandler offlineVaultHandler = new OfflineVaultHandler(getApplicationContext());
            offlineVaultHandler.storeVaultLocal(event.getString("writeVault"));
        }
    }

    /**
     * Checks if keys are present in event object and stores them in secure enclave
     *
     * @param data ReadableMap having the vault keys
     * @throws IllegalArgumentException Thrown when either encryptionKey or challengeKey is missing or empty
     */
    void storeVaultKeys(ReadableMap data) throws IllegalArgumentException {
        Log.i(logTag, "Processing the vault keys from vault sdk for future seamless vault login");
        // A null map or a missing data map returns quietly, but a data map lacking either key
        // throws. Called from onMfwEvent, that IllegalArgumentException propagates out to
        // onMfwEvent's caller.
        if (data == null) {
            Log.i(logTag, "Null vault keys readable map");
            return;
        }

        ReadableMap vaultKeysData = data.getMap("data");

        if(vaultKeysData == null) {
            return;
        }

        String encryptionKey = vaultKeysData.getString("encryptionKey");
        String challengeKey = vaultKeysData.getString("challengeKey");

        if (encryptionKey == null || encryptionKey.isEmpty() ||
                challengeKey == null || challengeKey.isEmpty()) {
            Log.i(logTag, "Some of the vault keys were not found to store in secure enclave for future seamless login purpose");
            throw new IllegalArgumentException("Empty vault keys");
        }

        // Storing runs on AsyncHandler, so this returns before the keys are encrypted, and a
        // failure there does not surface here.
        storeSeamlessLoginKeysAsync(encryptionKey, challengeKey);
    }

    /**
     * No listener is queued, so the caller learns only of send failures, as an Exception carrying
     * the MfwException message. clearVault, closeVault, deleteVault and getVaultItems follow the
     * same pattern.
     */
    public void changeVaultPassword() throws Exception {
        WritableMap event = createEventMap();
        event.putString("vaultEventType", "changeVaultPwd");
        try {
            sendMessage(event);
        } catch (MfwException e) {
            SentryLogcatAdapter.e(logTag, "Exception while changing vault vault" + e.getMessage());
            throw new Exception("Exception while changing the vault"+ e.getMessage());
        }
    }

    public void checkVault(CheckVaultListener listener) {
        // When offline, this listener is told at once. It is not queued, no profile starts and no
        // message is sent.
        if(!VaultSDKUtils.isNetworkAvailable(getApplicationContext(), true)) {
            listener.onCheckVaultResult(false, null, new IOException("Device Offline!"));
            return;
        }
        WritableMap event = createEventMap();
        event.putString("vaultEventType", "doesVaultExist");
        PerfProfiler.getProfiler().startProfile("VaultCheck");
        // Queued before sendMessage, so a reply that arrives right after the send finds it.
        checkVaultListeners.add(listener);
        try {
            sendMessage(event);
        } catch (MfwException e) {
            // A send failure closes the profile and reaches only this listener, through a direct
            // call rather than notifyCheckVaultResult, unlike createVault.
            SentryLogcatAdapter.e(logTag, "Exception while checking vault" + e.getMessage());
            PerfProfiler.getProfiler().endProfile("VaultCheck");
            listener.onCheckVaultResult(false, null, e);
        }
    }

    public void clearVault() throws Exception {
        WritableMap event = createEventMap();
        event.putString("vaultEventType", "clearVault");
        try {
            sendMessage(event);
        } catch (MfwException e) {
            SentryLogcatAdapter.e(logTag, "Exception while clearing the vault" + e.getMessage());
            throw new Exception("Exception while clearing the vault"+ e.getMessage());
        }
    }

    public void closeVault() throws Exception {
        WritableMap event = createEventMap();
        event.putString("vaultEventType", "closeVault");
        try {
            sendMessage(event);
        } catch (MfwException e) {
            SentryLogcatAdapter.e(logTag, "Exception while closing the vault" + e.getMessage());
            throw new Exception("Exception while closing vault"+ e.getMessage());
        }
    }

    public void createVault(@NotNull String password, @NotNull String passwordHint, @NotNull CreateVaultListener listener) {
        // Offline is reported straight to this listener, which is then never queued.
        if(!VaultSDKUtils.isNetworkAvailable(getApplicationContext(), true)) {
            listener.onCreateVaultResult(Boolean.FALSE, new IOException("Device Offline!"));
            return;
        }

        WritableMap createVaultEvent = createEventMap();
        createVaultEvent.putString("vaultEventType", "createVault");
        createVaultEvent.putString("vaultPassword", password);
        createVaultEvent.putString("vaultPasswordHint", passwordHint);
        createVaultListeners.add(listener);
        try {
            sendMessage(createVaultEvent);
        } catch (MfwException e) {
            SentryLogcatAdapter.e(logTag, "Exception while creating vault" + e.getMessage());
            // A send failure reaches every queued create listener, including ones from earlier
            // requests still waiting, and clears the queue.
            notifyCreateVaultResult(false, e);
        }
    }

    /**
     * Only resets the local flag; no message goes to the SDK.
     */
    public void deInitSymO2Session() {
        this.symO2Session = false;
    }

    public void deleteVault() throws Exception {
        WritableMap event = createEventMap();
        event.putString("vaultEventType", "deleteVault");
        try {
            sendMessage(event);
        } catch (MfwException e) {
            SentryLogcatAdapter.e(logTag, "Exception while deleting the vault" + e.getMessage());
            throw new Exception("Exception while deleting the vault"+ e.getMessage());
        }
    }

    /**
     * Calls the store seamless login keys on a separate thread
     *
     * @param encryptionKey encryption key from vault sdk
     * @param challengeKey  challenge key from vault sdk
     */
    void storeSeamlessLoginKeysAsync(String encryptionKey, String challengeKey) {
        // Enclave encryption moves off the calling thread, and the lambda captures both key
        // strings.
        AsyncHandler.post(() -> storeSeamlessLoginKeys(encryptionKey, challengeKey));
    }

    /**
     * A null listener is not queued, as in sendCctLogin.
     */
    public void forceSync(@Nullable VaultSyncListener listener) {
        WritableMap event = createEventMap();
        event.putString("vaultEventType", "forceSyncVault");
        if(listener != null) {
            vaultSyncListeners.add(listener);
        }
        try {
            sendMessage(event);
        } catch (MfwException e) {
            SentryLogcatAdapter.e(logTag, "Exception while closing the vault" + e.getMessage());
            // A send failure settles every queued sync listener with false.
            notifyVaultSyncUpdate(false, new Exception("Exception while closing vault"+ e.getMessage()));
        }
    }

    public void getVaultItems() throws Exception {
        WritableMap event = createEventMap();
        event.putString("vaultEventType", "getVaultItems");
        try {
            sendMessage(event);
        } catch (MfwException e) {
            SentryLogcatAdapter.e(logTag, "Exception while closing the vault" + e.getMessage());
            throw new Exception("Exception while closing vault"+ e.getMessage());
        }
    }

    /**
     * An access token failure is reported directly to the given init listener, which is then not
     * queued.
     */
    public void initSymO2Session(SymO2InitListener listener) {
        // The access token is read from IdscPreference at call time, and sendCctLogin reads the
        // other credentials the same way.
        try {
            sendCctLogin(listener, IdscPreference.getAccessToken());
        } catch (UnableToRetrieveAccessTokenException e) {
            SentryLogcatAdapter.e(logTag, "Exception getting accessToken" + e.getMessage());
            this.symO2Session = false;
            if(listener != null) {
                listener.onSymO2InitResponse(false, e);
            }
        }
    }

    public boolean isSymO2Initialized() {
        return symO2Session;
    }

    @Override
    public void onMfwEvent(ReadableMap event, Callback noAccessTokenCallback, Callback noEventCallback) {
        // Event contents may carry vault keys, so they are not logged
        Log.i(logTag, "onMfwEvent received");
        // Events whose eventType is not the vault marker, or that lack a vaultEventType, are
        // ignored without logging. noAccessTokenCallback acts as the result callback for key
        // retrieval, derived-key generation and local-vault reads, while noEventCallback is used
        // only by retrieveVaultKeys.
        if ("vaultEventType".equals(event.getString("eventType")) && event.getString("vaultEventType") != null) {
            String vaultEventType = event.getString("vaultEventType");
            switch (vaultEventType) {
                case "openVault":
                    handleOpenVaultResponse(event);
                    break;
                case "clearVault":
                    handleClearVaultEvent(event);
                    break;
                case "getVaultItems":
                    handleGetVaultItemsEvent(event);
                    break;
                case "closeVault":
                    handleCloseVaultEvent(event);
                    break;
                case "changeVaultPwd":
                    handleChangeVaultPasswordEvent(event);
                    break;
                case "doesVaultExist":
                    handleDoesVaultExistResponse(event);
                    break;
                case "createVault":
                    handleCreateVaultResponse(event);
                    break;
                case "deleteVault":
                    handleDeleteVaultEvent(event);
                    break;
                case "storeVaultKeys":
                    // A storeVaultKeys event lacking a key makes this method throw
                    // IllegalArgumentException.
                    storeVaultKeys(event);
                    break;
                case "retrieveVaultKeys":
                    retrieveVaultKeys(event, noAccessTokenCallback, noEventCallback);
                    break;
                case "generateDerivedKey":
                    executeDerivedKeyTask(event, noAccessTokenCallback);
                    break;
                case "cctLogin": //CCT Login response
                    handleCctLoginResponse(event);
                    break;
                case "retrieveLocalVault":
                    retrieveLocalVault(noAccessTokenCallback);
                    break;
                case "storeLocalVault":
                    storeLocalVault(event);
                    break;
                case "forceSyncVault":
                    handleForceSyncResponse(event);
                    break;
                // Unknown types are only logged at debug level, and no listener is notified.
                default:
                    Log.d(logTag, "Unhandled Event: " + event.getString("vaultEventType"));
                    break;
            }
        }

    }

    public void unlockVaultUsingPINOrKeystore(@NotNull String encryptionKey, @NotNull String obfuscationKey,
                                              @NotNull String challengeKey, VaultUnlockListener listener) {
        VaultManager vaultManager = VaultManager.Companion.getInstance();
        vaultManager.hasCache();
        WritableMap unlockVaultEvent = createEventMap();
        // Unlike unlockVaultUsingPassword, there is no network check here. The three keys go out
        // as an openVault request, so the reply goes through handleOpenVaultResponse just as a
        // password unlock does.
        unlockVaultEvent.putString("vaultEventType", "openVault");
        unlockVaultEvent.putString("encryptionKey", encryptionKey);
        unlockVaultEvent.putString("obfuscationKey", obfuscationKey);
        unlockVaultEvent.putString("challengeKey", challengeKey);
        PerfProfiler.getProfiler().startProfile("SSOSt");
        // Both unlock methods share this queue, so one openVault reply settles every pending
        // unlock, whichever way it was started.
        vaultUnlockListeners.add(listener);
        try {
            sendMessage(unlockVaultEvent);
        } catch (MfwException e) {
            // A send failure ends the profile and fails every queued unlock listener.
            SentryLogcatAdapter.e(logTag, "Exception while unlocking vault using PIN or Keystore" + e.getMessage());
            PerfProfiler.getProfiler().endProfile("SSOSt");
            notifyVaultUnlock(false, e);
        }
    }

    public void unlockVaultUsingPassword(@NotNull String password, VaultUnlockListener listener) {
        // Offline is reported straight to this listener, which is then never queued.
        if(!VaultSDKUtils.isNetworkAvailable(getApplicationContext(), true)) {
            listener.onVaultUnlock(false, new IOException("Device Offline!"));
            return;
        }
        // Profiling starts after the offline check, so an offline return leaves no open "SSOSt"
        // profile.
        PerfProfiler.getProfiler().startProfile("SSOSt");
        VaultManager vaultManager = VaultManager.Companion.getInstance();
        vaultManager.hasCache();
        WritableMap unlockVaultEvent = createEventMap();
        unlockVaultEvent.putString("vaultEventType", "openVault");
        unlockVaultEvent.putString("vaultPassword", password);
        vaultUnlockListeners.add(listener);
        try {
            sendMessage(unlockVaultEvent);
        } catch (MfwException e) {
            SentryLogcatAdapter.e(logTag, "Exception while unlocking the vault using vault password" + e.getMessage());
            PerfProfiler.getProfiler().endProfile("SSOSt");
            notifyVaultUnlock(false, e);
        }
    }

    /**
     * Retrieve stored vault keys from the secure enclave and send it back to vault SDK
     *
     * @param event Event received from vault SDK with the current state of the vault.
     * @param successCallback Callback for success
     * @param noEventCallback Callback if event map is null
     */
    void retrieveVaultKeys(ReadableMap event, Callback successCallback, Callback noEventCallback) {
        Log.i(logTag, "Processing the vault keys from vault sdk for future seamless vault login");

        // Only a null event is rejected, because the event's contents are not read; the keys come
        // from the enclave.
        if (event == null) {
            noEventCallback.invoke("Empty Event");
            return;
        }

        // On every path handled here exactly one of the two callbacks is invoked. Only
        // KeyDataException is caught.
        try {
            // Both keys are read from the alias and preference name that storeSeamlessLoginKeys
            // writes to, by entry name.
            byte[] encryptionKeyBytes = VaultSDKUtils.decryptAndFetchKeys(VaultSDKUtils.getSeamlessLoginAliasName(),
                    "encryptionKey", VaultSDKUtils.getSeamlessLoginPreferenceName(),
                    getApplicationContext());
            byte[] challengeKeyBytes = VaultSDKUtils.decryptAndFetchKeys(VaultSDKUtils.getSeamlessLoginAliasName(),
                    "challengeKey", VaultSDKUtils.getSeamlessLoginPreferenceName(),
                    getApplicationContext());

            // If either key is missing the whole retrieval fails, so the SDK never gets one key
            // without the other.
            if (encryptionKeyBytes == null || challengeKeyBytes == null) {
                Log.i(logTag, "Some of the vault keys were not found in secure enclave");
                noEventCallback.invoke("Empty vault keys");
                return;
            }

            WritableMap wMap = Arguments.createMap();
            wMap.putString("eventType", "vaultEventType");
            wMap.putString("vaultEventType", "retrieveVaultKeys");
            // NO_WRAP omits line breaks and URL_SAFE uses '-' and '_' in place of '+' and '/',
            // while padding is kept. Example: the bytes of "ab" (0x61 0x62) encode as "YWI=".
            wMap.putString("encryptionKey", Base64.encodeToString(encryptionKeyBytes, Base64.NO_WRAP | Base64.URL_SAFE));
            wMap.putString("challengeKey", Base64.encodeToString(challengeKeyBytes, Base64.NO_WRAP | Base64.URL_SAFE));

            // Success is invoked only after both keys were found.
            successCallback.invoke(wMap);
        } catch (KeyDataException exe) {
            // A KeyDataException message goes to the failure callback with an "Exception: "
            // prefix.
            noEventCallback.invoke("Exception: " + exe.getMessage());
        }
    }


    /**
     * Send cct login information to vault sdk
     *
     * @param listener SymO2InitListener to listen for application initialization callback
     * @param accessToken access token
     */
    void sendCctLogin(SymO2InitListener listener, String accessToken) {
        // Bundles the stored tokens and user details into one cctLogin message, whose reply goes
        // to handleCctLoginResponse.
        WritableMap event = createEventMap();
        event.putString("vaultEventType", "cctLogin");
        event.putString("accessToken", accessToken);
        event.putString("refreshToken", IdscPreference.getRefreshToken());
        event.putString("idToken", IdscPreference.getIdToken());
        event.putString("email", IdscPreference.getNA());
        event.putString("naguid", IdscPreference.getNaGuid());
        // WritableMap has no long put, so the user id crosses the bridge as a double.
        event.putDouble("userId", IdscPreference.getUserId());
        // With a null listener, a reply or a send failure notifies only the listeners already
        // queued.
        if(listener != null) {
            symO2InitListeners.add(listener);
        }
        try {
            sendMessage(event);
        } catch (MfwException e) {
            SentryLogcatAdapter.e(logTag, "Exception while sending CCT info to vault sdk" + e.getMessage());
            // A send failure clears the session flag and fails every queued init listener.
            this.symO2Session = false;
            notifySymO2InitResponse(false, e);
        }
    }
}
