/*
 * Constants shared with KeyManager: exact transformation strings the validators compare, the only
 * accepted provider name, OAEP and GCM parameters, and the hardware-probe key's alias.
 */
package com.lanretro.secureenclave;

public class KeySchema {

    public static final String TIMER = "TIMER_TAG";

    public static final String ASYMMETRIC_CIPHER_STRING = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

    public static final String SYMMETRIC_CIPHER_STRING = "AES/GCM/NoPadding";

    public static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    public static final String MGF_PARAM = "MGF1";

    public static final int AUTHETICATION_TAG = 128;

    public static final String ANDROID_KEY_ALIAS = "Check";
}
