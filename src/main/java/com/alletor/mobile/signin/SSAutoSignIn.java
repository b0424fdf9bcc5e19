/*
 * Decides whether seamless sign-in can be offered on this device. It needs a non-null context, a
 * positive SSUtils.isMarshMallowAndAbove() check, and a KeyManager that can be built over the
 * "AndroidKeyStore" provider.
 */
package com.alletor.mobile.signin;

import android.content.Context;

import com.alletor.mobile.signin.Utils.SSUtils;
import com.lanretro.secureenclave.KeyDataException;
import com.lanretro.secureenclave.KeyManager;

/**
 * Seamless sign-in keeps the user's credentials encrypted with a key in the Android key store
 * (SSNSLCredentialStore), so it is offered only where that key store can be used.
 */
public class SSAutoSignIn {

    private SSAutoSignIn() {
    }

    public static boolean isAutoSignInSupported(Context context) {
        if (context == null || !SSUtils.isMarshMallowAndAbove()) {
            return false;
        }
        try {
            // Only construction is probed and the instance is dropped; a KeyDataException from it
            // means the key store can't be used, so the answer is false.
            new KeyManager("AndroidKeyStore");
            return true;
        } catch (KeyDataException e) {
            return false;
        }
    }
}
