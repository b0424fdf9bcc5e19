/*
 * Every wrapper test talks to the app through this helper. Construction idles the main looper,
 * takes the current React context from the app's ReactNativeHost, fetches its MfwCommAdapter and
 * listens to the JS calls native code makes, so emitted events pile up in events. send and ask
 * call handleMessage and then poll, idling the main looper every 20 ms, until a callback fires or
 * a deadline passes (5 s for send, 20 s for ask); event polls the same way while moving the
 * looper's clock. The static device and signIn write the configuration and start servers, so they
 * must run before the Application is created.
 */
package com.lanretro.mobile.idsafe.wrapper;

import android.os.Environment;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.lanretro.localserver.LocalServers;
import com.lanretro.localserver.TestServers;
import com.pritario.mfw.BridgeExample;
import com.pritario.mfw.MfwCommAdapter;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the JavaScript's part in the wrapper tests: takes MfwCommAdapter from the React context that the app's
 * ReactNativeHost built (the one ReactWrapperManager made the wrappers with), sends messages through handleMessage and
 * keeps what the callbacks get and the events native code emits.
 */
public final class JsSide {

    final ReactContext context;
    public final MfwCommAdapter adapter;
    /**
     * Only ever appended to by the listener; tests clear it themselves before checking what one
     * message caused.
     */
    final List<ReadableMap> events = new ArrayList<>();

    public JsSide() {
        // Draining queued main-thread work first lets the app finish starting, so
        // getCurrentReactContext returns the context the wrappers were made with.
        idle();
        context = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        adapter = context.getNativeModule(MfwCommAdapter.class);
        // The listener sees every JS call native code makes; only RCTNativeAppEventEmitter calls
        // are kept, and for its emit(name, data) args[1] is the event's data map.
        context.getCatalystInstance().addJSCallListener((module, method, args) -> {
            if (module == RCTNativeAppEventEmitter.class) {
                events.add((ReadableMap) args[1]);
            }
        });
    }

    /** What one message got back: the success callback's arguments, or the error callback's. */
    static final class Reply {
        /**
         * Both stay null until a callback runs; a callback with no arguments gives an empty array,
         * so null means unanswered and an empty array means answered with nothing.
         */
        Object[] success;
        Object[] error;

        boolean settled() {
            return success != null || error != null;
        }

        /**
         * Returns the first success argument, or null when there were none: success [true] gives
         * true, success [] gives null; an error reply or no reply fails the test and shows the
         * error arguments.
         */
        Object value() {
            if (success == null) {
                throw new AssertionError("no success reply; error: " + (error == null ? "none" : java.util.Arrays.toString(error)));
            }
            return success.length == 0 ? null : success[0];
        }

        ReadableMap map() {
            return (ReadableMap) value();
        }
    }

