/*
 * Supplies static helpers for sign-in code: RSA key and cipher settings for the Android keystore,
 * Android version checks, reading a text asset, saving and loading a string map as JSON in
 * SharedPreferences, and random password generation. createPassword validates the options; then
 * buildPassword fills the length with one kind of character and passes the result through
 * replaceRandomChars, injectSpecialChars and capitalizeRandomLetters as the options ask. Each of
 * those steps rebuilds an SSSecureString from a StringBuffer. All randomness comes from one shared
 * SecureRandom set up in the static block.
 */
package com.alletor.mobile.signin.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.security.keystore.KeyProperties;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanretro.secureenclave.CipherInfo;
import com.lanretro.secureenclave.KeyData;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

public class SSUtils {

    public static final int MIN_PASSWORD_LENGTH = 4;
    public static final int MAX_PASSWORD_LENGTH = 64;

    private static final String TAG = SSUtils.class.getSimpleName();

    /**
     * Set once by the static block. If SHA1PRNG is not available, the error is logged and this
     * field stays null.
     */
    private static Random random;

    /**
     * Holds only lowercase letters, so capitalizeRandomLetters is the only step that produces
     * uppercase.
     */
    private static final String[] ALPHABET = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};

    private static final char[] SPECIAL_CHARS = {'!', '@', '#', '$', '?', '&', '*', '_', '-', '+', '='};

    private static final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    static {
        try {
            random = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            SentryLogcatAdapter.e(TAG, "Exception: " + e.getMessage());
        }
    }

    public SSUtils() {
    }

    /**
     * Describes a 2048-bit RSA key with OAEP padding and a SHA-256 digest, with no user
     * authentication. It pairs with getCipherInfo, whose transformation names the same padding and
     * digest.
     */
    public static KeyData getAsymmetricKeyData(String alias) {
        KeyData keyData = new KeyData();
        keyData.setAlias(alias);
        keyData.setAuthValidityDurationInSeconds(60);
        keyData.setDigest("SHA-256");
        keyData.setKeyStoreProvider("AndroidKeyStore");
        keyData.setKeyGenerationAlgorithm(KeyProperties.KEY_ALGORITHM_RSA);
        keyData.setEncryptionPadding(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP);
        keyData.setIsUserAuthNeeded(false);
        keyData.setKeySize(2048);
        return keyData;
    }

    public static CipherInfo getCipherInfo(String alias) {
        CipherInfo cipherInfo = new CipherInfo();
        cipherInfo.setAlias(alias);
        cipherInfo.setKeyStoreProvider("AndroidKeyStore");
        cipherInfo.setEncryptDecryptAlgorithm("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        return cipherInfo;
    }

    public static final boolean isMarshMallowAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isPieAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Returns the asset's content with each line trimmed and the lines joined without separators,
     * so the lines "a " and " b" become "ab". Any IOException, including a missing asset, gives
     * null.
     */
    public static String getJavaScriptRaw(Context ctxt, String resourceFileRawName) {
        AssetManager assetManager = ctxt.getAssets();
        try {
            InputStream inputStream = assetManager.open(resourceFileRawName);
            String res = readStream(inputStream);

            return res;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Serializes the whole map as one JSON string under the key profileType in the private
     * preferences file preferenceName, replacing whatever was stored there. apply writes
     * asynchronously.
     */
    public static final void addOrUpdateCCTAccounts(Map<String, String> profiles, String preferenceName, String profileType, Context launchedFrom) {
        String newString = new Gson().toJson(profiles);
        SharedPreferences mPrefs = launchedFrom.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        mPrefs.edit().putString(profileType, newString).apply();
    }

    public static final Map<String, String> getCCTAccountsFromPref(String preferenceName, String profileType, Context launchedFrom) {
        SharedPreferences mPrefs = launchedFrom.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String accProfile = mPrefs.getString(profileType, null);
        Map<String, String> profiles = null;
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        // Gson returns null for a null string, so the result is null when nothing was saved under
        // profileType.
        profiles = new Gson().fromJson(accProfile, type);

        return profiles;
    }

    /**
     * Uppercases between 1 and (length / 2) - 1 randomly chosen positions: length 12 gives
     * nextInt(5) + 1, which is 1 to 5. Positions can repeat, so fewer distinct letters may change.
     */
    private static SSSecureString capitalizeRandomLetters(SSSecureString password) throws UnsupportedEncodingException {
        int length = password.length();

        int l = random.nextInt((length / 2) - 1);
        l++;

        StringBuffer tmpbuff = new StringBuffer(password.toString());
        // attempts are counted across all positions
        int attemptsCount = 0;
        for (int i = 0; i < l; i++) {
            boolean atLeastOneLetterVerified = true;
            do {
                int charAtPosition = random.nextInt(length);
                char character = tmpbuff.charAt(charAtPosition);

                // A non-letter pick is retried while the shared budget of length attempts lasts:
                // continue jumps to the loop test, which repeats because the flag is false. Once
                // the budget is spent, the pick is accepted, and toUpperCase leaves digits and
                // symbols unchanged.
                if (!Character.isLetter(character)) {
                    if (attemptsCount < length) {
                        atLeastOneLetterVerified = false;
                        attemptsCount++;
                        continue;
                    }
                    character = Character.toUpperCase(character);
                    tmpbuff.setCharAt(charAtPosition, character);
                } else {
                    character = Character.toUpperCase(character);
                    tmpbuff.setCharAt(charAtPosition, character);
                }
                atLeastOneLetterVerified = true;
            } while (!atLeastOneLetterVerified);
        }

        password = new SSSecureString(tmpbuff.toString());
        return password;
    }

    /**
     * Overwrites a few random positions with random digits. The count is 1 when length / 4 is at
     * most 1, and otherwise nextInt(length / 4 - 1) + 1. For example, length 16 gives a range of 4
     * and 1 to 3 replacements. Positions can repeat.
     */
    private static SSSecureString replaceRandomChars(SSSecureString password) throws UnsupportedEncodingException {
        int length = password.length();
        StringBuffer tmpbuff = new StringBuffer(password.toString());
        int possibleRange = length / 4;
        int replacementRange = possibleRange <= 1 ? 1 : random.nextInt(possibleRange - 1) + 1;

        for (int i = 1; i <= replacementRange; i++) {
            int charAtPosition = random.nextInt(length);

            //fetch a random digit of 10.
            int digitPos = random.nextInt(10);
            Character digit = DIGITS[digitPos];
            tmpbuff.setCharAt(charAtPosition, digit);
        }

        password = new SSSecureString(tmpbuff.toString());
        return password;
    }

    /**
     * Builds length characters from the single pool that injectionFor names, compared ignoring
     * case. An unrecognised name gives an empty string.
     */
    private static SSSecureString generateRandomChars(int length, String injectionFor) throws UnsupportedEncodingException {
        StringBuffer randomChars = new StringBuffer("");
        if (injectionFor.equalsIgnoreCase("numeric")) {
            for (int i = 0; i < length; i++) {
                //fetch a random digit of 10.
                int digitPos = random.nextInt(10);
                char digit = DIGITS[digitPos];
                randomChars.append(digit);
            }
        } else if (injectionFor.equalsIgnoreCase("alpha")) {
            for (int i = 0; i < length; i++) {
                String str = ALPHABET[random.nextInt(ALPHABET.length)];
                randomChars.append(str);
            }
        } else if (injectionFor.equalsIgnoreCase("special")) {
            for (int i = 0; i < length; i++) {
                char character = SPECIAL_CHARS[random.nextInt(SPECIAL_CHARS.length)];
                randomChars.append(character);
            }
        }
        SSSecureString password = new SSSecureString(randomChars.toString());
        return password;
    }

    /**
     * Uses the same replacement count as replaceRandomChars. With testForLetters set, only letter
     * positions are taken until the shared attempt budget runs out, so digits placed earlier are
     * spared. Otherwise any position is overwritten, and the flag stays true, so each pass runs
     * once.
     */
    private static SSSecureString injectSpecialChars(SSSecureString password, boolean testForLetters) throws UnsupportedEncodingException {
        int length = password.length();
        StringBuffer tmpbuff = new StringBuffer(password.toString());

        int possibleRange = length / 4;
        int replacementRange = possibleRange <= 1 ? 1 : random.nextInt(possibleRange - 1) + 1;

        // attempts are counted across all replacements
        int attemptsCount = 0;
        boolean atLeastOneSpclCharVerified = true;
        for (int i = 1; i <= replacementRange; i++) {
            do {
                int charAtPosition = random.nextInt(length);

                if (testForLetters) {   //test for alphabets which shall be replaced with special chars
                    char c = tmpbuff.charAt(charAtPosition);
                    if (!Character.isLetter(c)) {

                        if (attemptsCount < length) {
                            atLeastOneSpclCharVerified = false;
                            attemptsCount++;
                            continue;
                        }

                        char splChar = SPECIAL_CHARS[random.nextInt(SPECIAL_CHARS.length)];
                        tmpbuff.setCharAt(charAtPosition, splChar);
                    } else {
                        char splChar = SPECIAL_CHARS[random.nextInt(SPECIAL_CHARS.length)];
                        tmpbuff.setCharAt(charAtPosition, splChar);
                    }
                    atLeastOneSpclCharVerified = true;
                } else {
                    char splChar = SPECIAL_CHARS[random.nextInt(SPECIAL_CHARS.length)];
                    tmpbuff.setCharAt(charAtPosition, splChar);
                }

            } while (!atLeastOneSpclCharVerified);

        }

        password = new SSSecureString(tmpbuff.toString());
        return password;

    }

    /**
     * The parameter order here differs from createPassword: special, numbers, letters. The base is
     * letters when letters are on, with digits then written over some of them; otherwise it is
     * digits, or special characters if only they are on.
     */
    private static SSSecureString buildPassword(int length, boolean testForSpclChar, boolean testForNumbers, boolean testForLetters, boolean applyCapitalization) throws UnsupportedEncodingException {
        StringBuffer buffr = new StringBuffer();
        SSSecureString randomChars = null;

        if (testForLetters) {
            randomChars = generateRandomChars(length, "alpha");
            if (testForNumbers) {
                randomChars = replaceRandomChars(randomChars);
            }
        } else {
            if (testForNumbers) {
                randomChars = generateRandomChars(length, "numeric");
            } else if (testForSpclChar) {
                randomChars = generateRandomChars(length, "special");
            }
        }

        if (testForSpclChar) {
            // Special characters avoid digits only when both letters and digits are present. With
            // a single base kind, any position may be replaced.
            boolean replaceLetters = testForLetters && testForNumbers ? true : false;
            randomChars = injectSpecialChars(randomChars, replaceLetters);
        }

        // Capitalization runs last, so it also sees digits and symbols. When its attempts run out,
        // it leaves them unchanged.
        if (applyCapitalization) {
            randomChars = capitalizeRandomLetters(randomChars);
        }

        buffr.append(randomChars.toString());
        return new SSSecureString(buffr.toString());
    }

    private static String readStream(InputStream is) throws IOException {

        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line.trim());
        }
        br.close();
        return sb.toString();
    }

    /**
     * The configuration is valid only when length is 4 to 64 and at least one of letters, numbers
     * or special characters is on. Capitalization alone fails the final check, because
     * buildPassword builds its base only from those three options.
     */
    private static boolean isValidPasswordConfig(int length, boolean testForLetters, boolean testForNumbers, boolean testForSpclChar, boolean applyCapitalization) {

        if (length < MIN_PASSWORD_LENGTH || length > MAX_PASSWORD_LENGTH) {
            return false;
        }

        if (!testForLetters && !testForNumbers && !applyCapitalization && !testForSpclChar) {
            return false;
        }

        return testForLetters || testForNumbers || !applyCapitalization || testForSpclChar;
    }

    /**
     * Returns null for an invalid set of options or an encoding failure. The log calls record only
     * fixed messages, never the password.
     */
    public static String createPassword(int length, boolean testForLetters, boolean testForNumbers, boolean testForSpclChar, boolean applyCapitalization) {
        if (!isValidPasswordConfig(length, testForLetters, testForNumbers, testForSpclChar, applyCapitalization)) {
            return null;
        }
        String randomPass = null;
        try {
            randomPass = buildPassword(length, testForSpclChar, testForNumbers, testForLetters, applyCapitalization).toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            SentryLogcatAdapter.e(TAG,"Error generating the password...");
            return null;
        }
        Log.i(TAG,"Generated Password");
        return randomPass;
    }

}
