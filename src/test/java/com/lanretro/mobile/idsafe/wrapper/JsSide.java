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
import com.pritario.firebase.fcm.FCMServiceManager;
import com.pritario.firebase.spoc.SpocManager;
import com.pritario.mfw.MfwCommAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The JavaScript's part for the wrapper tests: MfwCommAdapter of the started app's React host, the events native code
 * emits, and a user signed in at the local sign-in stand-in whose account the app's vault SDK uses.
 */
final class JsSide {
    final MfwCommAdapter adapter;
    final List<ReadableMap> events = new ArrayList<>();

    JsSide() {
        // the device is online: its active network reaches the internet
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        shadowOf(Looper.getMainLooper()).idle();
        ReactContext context = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        adapter = context.getNativeModule(MfwCommAdapter.class);
        context.getCatalystInstance().addJSCallListener((module, method, args) -> {
            if (module == RCTNativeAppEventEmitter.class) {
                events.add((ReadableMap) args[1]);
            }
        });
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

    /**
     * The app's process ends: the push service listeners its start registered (SpocManager.init) go with it, so
     * that later tests in this JVM don't receive each push once more per app start.
     */
    static void endProcess() throws Exception {
        Field field = FCMServiceManager.class.getDeclaredField("listenerList");
        field.setAccessible(true);
        ((List<?>) field.get(FCMServiceManager.INSTANCE)).clear();
    }

    /** Sends a message as the JavaScript does; returns the success callback's arguments, or "error: ..." ones. */
    Object[] send(String... keysAndValues) throws Exception {
        return send(map(keysAndValues));
    }

    Object[] send(ReadableMap message) throws Exception {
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