    /** Sends the message as the JavaScript writes it (numbers arrive as doubles) and waits up to 5 s for a reply. */
    public Reply send(String json) throws Exception {
        Reply reply = new Reply();
        adapter.handleMessage(BridgeExample.toReadableMap(new JSONObject(json)), args -> reply.success = args, args -> reply.error = args);
        // The deadline is on wall time because replies can come from background threads, which
        // need real time; each round drains due main-thread tasks, then sleeps 20 ms so those
        // threads can post their result.
        long end = System.currentTimeMillis() + 5000;
        while (!reply.settled() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // A final idle runs what the callback left queued, such as events emitted with the reply,
        // before the caller looks at them.
        idle();
        return reply;
    }

    /** The device's network: connected with internet access. */
    public static void online() {
        BridgeExample.online();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the app with a new user signed in, by the app's route: the servers of device() before the app starts,
     * then the web sign-in (BridgeExample.signIn). Call it first, in a test class with a lazy Application. More
     * settings for the device's configuration file (another server's endpoint) come as keys and values.
     */
    public static LocalServers signIn(String email, String password, String... more) throws Exception {
        LocalServers servers = device(more);
        // With a lazy Application this call creates the app, after device() has written the
        // configuration file it reads.
        RuntimeEnvironment.getApplication();
        online();
        BridgeExample.signIn(servers, email, password);
        return servers;
    }

    /**
     * Starts the local servers on free ports and writes the device's configuration file (ids.properties, which the
     * app's settings loader reads) naming them: the main port, the push registrations' HTTPS URL and the web rating
     * service's host. The device trusts their certificate. Call it before the app starts.
     */
    public static LocalServers device(String... more) throws Exception {
        // Port 0 lets the servers pick free ports, so tests can run side by side.
        LocalServers servers = LocalServers.start(0);
        Properties settings = BridgeExample.settings();
        // The configured registration URL is replaced inside every value by the local one, and the
        // default local port by the port actually taken, so each setting that named either now
        // points at these servers.
        String spoc = settings.getProperty("idsc.spoc.fcm.url");
        for (String key : settings.stringPropertyNames()) {
            settings.setProperty(key, settings.getProperty(key).replace(spoc, servers.getSpocRegistrationUrl())
                    .replace("127.0.0.1:" + LocalServers.DEFAULT_PORT, "127.0.0.1:" + servers.getPort()));
        }
        settings.setProperty("default_wrs_uri", servers.getRatingHost());
        // more is read in key/value pairs: ("a", "1", "b", "2") sets a=1 and b=2; an odd count
        // throws ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < more.length; i += 2) {
            settings.setProperty(more[i], more[i + 1]);
        }
        // The file goes at the root of external storage as ids.properties, and try-with-resources
        // closes it before the app can read it.
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "ids.properties"))) {
            settings.store(out, "the servers of this test");
        }
        TestServers.trust(servers);
        return servers;
    }

    /** The signed-in user creates a vault through the bridge (it answers true); the app unlocks it, as its event tells. */
    public void createVault(String password) throws Exception {
        Object[] reply = ask(VaultPasswordWrapperTest.vaultPasswordMessage("createVaultFromData", password, false));
        // Only a single true argument counts; an error comes back as one "error: ..." string and
        // null means no reply within 20 s.
        if (reply == null || reply.length != 1 || !Boolean.TRUE.equals(reply[0])) {
            throw new AssertionError("createVaultFromData answered " + java.util.Arrays.toString(reply));
        }
        // Waiting for the result event makes sure the vault is open before the caller goes on.
        event("changeOrCreateVaultEvent", "changeOrCreatePasswordResult");
    }

    /** Sends a message as the JavaScript does; returns the success callback's arguments, or "error: ..." ones. */
    public Object[] ask(String... keysAndValues) throws Exception {
        return ask(map(keysAndValues));
    }

    public Object[] ask(ReadableMap message) throws Exception {
        Object[][] reply = new Object[1][];
        // Errors are folded into the same array as one string "error: " plus the first argument,
        // so callers compare a single result; an error with no arguments gives just "error: ".
        adapter.handleMessage(message, args -> reply[0] = args,
                args -> reply[0] = new Object[] {"error: " + (args.length > 0 ? args[0] : "")});
        // A longer budget than send's 5 s, since these messages can go to the local servers before
        // answering.
        long end = System.currentTimeMillis() + 20000;
        while (reply[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    /** Waits for an event whose key has the value (the main looper's clock goes on meanwhile, as a device's does). */
    public ReadableMap event(String key, String value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // idleFor moves the main looper's clock 20 ms each round, so delayed posts come due as
            // they would on a device; events is copied so additions during the scan leave the
            // iteration alone.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            for (ReadableMap event : new ArrayList<>(events)) {
                if (event.hasKey(key) && value.equals(event.getString(key))) {
                    return event;
                }
            }
            Thread.sleep(20);
        }
        // On timeout the message lists every event seen, to show which came instead.
        throw new AssertionError("no event " + key + "=" + value + " in " + events);
    }

    /** A message map: string values, or a map given as another WritableMap through put. */
    public static WritableMap map(String... keysAndValues) {
        WritableMap map = Arguments.createMap();
        // Read in pairs like device's extra settings; every value goes in as a string.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The app's host activity, in which the JavaScript runs (BridgeExample.startHost: from the launcher, behind the EULA). */
    android.app.Activity startHost() throws Exception {
        return BridgeExample.startHost(adapter);
    }
}
