/*
 * Posts a seamless sign-in response to the remote unlock API. The protobuf message is serialized,
 * Base64-encoded without line breaks into a ResponseBody, and sent through an UnlockManagerClient
 * proxy. ApiClientFactory builds that proxy with Cognito caching credentials for the US_EAST_1
 * region. The call performs network I/O, so both response tasks call it from doInBackground.
 */
package com.lanretro.mobile.idsafe.desktopseamlessflow.utils;

import android.content.Context;
import android.util.Base64;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.amazonaws.regions.Regions;
import com.lanretro.idsafe.remoteunlock.UnlockManagerClient;
import com.lanretro.idsafe.remoteunlock.model.ResponseBody;
import com.lanretro.idsafe.remoteunlock.model.ResponseData;
import com.lanretro.mobile.idsafe.desktopseamlessflow.messages.SeamlessOnboarding;
import com.lanretro.mobile.idsafe.vaultunlock.RemoteUnlockAccount;
import com.lanretro.remotevaultunlock.vaultunlock.cognito.IdentityProvider;
import com.lanretro.remotevaultunlock.vaultunlock.data.RemoteUnlockDataProvider;

public class Utils {

    public static ResponseData startSeamlessSignInPost(SeamlessOnboarding.seamlessOnboardingResponse onboardingResponse, Context context) {
        CognitoCachingCredentialsProvider credentialsProvider;
        ResponseData responseData = null;
        ResponseBody responseBody = new ResponseBody();
        responseBody.setResponse(Base64.encodeToString(onboardingResponse.toByteArray(), Base64.NO_WRAP));
        RemoteUnlockAccount account = new RemoteUnlockAccount();
        RemoteUnlockDataProvider dataProvider = new RemoteUnlockDataProvider(account);
        // The identity provider gets the account through the data provider; a new account,
        // providers and API client are built on every call.
        IdentityProvider identityProvider = new IdentityProvider(dataProvider.getRemoteUnlockAccount());
        credentialsProvider = new CognitoCachingCredentialsProvider(context,
                identityProvider,
                Regions.US_EAST_1);

        UnlockManagerClient unlockManagerClient = new ApiClientFactory().credentialsProvider(credentialsProvider).build(UnlockManagerClient.class);
        // Failures from the call propagate to the caller, which is why both tasks wrap this in a
        // try.
        responseData = unlockManagerClient.seamlessSigninPost(responseBody);
        return responseData;
    }
}
