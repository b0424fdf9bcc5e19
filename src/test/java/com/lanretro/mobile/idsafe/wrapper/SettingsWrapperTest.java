package com.lanretro.mobile.idsafe.wrapper;

import com.lanretro.mobile.idsafe.AppRunner;
import com.facebook.react.bridge.ReadableMap;
import com.lanretro.mobile.idsafe.ui.phone.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class SettingsWrapperTest {

    private static String settings(String event, String more) {
        return "{\"eventType\":\"settingsEvent\",\"settingsEvent\":\"" + event + "\"" + more + "}";
    }

    @Test
    public void settingsAreSetAndReadBack() throws Exception {
        JsSide js = new JsSide();
        ReadableMap all = js.send(settings("settingsWholeData", "")).map();
        assertFalse(all.getBoolean("isPINAvailable"));
        assertTrue(all.hasKey("notificationStatus"));

        js.send(settings("settingsSetAutoLockTime", ",\"autoLockTimeInSeconds\":300")).value();
        assertEquals(300, js.send(settings("settingsGetAutoLockTime", "")).map().getInt("autoLockTimeInSeconds"));
        js.send(settings("settingsSetClearClipboardTime", ",\"clearClipboardTimeInSeconds\":60")).value();
        assertEquals(60, js.send(settings("settingsGetClearClipboardTime", "")).map().getInt("clearClipboardTimeInSeconds"));
        assertArrayEquals(new Object[] {"Expected value from event is null"},
                js.send(settings("settingsSetClearClipboardTime", "")).error);

        assertEquals(false, js.send(settings("settingsSetAllowScreenshots", ",\"isScreenshotAllowed\":false")).value());
        assertFalse(js.send(settings("settingsGetAllowScreenshots", "")).map().getBoolean("isScreenshotAllowed"));
        assertEquals(false, js.send(settings("settingsSetAutoSaveLogins", ",\"isAutoSaveEnabled\":false")).value());
        assertFalse(js.send(settings("settingsGetAutoSaveLogins", "")).map().getBoolean("isAutoSaveEnabled"));

        // no autofill service and no accessibility service of the app is on
        assertFalse(js.send(settings("settingsGetAppAutofillStatus", "")).map().getBoolean("isAppAutofillEnabled"));
        assertFalse(js.send(settings("settingsGetChromeAutofillStatus", "")).map().getBoolean("isChromeAutofillEnabled"));

        js.send(settings("setPasswordGeneratorSettings", ",\"data\":{\"passwordLength\":20,\"isAlphabetsAllowed\":true,"
                + "\"isNumbersAllowed\":false,\"isSpecialCharAllowed\":true,\"isMixedCaseAllowed\":false}")).value();
        ReadableMap generator = js.send(settings("getPasswordGeneratorSettings", "")).map();
        assertEquals(20, generator.getInt("passwordLength"));
        assertFalse(generator.getBoolean("isNumbersAllowed"));
        assertTrue(generator.getBoolean("isSpecialCharAllowed"));

        // the keypad is stored as randomized, but reads so only with a PIN installed
        js.send(settings("settingsSetRandomizedKeypadStatus", ",\"isRandomizedKeypadEnabled\":true")).value();
        assertFalse(js.send(settings("settingsGetRandomizedKeypadStatus", "")).map().getBoolean("isRandomizedKeypadEnabled"));
        assertTrue(js.send(settings("settingsWholeData", "")).map().getBoolean("isRandomizedKeypadEnabled"));
    }

    @Test
    public void pinAndDesktopUnlockNeedASignedInVault() throws Exception {
        JsSide js = new JsSide();
        Robolectric.buildActivity(HostActivity.class).setup();
        JsSide.idle();
        assertEquals(2, js.send(settings("settingsGetPINStatus", "")).map().getInt("pinStatusCode"));
        String create = settings("settingsCreatePIN", ",\"pinValue\":\"1234\"");
        assertArrayEquals(new Object[] {"DeviceOffline"}, js.send(create).error);
        // no vault to take the PIN off
        assertArrayEquals(new Object[] {"UnknownError"}, js.send(settings("settingsDeletePIN", "")).error);
        // the device is registered for desktop unlock only with a signed-in vault; the outcome comes as success
        assertEquals("failure", js.send(settings("listThisDeviceForDesktopUnlock", "")).value());
    }
}
