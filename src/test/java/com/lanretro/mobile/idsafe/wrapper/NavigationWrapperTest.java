/*
 * Sends switchToNative messages after starting HostActivity, whose screen listener answers a known
 * screen name with an empty success and an unknown one with an error string. navigation builds the
 * JSON, appending more verbatim, so more must begin with a comma when it is not empty.
 */
package com.lanretro.mobile.idsafe.wrapper;

import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.ui.phone.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertArrayEquals;

/** ReactNativeNavigationWrapper's messages reach the host activity's screen listener. */
@RunWith(AppRunner.class)
public class NavigationWrapperTest {

    private static String navigation(String event, String more) {
        return "{\"eventType\":\"navigationEvent\",\"navigationEvent\":\"" + event + "\"" + more + "}";
    }

    @Test
    public void switchToNativeScreenReachesTheHost() throws Exception {
        JsSide js = new JsSide();
        // The host is created and its posted work drained first, so its screen listener is there
        // when the message is forwarded.
        Robolectric.buildActivity(HostActivity.class).setup();
        JsSide.idle();
        assertArrayEquals(new Object[0], js.send(navigation("switchToNative", ",\"switchToNative\":\"settings\"")).success);
        assertArrayEquals(new Object[] {"Invalid Screen List"}, js.send(navigation("switchToNative", ",\"switchToNative\":\"nowhere\"")).error);
    }
}
