package com.lanretro.localserver;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.lanretro.idsc.IdscProperties;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts the local servers once for the test run (the data store client keeps its first base URL)
 * and points the SDK's settings at them: the app's own app_default.properties, with the port the
 * servers got in place of 18480 (and of 18482, the push registrations' HTTPS port). Call it before VaultManager.init.
 */
public final class TestServers {
    private static LocalServers servers;

    private TestServers() {
    }

    public static synchronized LocalServers start() throws IOException {
        if (servers == null) {
            servers = LocalServers.start(0);
        }
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationManager.init(context);
        // the loaded settings are kept by ConfigurationManager: changed in place, so that a later
        // VaultManager.init reads the servers' port too
        Properties defaults = ConfigurationManager.getInstance().loadDefaultProperties();
        for (String key : defaults.stringPropertyNames()) {
            defaults.setProperty(key, defaults.getProperty(key)
                    .replace("127.0.0.1:" + LocalServers.DEFAULT_PORT, "127.0.0.1:" + servers.getPort())
                    .replace("https://127.0.0.1:" + (LocalServers.DEFAULT_PORT + 2) + "/spoc/", servers.getSpocRegistrationUrl()));
        }
        IdscProperties.setProperties(defaults);
        trust(servers);
        return servers;
    }

    /** The device trusts the servers' certificate, as one installed in its CA store. */
    public static void trust(LocalServers servers) throws IOException {
        try {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("localserver", servers.certificate());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(trusted);
            SSLContext device = SSLContext.getInstance("TLS");
            device.init(null, trust.getTrustManagers(), null);
            SSLContext.setDefault(device);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
