/*
 * Runs in-browser fill and save in a started app, with HtmlUnit in place of the WebView.
 * fillSavedLogin signs in, starts the host screen, creates a vault with one login for the login
 * page, switches to the secure browser and takes the active tab's WebView. open serves the fixed
 * form page for any URL and loads it in HtmlUnit. It copies the WebView's added JavaScript
 * interfaces onto the page's window as bridge objects, reports page start and finish, and runs the
 * app's last javascript: URL. The tests then either fill a saved login and read the page's fields,
 * or type and submit a new login and read it back from the vault.
 */
package com.lanretro.mobile.idsafe.waxjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;

import com.evtevo.autofill.testing.Wait;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.ui.phone.HostActivity;
import com.lanretro.mobile.idsafe.ui.tablet.LoginsNotification;
import com.lanretro.mobile.idsafe.wrapper.JsSide;
import com.lanretro.mobile.safebrowser.ui.BaseTabManager;
import com.lanretro.mobile.safebrowser.ui.phone.WebFragment;
import com.pritario.mfw.BridgeExample;

import org.htmlunit.MockWebConnection;
import org.htmlunit.WebClient;
import org.htmlunit.corejs.javascript.BaseFunction;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.NativeObject;
import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * In-browser fill and save. HtmlUnit plays the WebView: it runs the test's page, the objects the app added to the host
 * tab's WebView are the page's under the names they were added with (their calls come on a bridge thread of their own,
 * as on a device), and each javascript: URL the app loads (WaxManager's script, then its fill calls) runs in the page.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BrowserFillTest {
    static final String VAULT = "bec845ff-60d9-4508-8abc-af74ffbb3198";
    /**
     * Served for every URL, so the login page and the join page are the same form, with fields
     * user and pass and the submit input go.
     */
    static final String FORM = "<html><head><title>Sign in</title></head><body><form action='/done' method='post'>"
            + "<input name='user'><input type='password' name='pass'><input type='submit' name='go'></form></body></html>";

    private final WebClient browser = new WebClient();
    private WebView web;
    private HtmlPage page;
    /**
     * Handler on a separate thread where the page's calls into the app's interface objects run. It
     * is created in fillSavedLogin and its looper is quit at the end of each test.
     */
    private Handler javaBridge;

    @Test
    public void theVaultsLoginFillsThePageAndASubmittedLoginIsSaved() throws Exception {
        JsSide js = fillSavedLogin("fill@example.com", "site-pw-1");
        assertEquals("ann", field("user").getValue());
        assertEquals("site-pw-1", field("pass").getValue());

        // a new login typed and submitted on another page is saved (the auto-capture setting is on, as it starts)
        open("https://accounts.example.com/join");
        field("user").type("bob");
        field("pass").type("bob-pw-2");
        field("go").click();
        // The saved logins come back from the vault, and bob's entry is the one whose subTitle is
        // bob.
        ReadableArray saved = ((ReadableMap) js.ask("eventType", VAULT, "vaultEventType", "getAllVaultItems")[0]).getArray("login");
        Map<?, ?> bob = (Map<?, ?>) saved.toArrayList().stream().filter(each -> "bob".equals(((Map<?, ?>) each).get("subTitle")))
                .findFirst().get();
        assertEquals("https://accounts.example.com/join", bob.get("loginURL"));
        // The password is read by a separate request for the item, using its guid.
        assertEquals("bob-pw-2", ((ReadableMap) js.ask("eventType", VAULT, "vaultEventType", "e50e6440-8404-11ec-a8a3-0242ac120002",
                "itemType", "login", "guid", (String) bob.get("guid"))[0]).getString("password"));
        javaBridge.getLooper().quitSafely();
    }

    @Test
    public void aLoginWhosePasswordHoldsABacktickFillsThePage() throws Exception {
        // Same flow with a backtick in the password, so the fill call the app builds must carry
        // that character through to the page.
        fillSavedLogin("tick@example.com", "site`pw-1");
        assertEquals("ann", field("user").getValue());
        assertEquals("site`pw-1", field("pass").getValue());
        javaBridge.getLooper().quitSafely();
    }

    /**
     * A new user's vault holds ann's login for the page with this password; the page asks for its logins, the magic
     * button lights, and its tap offers the vault's login, which the user picks to fill the page.
     */
    private JsSide fillSavedLogin(String email, String password) throws Exception {
        JsSide.signIn(email, "signin-secret");
        JsSide js = new JsSide();
        HostActivity host = (HostActivity) BridgeExample.startHost(js.adapter);
        js.createVault("Vault-pw-33!");
        js.ask("eventType", "navigationEvent", "navigationEvent", "switchToNative", "switchToNative", "secureBrowser");
        js.ask(BridgeExample.toReadableMap(new JSONObject("{\"eventType\":\"" + VAULT + "\",\"vaultEventType\":"
                + "\"eec66dc2-84b6-11ec-a8a3-0242ac120002\",\"itemType\":\"login\",\"data\":{\"guid\":null,\"siteName\":\"Example\","
                + "\"loginURL\":\"https://www.example.com/login\",\"username\":\"ann\",\"password\":" + JSONObject.quote(password) + ",\"loginNotes\":\"\","
                + "\"favIcon\":\"\",\"secure\":false,\"favorite\":false,\"autofillEnabled\":false,\"autoSubmitEnabled\":false}}")));
        // Read after switching to the secure browser, so the active tab exists; open loads pages
        // through this WebView.
        web = ((WebFragment) BaseTabManager.getInstance().getActiveTabFragment()).getWebView();
        HandlerThread thread = new HandlerThread("JavaBridge");
        thread.start();
        javaBridge = new Handler(thread.getLooper());

        open("https://www.example.com/login");
        // One second of main-looper time lets the app react to the page before the button is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The view with id 100 is the magic button; it must be showing before it is tapped.
        assertTrue(host.findViewById(100).isShown());
        host.findViewById(100).performClick();
        // The tap starts the picker for a result. The test builds LoginsNotification from that
        // intent and hands its result back to the host, as the system would.
        Intent offer = shadowOf(host).getNextStartedActivityForResult().intent;
        LoginsNotification picker = Robolectric.buildActivity(LoginsNotification.class, offer).setup().get();
        ListView list = picker.findViewById(R.id.list);
        assertEquals("ann", ((IdscLoginItem) list.getAdapter().getItem(0)).getUserName());
        shadowOf(list).performItemClick(0);
        shadowOf(host).receiveResult(offer, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        runLoaded();
        return js;
    }

    private HtmlInput field(String name) {
        return page.getElementByName(name);
    }

    /** The tab loads the page: the WebView reports its start and finish, its objects are the page's and its URL the page's. */
    private void open(String url) throws Exception {
        // A new connection on each call, set to answer every request with FORM.
        MockWebConnection server = new MockWebConnection();
        server.setDefaultResponse(FORM);
        browser.setWebConnection(server);
        web.loadUrl(url);
        // Robolectric's WebView loads nothing, so the client's start and finish callbacks are
        // called by hand around the HtmlUnit load.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        page = browser.getPage(url);
        // ShadowWebView keeps the objects from addJavascriptInterface in a private map of name to
        // object. Reflection reads that map so each object can be installed on the page's window
        // under its name.
        Field added = ShadowWebView.class.getDeclaredField("javascriptInterfaces");
        added.setAccessible(true);
        ScriptableObject window = page.getEnclosingWindow().getScriptableObject();
        for (Map.Entry<?, ?> each : ((Map<?, ?>) added.get(shadowOf(web))).entrySet()) {
            window.put((String) each.getKey(), window, bridge(each.getValue()));
        }
        // Finish is reported only after the interfaces are on the window, so script the app
        // injects on finish can already call them.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Pushing the URL onto the history makes it the WebView's current URL.
        shadowOf(web).pushEntryToHistory(url);
        runLoaded();
    }

    /** Runs in the page the javascript: URL the app last handed the WebView. */
    private void runLoaded() {
        // Lets the app post its pending loadUrl before the last loaded URL is read.
        JsSide.idle();
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:"));
        page.executeJavaScript(url.substring("javascript:".length()));
    }

    /** The object's @JavascriptInterface methods (all void), called with the page's arguments as strings on the bridge thread. */
    private NativeObject bridge(Object target) {
        NativeObject object = new NativeObject();
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                object.put(method.getName(), object, new BaseFunction() {
                    @Override
                    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                        // Arguments are passed as strings, so the interface methods are expected
                        // to take String parameters.
                        Object[] strings = new Object[args.length];
                        for (int i = 0; i < args.length; i++) {
                            strings[i] = Context.toString(args[i]);
                        }
                        FutureTask<Object> call = new FutureTask<>(() -> method.invoke(target, strings));
                        // The call runs on the bridge thread while this HtmlUnit thread waits
                        // until it is done. get then rethrows any exception from the method,
                        // wrapped as an AssertionError so the test fails.
                        javaBridge.post(call);
                        Wait.until(call::isDone);
                        try {
                            call.get();
                        } catch (Exception e) {
                            throw new AssertionError(e);
                        }
                        return Context.getUndefinedValue();
                    }
                });
            }
        }
        return object;
    }
}
