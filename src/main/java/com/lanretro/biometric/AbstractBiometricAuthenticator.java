/*
 * Keeps the listener list and the state shared with a concrete authenticator, and passes each
 * outcome to every registered listener. The constructor stores the context and then calls
 * initConfig, so a subclass fills uiConfig before any authenticate call. Listeners stay registered
 * until removeListener is called, so each later outcome also reaches them.
 */
package com.lanretro.biometric;

import android.content.Context;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import com.lanretro.biometric.model.BiometricUIConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

abstract class AbstractBiometricAuthenticator {
    private static final String TAG = "a";

    // We use Copy-on-Write solution to avoid concurrency issue
    @VisibleForTesting
    List<AuthenticationListener> listeners = new CopyOnWriteArrayList<>();

    protected Context context;
    protected boolean locked;
    protected BiometricUIConfig uiConfig;

    /**
     * initConfig runs inside this constructor, before the subclass's own field initializers. The
     * context is assigned first so an override can read it.
     */
    AbstractBiometricAuthenticator(Context context) {
        this.context = context;
        initConfig(context);
    }

    protected abstract void initConfig(Context context);

    /**
     * Start fingerprint authenticate.
     */
    protected abstract void authenticate(AuthenticationListener listener, BiometricUIConfig config);

    protected abstract void cancel();

    /**
     * Add an authentication callback for AuthenticationResult notification.
     * A listener that is already added is ignored.
     */
    void addListener(AuthenticationListener listener) {
        if (listener == null) {
            return;
        }
        // contains compares with equals, so a listener that is equal to one already in the list is
        // never added twice and is notified only once per event.
        if (listeners.contains(listener)) {
            return;
        }

        Log.d(TAG, "addAuthenticationListener " + listener);
        listeners.add(listener);
    }

    final BiometricUIConfig getUiConfig() {
        return uiConfig;
    }

    /**
     * Remove the authentication callback listener
     */
    void removeListener(AuthenticationListener listener) {
        Log.d(TAG, "removeAuthenticationListener " + listener);
        listeners.remove(listener);
    }

    final void notifyError(int errorCode, CharSequence message) {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so a listener may add or remove
        // listeners from inside its callback without a ConcurrentModificationException.
        for (AuthenticationListener listener : listeners) {
            listener.onAuthenticationError(errorCode, message);
        }
    }

    final void notifyResult(AuthenticationResult result) {
        for (AuthenticationListener listener : listeners) {
            listener.onAuthenticationResult(result);
        }
    }
}
