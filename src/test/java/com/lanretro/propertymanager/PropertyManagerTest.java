/*
 * Loads app_default.properties straight from the app's assets and checks that every key in it has
 * the same value in a new PropertyManager's properties.
 */
package com.lanretro.propertymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.lanretro.mobile.idsafe.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Properties;

/** The started app's PropertyManager (SafeBrowserApp initialises it) holds the asset that the manifest names. */
@RunWith(AppRunner.class)
public class PropertyManagerTest {
    @Test
    public void loadsTheAssetThatTheManifestNames() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Properties expected = new Properties();
        try (InputStream in = context.getAssets().open("app_default.properties")) {
            expected.load(in);
        }
        // Guards the loop below, which would pass with no checks on an empty asset.
        assertFalse(expected.isEmpty());
        for (String key : expected.stringPropertyNames()) {
            assertEquals(expected.getProperty(key), new PropertyManager().getProperties().getProperty(key));
        }
    }
}
