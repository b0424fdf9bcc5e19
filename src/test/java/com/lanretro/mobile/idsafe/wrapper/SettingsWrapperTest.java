/*
 * Covers settingsEvent messages in three states: a fresh app with no account, a started
 * HostActivity without a signed-in vault, and a lazily started app signed in against local servers
 * with a vault created. The first test sets each setting and reads it back; the second checks the
 * PIN and desktop-unlock answers without a vault; the third creates, changes, uses and deletes a
 * PIN, closing the vault between steps so unlockWithPin has to check the PIN. settings and
 * pinUnlock build the JSON, appending extra fields verbatim after a leading comma.
 */
package com.lanretro.mobile.idsafe.wrapper;

import com.lanretro.mobile.idsafe.AppRunner;
import com.facebook.react.bridge.ReadableMap;
import com.lanretro.mobile.idsafe.ui.phone.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;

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
        // A fresh app has no PIN, while notificationStatus is reported either way.
        assertFalse(all.getBoolean("isPINAvailable"));
        assertTrue(all.hasKey("notificationStatus"));

        // value() fails the test if the set answers an error; the get then reads 300 back as an
        // int although the JSON carried a number.
        js.send(settings("settingsSetAutoLockTime", ",\"autoLockTimeInSeconds\":300")).value();
        assertEquals(300, js.send(settings("settingsGetAutoLockTime", "")).map().getInt("autoLockTimeInSeconds"));
        js.send(settings("settingsSetClearClipboardTime", ",\"clearClipboardTimeInSeconds\":60")).value();
        assertEquals(60, js.send(settings("settingsGetClearClipboardTime", "")).map().getInt("clearClipboardTimeInSeconds"));
        // A set message without its clearClipboardTimeInSeconds field is refused with this error
        // string.
        assertArrayEquals(new Object[] {"Expected value from event is null"},
                js.send(settings("settingsSetClearClipboardTime", "")).error);

        // These two sets answer with the stored value itself, here false, and the getters agree.
        assertEquals(false, js.send(settings("settingsSetAllowScreenshots", ",\"isScreenshotAllowed\":false")).value());
        assertFalse(js.send(settings("settingsGetAllowScreenshots", "")).map().getBoolean("isScreenshotAllowed"));
        assertEquals(false, js.send(settings("settingsSetAutoSaveLogins", ",\"isAutoSaveEnabled\":false")).value());
        assertFalse(js.send(settings("settingsGetAutoSaveLogins", "")).map().getBoolean("isAutoSaveEnabled"));

        // no autofill service and no accessibility service of the app is on
        assertFalse(js.send(settings("settingsGetAppAutofillStatus", "")).map().getBoolean("isAppAutofillEnabled"));
        assertFalse(js.send(settings("settingsGetChromeAutofillStatus", "")).map().getBoolean("isChromeAutofillEnabled"));

        // The generator settings travel as a nested data map; three of its five fields are read
        // back below.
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
        // 2 is the status with no PIN, the same the app reports after the PIN is deleted in the
        // last test.
        assertEquals(2, js.send(settings("settingsGetPINStatus", "")).map().getInt("pinStatusCode"));
        String create = settings("settingsCreatePIN", ",\"pinValue\":\"1234\"");
        // With no account signed in, creating a PIN is refused as DeviceOffline.
        assertArrayEquals(new Object[] {"DeviceOffline"}, js.send(create).error);
        // no vault to take the PIN off
        assertArrayEquals(new Object[] {"UnknownError"}, js.send(settings("settingsDeletePIN", "")).error);
        // the device is registered for desktop unlock only with a signed-in vault; the outcome comes as success
        assertEquals("failure", js.send(settings("listThisDeviceForDesktopUnlock", "")).value());
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void pinIsCreatedChangedUnlocksAndIsDeleted() throws Exception {
        // signIn must come first, while the Application is still lazy, which is why only this test
        // turns LazyApplication on.
        JsSide.signIn("pin.wrapper@example.com", "signin-secret");
        JsSide js = new JsSide();
        // The host must be the app's HostActivity, started before the vault is created.
        assertEquals(HostActivity.class, js.startHost().getClass());
        js.createVault("Vault-pw-33!");
        // the auto-lock time is stored with no event; a PIN created is told to the unlock screen
        js.events.clear();
        js.send(settings("settingsSetAutoLockTime", ",\"autoLockTimeInSeconds\":60")).value();
        assertTrue(js.events.stream().noneMatch(event -> event.hasKey("unlockEvent")));

        assertEquals(true, js.send(settings("settingsCreatePIN", ",\"pinValue\":\"1357\"")).value());
        // event polls up to 20 s for the unlock screen's notice, whose data says a PIN is now
        // available.
        assertTrue(js.event("unlockEvent", "vaultUnlockInfoChanged").getMap("data").getBoolean("pinAvailable"));
        // 0 is the status with a PIN set, against 2 without.
        assertEquals(0, js.send(settings("settingsGetPINStatus", "")).map().getInt("pinStatusCode"));
        assertEquals(true, js.send(settings("settingsChangePIN", ",\"pinValue\":\"2468\"")).value());

        // Closing the vault directly makes each following unlockWithPin go through the PIN check.
        com.lanretro.vault.VaultManager.Companion.getInstance().closeVault();
        // The old PIN fails after the change and the fail count goes to 1; the new PIN opens the
        // vault and the count is back to 0.
        assertArrayEquals(new Object[] {"IncorrectPIN"}, js.send(pinUnlock("1357")).error);
        assertEquals(1, js.send(VaultWrapperTest.vault("getPinFailCount", "")).map().getInt("pinFailCount"));
        assertEquals(true, js.send(pinUnlock("2468")).value());
        assertEquals(0, js.send(VaultWrapperTest.vault("getPinFailCount", "")).map().getInt("pinFailCount"));

        assertEquals(true, js.send(settings("settingsDeletePIN", "")).value());
        assertEquals(2, js.send(settings("settingsGetPINStatus", "")).map().getInt("pinStatusCode"));
        // a deleted PIN no longer opens the vault
        com.lanretro.vault.VaultManager.Companion.getInstance().closeVault();
        // After deletion the PIN is not wrong but absent, hence PINNotFound rather than
        // IncorrectPIN.
        assertArrayEquals(new Object[] {"PINNotFound"}, js.send(pinUnlock("2468")).error);
    }

    private static String pinUnlock(String pin) {
        return VaultWrapperTest.vault("unlockWithPin", ",\"data\":{\"pin\":\"" + pin + "\"}");
    }
}
