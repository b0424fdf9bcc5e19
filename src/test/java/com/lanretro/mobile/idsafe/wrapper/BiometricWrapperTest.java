/*
 * Runs biometric messages through the adapter directly instead of JsSide.send, because the reply
 * only comes after the prompt's activity has been built and its session ended, steps the test must
 * take itself between sending and reading. Each authentication message records a started activity;
 * the test builds that activity from the intent, idles, then has ShadowBiometricPrompt succeed or
 * cancel the session, and reads the reply the callbacks filled in. A fingerprint sensor with one
 * enrolled fingerprint is declared beforehand so the app's checks see a usable sensor.
 */
package com.lanretro.mobile.idsafe.wrapper;

import com.lanretro.mobile.idsafe.AppRunner;
import com.pritario.mfw.BridgeExample;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

import android.content.Intent;
import android.app.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class BiometricWrapperTest {

    private static final String AUTHENTICATE = "{\"eventType\":\"biometricEvent\",\"biometricEvent\":\"biometricAuthentication\"}";

    @Test
    public void biometricUnlockAndAuthentication() throws Exception {
        JsSide js = new JsSide();
        // no vault reset key in the key store yet: no unlock with biometrics
        assertEquals(false, js.send("{\"eventType\":\"biometricEvent\",\"biometricEvent\":\"canUnlockUsingBiometric\"}").value());

        // The feature flag, detected hardware and one enrolled fingerprint are all set before the
        // authentication message, so the app's checks run against a device with a usable sensor.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager fingerprints = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);

        JsSide.Reply reply = new JsSide.Reply();
        // The callbacks write straight into reply and nothing waits here, so the started intent
        // can be read at once.
        js.adapter.handleMessage(BridgeExample.toReadableMap(new org.json.JSONObject(AUTHENTICATE)), a -> reply.success = a, a -> reply.error = a);
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(prompt);
        // The activity class comes from the intent's component, and the intent itself is passed on
        // so the activity gets its extras.
        Robolectric.buildActivity(Class.forName(prompt.getComponent().getClassName()).asSubclass(Activity.class), prompt).setup();
        JsSide.idle();
        // The idle before drains the activity's setup, which opens the biometric session; the idle
        // after runs the result that ends in the success callback.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        JsSide.idle();
        assertEquals(true, reply.value());

        // the user cancels the next prompt
        JsSide.Reply cancelled = new JsSide.Reply();
        // A fresh Reply is used so the earlier success cannot be mistaken for this prompt's
        // answer.
        js.adapter.handleMessage(BridgeExample.toReadableMap(new org.json.JSONObject(AUTHENTICATE)), a -> cancelled.success = a, a -> cancelled.error = a);
        prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(prompt.getComponent().getClassName()).asSubclass(Activity.class), prompt).setup();
        JsSide.idle();
        ShadowBiometricPrompt.cancelCurrentSession();
        JsSide.idle();
        // Cancelling answers through the error callback with the single string biometricCancelled.
        assertArrayEquals(new Object[] {"biometricCancelled"}, cancelled.error);
    }
}
