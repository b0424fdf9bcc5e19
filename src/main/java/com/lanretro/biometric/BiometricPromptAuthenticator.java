/*
 * Runs biometric authentication by starting BiometricPromptActivity and turning BiometricPrompt
 * callbacks into AuthenticationResult values or error notifications for the base class's
 * listeners. authenticate clears locked, registers the listener, and then either reports
 * NO_BIOMETRIC when no fingerprint hardware is found or goes on to launchAuthentication. That step
 * fills gaps in the given UI config from the defaults made in initConfig, hands callback to
 * BiometricActivityProxy and only then starts the activity. cancel also goes through the proxy.
 */
package com.lanretro.biometric;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.VisibleForTesting;
import androidx.biometric.BiometricPrompt;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.lanretro.biometric.model.BiometricUIConfig;
import com.lanretro.biometric.utils.Utils;

@TargetApi(Build.VERSION_CODES.P)
class BiometricPromptAuthenticator extends AbstractBiometricAuthenticator {

    private static final String TAG = "b";

    @VisibleForTesting
    BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            Log.d(TAG, "onAuthenticationError() " + errString);
            // With biometric dialog, when user press negative button, then we got AuthenticationResult.CANCELLED
            switch (errorCode) {
                case BiometricPrompt.ERROR_USER_CANCELED:
                case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                case BiometricPrompt.ERROR_CANCELED:
                    notifyResult(AuthenticationResult.CANCELLED);
                    break;

                // Lockout or no space left: show the message and mark as locked
                case BiometricPrompt.ERROR_LOCKOUT:
                case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                case BiometricPrompt.ERROR_NO_SPACE:
                    // locked stays true until the next authenticate call resets it. The toast is
                    // shown only when there is a message to show.
                    locked = true;
                    if (errString != null) {
                        showToast(errString);
                    }
                    notifyError(errorCode, errString);
                    break;
                case BiometricPrompt.ERROR_HW_NOT_PRESENT:   //Device does not have a sensor
                case BiometricPrompt.ERROR_HW_UNAVAILABLE:   //Sensor is temporarily not available
                case BiometricPrompt.ERROR_NO_BIOMETRICS:    //No biometrics are enrolled
                    notifyResult(AuthenticationResult.NO_BIOMETRIC);
                    break;
                case BiometricPrompt.ERROR_UNABLE_TO_PROCESS:
                case BiometricPrompt.ERROR_TIMEOUT:
                case BiometricPrompt.ERROR_VENDOR:
                    notifyError(errorCode, errString);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            Log.d(TAG, "onAuthenticationSucceeded() ");
            // The success time is stored before listeners are told, so a listener that reads it
            // sees the new value.
            Utils.setLastBiometricAuthTime(context, System.currentTimeMillis());
            notifyResult(AuthenticationResult.SUCCESS);
        }

        @Override
        public void onAuthenticationFailed() {
            Log.d(TAG, "onAuthenticationFailed()");
            // This reports a single rejected attempt, so listeners may get FAILED and then another
            // outcome from the same prompt.
            notifyResult(AuthenticationResult.FAILED);
        }
    };

    BiometricPromptAuthenticator(Context context) {
        super(context);
    }

    @VisibleForTesting
    void launchAuthentication(BiometricUIConfig uiConfig) {
        // A null config means the shared defaults object is used directly. Otherwise the caller's
        // object is changed in place: an empty app name, or a subtitle or description that
        // Utils.isResource rejects, is replaced with the default value.
        if (uiConfig == null) {
            uiConfig = getUiConfig();
        }
        if (TextUtils.isEmpty(uiConfig.getAppName())) {
            uiConfig.setAppName(getUiConfig().getAppName());
        }
        if (!Utils.isResource(context, uiConfig.getSubTitle())) {
            uiConfig.setSubTitleResource(getUiConfig().getSubTitle());
        }
        if (!Utils.isResource(context, uiConfig.getDescriptionResource())) {
            uiConfig.setDescriptionResource(getUiConfig().getDescriptionResource());
        }

        // The callback is handed to the proxy before the activity starts, so results from the
        // activity can reach it.
        BiometricActivityProxy.INSTANCE.listenBiometricAuthResult(callback);
        startBiometricActivity(uiConfig);
    }

    private void showToast(CharSequence errString) {
        Toast.makeText(context, errString, Toast.LENGTH_SHORT).show();
    }

    private void startBiometricActivity(BiometricUIConfig uiConfig) {
        Intent biometricIntent = new Intent(context, BiometricPromptActivity.class);
        // BiometricManager builds this class with the application context, and starting an
        // activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK. NO_HISTORY keeps
        // the prompt off the back stack, and REORDER_TO_FRONT brings a running instance forward.
        biometricIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        biometricIntent.putExtra("extra_biometric_ui_config", uiConfig);
        context.startActivity(biometricIntent);
    }

    /**
     * Start fingerprint authenticate.
     */
    @Override
    protected void authenticate(AuthenticationListener listener, BiometricUIConfig config) {
        locked = false;
        addListener(listener);
        // Only fingerprint hardware is checked here. A device whose only biometric is of another
        // kind is reported as NO_BIOMETRIC.
        if (!FingerprintManagerCompat.from(context).isHardwareDetected()) {
            notifyResult(AuthenticationResult.NO_BIOMETRIC);
        } else {
            launchAuthentication(config);
        }
    }

    @Override
    protected void cancel() {
        BiometricActivityProxy.INSTANCE.cancel();
    }

    @Override
    protected void initConfig(Context context) {
        // This runs from the superclass constructor, after context is set. So this.context is
        // already usable, but callback is not yet assigned.
        uiConfig = new BiometricUIConfig();
        uiConfig.setAppName(Utils.getAppName(this.context));
        uiConfig.setSubTitleResource(R.string.empty_string);
        uiConfig.setDescriptionResource(R.string.biometric_description);
    }
}
