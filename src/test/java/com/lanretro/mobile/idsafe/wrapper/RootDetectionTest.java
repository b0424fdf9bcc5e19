package com.lanretro.mobile.idsafe.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.lanretro.mobile.idsc.shared.util.RootDetectUtil;
import com.pritario.mfw.MfwPackage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Root detection as the device reports it: RootBeer finds a root manager app installed, the app
 * records the device as rooted, and the security check starts the 60-day grace period with its
 * warnings (a device rooted at install is blocked at once).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RootDetectionTest {
    private Application app;
    private DeviceInfoWrapper wrapper;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the device's clock for the framework's calendar, which Robolectric otherwise starts at 1970
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ReactNativeHost host = new DefaultReactNativeHost(app) {
            @Override
            public boolean getUseDeveloperSupport() {
                return false;
            }

            @Override
            protected List<ReactPackage> getPackages() {
                return new ArrayList<>(Collections.singletonList(new MfwPackage()));
            }
        };
        ReactInstanceManager instanceManager = host.getReactInstanceManager();
        instanceManager.createReactContextInBackground();
        shadowOf(Looper.getMainLooper()).idle();
        wrapper = new DeviceInfoWrapper(instanceManager.getCurrentReactContext());
    }

    private void rootTheDeviceAndCheck() throws InterruptedException {
        PackageInfo rootManager = new PackageInfo();
        rootManager.packageName = "com.noshufou.android.su";
        shadowOf(app.getPackageManager()).installPackage(rootManager);
        RootDetectUtil.INSTANCE.init(app);
        for (int i = 0; i < 500 && !RootDetectUtil.INSTANCE.isDeviceRooted(app); i++) {
            Thread.sleep(10);
        }
        assertTrue(RootDetectUtil.INSTANCE.isDeviceRooted(app));
    }

    private boolean agree() {
        List<Object> answers = new ArrayList<>();
        WritableMap event = Arguments.createMap();
        event.putString("DeviceInfoEvent", "agreeSecurityWarning");
        wrapper.onMfwEvent(event, args -> answers.add(args[0]), args -> answers.add("failure"));
        return answers.equals(Collections.singletonList(true));
    }

    @Test
    public void deviceRootedAfterInstallGetsTheGracePeriodAndItsWarnings() throws Exception {
        Bundle clean = wrapper.getDeviceInfoBundle();
        assertFalse(clean.getBoolean("securityRiskFound"));
        assertFalse(clean.getBoolean("showWarningBanner"));

        rootTheDeviceAndCheck();

        Bundle rooted = wrapper.getDeviceInfoBundle();
        assertTrue(rooted.getBoolean("securityRiskFound"));
        assertEquals(60, rooted.getInt("daysLeftBeforeBlocking"));
        assertTrue(rooted.getBoolean("showWarningBanner"));
        // the user agrees to the warning: the grace period starts, its banner is not shown again
        assertTrue(agree());
        assertFalse(agree());
        assertFalse(wrapper.getDeviceInfoBundle().getBoolean("showWarningBanner"));

        // 58 days later the last-days warning shows once
        app.getSharedPreferences("SECURITY_CHECK_BLOCK_USER", Context.MODE_PRIVATE).edit()
                .putLong("securityCheckBlockUserStartDate", System.currentTimeMillis() - (58L * 24 + 1) * 3600 * 1000).commit();
        Bundle lastDays = wrapper.getDeviceInfoBundle();
        assertEquals(2, lastDays.getInt("daysLeftBeforeBlocking"));
        assertTrue(lastDays.getBoolean("showWarningBanner"));
        assertTrue(agree());
    }

    @Test
    public void deviceRootedAtInstallIsBlockedAtOnce() throws Exception {
        rootTheDeviceAndCheck();

        Bundle info = wrapper.getDeviceInfoBundle();
        assertTrue(info.getBoolean("securityRiskFound"));
        assertEquals(0, info.getInt("daysLeftBeforeBlocking"));
        assertEquals(0, wrapper.getDeviceInfoBundle().getInt("daysLeftBeforeBlocking"));
    }
}
