/*
 * Starts the app with a root-manager package installed and checks what the host screen passes its
 * React Native fragment under rn_launch_options/deviceInfo, and how agreeSecurityWarning answers.
 * Whether the install counts as fresh depends on first_run in shared_utils: the first test writes
 * it as false before start, the second leaves it out. startRooted installs the package before the
 * lazy Application is created, then waits until the background check stores isRooted as true.
 * deviceInfo opens the host anew each call so the values follow the current state, and
 * ShadowSystemClock moves time on to reach the last-days warning.
 */
package com.lanretro.mobile.idsafe.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evtevo.autofill.testing.Wait;
import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.ui.reactfragment.RNHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Root detection in the started app: a root manager app is on the device when the app starts, the app's own check
 * (RootBeer) finds it, and the host screen tells the JavaScript (its "deviceInfo"). Rooted after the app's first run,
 * the device gets the 60-day grace period and its warnings; rooted at install, it is blocked at once.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RootDetectionTest {
    @Test
    public void deviceRootedAfterInstallGetsTheGracePeriodAndItsWarnings() throws Exception {
        // the app ran on this device before it was rooted: its first run is recorded in its data
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.lanretro.mobile.idsafe-dataDir").resolve("shared_prefs");
        Files.createDirectories(prefs);
        Files.writeString(prefs.resolve("shared_utils.xml"), "<map><boolean name=\"first_run\" value=\"false\" /></map>");
        JsSide js = startRooted();

        Bundle rooted = deviceInfo(js);
        assertTrue(rooted.getBoolean("securityRiskFound"));
        // Right after detection the whole grace period of 60 days is left.
        assertEquals(60, rooted.getInt("daysLeftBeforeBlocking"));
        assertTrue(rooted.getBoolean("showWarningBanner"));
        // the user agrees to the warning: the grace period starts, its banner is not shown again
        assertTrue(agree(js));
        // The second agreement answers nothing true, and a new host no longer shows the banner.
        assertFalse(agree(js));
        assertFalse(deviceInfo(js).getBoolean("showWarningBanner"));

        // 58 days later the last-days warning shows once
        ShadowSystemClock.advanceBy(Duration.ofDays(58).plusHours(1));
        Bundle lastDays = deviceInfo(js);
        assertEquals(2, lastDays.getInt("daysLeftBeforeBlocking"));
        assertTrue(lastDays.getBoolean("showWarningBanner"));
        // The last-days warning can be agreed to once more, and then again only not.
        assertTrue(agree(js));
        assertFalse(agree(js));
    }

    @Test
    public void deviceRootedAtInstallIsBlockedAtOnce() throws Exception {
        JsSide js = startRooted();

        Bundle info = deviceInfo(js);
        // No first_run entry was written, so this is a fresh install and no grace period starts: 0
        // days left.
        assertTrue(info.getBoolean("isAppFreshInstall"));
        assertTrue(info.getBoolean("securityRiskFound"));
        assertEquals(0, info.getInt("daysLeftBeforeBlocking"));
        // Agreeing neither answers true nor adds days: a second look still shows 0.
        assertFalse(agree(js));
        assertEquals(0, deviceInfo(js).getInt("daysLeftBeforeBlocking"));
    }

    /** A root manager app is installed on the device; the app starts and its check (in the background) records it. */
    private static JsSide startRooted() throws Exception {
        PackageInfo rootManager = new PackageInfo();
        rootManager.packageName = "com.noshufou.android.su";
        // The package is added before getApplication creates the app, so the app's first root
        // check finds it.
        new ShadowApplicationPackageManager().installPackage(rootManager);
        SharedPreferences root = RuntimeEnvironment.getApplication().getSharedPreferences("rootManager", Context.MODE_PRIVATE);
        JsSide js = new JsSide();
        // Waits for isRooted to be true, not just present, since a clean device also writes the
        // key.
        Wait.until(() -> root.getBoolean("isRooted", false));
        return js;
    }

    /** What the host screen, opened from the launcher, gives its React Native screen as "deviceInfo". */
    private static Bundle deviceInfo(JsSide js) throws Exception {
        Activity host = js.startHost();
        // The host's fragments are scanned for the RNHostFragment; its arguments carry the launch
        // options bundle with deviceInfo inside.
        for (Fragment f : ((FragmentActivity) host).getSupportFragmentManager().getFragments()) {
            if (f instanceof RNHostFragment) {
                return f.requireArguments().getBundle("rn_launch_options").getBundle("deviceInfo");
            }
        }
        throw new AssertionError("no React Native screen on " + host);
    }

    /** The user agrees to the security warning on that screen: true when the app answers true (it answers at once or not). */
    private static boolean agree(JsSide js) throws Exception {
        AtomicBoolean agreed = new AtomicBoolean();
        // Nothing waits here: only an answer given during handleMessage itself can set true, and a
        // later answer or an error leaves false.
        js.adapter.handleMessage(JsSide.map("eventType", "DeviceInfoEvent", "DeviceInfoEvent", "agreeSecurityWarning"),
                args -> agreed.set(Boolean.TRUE.equals(args[0])), args -> { });
        return agreed.get();
    }
}
