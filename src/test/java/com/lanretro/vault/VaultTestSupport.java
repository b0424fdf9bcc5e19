package com.lanretro.vault;

import android.content.Context;

import com.evtevo.testing.DeviceKeyStore;
import com.lanretro.android.mid.FingerprintManager;
import com.lanretro.helper.IDSCManager;
import com.lanretro.idsc.IdscClient;
import com.lanretro.idsc.IdscClientFactory;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.localserver.LocalServers;
import com.lanretro.localserver.TestServers;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.ping.PingImplement;
import com.lanretro.spoc.SPOCListener;
import com.pritario.firebase.fcm.FCMServiceManager;
import com.pritario.firebase.spoc.SpocManager;
import com.lanretro.sso.SSOClient;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Properties;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

/**
 * Signs a user in at the local sign-in stand-in and starts the vault SDK for them the way the app
 * does (VaultManager.init with the host's NAInterface), on a fresh device: the SDK's
 * process-wide clients from an earlier test are dropped first.
 */
final class VaultTestSupport {
    private VaultTestSupport() {
    }

    /** The host app's account data: the signed-in user and the token the sign-in gave. */
    static final class SignedIn implements NAInterface {
        final String email;
        final String guid;
        final String accessToken;

        SignedIn(String email, String guid, String accessToken) {
            this.email = email;
            this.guid = guid;
            this.accessToken = accessToken;
        }

        @Override
        public String getNA() {
            return email;
        }

        @Override
        public String getNAGuid() {
            return guid;
        }

        @Override
        public String getAccessToken() {
            return accessToken;
        }

        @Override
        public String getAccountType() {
            return null;
        }

        @Override
        public void setAccountType(String id) {
        }
    }

    static LocalServers servers() throws Exception {
        LocalServers servers = TestServers.start();
        // VaultManager.init loads the app's settings itself: point those at the servers' port too
        Properties settings = ConfigurationManager.getInstance().loadDefaultProperties();
        for (String key : settings.stringPropertyNames()) {
            settings.setProperty(key, settings.getProperty(key)
                    .replace("127.0.0.1:" + LocalServers.DEFAULT_PORT, "127.0.0.1:" + servers.getPort()));
        }
        return servers;
    }

    static SignedIn signIn(LocalServers servers, String email, String password) throws Exception {
        SSOClient sso = new SSOClient();
        if (servers.accounts().find(email) == null) {
            sso.createAccount(email, password, "Ann", "Lee", "US", "en");
        }
        String tgt = sso.login(email, password).getData().tgt;
        String token = sso.getST(tgt).getData().st;
        return new SignedIn(email, servers.accounts().find(email).guid, token);
    }

    /** A new device: no SDK client is left from before, then VaultManager.init as the app calls it. */
    static VaultManager startVault(SignedIn user) throws Exception {
        clearStatic(IdscClientFactory.class, "instance");
        clearStatic(VaultClientFactory.class, "instance");
        IDSCManager.clearIDSCManagerInstance();
        DeviceKeyStore.install();
        Context context = RuntimeEnvironment.getApplication();
        VaultManager.init(context, user, null);
        // what the app's start (SafeBrowserApp.onCreate) hands on after VaultManager.init: the SDK's
        // error pings read the machine id and the context from these
        FingerprintManager.getInstance().initialize(context);
        PingImplement.getInstance().init(context);
        return VaultManager.Companion.getInstance();
    }

    /** A signed-in user's new vault, created and opened as the app does after sign-in. */
    static VaultManager openNewVault(SignedIn user, String vaultPassword) throws Exception {
        VaultManager vault = startVault(user);
        SecureString password = new SecureString(vaultPassword);
        await(c -> vault.createVault(password, "hint", c));
        vault.extendSession();
        Result<Boolean> opened = await(c -> vault.openVaultUsingPassword(vaultPassword, c));
        if (!Boolean.TRUE.equals(opened.getResult())) {
            throw new AssertionError("vault did not open", opened.getException());
        }
        return vault;
    }

    /** An open vault the user already has (on this or another device). */
    static VaultManager openVault(SignedIn user, String vaultPassword) throws Exception {
        VaultManager vault = startVault(user);
        vault.extendSession();
        Result<Boolean> opened = await(c -> vault.openVaultUsingPassword(vaultPassword, c));
        if (!Boolean.TRUE.equals(opened.getResult())) {
            throw new AssertionError("vault did not open", opened.getException());
        }
        return vault;
    }

    /**
     * The SDK keeps one client per process in static fields (and its sign-in state in one enum); a
     * Device holds one such set, so two clients of the same user can take turns in one test process
     * (they share the device's disk).
     */
    static final class Device {
        private static final String[][] FIELDS = {
                {IdscClientFactory.class.getName(), "instance"}, {VaultClientFactory.class.getName(), "instance"},
                {IDSCManager.class.getName(), "instance"}, {VaultManager.class.getName(), "instance"},
                {IDSCManager.class.getName() + "$AuthStateHolder", "status"}};
        private final Object[] values = new Object[FIELDS.length];

        static Device current() throws Exception {
            Device device = new Device();
            for (int i = 0; i < FIELDS.length; i++) {
                device.values[i] = field(i).get(holder(i));
            }
            return device;
        }

        void use() throws Exception {
            for (int i = 0; i < FIELDS.length; i++) {
                field(i).set(holder(i), values[i]);
            }
        }

        private static Object holder(int i) throws Exception {
            Class<?> type = Class.forName(FIELDS[i][0]);
            return type.isEnum() ? type.getEnumConstants()[0] : null;
        }

        private static Field field(int i) throws Exception {
            Field field = Class.forName(FIELDS[i][0]).getDeclaredField(FIELDS[i][1]);
            field.setAccessible(true);
            return field;
        }
    }

    /** Waits (up to 30 s) until the open vault's background sync has sent every local change. */
    static void awaitUploaded() throws Exception {
        IdscClient client = IdscClientFactory.getIdscClient(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 300 && client.isVaultDirty(); i++) {
            Thread.sleep(100);
        }
        if (client.isVaultDirty()) {
            throw new AssertionError("local changes not sent");
        }
    }

    /** Takes the push listeners a test added off the process-wide push managers again. */
    @SuppressWarnings("unchecked")
    static void leavePush() throws Exception {
        FCMServiceManager.INSTANCE.removeFirebaseMessagingServiceListener(SpocManager.INSTANCE.getFirebaseMessagingServiceListener());
        Field listeners = SpocManager.class.getDeclaredField("channelListeners");
        listeners.setAccessible(true);
        java.util.List<?> vaultChannel = ((java.util.Map<?, java.util.List<?>>) listeners.get(null)).get(2);
        vaultChannel.removeIf(listener -> listener instanceof SPOCListener);
    }

    static SecureString s(String value) throws Exception {
        return new SecureString(value);
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @SuppressWarnings("unchecked")
    static <T> T await(Function1<kotlin.coroutines.Continuation<? super T>, Object> call) throws Exception {
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> call.invoke((kotlin.coroutines.Continuation<? super T>) continuation));
    }
}
