package com.lanretro.mobile.safebrowser;

import com.lanretro.mobile.idsafe.NAManager;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.safebrowser.db.BrowserQuery;
import com.lanretro.mobile.safebrowser.license.LicenseManager;
import com.lanretro.mobile.safebrowser.ui.BaseHostActivity;
import com.lanretro.mobile.safebrowser.welcome.WelcomeUtil;

import com.lanretro.vault.VaultManager;

import java.lang.reflect.Field;

/**
 * The browser's Application as a fresh process starts it: Robolectric keeps static fields from one test
 * to the next, so the singletons a process would start without are cleared before SafeBrowserApp runs.
 */
public class BrowserTestApp extends SafeBrowserApp {
    @Override
    public void onCreate() {
        clear(LicenseManager.class, "context");
        clear(LicenseManager.class, "eulaAccepted");
        clear(ConfigurationManager.class, "sInstance");
        clear(BrowserQuery.class, "instance");
        clear(WelcomeUtil.class, "instance");
        clear(BaseHostActivity.class, "hostActivityClass");
        super.onCreate();
        // the browser runs embedded (is_embedded_app, WAXImpl): its form filler needs the vault the app's start sets up
        VaultManager.init(this, new NAManager(this), null);
    }

    private static void clear(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
