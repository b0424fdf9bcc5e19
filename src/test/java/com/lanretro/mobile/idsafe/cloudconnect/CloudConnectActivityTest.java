/*
 * Plays the sign-in page's side of the web bridge. The app opens its sign-in page from a plain
 * host activity. The test then calls the bridge object registered under the page's JavaScript name
 * with a set-identity request and decodes the script the app evaluates in reply. The identity
 * carries an unsigned token built by part, and the checks cover both the reply and the tokens
 * saved in preferences.
 */
package com.lanretro.mobile.idsafe.cloudconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.lanretro.idsc.IdscPreference;
import com.lanretro.javascriptbridge.JavaScriptBridge;
import com.lanretro.mobile.idsafe.AppRunner;
import com.pritario.mfw.BridgeExample;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

/**
 * Web sign-in: the app opens its sign-in page in CloudConnectActivity; the page (its JavaScript, played here as the
 * page would call the bridge) hands over the signed-in identity, whose tokens the app stores, and gets the result.
 */
@RunWith(AppRunner.class)
public class CloudConnectActivityTest {

    @Test
    public void pageIdentityIsStoredAndAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The launch opens the page in a web view that the test reaches through the host activity.
        CloudConnectUtils.launchCCTLoginPage(host, CloudConnectUtils.CCFlowType.ACTION);
        ShadowWebView page = shadowOf(BridgeExample.webView(BridgeExample.openPage(host)));
        assertEquals("http://127.0.0.1:18480/cct", page.getLastLoadedUrl());

        // A three-part token: a header declaring no algorithm, a payload with the email and
        // identity provider, and a placeholder signature.
        String idToken = part("{\"alg\":\"none\"}") + "." + part("{\"email\":\"ann@example.com\",\"remote_login_idp\":\"google\"}") + ".sig";
        JSONObject identity = new JSONObject().put("account.guid", "guid-7").put("requester.id", "app://cc")
                .put("oidc.tokens", new JSONObject().put("refresh_token", "refresh-7").put("id_token", idToken));
        JavaScriptBridge bridge = (JavaScriptBridge) page.getJavascriptInterface("_JavaScriptCommunicator");
        // The third argument is the callback id that the reply must echo.
        bridge.onRequestFromJavaScript("set-identity", new JSONArray().put(identity).toString(), "cb-1");
        // The reply is posted to the main thread, so the looper is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        String script = page.getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("SymEB.Bridge.onResponseFromNative('"));
        // The reply's argument is Base64 JSON lying between the first and last single quote of the
        // script call.
        JSONObject response = new JSONObject(new String(Base64.decode(
                script.substring(script.indexOf('\'') + 1, script.lastIndexOf('\'')), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("cb-1", response.getString("callbackId"));
        // A job result of "0" marks success.
        assertEquals("0", response.getJSONObject("data").getString("job.result"));
        assertEquals("refresh-7", IdscPreference.getRefreshToken());
        assertEquals("guid-7", IdscPreference.getNaGuid());
        assertEquals("app://cc", IdscPreference.getRedirectURI());
        // Once the identity is stored, the session expiry lies after the current time.
        assertTrue(IdscPreference.getSessionExpireTime() > System.currentTimeMillis());
    }

    private static String part(String json) {
        // The URL-safe alphabet, with no padding and no line breaks, as token segments use.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
