/*
 * Drives the PIN screens of secondary authentication through Robolectric. The set-up activity
 * keeps a PIN once both entry groups agree. The authentication activity checks typed PINs against
 * it and counts failures until it refuses any more. Each test first installs an empty in-memory
 * device key store, so nothing from an earlier test carries over. Screens are started with the
 * same intent builders and result parsers the app's callers use, so a test sees exactly the result
 * a caller would receive.
 */
package com.evtevo.authenticator.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtevo.authenticator.R;
import com.evtevo.testing.DeviceKeyStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import android.app.Application;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecondaryAuthenticationTest {
    private Context context;

    @Before
    public void setUp() {
        // Must run before any screen is built; it also drops every key an earlier test left in the
        // store.
        DeviceKeyStore.install();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Finds the text field inside the given PIN group and sets the whole PIN at once. It then
     * drains the main looper so the screen's reaction has run before the caller asserts:
     * validation, showing the next group, or finishing with a result.
     */
    private static void type(Activity activity, int pinInput, String pin) {
        EditText input = activity.findViewById(pinInput).findViewById(R.id.view_pin_edit_input);
        input.setText(pin);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets up on a device without biometrics, where the PIN is the secondary authentication. */
    private Activity setUpScreen() {
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(
                context.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);
        // Biometrics are reported unavailable just above, so this set-up screen offers the PIN as
        // the method to set up.
        Intent intent = new SetUpSecondaryAuthentication().createIntent(context,
                new SecondaryAuthenticationSetupConfiguration(null, "Protect your vault"));
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be typed into right away.
        return Robolectric.buildActivity(SecondaryAuthenticationSetupActivity.class, intent).setup().get();
    }

    private Activity authenticationScreen() {
        // The unlock screen shares the application context with set-up, so it checks whatever PIN
        // an earlier step in the same test saved.
        Intent intent = new PerformSecondaryAuthentication().createIntent(context,
                new SecondaryAuthenticationConfiguration("Unlock your vault", 0,
                        new BiometricsAuthenticationFragment.Arguments.BiometricPrompt("Unlock", null, null, null, false)));
        return Robolectric.buildActivity(SecondaryAuthenticationActivity.class, intent).setup().get();
    }

    /**
     * Fails unless the screen has already finished. It then decodes the result code and data with
     * the same contract a caller would use.
     */
    private static SecondaryAuthenticationResult authenticationResult(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        return new PerformSecondaryAuthentication().parseResult(shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void pinSetUpThenAuthenticates() {
        Activity setup = setUpScreen();
        type(setup, R.id.pin_setup_first_group_input, "4829");
        type(setup, R.id.pin_setup_second_group_input, "4829");

        ShadowActivity shadow = shadowOf(setup);
        assertTrue(setup.isFinishing());
        assertEquals(new SecondaryAuthenticationSetupResult.Success(SecondaryAuthenticationType.Pin),
                new SetUpSecondaryAuthentication().parseResult(shadow.getResultCode(), shadow.getResultIntent()));

        Activity unlock = authenticationScreen();
        type(unlock, R.id.pin_authentication_input, "4829");
        assertEquals(new SecondaryAuthenticationResult.Success(SecondaryAuthenticationType.Pin), authenticationResult(unlock));
    }

    @Test
    public void weakOrMismatchedPinIsNotSetUp() {
        Activity setup = setUpScreen();
        TextView error = setup.findViewById(R.id.pin_setup_error);

        type(setup, R.id.pin_setup_first_group_input, "1234");
        assertEquals(context.getString(R.string.authenticator_setup_pin_error_sequence), error.getText().toString());
        assertEquals(View.GONE, setup.findViewById(R.id.pin_setup_second_group).getVisibility());

        type(setup, R.id.pin_setup_first_group_input, "4829");
        type(setup, R.id.pin_setup_second_group_input, "4828");
        assertEquals(context.getString(R.string.authenticator_setup_pin_error_not_match), error.getText().toString());
        assertFalse(setup.isFinishing());
        assertFalse(new PINManager(context).isPinSaved());
    }

    @Test
    public void wrongPinCountsDownToLockout() {
        // The PIN and the authentication type are stored directly, skipping the set-up screen.
        new PINManager(context).savePin("4829");
        new SecondaryAuthenticationManager(context).setAuthenticationType(SecondaryAuthenticationType.Pin);

        Activity unlock = authenticationScreen();
        TextView header = unlock.findViewById(R.id.authenticator_pin_authentication_header);
        // Four wrong PINs in a row are traced here. After the first the header reads 3 attempts
        // left, and after the third it reads 1 while the screen stays open. The fourth finishes
        // the screen with TOO_MANY_INCORRECT_ATTEMPTS.
        type(unlock, R.id.pin_authentication_input, "1111");
        assertEquals("Wrong PIN. 3 attempts left.", header.getText().toString());
        type(unlock, R.id.pin_authentication_input, "2222");
        type(unlock, R.id.pin_authentication_input, "3333");
        assertEquals("Wrong PIN. 1 attempts left.", header.getText().toString());
        assertFalse(unlock.isFinishing());
        type(unlock, R.id.pin_authentication_input, "5555");

        SecondaryAuthenticationResult lockedOut = new SecondaryAuthenticationResult.Error.PinError(
                SecondaryAuthenticationResult.Error.PinError.PinErrorCode.TOO_MANY_INCORRECT_ATTEMPTS);
        assertEquals(lockedOut, authenticationResult(unlock));
        // even the right PIN is refused now
        Activity again = authenticationScreen();
        assertEquals(lockedOut, authenticationResult(again));
    }
}
