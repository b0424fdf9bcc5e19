/*
 * Reports a seamless onboarding failure to the server from a background thread. It builds a
 * response message carrying the entity id, the device id, the user's onboarded flag, a one-byte
 * payload and the caller's status code, then posts it through Utils.startSeamlessSignInPost.
 * Afterwards, on the main thread, it hands the reply, or null, plus any caught exception to the
 * listener. Like every AsyncTask, it can be executed only once.
 */
package com.lanretro.mobile.idsafe.desktopseamlessflow.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.protobuf.ByteString;
import com.lanretro.android.mid.FingerprintManager;
import com.lanretro.idsafe.remoteunlock.model.ResponseData;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.mobile.idsafe.desktopseamlessflow.Constants;
import com.lanretro.mobile.idsafe.desktopseamlessflow.SeamlessVaultUnlockResult;
import com.lanretro.mobile.idsafe.desktopseamlessflow.StatusType;
import com.lanretro.mobile.idsafe.desktopseamlessflow.messages.SeamlessOnboarding;
import com.lanretro.mobile.idsafe.desktopseamlessflow.utils.Utils;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;

import io.sentry.android.core.SentryLogcatAdapter;

public class SeamlessUnlockVaultFailureResponseTask extends AsyncTask<Void, Void, ResponseData> {
    private static final String TAG = SeamlessUnlockVaultFailureResponseTask.class.getSimpleName();
    /**
     * Sent as the payload because a failure response has no key material to encrypt.
     */
    private final static byte[] emptyPayload = new byte[1];
    private final String entityId;
    private SeamlessVaultUnlockResult resultListener;
    private Context context;
    /**
     * Set only in doInBackground when building or posting fails, and read later in onPostExecute.
     */
    private Exception exception;
    private StatusType statusType;

    public SeamlessUnlockVaultFailureResponseTask(String entityId, SeamlessVaultUnlockResult resultListener, Context context, StatusType statusType) {
        this.entityId = entityId;
        this.resultListener = resultListener;
        this.context = context;
        this.statusType = statusType;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }

    @Override
    protected ResponseData doInBackground(Void... params) {
        ResponseData responseData = null;
        try {
            //Build the Seamless on-boarding failure Response payload
            SeamlessOnboarding.seamlessOnboardingResponse.Builder responseBuilder = SeamlessOnboarding.seamlessOnboardingResponse.newBuilder();

            responseBuilder.setEntityId(entityId);
            responseBuilder.setDeviceId(FingerprintManager.getInstance().getMid().toString());

            //prepare seamless onboarded user key
            String seamlessOnboardedUserKey = Constants.IS_SEAMLESS_ONBOARDED_USER_PREFIX + IdscPreference.getNaGuid();
            // The key joins the prefix with the current user's GUID, so the onboarded flag is
            // looked up per user.
            responseBuilder.setIsSeamlesslyOnboarded(ConfigurationManager.getInstance().getSeamlessOnBoardedStatus(seamlessOnboardedUserKey));
            //payload
            responseBuilder.setPayload(ByteString.copyFrom(emptyPayload));
            //status
            responseBuilder.setStatusCode(statusType.getValue());

            responseData = Utils.startSeamlessSignInPost(responseBuilder.build(), context);
        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null". Any failure, including a
            // null statusType, leaves responseData null.
            SentryLogcatAdapter.e(TAG, String.valueOf(e.getMessage()));
            exception = e;
        }
        return responseData;
    }

    @Override
    protected void onPostExecute(ResponseData result) {
        super.onPostExecute(result);
        // The listener is optional; without one the result is dropped.
        if(resultListener != null) {
            resultListener.updateSeamlessOnBoardResult(result, exception);
        }
    }


}
