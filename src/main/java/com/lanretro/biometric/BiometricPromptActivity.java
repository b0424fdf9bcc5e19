/*
 * Hosts the androidx BiometricPrompt for one request. onCreate reads the UI config and builds a
 * prompt whose callbacks run on the main thread. It gives the prompt to the proxy so the prompt
 * can be cancelled, then shows it. Error and success are forwarded and close the activity. A
 * failed attempt is only forwarded, because the prompt stays up for another try. With no config,
 * the activity finishes at once and no callback hears anything.
 */
package com.lanretro.biometric;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.lanretro.biometric.model.BiometricUIConfig;

/**
 * Shows the system biometric prompt described by the "extra_biometric_ui_config" extra and passes
 * its results to the callback registered with BiometricActivityProxy; it closes once the prompt ends.
 */
public class BiometricPromptActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if some other Serializable is stored under this key.
        BiometricUIConfig config = (BiometricUIConfig) getIntent().getSerializableExtra("extra_biometric_ui_config");
        if (config == null) {
            finish();
            return;
        }
        BiometricPrompt prompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        // The callback is looked up when the event happens, not when the prompt is
                        // built, so it reaches whichever listener registered last.
                        BiometricPrompt.AuthenticationCallback callback = BiometricActivityProxy.INSTANCE.getCallback();
                        if (callback != null) {
                            callback.onAuthenticationError(errorCode, errString);
                        }
                        // BiometricPrompt also reports the negative button here as an error, so
                        // pressing cancel ends the activity as well.
                        finish();
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        BiometricPrompt.AuthenticationCallback callback = BiometricActivityProxy.INSTANCE.getCallback();
                        if (callback != null) {
                            callback.onAuthenticationSucceeded(result);
                        }
                        finish();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        BiometricPrompt.AuthenticationCallback callback = BiometricActivityProxy.INSTANCE.getCallback();
                        if (callback != null) {
                            callback.onAuthenticationFailed();
                        }
                    }
                });
        // Set before authenticate so that cancel() can close the prompt while it is showing.
        BiometricActivityProxy.INSTANCE.setPrompt(prompt);
        BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(config.getAppName())
                .setSubtitle(getString(config.getSubTitle()))
                .setDescription(getString(config.getDescriptionResource()))
                .setNegativeButtonText(getString(android.R.string.cancel))
                .build();
        prompt.authenticate(info);
    }
}
