package com.lanretro.propertymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import java.io.InputStream;
import java.util.Properties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.app.Application;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PropertyManagerTest {
    @Test
    public void loadsTheAssetThatTheManifestNames() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PropertyManager.init(context);
        Properties expected = new Properties();
        try (InputStream in = context.getAssets().open("app_default.properties")) {
            expected.load(in);
        }
        assertFalse(expected.isEmpty());
        for (String key : expected.stringPropertyNames()) {
            assertEquals(expected.getProperty(key), new PropertyManager().getProperties().getProperty(key));
        }
    }
}
