/*
 * Answers a seamless onboarding request by posting the current user's secrets, encrypted to the
 * RSA public key given to the constructor. It gathers the stored refresh token and the IDSC
 * encryption and challenge-derived keys into a keys message. It encrypts that message with a fresh
 * AES-GCM key, wraps the AES key with the public key through CryptoUtils, and posts the combined
 * payload through Utils.startSeamlessSignInPost. If building the payload fails, it still posts,
 * with a failure status and a one-byte payload.
 */
package com.lanretro.mobile.idsafe.desktopseamlessflow.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.protobuf.ByteString;
import com.lanretro.android.mid.FingerprintManager;
import com.lanretro.idsafe.remoteunlock.model.ResponseData;
import com.lanretro.idsc.IdscClientFactory;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.mobile.idsafe.desktopseamlessflow.Constants;
import com.lanretro.mobile.idsafe.desktopseamlessflow.SeamlessVaultUnlockResult;
import com.lanretro.mobile.idsafe.desktopseamlessflow.SecureBinary;
import com.lanretro.mobile.idsafe.desktopseamlessflow.StatusType;
import com.lanretro.mobile.idsafe.desktopseamlessflow.messages.SeamlessOnboarding;
import com.lanretro.mobile.idsafe.desktopseamlessflow.messages.SeamlessOnboardingKeys;
import com.lanretro.mobile.idsafe.desktopseamlessflow.utils.CryptoUtils;
import com.lanretro.mobile.idsafe.desktopseamlessflow.utils.Utils;
import com.lanretro.mobile.idsafe.ping.PingImplement;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class SeamlessUnlockVaultSuccessResponseTask extends AsyncTask<Void, Void, ResponseData> {
    private static final String TAG = SeamlessUnlockVaultSuccessResponseTask.class.getSimpleName();
    private final static byte[] emptyPayload = new byte[1];
    private final SecureBinary publicKey;
    private final String entityId;
    private SeamlessVaultUnlockResult resultListener;
    private Context context;
    private Exception exception;

    /**
     * The bytes are wrapped without copying and must be an X.509-encoded RSA key, because
     * encryptWithPublicKey parses them that way.
     */
    public SeamlessUnlockVaultSuccessResponseTask(byte[] publicKeyBytes, String entityId, SeamlessVaultUnlockResult resultListener, Context context) {
        this.publicKey = new SecureBinary(publicKeyBytes);
        this.entityId = entityId;
        this.resultListener = resultListener;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ResponseData doInBackground(Void... params) {
        ResponseData responseData = null;
        //Build the Seamless on-boarding success Response payload
        SeamlessOnboarding.seamlessOnboardingResponse.Builder responseBuilder = SeamlessOnboarding.seamlessOnboardingResponse.newBuilder();

        responseBuilder.setEntityId(entityId);
        responseBuilder.setDeviceId(FingerprintManager.getInstance().getMid().toString());

        //prepare seamless onboarded user key
        String seamlessOnboardedUserKey = Constants.IS_SEAMLESS_ONBOARDED_USER_PREFIX + IdscPreference.getNaGuid();
        responseBuilder.setIsSeamlesslyOnboarded(ConfigurationManager.getInstance().getSeamlessOnBoardedStatus(seamlessOnboardedUserKey));

        try {
            byte[] refreshToken = IdscPreference.getRefreshToken().getBytes();
            byte[] key = IdscClientFactory.getIdscClient(context).getKey().access();
            byte[] idscChallengeDerviedKey = IdscClientFactory.getIdscClient(context).getChallengeDerivedKey().access();
            SeamlessOnboardingKeys.seamlessOnboardingKeys.Builder builder = SeamlessOnboardingKeys.seamlessOnboardingKeys.newBuilder();
            builder.setEncryptionKey(ByteString.copyFrom(key));
            builder.setChallengeKey(ByteString.copyFrom(idscChallengeDerviedKey));
            builder.setRefreshToken(new String(refreshToken));

            CryptoUtils cryptoUtils = CryptoUtils.getInstance();
            //encrypt with AES
            SecretKey secretKey = cryptoUtils.generateAESKey();
            //Zero IV; the AES key is freshly generated for each payload
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[16]);
            // aesEncrypt uses AES/GCM/NoPadding, so the ciphertext is the serialized keys message
            // plus the GCM tag appended by doFinal; the IV is not put in the payload.
            SecureBinary ciphertext = cryptoUtils.aesEncrypt(new SecureBinary(builder.build().toByteArray()), secretKey, ivParameterSpec);

            //Encrypt using public key received
            SecureBinary encryptedKey = cryptoUtils.encryptWithPublicKey(new SecureBinary(secretKey.getEncoded()), publicKey);
            // Payload layout is the RSA-wrapped AES key first and the AES ciphertext after it. The
            // 256 reserved bytes match the wrap output of a 2048-bit RSA key. For example, a
            // 200-byte keys message with a 16-byte tag gives 216 ciphertext bytes and a 472-byte
            // payload, with the ciphertext starting at offset 256.
            byte[] payload = new byte[ciphertext.getData().length + 256];
            System.arraycopy(encryptedKey.getData(), 0, payload, 0, encryptedKey.getData().length);
            System.arraycopy(ciphertext.getData(), 0, payload, encryptedKey.getData().length, ciphertext.getData().length);

            //payload
            responseBuilder.setPayload(ByteString.copyFrom(payload));

            //status
            responseBuilder.setStatusCode(StatusType.REQUEST_OK.getValue());
        }catch(Exception e)
        {
            // Any failure while gathering keys or encrypting lands here; the response is still
            // posted below, so the server learns of the failure through the status code.
            SentryLogcatAdapter.e(TAG, "Exception: " + e.getMessage());
            exception = e;
            //set empty payload as exception
            responseBuilder.setPayload(ByteString.copyFrom(emptyPayload));
            responseBuilder.setStatusCode(StatusType.FAILURE_IN_BUILDING_RESPONSE_KEY.getValue());
        }
        // Posting sits in its own try, so it runs after both the success path and the key-building
        // failure path.
        try {
            responseData = Utils.startSeamlessSignInPost(responseBuilder.build(), context);
        }catch(Exception e){
            // A post failure replaces any earlier exception and leaves responseData null; the
            // stack trace is also sent through PingImplement.
            SentryLogcatAdapter.e(TAG, "Exception: " + e.getMessage());
            exception = e;
            String stackTrace = Arrays.toString(e.getStackTrace());
            PingImplement.getInstance().sendStackTraceForSeamlessOnBoarding(TAG, e.getMessage(), stackTrace, context);
        }

        return responseData;
    }

    @Override
    protected void onPostExecute(ResponseData result) {
        super.onPostExecute(result);
        // Runs on the main thread; result is null whenever posting failed.
        if (resultListener != null) {
           resultListener.updateSeamlessOnBoardResult(result, exception);
        }
    }
}
