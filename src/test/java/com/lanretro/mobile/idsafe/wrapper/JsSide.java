package com.lanretro.mobile.idsafe.wrapper;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.lanretro.helper.IDSCManager;
import com.lanretro.idsc.IdscClientFactory;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.localserver.LocalServers;
import com.lanretro.localserver.TestServers;
import com.lanretro.sso.SSOClient;
import com.lanretro.vault.NAInterface;
import com.lanretro.vault.VaultClientFactory;
import com.lanretro.vault.VaultManager;
import com.pritario.mfw.BridgeExample;
import com.pritario.mfw.MfwCommAdapter;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the JavaScript's part in the wrapper tests: takes MfwCommAdapter from the React context that the app's
 * ReactNativeHost built (the one ReactWrapperManager made the wrappers with), sends messages through handleMessage and
 * keeps what the callbacks get and the events native code emits.
 */
public final class JsSide {

    final ReactContext context;
    final MfwCommAdapter adapter;
    final List<ReadableMap> events = new ArrayList<>();

    JsSide() {
        idle();
        context = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        adapter = context.getNativeModule(MfwCommAdapter.class);
        context.getCatalystInstance().addJSCallListener((module, method, args) -> {
            if (module == RCTNativeAppEventEmitter.class) {
                events.add((ReadableMap) args[1]);
            }
        });
    }

    /** What one message got back: the success callback's arguments, or the error callback's. */
    static final class Reply {
        Object[] success;
        Object[] error;

        boolean settled() {
            return success != null || error != null;
        }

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
    Reply send(String json) throws Exception {
        Reply reply = new Reply();
        adapter.handleMessage(BridgeExample.toReadableMap(new JSONObject(json)), args -> reply.success = args, args -> reply.error = args);
        long end = System.currentTimeMillis() + 5000;
        while (!reply.settled() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
        return reply;
    }

    /** The device's network: connected with internet access. */
    public static void online() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a new user in (the app's sign-in keeps the refresh token) and hands the account to the vault SDK. */
    static void signIn(String email, String password) throws Exception {
        LocalServers servers = TestServers.start();
        SSOClient sso = new SSOClient();
        sso.createAccount(email, password, "Ann", "Lee", "US", "en");
        String token = sso.getST(sso.login(email, password).getData().tgt).getData().st;
        String guid = servers.accounts().find(email).guid;
        for (Class<?> type : new Class<?>[] {IdscClientFactory.class, VaultClientFactory.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // the data store client keeps the first base URL it was given: the app's start gave it the settings' port
        Field builder = Class.forName("com.lanretro.symoxygen.ServiceGenerator").getDeclaredField("retrofitBuilder");
        builder.setAccessible(true);
        builder.set(null, null);
        IDSCManager.clearIDSCManagerInstance();
        IDSCManager.setContext(RuntimeEnvironment.getApplication());
        VaultManager vault = VaultManager.Companion.getInstance();
        vault.setNaInterface(new NAInterface() {
            public String getNA() { return email; }
            public String getNAGuid() { return guid; }
            public String getAccessToken() { return token; }
            public String getAccountType() { return null; }
            public void setAccountType(String id) { }
        });
        vault.setIdscManager(IDSCManager.getInstance());
        vault.setClient(vault.getIdscManager().getIdscClient());
        IdscPreference.setRefreshToken(token);
    }

    /** Sends a message as the JavaScript does; returns the success callback's arguments, or "error: ..." ones. */
    Object[] ask(String... keysAndValues) throws Exception {
        return ask(map(keysAndValues));
    }

    Object[] ask(ReadableMap message) throws Exception {
        Object[][] reply = new Object[1][];
        adapter.handleMessage(message, args -> reply[0] = args,
                args -> reply[0] = new Object[] {"error: " + (args.length > 0 ? args[0] : "")});
        long end = System.currentTimeMillis() + 20000;
        while (reply[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    /** Waits for an event whose key has the value. */
    ReadableMap event(String key, String value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ReadableMap event : new ArrayList<>(events)) {
                if (event.hasKey(key) && value.equals(event.getString(key))) {
                    return event;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no event " + key + "=" + value + " in " + events);
    }

    /** A message map: string values, or a map given as another WritableMap through put. */
    static WritableMap map(String... keysAndValues) {
        WritableMap map = Arguments.createMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
