/*
 * Tests the service's authentication answers from start to finish. When the vault is closed, or
 * nobody is signed in, a fill request returns a response with no datasets but with an
 * authentication intent. open replays that intent as Android would, adding the screen structure,
 * to start VaultAuthActivity. The tests then unlock through the JavaScript bridge, advance the
 * main looper until the activity finishes, and read the response or dataset its result intent
 * carries.
 */
package com.lanretro.mobile.idsafe.autofillservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.assist.AssistStructure;
import android.content.Intent;
import android.content.IntentSender;
import android.service.autofill.Dataset;
import android.service.autofill.FillResponse;
import android.view.autofill.AutofillManager;
import android.view.autofill.AutofillValue;

import com.evtevo.autofill.testing.LoginScreen;
import com.evtevo.autofill.testing.Wait;
import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.ui.EntryActivity;
import com.lanretro.vault.VaultManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/** The app's auth activity, opened by Android from the service's locked answers, as the user meets it. */
@RunWith(AppRunner.class)
public class VaultAuthActivityTest extends AutofillTestBase {

    /** Android opens the answer's authentication, adding the screen's structure. */
    private static Activity open(IntentSender authentication, AssistStructure structure) {
        // Under Robolectric the sender is a RoboIntentSender, and its pending intent's saved
        // intent is the intent the service put in the response.
        Intent intent = shadowOf(((RoboIntentSender) authentication).getPendingIntent()).getSavedIntent();
        // A copy of that intent gets the structure extra that Android adds on launch; setup runs
        // the activity through its start-up lifecycle.
        return Robolectric.buildActivity(VaultAuthActivity.class,
                new Intent(intent).putExtra(AutofillManager.EXTRA_ASSIST_STRUCTURE, structure)).setup().get();
    }

    @Test
    public void lockedVaultIsUnlockedWithItsPasswordThenTheLoginsFill() throws Exception {
        signInWithVault();
        // Closing the vault leaves the user signed in but locked, and the service answers that
        // case with authentication instead of datasets.
        VaultManager.Companion.getInstance().closeVault();
        LoginScreen screen = new LoginScreen("com.twitter.android", null);

        FillResponse locked = fill(screen.structure());
        assertNull(locked.getDatasets());
        // Both the user name and password fields trigger authentication, whichever one the user
        // focuses.
        assertEquals(new HashSet<>(Arrays.asList(screen.activity.username.getAutofillId(), screen.activity.password.getAutofillId())),
                new HashSet<>(Arrays.asList(locked.getAuthenticationIds())));

        Activity auth = open(locked.getAuthentication(), screen.structure());
        // the unlock screen (React Native) sends the password the user types
        assertArrayEquals(new Object[] {"error: InvalidVaultPassword"}, js.ask(unlock("not-the-password")));
        // A wrong password leaves the activity open so the user can try again.
        assertFalse(auth.isFinishing());
        assertArrayEquals(new Object[] {true}, js.ask(unlock(VAULT_PASSWORD)));
        // the app tells the screen of the unlock after its answer, from its work in the background; the screen goes on
        // half a second later: the device's clock runs while the user waits
        Wait.until(() -> {
            // Each poll advances the main looper's clock by 20 ms, so the half-second delay is
            // reached after about 25 polls.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return auth.isFinishing();
        });
        ShadowActivity result = shadowOf(auth);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The result is a whole fill response whose datasets replace the locked answer.
        FillResponse unlocked = result.getResultIntent().getParcelableExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT);
        // Dataset order is not fixed, so ids are compared as sets.
        assertEquals(new HashSet<>(Arrays.asList(guids.get("ann"), guids.get("ann.work"))), new HashSet<>(Arrays.asList(
                unlocked.getDatasets().get(0).getId(), unlocked.getDatasets().get(1).getId())));

        // the user picks a login: the auth activity answers with its user name and password
        Activity picked = open(unlocked.getDatasets().get(0).getAuthentication(), screen.structure());
        // The result is checked right after setup, because picking a login in an open vault needs
        // no further step.
        assertEquals(Activity.RESULT_OK, shadowOf(picked).getResultCode());
        Dataset dataset = shadowOf(picked).getResultIntent().getParcelableExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT);
        // Whichever login came first decides the expected pair of user name and password.
        boolean ann = unlocked.getDatasets().get(0).getId().equals(guids.get("ann"));
        assertEquals(new HashSet<>(Arrays.asList(AutofillValue.forText(ann ? "ann" : "ann.work"), AutofillValue.forText(ann ? "tw-pw-1" : "tw-pw-2"))),
                new HashSet<>(dataset.getFieldValues()));
    }

    @Test
    public void nobodySignedInIsSentToTheApp() {
        // Only starts the app: nobody signs in and no vault exists.
        startApp();
        LoginScreen screen = new LoginScreen("com.twitter.android", null);
        FillResponse response = fill(screen.structure());
        assertNull(response.getDatasets());

        Activity auth = open(response.getAuthentication(), screen.structure());
        // The auth activity cancels and starts the app's entry screen instead.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(auth).getResultCode());
        assertEquals(EntryActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
    }
}
