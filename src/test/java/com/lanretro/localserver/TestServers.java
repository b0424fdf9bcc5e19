package com.lanretro.localserver;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.lanretro.idsc.IdscProperties;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;

import java.io.IOException;
import java.util.Properties;

/**
 * Starts the local servers once for the test run (the data store client keeps its first base URL)
 * and points the SDK's settings at them: the app's own app_default.properties, with the port the
 * servers got in place of 18480. Call it before VaultManager.init.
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
                    .replace("127.0.0.1:" + LocalServers.DEFAULT_PORT, "127.0.0.1:" + servers.getPort()));
        }
        IdscProperties.setProperties(defaults);
        return servers;
    }
}
