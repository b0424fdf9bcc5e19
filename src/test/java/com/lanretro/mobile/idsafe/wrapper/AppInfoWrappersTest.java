/*
 * Drives the account, app, app-state, device-info and onboarding wrappers through JsSide, sending
 * each message as the JavaScript's JSON and checking either the callback arguments or the events
 * native code emits. Each test builds its own JsSide, which idles the main looper and attaches to
 * the React context the app already made, so the wrappers answer from the app's real state. Some
 * answers depend on what is on screen or on background work: the network state needs a started
 * HostActivity, and the security warning is tested only after the root check has written its
 * preference.
 */
package com.lanretro.mobile.idsafe.wrapper;

import com.evtevo.autofill.testing.Wait;
import com.lanretro.mobile.idsafe.AppRunner;
import com.facebook.react.bridge.ReadableMap;
import com.lanretro.mobile.idsafe.ui.phone.HostActivity;
import com.lanretro.mobile.safebrowser.license.LicenseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import com.lanretro.mobile.idsc.shared.util.RootDetectUtil;
import android.content.Context;
import android.content.SharedPreferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** AccountsWrapper, AppWrapper, AppStateWrapper, DeviceInfoWrapper and OnboardingWrapper. */
@RunWith(AppRunner.class)
public class AppInfoWrappersTest {

    @Test
    public void accountAndAppInfo() throws Exception {
        JsSide js = new JsSide();
        // A fresh app has no signed-in account, so isLoggedIn is false and naGuid is empty, yet
        // the map still carries a partnerInfo key.
        ReadableMap account = js.send("{\"eventType\":\"accountsEvent\",\"accountsEvent\":\"getAccountData\"}").map();
        assertFalse(account.getBoolean("isLoggedIn"));
        assertEquals("", account.getString("naGuid"));
        assertTrue(account.hasKey("partnerInfo"));

        ReadableMap app = js.send("{\"eventType\":\"AppEvent\",\"AppEvent\":\"getAppInfo\"}").map();
        assertEquals("Norton", app.getString("brand"));
        assertTrue(app.hasKey("version"));
        // An unknown AppEvent is answered through the error callback with no arguments, an empty
        // array rather than null, which tells a rejected message apart from one that was never
        // answered.
        assertArrayEquals(new Object[0], js.send("{\"eventType\":\"AppEvent\",\"AppEvent\":\"other\"}").error);
    }

    @Test
    public void networkStateAndResumeEvent() throws Exception {
        JsSide js = new JsSide();
        String network = "{\"eventType\":\"appStateEvent\",\"appStateEvent\":\"isNetworkAvailable\"}";
        // no activity on screen yet
        assertArrayEquals(new Object[] {"Unable to get Network state"}, js.send(network).error);
        // setup() takes the activity through create, start and resume, so the wrapper has a
        // current activity for its network query; online() then makes the device report a
        // connected network.
        Robolectric.buildActivity(HostActivity.class).setup();
        JsSide.online();
        assertEquals(true, js.send(network).value());

        // events holds every emitted event since this JsSide was built, so it is cleared to make
        // index 0 the event the re-render message caused.
        js.events.clear();
        js.send("{\"eventType\":\"appStateEvent\",\"appStateEvent\":\"settingsScreenReRender\"}");
        assertEquals("viewOnResumeState", js.events.get(0).getString("appStateEvent"));
    }

    @Test
    public void securityWarningOnboardingAndEula() throws Exception {
        JsSide js = new JsSide();
        // the app's root check (RootBeer, started by the app) finds nothing on the device, in the background
        SharedPreferences root = RuntimeEnvironment.getApplication().getSharedPreferences("rootManager", Context.MODE_PRIVATE);
        // The root check runs in the background; waiting for the isRooted key to exist, whatever
        // its value, orders the assertions after it has finished.
        Wait.until(() -> root.contains("isRooted"));
        assertFalse(RootDetectUtil.INSTANCE.isDeviceRooted(RuntimeEnvironment.getApplication()));
        String agree = "{\"eventType\":\"DeviceInfoEvent\",\"DeviceInfoEvent\":\"agreeSecurityWarning\"}";
        // The first agreement answers true; the second calls neither callback, so its reply is
        // still unsettled after send's 5 s wait.
        assertEquals(true, js.send(agree).value());
        // the grace-period banner is agreed to once
        assertFalse(js.send(agree).settled());

        js.send("{\"eventType\":\"onboardingEvent\",\"onboardingEvent\":\"onboardingScreenShowing\",\"onboardingType\":2}");
        // The onboarding type reaches the wrapper as a double from the JSON but reads back here as
        // 2.
        assertEquals(2, ReactWrapperManager.getWrapper(OnboardingWrapper.class).getLastStoredOnboardingScreenType());
        assertEquals(false, js.send("{\"eventType\":\"onboardingEvent\",\"onboardingEvent\":\"isFromQRCodeScan\"}").value());

        // The flag is cleared first so the assertion proves that agreedToEULA set it; value() also
        // fails the test if the wrapper answered with an error.
        LicenseManager.setEulaAccepted(false);
        js.send("{\"eventType\":\"onboardingEvent\",\"onboardingEvent\":\"agreedToEULA\"}").value();
        assertTrue(LicenseManager.isEulaAccepted());
    }
}
