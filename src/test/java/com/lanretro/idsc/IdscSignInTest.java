/*
 * These tests run in the started app. Three of them go through the device servers that
 * JsSide.device() sets up: the sign-up test uses the app's client, the 409 test posts to the
 * account service, and the sign-in test uses the web login page. Two tests call WebResource
 * directly to check how ClientResponse reads error codes: one against the account service and one
 * against a short-lived JDK HttpServer serving an HTML error page. The web sign-in test goes
 * through an activity host, and its outcome is read from the page's result, the latest toast and
 * the stored user id.
 */
package com.lanretro.idsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.lanretro.idsc.exception.UserAlreadyExistException;
import com.lanretro.idsc.rest.client.ClientResponse;
import com.lanretro.idsc.rest.client.DefaultClientConfig;
import com.lanretro.idsc.rest.client.WebResource;
import com.lanretro.localserver.LocalServers;
import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.cloudconnect.CloudConnectActivity;
import com.lanretro.mobile.idsafe.cloudconnect.CloudConnectUtils;
import com.lanretro.mobile.idsafe.wrapper.JsSide;
import com.pritario.mfw.BridgeExample;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-up and sign-in through the started app's second-generation client (IdscClientImplSSOV2 with IdscPreference)
 * against the local sign-in stand-in: an address signs up once; the web sign-in whose page hands over a refresh token
 * the service refuses leaves no session.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IdscSignInTest {

    @Test
    public void anAddressSignsUpOnce() throws Exception {
        // Called only for the device setup it performs. The servers it returns are not needed
        // because the client reaches them by itself.
        JsSide.device();
        IdscClient client = IdscClientFactory.getIdscClient(RuntimeEnvironment.getApplication());
        String email = "hana@example.com";
        assertFalse(client.isNortonAccountExist(email));
        assertTrue(client.signUp(email, "pw-1", "First", "Last", "US", false));
        assertTrue(client.isNortonAccountExist(email));
        // A repeated sign-up must throw UserAlreadyExistException. If it returns instead, fail()
        // ends the test.
        try {
            client.signUp(email, "other", "First", "Last", "US", false);
            fail("a second sign-up with the same address");
        } catch (UserAlreadyExistException expected) {
        }
    }

    @Test
    public void aRefusedSignUpsErrorReadAgainAfterItsCodeIsEmpty() throws Exception {
        LocalServers servers = JsSide.device();
        servers.accounts().addUser("ida@example.com", "pw", "Ida", "L");
        // The address already exists through addUser, so posting a create for it gets a 409 with
        // the service's error code.
        ClientResponse response = new WebResource(servers.getBaseUrl() + "/sso/accounts/create", new DefaultClientConfig())
                .type("application/json").post("{\"email\":\"ida@example.com\",\"password\":\"pw-2\"}".getBytes("UTF-8"));
        assertEquals(409, response.getStatus());
        assertEquals(2108, (int) response.getErrorCodeAsInt());
        // the code's read consumed the body
        assertEquals("", response.getErrorData());
        // With the body already read, there is nothing left to parse as JSON, so the result is
        // null.
        assertNull(response.getErrorCodeAsJson());
        response.close();
    }

    @Test
    public void aSeveralLineHtmlErrorPageGivesTheStatusInItsHeadingAsErrorCode() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress() when the
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = "<html>\n<head><title>Error</title></head>\n<body><h1>HTTP Status 503 - Service Unavailable</h1>\n</body>\n</html>\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(503, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            ClientResponse response = new WebResource("http://127.0.0.1:" + server.getAddress().getPort() + "/sso/accounts/create",
                    new DefaultClientConfig()).type("application/json").post("{}".getBytes("UTF-8"));
            // The code comes from the page's h1 text "HTTP Status 503", which spans one of several
            // lines of HTML.
            assertEquals(503, (int) response.getErrorCodeAsInt());
            response.close();
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void aRefreshTokenTheSignInServiceRefusesEndsTheWebSignInWithoutSession() throws Exception {
        LocalServers servers = JsSide.device();
        Context context = RuntimeEnvironment.getApplication();
        JsSide.online();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The login page is launched from a plain activity host for the ACTION flow.
        CloudConnectUtils.launchCCTLoginPage(host, CloudConnectUtils.CCFlowType.ACTION);

        // The page is completed with the refresh token "RT-not-issued", which the local service
        // did not issue.
        CloudConnectActivity page = BridgeExample.signInOnPage(servers, "jon@example.com", "pw", host, "RT-not-issued");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        assertEquals(context.getString(R.string.login_na_failed), ShadowToast.getTextOfLatestToast());
        // A user id of -1 shows that no session was stored after the refused token.
        assertEquals(-1, IdscPreference.getUserId());
    }
}
