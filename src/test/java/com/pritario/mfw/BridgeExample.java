/*
 * Drives the app's React Native bridge from a JUnit run the way its JavaScript would, printing
 * every callback and emitted event. run reads the messages and options from system properties. It
 * can start local servers and sign a user in through the web sign-in page (signIn, signInOnPage,
 * openPage, settle, http), and it can bring up the host activity. It then sends each message
 * through MfwCommAdapter.handleMessage. Its loops idle the main looper so that work posted there,
 * such as callbacks and events, gets to run. toReadableMap and toReadableArray turn JSON into
 * bridge maps, and render and toJson turn the answers back into JSON.
 */
package com.pritario.mfw;

import com.lanretro.javascriptbridge.JavaScriptBridge;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.localserver.LocalServers;
import com.lanretro.localserver.TestServers;
import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.cloudconnect.CloudConnectActivity;
import com.lanretro.mobile.idsafe.cloudconnect.CloudConnectUtils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.Job;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipFile;

import static org.robolectric.Shadows.shadowOf;

/**
 * The bridge example: plays the JavaScript's part. It starts the app under Robolectric on a device with a network,
 * takes MfwCommAdapter from the React host's packages, sends the JSON message given as -Dbridge.message (or each line
 * of the file -Dbridge.messages, in order, to the same app) through handleMessage as the JavaScript would, and prints
 * the values the success/error callbacks receive and the events native code emits.
 *
 *   mvn -o -B -pl app test -Dtest=BridgeExample -Dbridge.message='{"eventType":"appStateEvent","appStateEvent":"isNetworkAvailable"}'
 *
 * -Dbridge.signin=EMAIL:PASSWORD: the local servers start on the port the app's settings name before the app starts,
 * and the user signs in through the app's web sign-in first (signIn). -Dbridge.wait=SECONDS (default 5) bounds the
 * wait for each callback; -Dbridge.events=SECONDS (default 2) is how long the events that follow a reply are taken
 * before the next message. -Dbridge.host=true: the JavaScript's screen is up, in the app's host activity (startHost),
 * which messages such as the PIN's need as the current activity.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BridgeExample {

    @Test
    public void run() throws Exception {
        String message = System.getProperty("bridge.message");
        String file = System.getProperty("bridge.messages");
        // With neither property set there is nothing to send, so the run fails at once with the
        // usage text.
        if (message == null && file == null) {
            throw new IllegalArgumentException("Give the message: -Dbridge.message='{\"eventType\":...}' or a file of them, one a line: -Dbridge.messages=FILE");
        }
        // The single message goes first, then the file's lines in order. Blank or all-space lines
        // are skipped, so each remaining line must be one whole JSON object.
        List<String> messages = new ArrayList<>();
        if (message != null) {
            messages.add(message);
        }
        if (file != null) {
            for (String line : Files.readAllLines(Paths.get(file))) {
                if (!line.trim().isEmpty()) {
                    messages.add(line);
                }
            }
        }
        // Both times are given in seconds and may be fractional: "0.5" gives 500 ms and the
        // default "5" gives 5000 ms.
        long waitMillis = (long) (Double.parseDouble(System.getProperty("bridge.wait", "5")) * 1000);
        long eventsMillis = (long) (Double.parseDouble(System.getProperty("bridge.events", "2")) * 1000);
        String signin = System.getProperty("bridge.signin");
        // the back end the app's settings name is up before the app starts, as on a device
        LocalServers servers = signin == null ? null
                : LocalServers.start(new URL(settings().getProperty("idsc.sso.url")).getPort());
        // Trust is set up only when servers were started, that is, only with -Dbridge.signin.
        if (servers != null) {
            TestServers.trust(servers); // the device trusts the push service's certificate
        }

        // The network state is set after the React context exists, so a message such as
        // isNetworkAvailable sees a connected network with internet access.
        ReactContext reactContext = startReact();
        online();
        MfwCommAdapter commAdapter = reactContext.getNativeModule(MfwCommAdapter.class);
        // Registered before sign-in and before any message, so events raised by either are
        // printed. args[0] is the event's name and args[1] its data.
        reactContext.getCatalystInstance().addJSCallListener((module, method, args) -> {
            if (module == RCTNativeAppEventEmitter.class && method.equals("emit")) {
                System.out.println("event " + args[0] + ": " + render(args[1]));
            }
        });
        if (signin != null) {
            // The email runs up to the first colon and everything after it is the password, so a
            // password may itself hold colons.
            int colon = signin.indexOf(':');
            System.out.println("signing in " + signin.substring(0, colon) + " at " + servers.getBaseUrl());
            signIn(servers, signin.substring(0, colon), signin.substring(colon + 1));
            System.out.println("signed in");
        }
        // Boolean.getBoolean is true only when the property is the string "true", in any case, so
        // a bare -Dbridge.host does not start the host.
        if (Boolean.getBoolean("bridge.host")) {
            System.out.println("host: " + startHost(commAdapter).getClass().getName());
        }

        for (String each : messages) {
            System.out.println("module " + commAdapter.getName() + ", sending: " + each);
            // A fresh flag per message, set by whichever callback fires, so one message's reply
            // cannot end the wait for the next.
            AtomicBoolean settled = new AtomicBoolean();
            commAdapter.handleMessage(toReadableMap(new JSONObject(each)),
                    args -> {
                        settled.set(true);
                        System.out.println("success callback: " + render(args));
                    },
                    args -> {
                        settled.set(true);
                        System.out.println("error callback: " + render(args));
                    });
            long end = System.currentTimeMillis() + waitMillis;
            // Every 20 ms the main looper is idled so posted work runs, until a callback has fired
            // or waitMillis has passed. A missing reply is reported rather than failing the run.
            while (!settled.get() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            if (!settled.get()) {
                System.out.println("no callback within " + waitMillis + " ms");
            }
            // the events that follow the reply (e.g. the vault's unlock after its creation) come before the next message
            end = System.currentTimeMillis() + eventsMillis;
            // This wait always lasts the full eventsMillis, even when no event comes, so every
            // message costs at least that long.
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        if (servers != null) {
            servers.close();
        }
    }

    /** The device's network: connected with internet access. */
    public static void online() {
        // The connectivity manager's shadow is given internet capability on the active network,
        // which is what a connected device reports.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The app's settings as the build packs them (assets/app_default.properties of the resources Robolectric loads). */
    public static Properties settings() throws Exception {
        Properties config = new Properties();
        // Robolectric's test configuration names the packed resource file in android_resource_apk,
        // and the settings are read out of that zip.
        try (InputStream in = BridgeExample.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        Properties settings = new Properties();
        try (ZipFile apk = new ZipFile(config.getProperty("android_resource_apk"))) {
            settings.load(apk.getInputStream(apk.getEntry("assets/app_default.properties")));
        }
        return settings;
    }

    /**
     * Signs a new user in the way the app does, in the started app. The sign-in service's page plays its part (it is
     * a host; Robolectric's WebView runs no JavaScript): it creates the account at the sign-in stand-in and signs in
     * there, and in the app's web sign-in (CloudConnectActivity at idsc.cct.v3.url) it hands over the identity and
     * closes with success. The app then extends the session and checks the online vault; the sign-in must end with
     * RESULT_OK.
     */
    public static void signIn(LocalServers servers, String email, String password) throws Exception {
        // A bare activity is set up only to start the sign-in page for a result. signInOnPage then
        // picks up the activity it started.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CloudConnectUtils.launchCCTLoginPage(host, CloudConnectUtils.CCFlowType.ACTION);
        signInOnPage(servers, email, password, host);
    }

    /** The sign-in page that the host opened plays its part (as signIn says); returns the page's finished activity. */
    public static CloudConnectActivity signInOnPage(LocalServers servers, String email, String password, Activity host) throws Exception {
        // Passing null keeps the refresh token the service issued. Any result other than
        // RESULT_OK, including an activity that never finished, fails here.
        CloudConnectActivity activity = signInOnPage(servers, email, password, host, null);
        if (shadowOf(activity).getResultCode() != Activity.RESULT_OK) {
            throw new AssertionError("the web sign-in ended with result " + shadowOf(activity).getResultCode());
        }
        return activity;
    }

    /** As above, with refreshToken (if given) handed over in place of the one the service issued; the page's activity, finished. */
    public static CloudConnectActivity signInOnPage(LocalServers servers, String email, String password, Activity host,
            String refreshToken) throws Exception {
        // Three requests come first. The account is created. A password grant returns the tokens.
        // A body-less request with Basic authorization (empty user, access token as password)
        // reads back accountGUID.
        String sso = servers.getBaseUrl() + "/sso/sso";
        http(sso + "/api/account", "application/json", new JSONObject().put("email", email).put("password", password)
                .put("firstName", "Ann").put("lastName", "Lee").toString(), null);
        JSONObject tokens = new JSONObject(http(sso + "/oidc1/tokens", "application/x-www-form-urlencoded",
                "grant_type=password&username=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"), null));
        String guid = new JSONObject(http(sso + "/api/account", null, null, "Basic " + Base64.getEncoder().encodeToString(
                (":" + tokens.getString("access_token")).getBytes(StandardCharsets.UTF_8)))).getString("accountGUID");

        // The URL the page loaded is handed back as requester.id, so the identity names the page
        // that asked for it.
        CloudConnectActivity activity = openPage(host);
        ShadowWebView page = shadowOf(webView(activity));
        String url = page.getLastLoadedUrl();
        JSONObject identity = new JSONObject().put("account.guid", guid).put("requester.id", url).put("oidc.tokens",
                new JSONObject().put("refresh_token", refreshToken != null ? refreshToken : tokens.getString("refresh_token")).put("id_token", tokens.getString("id_token")));
        // The page's bridge is the object the activity registered as the JavaScript interface
        // "_JavaScriptCommunicator". Calling it directly stands for the page's script.
        JavaScriptBridge bridge = (JavaScriptBridge) page.getJavascriptInterface("_JavaScriptCommunicator");
        // Settling before set-identity lets the app's start-up account work finish. Settling after
        // it lets the identity be kept before close-browser ends the page.
        settle();
        bridge.onRequestFromJavaScript("set-identity", new JSONArray().put(identity).toString(), "identity");
        settle();
        bridge.onRequestFromJavaScript("close-browser", new JSONArray().put("0").toString(), "close");
        // Waits up to 30 s for the activity to finish. On timeout the unfinished activity is
        // returned, and the checking overload then sees a result other than RESULT_OK.
        long end = System.currentTimeMillis() + 30000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    /** Android starts the sign-in page's activity that the host asked for, and its page loads. */
    public static CloudConnectActivity openPage(Activity host) {
        // One second of main-looper time lets the launch run. The host's shadow then gives the
        // intent it started for a result, and that intent builds the page's activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        CloudConnectActivity activity = Robolectric.buildActivity(CloudConnectActivity.class, intent).setup().get();
        WebView web = webView(activity);
        String url = shadowOf(web).getLastLoadedUrl();
        // The WebView client's start and finish callbacks are called by hand with the recorded
        // URL, as a loading WebView would call them, so the activity reacts as to a loaded page.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return activity;
    }

    /** The sign-in page's web view in its activity. */
    public static WebView webView(Activity activity) {
        // The web view is taken to be the first child of the activity's content view.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * A user takes seconds on the page: the app's account work in the background (its start's, then keeping the
     * identity the page handed over) is done before the page goes on.
     */
    private static void settle() throws InterruptedException {
        // Loops while any child job of IdscPreference's job is still active, idling the main
        // looper every 20 ms, for at most 10 s. After that it goes on even if jobs remain.
        for (long end = System.currentTimeMillis() + 10000; SequencesKt.any(IdscPreference.INSTANCE.getJob().getChildren(), Job::isActive)
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The page's request to the sign-in service: the body (if any) sent with its type; the answer's body. */
    private static String http(String url, String type, String body, String authorization) throws Exception {
        // Without a body the request is a GET and type is not used. With a body it is a POST of
        // the body's UTF-8 bytes under that content type.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", type);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status of 400 or above fails with the URL and code. Otherwise the whole answer body
        // is read as UTF-8.
        if (connection.getResponseCode() >= 400) {
            throw new AssertionError(url + " answered " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The React context of the started app's host (SafeBrowserApp's ReactNativeHost). */
    static ReactContext startReact() {
        ReactInstanceManager instanceManager = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager();
        // Creation starts in the background, and the context is read once the main looper has
        // idled. The callers rely on creation being done by then.
        instanceManager.createReactContextInBackground();
        shadowOf(Looper.getMainLooper()).idle();
        return instanceManager.getCurrentReactContext();
    }

    /** What the React Native bridge does with a JavaScript object: numbers become doubles. */
    public static ReadableMap toReadableMap(JSONObject json) throws JSONException {
        WritableMap map = Arguments.createMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            // JSONObject.NULL is checked first so a JSON null becomes a bridge null rather than a
            // string.
            if (value == JSONObject.NULL) {
                map.putNull(key);
            } else if (value instanceof JSONObject) {
                map.putMap(key, toReadableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, toReadableArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                // Every number is put as a double, as the bridge does with JavaScript numbers:
                // {"n":3} arrives as 3.0, so listeners must read it with getDouble or its like.
                map.putDouble(key, ((Number) value).doubleValue());
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    /**
     * The same rules as toReadableMap, applied to array elements, recursing into nested objects
     * and arrays.
     */
    private static ReadableArray toReadableArray(JSONArray json) throws JSONException {
        WritableArray array = Arguments.createArray();
        for (int i = 0; i < json.length(); i++) {
            Object value = json.get(i);
            if (value == JSONObject.NULL) {
                array.pushNull();
            } else if (value instanceof JSONObject) {
                array.pushMap(toReadableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(toReadableArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else {
                array.pushString(value.toString());
            }
        }
        return array;
    }

    /** A callback's arguments or an event's data as JSON, the way JavaScript receives them. */
    static String render(Object value) {
        // A callback's Object[] arguments become a JSON array of converted items: a single error
        // string x prints as ["x"]. Any other value is converted on its own.
        if (value instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object item : (Object[]) value) {
                array.put(toJson(item));
            }
            return array.toString();
        }
        return String.valueOf(toJson(value));
    }

    /**
     * Bridge maps and arrays are copied into JSON through their Java collections. Null becomes
     * JSONObject.NULL so that it prints as null.
     */
    private static Object toJson(Object value) {
        if (value instanceof ReadableMap) {
            return new JSONObject(((ReadableMap) value).toHashMap());
        }
        if (value instanceof ReadableArray) {
            return new JSONArray(((ReadableArray) value).toArrayList());
        }
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * The app's host activity, in which the JavaScript runs: the EULA accepted through the bridge, then the app started
     * from the launcher as the home screen does, following each activity it starts.
     */
    public static Activity startHost(MfwCommAdapter commAdapter) throws Exception {
        // The EULA message goes first. Its error callback throws, so a refused EULA stops the
        // start here.
        WritableMap eula = Arguments.createMap();
        eula.putString("eventType", "onboardingEvent");
        eula.putString("onboardingEvent", "agreedToEULA");
        commAdapter.handleMessage(eula, args -> { }, args -> { throw new AssertionError("EULA: " + render(args)); });
        Application app = RuntimeEnvironment.getApplication();
        // Clearing earlier starts means each getNextStartedActivity below gives only what the
        // activity just launched started.
        shadowOf(app).clearNextStartedActivities();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Follows at most five activities, idling 2 s after each, and stops when one starts
        // nothing. The last activity built is the one returned.
        for (int i = 0; intent != null && i < 5; i++) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intent = shadowOf(app).getNextStartedActivity();
        }
        return activity;
    }
}
