/*
 * The test starts the app from the launcher twice, with an agreement message sent between the two
 * starts. startFromLauncher follows the started activities to the host and checks the route.
 * eulaAcceptedShownTo reads the flag that the host's React Native fragment received. agreeToEula
 * sends the message through the MfwCommAdapter native module, and idle is shared with AppStart,
 * which calls it after each screen.
 */
package com.lanretro.mobile.idsafe;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.lanretro.mobile.idsafe.ui.EntryActivity;
import com.lanretro.mobile.idsafe.ui.phone.HostActivity;
import com.lanretro.mobile.idsafe.ui.phone.PhoneInitlActivity;
import com.lanretro.mobile.idsafe.ui.reactfragment.RNHostFragment;
import com.lanretro.mobile.idsafe.wrapper.ReactWrapperManager;
import com.pritario.mfw.MfwCommAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app starts from its launcher to the phone host screen, whose React Native screen is told the EULA is not yet
 * accepted (its EULA screen); the JavaScript's "agreed to EULA" message through the bridge is remembered, and the
 * next start tells the screen it is accepted.
 */
@RunWith(AppRunner.class)
public class StartBehindEulaTest {

    @Test
    public void launcherReachesTheHostBehindTheEulaAndAcceptingItIsRemembered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // On the first start in a fresh sandbox nothing is stored yet, so the screen must be told
        // false.
        assertFalse(eulaAcceptedShownTo(startFromLauncher(app)));

        assertEquals("success", agreeToEula());

        // Reads the "nsb_license" preferences and the "eula_accepted" key directly, with false as
        // the default, so this fails if the message stored nothing.
        assertTrue(app.getSharedPreferences("nsb_license", Context.MODE_PRIVATE).getBoolean("eula_accepted", false));
        assertTrue(eulaAcceptedShownTo(startFromLauncher(app)));
    }

    /** The user agrees to the EULA on the React Native screen: its message through the bridge; returns the answer. */
    public static String agreeToEula() throws Exception {
        WritableMap message = Arguments.createMap();
        message.putString("eventType", "onboardingEvent");
        message.putString("onboardingEvent", "agreedToEULA");
        // Only one of the two callbacks is expected to run; the reference keeps whichever ran,
        // with "error" followed by its arguments, or stays null if neither ran, which makes the
        // caller's assertEquals fail.
        AtomicReference<String> answer = new AtomicReference<>();
        ReactWrapperManager.reactInstanceManager.getCurrentReactContext().getNativeModule(MfwCommAdapter.class)
                .handleMessage(message, args -> answer.set("success"), args -> answer.set("error " + Arrays.toString(args)));
        // The looper settles before the answer is read, so work the message queued on the main
        // thread has run.
        idle();
        return answer.get();
    }

    /** Starts the launcher activity as the home screen does and follows each activity started, to the host. */
    public static Activity startFromLauncher(Application app) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Class<?>> route = new ArrayList<>();
        Activity activity = null;
        // At most five screens are followed; the exact route is asserted once the loop ends.
        while (intent != null && route.size() < 5) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            route.add(cls);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        // The route must be exactly these three activities in this order, so an extra or missing
        // screen fails; the last one must also still be running.
        assertEquals(Arrays.asList(EntryActivity.class, PhoneInitlActivity.class, HostActivity.class), route);
        assertFalse(activity.isFinishing());
        return activity;
    }

    private static boolean eulaAcceptedShownTo(Activity host) {
        for (Fragment f : ((FragmentActivity) host).getSupportFragmentManager().getFragments()) {
            if (f instanceof RNHostFragment) {
                // Only the first RNHostFragment is read. getBoolean gives false when
                // "isEulaAccepted" is missing, so a missing flag reads as not accepted.
                Bundle launchOptions = f.requireArguments().getBundle("rn_launch_options");
                return launchOptions.getBoolean("isEulaAccepted");
            }
        }
        throw new AssertionError("no React Native screen on " + host);
    }

    /** Runs the main looper until the app's background work (the React context, the route's delay) has settled. */
    public static void idle() throws InterruptedException {
        // Each pass runs the tasks that are due now, then sleeps 20 ms so background threads can
        // post more. The loop stops once the looper has nothing queued, or after 3 seconds.
        long end = System.currentTimeMillis() + 3000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end && !shadowOf(Looper.getMainLooper()).isIdle());
        // idleFor then moves the looper clock 2 seconds ahead, running delayed tasks due within
        // that time, such as a post delayed by 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }
}
