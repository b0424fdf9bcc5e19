package com.lanretro.remotevaultunlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.amazonaws.mobileconnectors.apigateway.ApiClientException;
import com.lanretro.localserver.RemoteUnlockServer;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.remotevaultunlock.vaultunlock.RemoteUnlockCloudServiceImpl;
import com.lanretro.remotevaultunlock.vaultunlock.data.RemoteUnlockAccountProvider;
import com.lanretro.remotevaultunlock.vaultunlock.data.RemoteUnlockDataProvider;
import com.lanretro.vault.devices.messages.Devices;
import com.lanretro.vault.unlock.messages.Unlock;
import com.google.protobuf.ByteString;
import com.lanretro.mobile.idsafe.desktopseamlessflow.messages.SeamlessOnboarding;
import com.lanretro.mobile.idsafe.desktopseamlessflow.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.app.Application;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;

/** Remote unlock (device registration, unlock response, desktop onboarding answer) against the local remote-unlock service, through the API Gateway client. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteUnlockCloudServiceTest {
    private RemoteUnlockServer server;
    private Context context;
    private final Account account = new Account();

    @Before
    public void setUp() throws Exception {
        server = RemoteUnlockServer.start(0);
        context = RuntimeEnvironment.getApplication();
        ConfigurationManager.init(context);
        ConfigurationManager.getInstance().loadDefaultProperties()
                .setProperty("apigateway.endpoint.com.lanretro.idsafe.remoteunlock.UnlockManagerClient", server.getEndpoint());
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void unlockResponseReachesTheServiceAndAnEmptyOneIsRefused() throws Exception {
        RemoteUnlockCloudServiceImpl service = new RemoteUnlockCloudServiceImpl(context, new RemoteUnlockDataProvider(account));
        Unlock.UnlockResponse response = Unlock.UnlockResponse.newBuilder()
                .setBumpSessionid("session-7").setEncKey("key").setStatusCode(200).build();
        assertEquals("OK", service.sendUnlockResponse(response).getStatus());
        assertEquals("session-7", Unlock.UnlockResponse.parseFrom(
                Base64.getDecoder().decode(server.unlockResponses().get(0))).getBumpSessionid());
        try {
            service.sendUnlockResponse(Unlock.UnlockResponse.getDefaultInstance());
            fail("an empty response was accepted");
        } catch (ApiClientException e) {
            assertEquals(400, e.getStatusCode());
        }
        assertEquals(1, server.unlockResponses().size());
    }

    @Test
    public void deviceIsRegisteredWithTheAccessTokenAndRefusedWithout() throws Exception {
        RemoteUnlockCloudServiceImpl service = new RemoteUnlockCloudServiceImpl(context, new RemoteUnlockDataProvider(account));
        Devices.Device device = Devices.Device.newBuilder().setId("mid-1").setName("Phone").setOs("Android")
                .setPubKey(ByteString.copyFromUtf8("public-key")).build();
        assertEquals("OK", service.registerDevice(device).getStatus());
        assertEquals("public-key", server.devices().get("mid-1").getPubKey().toStringUtf8());

        account.accessToken = null;
        try {
            service.registerDevice(Devices.Device.newBuilder().setId("mid-2").build());
            fail("registered without a token");
        } catch (ApiClientException e) {
            assertEquals(401, e.getStatusCode());
        }
        assertNull(server.devices().get("mid-2"));
    }

    @Test
    public void desktopOnboardingResponseIsPostedToSeamlessSignIn() throws Exception {
        SeamlessOnboarding.seamlessOnboardingResponse response = SeamlessOnboarding.seamlessOnboardingResponse.newBuilder()
                .setEntityId("desktop-1").setDeviceId("mid-1").setPayload(ByteString.copyFromUtf8("encrypted")).setIsSeamlesslyOnboarded(true).setStatusCode(200).build();
        assertEquals("OK", Utils.startSeamlessSignInPost(response, context).getStatus());
        assertEquals("desktop-1", SeamlessOnboarding.seamlessOnboardingResponse.parseFrom(
                Base64.getDecoder().decode(server.seamlessResponses().get(0))).getEntityId());
    }

    private static final class Account implements RemoteUnlockAccountProvider {
        String accessToken = "access-token";

        @Override public String getMID() { return "mid-1"; }
        @Override public void setMID(String mid) { }
        @Override public String getAccessToken() { return accessToken; }
        @Override public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
        @Override public String getNortonAccountGUID() { return "guid-1"; }
        @Override public void setNortonAccountGUID(String guid) { }
        @Override public String getToken() { return "id-token"; }
        @Override public void setToken(String token) { }
    }
}
