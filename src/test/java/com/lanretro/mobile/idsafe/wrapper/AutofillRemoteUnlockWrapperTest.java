/*
 * Checks that autofill and remote-unlock messages sent through the bridge reach their native
 * targets. The dismiss test starts VaultAuthActivity first, so the wrapper has an activity to
 * finish, and expects an empty success reply. The remote-unlock test starts HostActivity, then
 * expects push notifications to be reported off and setup to be refused with an error string.
 */
package com.lanretro.mobile.idsafe.wrapper;

import android.app.Activity;

import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.autofillservice.VaultAuthActivity;
import com.lanretro.mobile.idsafe.ui.phone.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** AutofillWrapper's messages reach VaultAuthActivity; VaultRemoteUnlockWrapper's reach the remote-unlock helper. */
@RunWith(AppRunner.class)
public class AutofillRemoteUnlockWrapperTest {

    @Test
    public void dismissAutofillClosesVaultAuth() throws Exception {
        JsSide js = new JsSide();
        Activity auth = Robolectric.buildActivity(VaultAuthActivity.class).setup().get();
        // Idling runs the work the activity's start posted, so the activity is in place before the
        // dismiss message arrives.
        JsSide.idle();
        assertArrayEquals(new Object[0], js.send("{\"eventType\":\"autofillEvent\",\"autofillEvent\":\"dismissAutofill\"}").success);
        // isFinishing is true once finish() has been called on the activity, which is how the
        // dismissal shows here.
        assertTrue(auth.isFinishing());
    }

    @Test
    public void remoteUnlockMessagesReachTheHelper() throws Exception {
        JsSide js = new JsSide();
        // The remote-unlock helper works with the host activity, so it is started before the first
        // message.
        Robolectric.buildActivity(HostActivity.class).setup();
        assertEquals(false, js.send("{\"eventType\":\"remoteUnlockEvent\",\"remoteUnlockEvent\":\"isPushNotificationsEnabled\"}").value());
        JsSide.Reply setup = js.send("{\"eventType\":\"remoteUnlockEvent\",\"remoteUnlockEvent\":\"setupRemoteUnlock\"}");
        // the device's key store is hardware-backed, so the helper goes on to the device key, which no signed-in
        // account has yet
        assertArrayEquals(new Object[] {"Unsupported device Exception"}, setup.error);
    }
}
