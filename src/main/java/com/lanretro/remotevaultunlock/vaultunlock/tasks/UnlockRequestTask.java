/*
 * Answers an unlock request in the background. It decodes the Base64 protobuf UnlockRequest and
 * builds an UnlockResponse that copies the bump session id and sets a status code, then sends it
 * through RemoteUnlockCloudService. On accept, it decrypts the wrapped key and the session key
 * with the key pair in the AndroidKeyStore keystore. It then re-encrypts the key with the AES and
 * MAC keys taken from the session key and puts the result in the response. Any other action only
 * reports success. Failures are kept in the error field and handed to the listener, with the
 * result, in onPostExecute.
 */
package com.lanretro.remotevaultunlock.vaultunlock.tasks;

import android.os.AsyncTask;
import android.util.Base64;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lanretro.idsafe.remoteunlock.model.ResponseData;
import com.lanretro.remotevaultunlock.vaultunlock.CryptoConstantUtils;
import com.lanretro.remotevaultunlock.vaultunlock.RemoteUnlockCloudService;
import com.lanretro.remotevaultunlock.vaultunlock.ResponseListener;
import com.lanretro.remotevaultunlock.vaultunlock.data.RemoteUnlockAccountProvider;
import com.lanretro.remotevaultunlock.vaultunlock.exception.RemoteUnlockException;
import com.lanretro.remotevaultunlock.vaultunlock.exception.StatusType;
import com.lanretro.secureenclave.KeyDataException;
import com.lanretro.secureenclave.KeyManager;
import com.lanretro.secureenclave.SecureBinary;
import com.lanretro.vault.unlock.messages.Unlock;

import io.sentry.android.core.SentryLogcatAdapter;

import java.security.GeneralSecurityException;

public class UnlockRequestTask extends AsyncTask<Void, Void, ResponseData> {
    private String encodedRequest;
    private String action;
    private RemoteUnlockCloudService cloudService;
    private ResponseListener responseListener;
    private RemoteUnlockAccountProvider accountProvider;
    private Exception error;

    /**
     * The action is matched case-insensitively; any other action, including null, declines without
     * sending a key.
     */
    private final String acceptValue = "accept";
    private static final String TAG = "UnlockRequestTask";


    public UnlockRequestTask(RemoteUnlockCloudService cloudService, RemoteUnlockAccountProvider accountProvider, String encodedRequest, String action, ResponseListener dataHandler) {
        this.cloudService = cloudService;
        this.accountProvider = accountProvider;
        this.encodedRequest = encodedRequest;
        this.responseListener = dataHandler;
        this.action = action;
    }

    private ResponseData processRequest() {
        Unlock.UnlockResponse.Builder responseBuilder = Unlock.UnlockResponse.newBuilder();

        try {
            // A malformed protobuf fails here and returns null without sending any response. Bad
            // Base64 throws IllegalArgumentException, which the generic handler reports as
            // INVALID_REQUEST_DATA.
            Unlock.UnlockRequest request = Unlock.UnlockRequest.parseFrom(Base64.decode(encodedRequest, Base64.NO_WRAP));
            responseBuilder.setBumpSessionid(request.getBumpSessionid());

            SecureBinary decodedKey, decodedSessionKey;

            String accountGuid = accountProvider.getNortonAccountGUID();

            KeyManager keyManager = new KeyManager("AndroidKeyStore");

            // The key pair alias is the account GUID, so a missing key means the device has not
            // been registered. The response still goes out with KEY_PAIR_NOT_EXSISTS, and the
            // listener also receives DEVICE_NOT_REGISTERED.
            if (!keyManager.isKeyExist(accountGuid)) {
                error = new RemoteUnlockException("DEVICE_NOT_REGISTERED");
                responseBuilder.setStatusCode(StatusType.KEY_PAIR_NOT_EXSISTS.getValue());
            } else if (acceptValue.equalsIgnoreCase(action)) {
                decodedKey = keyManager.asymmetricDecryption(new SecureBinary(request.getEncKey().toByteArray()), CryptoConstantUtils.getAsymmetricCipherInfo(accountGuid));
                decodedSessionKey = keyManager.asymmetricDecryption(new SecureBinary(request.getEncSessionkey().toByteArray()), CryptoConstantUtils.getAsymmetricCipherInfo(accountGuid));

                // The session key holds the 32-byte AES key followed by the MAC key
                decodedSessionKey = new SecureBinary(Base64.decode(decodedSessionKey.getData(), Base64.NO_WRAP));
                SecureBinary k1_aes_key = new SecureBinary(decodedSessionKey.range(0, 32).getData());
                SecureBinary k2_mac_key = new SecureBinary(decodedSessionKey.range(32, decodedSessionKey.getLength()).getData());
                SecureBinary encryptedKey = CryptoConstantUtils.symmetricEncryption(decodedKey, k1_aes_key, k2_mac_key);
                responseBuilder.setEncKey(Base64.encodeToString(encryptedKey.getData(), Base64.NO_WRAP));
                responseBuilder.setStatusCode(StatusType.REQUEST_OK.getValue());
            } else {
                responseBuilder.setStatusCode(StatusType.REQUEST_OK.getValue());
            }
        } catch (KeyDataException | GeneralSecurityException e) {
            error = e;
            responseBuilder.setStatusCode(StatusType.INVALID_PUBLIC_KEY.getValue());
            SentryLogcatAdapter.e(TAG, e.getLocalizedMessage());
        } catch (InvalidProtocolBufferException e) {
            error = e;
            return null;
        } catch (Exception e) {
            error = e;
            responseBuilder.setStatusCode(StatusType.INVALID_REQUEST_DATA.getValue());
        }

        // Every path except the protobuf parse failure reaches this send, so the cloud service
        // receives a status even after an error. If the send fails, its exception replaces any
        // earlier error.
        try {
            return cloudService.sendUnlockResponse(responseBuilder.build());
        } catch (Exception e) {
            error = e;
        }

        return null;
    }

    @Override
    protected ResponseData doInBackground(Void... voids) {
        return processRequest();
    }

    @Override
    protected void onPostExecute(ResponseData responseData) {
        super.onPostExecute(responseData);
        responseListener.onResponse(responseData, error);
    }
}
