/*
 * Checks SecureSharedPreference against the plain SharedPreferences file it writes, with an empty
 * in-memory device key store installed for each test. A value is stored under "EncryptedContent_"
 * plus its key, and never in clear text. A second instance opened on the same file and alias reads
 * the value back, which shows that the state lives in the file and the key store, not in the
 * object.
 */
package com.evtevo.securecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtevo.testing.DeviceKeyStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.app.Application;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureSharedPreferenceTest {
    private Context context;

    @Before
    public void setUp() {
        DeviceKeyStore.install();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void valueWrittenEncryptedReadsBack() {
        new SecureSharedPreference(context, "cache", "alias").putString("token", "s3cret-value").apply();

        SharedPreferences raw = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
        String stored = raw.getString("EncryptedContent_token", null);
        // The stored text must exist and must not contain the value, and no "PlainContent_" entry
        // may appear.
        assertTrue(stored != null && !stored.contains("s3cret-value"));
        assertFalse(raw.contains("PlainContent_token"));
        assertEquals("s3cret-value", new SecureSharedPreference(context, "cache", "alias").getString("token", null));
    }

    @Test
    public void clearingTheCacheDeletesItsKey() {
        SecureSharedPreference cache = new SecureSharedPreference(context, "cache", "alias");
        cache.putString("token", "v").apply();
        SharedPreferences raw = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
        String encrypted = raw.getString("EncryptedContent_token", null);

        // After clear(), the saved cipher text is written back with the version marker, so the
        // file looks as it did before. Reading it still gives the default "none".
        cache.clear().apply();
        // the old cipher text put back can no longer be read: its key went with the last value
        raw.edit().putInt("SsoSecureCacheEncryptVersion", SecureSharedPreference.ENCRYPT_VERSION)
                .putString("EncryptedContent_token", encrypted).commit();
        assertEquals("none", new SecureSharedPreference(context, "cache", "alias").getString("token", "none"));
    }

    @Test
    public void securecacheIdsKeepTheirValues() {
        // The name checks confirm that the R fields point at the expected entries. The number
        // checks pin their generated ids.
        assertEquals("symmetric_cipher_config", context.getResources().getResourceEntryName(R.raw.symmetric_cipher_config));
        assertEquals("app_name", context.getResources().getResourceEntryName(R.string.app_name));
        assertEquals(2131886097, R.raw.symmetric_cipher_config);
        assertEquals(2131951715, R.string.app_name);
    }
}
