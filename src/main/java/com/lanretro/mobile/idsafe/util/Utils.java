/*
 * Static helpers for the vault app's Android screens: accessibility, overlay and autofill
 * permission prompts, night mode, clipboard copy, notifications, remote-unlock payload storage,
 * session and lock-time checks, SDK-level tests, device id hashing and custom-tab launching. Most
 * methods stand alone. Shared state lives in SharedPreferences files: the autofill file is written
 * by both autofill checks and read back as a fallback, and the remote-unlock file is filled by
 * saveRemoteUnlockRequest, read by getNotificationPayload and emptied by clearNotificationPayload.
 * A stored payload becomes a request through parseUnlockRequestPayload, whose time
 * getNotificationTime formats.
 */
package com.lanretro.mobile.idsafe.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;
import android.view.autofill.AutofillManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import com.google.common.base.Strings;
import com.google.protobuf.InvalidProtocolBufferException;
import com.alletor.mobile.signin.crendialsstore.SSNSLCredentialStore;
import com.alletor.mobile.signin.model.SSCredentials;
import com.pritario.telemetry.ServiceType;
import com.pritario.telemetry.Telemetry;
import com.evtevo.autofill.accessibility.utils.AccessibilityHelper;
import com.lanretro.android.mid.FingerprintManager;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.permission.EnableDrawOverApps;
import com.lanretro.mobile.idsafe.permission.GuidedPermissionRequest;
import com.lanretro.mobile.idsafe.ui.AppsAccessibilityService;
import com.lanretro.mobile.idsafe.ui.DeviceRegResultFragment;
import com.lanretro.mobile.idsafe.ui.SliderbarManager;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsafe.util.ClipboardWrapper;
import com.lanretro.secureenclave.KeyDataException;
import com.lanretro.secureenclave.KeyManager;
import com.lanretro.symlog.SymLog;
import com.lanretro.vault.unlock.messages.Unlock;

import io.sentry.android.core.SentryLogcatAdapter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Utils contains utility methods needed, public static method will be added here.
 */
public class Utils {

    /**
     * Number of hex digits getAndroidIdHash produces; btohex turns the first 8 input bytes into
     * these 16 characters.
     */
    public static final int MFP_LEN = 16;
    private static final String TAG = Utils.class.getSimpleName();

    public static final String CCFLOW = "cc_flow";
    public static final int REQUEST_EMBEDDED_LOGIN = 9;

    /**
     * Shows a non-cancelable dialog asking the user to turn on accessibility; the positive button
     * routes to promptAccessibilityOrOverlayPermission and the negative one only cancels the
     * dialog.
     */
    public static void alertDialogForAccessibility(Activity vActivity) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(vActivity);
        builder.setMessage(vActivity.getString(R.string.message_accessibility_enable_alert_dailog))
                .setTitle(vActivity.getString(R.string.title_accessibility_enable_alert_dialog))
                .setCancelable(false)
                .setPositiveButton(vActivity.getString(R.string.turn_on),
                        (dialog, id) -> openAccessibilitySettingsFromDialog(vActivity, dialog, id))
                .setNegativeButton(vActivity.getString(R.string.not_now),
                        (dialog, id) -> cancelDialog(dialog, id));
        // Create the AlertDialog object and show it
        AlertDialog dialog = builder.create();
        // show() must run before getButton, because AlertDialog creates its buttons while showing
        // and getButton returns null before that.
        dialog.show();
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setAllCaps(false);
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setAllCaps(false);
    }

    /**
     * Reads the configured UI mode once and applies it app-wide; a null mode leaves the current
     * night mode untouched.
     */
    public static void applyUiMode() {
        String uiMode = ConfigurationManager.getInstance().getUiMode();
        if (uiMode != null) {
            if (uiMode.equalsIgnoreCase("light")) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else if (uiMode.equalsIgnoreCase("dark")) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                // Any value other than light or dark, compared case-insensitively, follows the
                // system setting.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }
        }
    }

    // Writes "length" upper-case hex digits of "data" into "result", starting at "offset".
    public static void btohex(byte[] result, int offset, int length, byte[] data) {
        int res;
        int dataIndex = 0;

        // Each pass consumes one source byte and writes its high nibble, then its low nibble if
        // digits remain; an odd length ends with only the high nibble of the last byte, and data
        // must hold at least (length + 1) / 2 bytes.
        while (--length >= 0) {
            byte b = data[dataIndex++];
            res = ((b & 0xF0) >> 4) + '0';

            // Nibbles 10 to 15 land past '9' in ASCII; adding 'A' - '9' - 1 (7) moves them to
            // 'A'..'F'. Example: byte 0x3C gives '3', then 12 + '0' = 60, plus 7 = 67, which is
            // 'C'.
            if (res > '9') {
                res += ('A' - '9' - 1);
            }

            result[offset++] = (byte) res;

            if (--length >= 0) {
                res = (b & 0x0F) + '0';

                if (res > '9') {
                    res += ('A' - '9' - 1);
                }

                result[offset++] = (byte) res;
            }
        }
    }

    /**
     * Reads the autofill state last cached by setAutofillEnabledStored; false when nothing was
     * ever stored.
     */
    private static boolean isAutofillEnabledStored(Context context) {
        SharedPreferences sharedPref =
                context.getSharedPreferences("autofill_settings_pref",
                        Context.MODE_PRIVATE);

        return sharedPref.getBoolean("isAutofillEnabled", false);
    }

    /**
     * Shows an informational dialog and returns true only when the device is offline, the current
     * user is not marked as already upgraded, and the configuration reports an upgrade from an
     * older build for that user; otherwise returns false with no UI.
     */
    public static boolean checkFirstTimeVaultUnlockFlow(Activity activity) {
        // The outer if has no braces, so the inner if is its whole body; when the outer test fails
        // control drops to return false.
        if (!com.lanretro.mobile.idsc.shared.util.Utils.isOnline(activity) && !ConfigurationManager.getInstance()
                .isUserAlreadyUpgraded(IdscPreference.getNaGuid()))
            if (ConfigurationManager.getInstance().isUserUpgradeFrom2_5OrOlderBuild(
                    IdscPreference.getNaGuid())) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.first_time_vault_unlock_flow_title)
                        .setMessage(R.string.first_time_vault_unlock_flow_message)
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, null)
                        .show();
                return true;
            }

        return false;
    }

    public static String cleanHint(String hint) {
        // Lower-cases with the default locale and strips all whitespace, e.g. " User Name "
        // becomes "username"; null passes through as null.
        return hint == null ? null : (hint.toLowerCase().replaceAll("\\s+", ""));
    }

    public static void clearNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Cancels the untagged notification with id 50; a missing NotificationManager is
            // skipped silently.
            notificationManager.cancel(50);
        }
    }

    public static void clearNotificationPayload(Context context) {
        SharedPreferences notificationPref = context.getSharedPreferences("remote_unlock_notification", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = notificationPref.edit();
        // clear() on the same editor wipes every key in this preferences file, not just the
        // payload; apply() writes asynchronously.
        editor.remove("payload");
        editor.clear();
        editor.apply();
    }

    /**
     * Copies the TextView's text to the clipboard and toasts the given string resource; null or
     * empty text does nothing, not even the toast.
     */
    public static void copyIdText(Context context, TextView textView, int resIdCopied) {
        CharSequence text = textView.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        ClipboardWrapper.setText(context, text.toString());

        com.lanretro.mobile.idsc.shared.util.Utils.showToast(context, context.getString(resIdCopied));
    }

    private static void openAccessibilitySettingsFromDialog(Activity vActivity, DialogInterface dialog, int id) {
        promptAccessibilityOrOverlayPermission(vActivity);
    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Asks for whichever permission is missing first: the accessibility settings screen when this
     * app's accessibility service is off and that screen can be resolved, else the overlay screen
     * when drawing over other apps is not allowed; when both are granted nothing happens.
     */
    private static void promptAccessibilityOrOverlayPermission(Activity vActivity) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        if (!(new AccessibilityHelper().isAccessibilitySettingsOn(vActivity, AppsAccessibilityService.class.getCanonicalName()))
                && com.lanretro.mobile.idsc.shared.util.Utils.isCallable(intent, vActivity)) {
            // Both branches set this configuration flag before starting the next screen.
            ConfigurationManager.getInstance().setNeedToCallEntryActivityForAutofill(true);
            vActivity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            GuidedPermissionRequest.INSTANCE.launchGuide(
                    vActivity,
                    GuidedPermissionRequest.PermissionGuide.ACCESSIBILITY
            );
        } else if (!Settings.canDrawOverlays(vActivity)) {
            ConfigurationManager.getInstance().setNeedToCallEntryActivityForAutofill(true);
            Intent appOverlay = new Intent(vActivity, EnableDrawOverApps.class);
            // NEW_TASK lets the overlay activity start as its own task.
            appOverlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            vActivity.startActivity(appOverlay);
            // Only the overlay path records a telemetry event; the accessibility path sends none.
            Telemetry.INSTANCE.track(
                    ServiceType.MixPanel,
                    "Display Overlay Permission Initiated",
                    null,
                    true
            );
        }
    }

    @SuppressWarnings("deprecation")
    public static List<Intent> filterIntents(final String packageName, List<ResolveInfo> processList, final String webTargetUrl) {
        List<Intent> targetIntentLists = new ArrayList<>();
        for (ResolveInfo currentInfo : processList) {
            String resolvedPackageName = currentInfo.activityInfo.packageName;
            if (!packageName.equals(resolvedPackageName)) {
                final Intent targetIntent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse(webTargetUrl));
                targetIntent.setPackage(resolvedPackageName);
                targetIntentLists.add(targetIntent);
            }
        }
        return targetIntentLists;
    }

    /**
     * Caches the autofill state under the same file and key that isAutofillEnabledStored reads, so
     * the fallback check can answer when the system query fails.
     */
    private static void setAutofillEnabledStored(Context context, boolean enabled) {
        SharedPreferences sharedPref =
                context.getSharedPreferences("autofill_settings_pref",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("isAutofillEnabled", enabled);
        editor.apply();
    }

    /**
     * Builds a 16-character upper-case hex id from the device mid: the MD5 of the mid as 32
     * lowercase hex characters, then btohex over the ASCII codes of the first 8 of those
     * characters. Example: digest text starting "0a" gives bytes 0x30 0x61 and output starting
     * "3061".
     */
    public static String getAndroidIdHash() {
        // Locking on the class serializes concurrent callers around the fingerprint manager and
        // hashing.
        synchronized (Utils.class) {
            FingerprintManager fingerPrintManager = FingerprintManager.getInstance();
            String mid = fingerPrintManager.getMid().toString();
            if (mid != null) {
                byte[] androidIdHash = new byte[MFP_LEN];
                byte[] androidIdKey = getMD5(mid).getBytes();
                btohex(androidIdHash, 0, MFP_LEN, androidIdKey);
                String androidIdHashStr = new String(androidIdHash).toUpperCase(Locale.US);
                SymLog.d("hi", "androidIdHash=" + androidIdHashStr);
                return androidIdHashStr;
            }
            return null;
        }
    }

    /**
     * Returns the MD5 of s, encoded with the platform default charset, as 32 lowercase hex
     * characters; returns "" if the runtime lacks MD5.
     */
    public static final String getMD5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Integer.toHexString drops leading zeros, so byte 0x0A gives "a" and is padded to
                // "0a" to keep two characters per byte.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds "product=...&version=...&mid=..." where the product name is URI-encoded (spaces
     * become %20), the version is versionName and versionCode joined by a dot, and the mid is
     * appended unencoded.
     */
    public static String getMedalliaQueryParams() {
        final String productName = "Example Vault App";
        String versionName = "1.0.1";
        int versionCode = 3726;

        String medalliaVersion = String.format("%s.%s", versionName, versionCode);
        String mid = FingerprintManager.getInstance().getMid().toString();

        final String medallia_query_params_format = "product=%s&version=%s&mid=%s";

        return String.format(medallia_query_params_format, Uri.encode(productName), medalliaVersion, mid);
    }

    /**
     * Returns the payload last stored by saveRemoteUnlockRequest, or null when none is stored or
     * it has been cleared.
     */
    public static String getNotificationPayload(Context context) {
        SharedPreferences notificationPref = context.getSharedPreferences("remote_unlock_notification", Context.MODE_PRIVATE);
        return notificationPref.getString("payload", null);
    }

    /**
     * Formats the request time as 12-hour "hh:mm a" in the default locale and time zone; a null
     * request yields the placeholder "xx:xx".
     */
    public static String getNotificationTime(Unlock.UnlockRequest unlockRequest) {
        String notificationTime = "xx:xx";
        if (unlockRequest != null) {
            // uTime is used as epoch milliseconds for the Date.
            long uTimeMilli = unlockRequest.getUTime();
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            Date resultDate = new Date(uTimeMilli);
            notificationTime = sdf.format(resultDate);
        }
        return notificationTime;
    }

    /**
     * Returns false only if some process with foreground importance lists this app's package;
     * otherwise the app counts as in background.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }

    /**
     * Asks the system whether any autofill service is enabled and caches the answer in
     * preferences; a missing AutofillManager counts as disabled.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static boolean isAutofillServiceEnabled(Context context) {
        boolean isEnabled;
        AutofillManager autofillManager = context.getSystemService(AutofillManager.class);
        isEnabled = autofillManager != null && autofillManager.hasEnabledAutofillServices();

        setAutofillEnabledStored(context, isEnabled);
        return isEnabled;
    }

    /**
     * Same query, but when it throws the last cached answer is returned instead; the cache is
     * refreshed only on a successful query.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static boolean isAutofillServiceEnabledWithFallback(Context context) {
        boolean isEnabled;
        AutofillManager autofillManager = context.getSystemService(AutofillManager.class);
        try {
            isEnabled = autofillManager != null && autofillManager.hasEnabledAutofillServices();
            setAutofillEnabledStored(context, isEnabled);
        } catch (Exception e) {
            isEnabled = isAutofillEnabledStored(context);
        }
        return isEnabled;
    }

    /**
     * Method  to check device is locked or not, screen off or not.
     *
     * @param context - activity context
     * @return - true if device is locked or screen off else false
     */
    public static boolean isDeviceLockedOrScreenOff(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // A missing keyguard or power service counts as locked; otherwise a locked device or a
        // non-interactive screen gives true.
        return keyguardManager == null || powerManager == null || keyguardManager.isDeviceLocked() || !(powerManager.isInteractive());
    }
    /**
     * Returns true only when DataHolder holds a non-empty account guid under its auto-fill key and
     * the credential store returns both a non-empty user name and password for it; missing data or
     * null credentials give false.
     */
    public static boolean isFromErrorLogout(Context context) {
        Object obj = DataHolder.getInstance().retrieve("na_guid_for_auto_fill_cct");
        String naGuid = null;
        if (obj != null) {
            naGuid = (String) obj;
            if (!naGuid.isEmpty()) {
                SSNSLCredentialStore credentialStore = new SSNSLCredentialStore();
                try {
                    SSCredentials sSCredentials = credentialStore.retrieve(naGuid, context);
                    if (sSCredentials != null) {
                        String userName = sSCredentials.getUserName();
                        String userPassword = sSCredentials.getPassword();

                        if (userName != null && !userName.isEmpty() && userPassword != null && !userPassword.isEmpty()) {
                            Log.i(TAG, "NPW is having stored NA login.");
                            return true;
                        } else {
                            Log.i(TAG, "NPW is not having stored NA login.");
                            return false;
                        }
                    }
                } catch (Exception exception) {
                    // A retrieval exception is only logged; control falls through to the final
                    // return false.
                    Log.v(TAG, "Error while retrieving NA login to autofill" + exception.getMessage());
                }
            }
        }
        return false;
    }

    public static boolean isOreoAndAbove() {
        return true;
    }

    public static boolean isLolliPopAndAbove() {
        return true;
    }

    /**
     * True for every SDK level below P (API 28); no lower bound is checked.
     */
    public static boolean isMarshmallowAndAboveAndBelowOreo() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }

    // Checks whether this app is the default handler for http links.
    public static boolean isNPWDefaultBrowser(Context context) {
        // Resolves only the default handler for a bare http URI and compares its package with this
        // app's package.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.activityInfo.packageName.equals(context.getApplicationContext().getPackageName());
    }

    public static boolean isNotificationExpired(long notificationTime) {
        // The notification expires 300000 ms (five minutes) after its time; e.g. a time of
        // 1,000,000 is expired from 1,300,000 on, the boundary itself counting as expired.
        long currentTime = notificationTime + 300000L;
        return (currentTime <= System.currentTimeMillis());
    }

    public static boolean isNotOREO() {
        // True for every SDK level except exactly O (API 26).
        return Build.VERSION.SDK_INT != Build.VERSION_CODES.O;
    }

    public static boolean isPieAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Asks a key manager over the Android key store whether keys are backed by secure hardware;
     * returns false below Marshmallow or when KeyDataException is thrown, which is only logged.
     */
    public static boolean isSecureHardwarePresent() {
        final String KEY_STORE_CODE = "AndroidKeyStore";
        boolean temp = false;
        if (com.lanretro.mobile.idsc.shared.util.Utils.isMarshMallowAndAbove()) {
            try {
                KeyManager manager = new KeyManager(KEY_STORE_CODE);
                temp = manager.isSecureHardwarePresent();
            } catch (KeyDataException e) {
                SentryLogcatAdapter.e(TAG, "Exception: " + e.getMessage());
            }
        }
        return temp;
    }

    /**
     * To check if seesion expired
     *
     * @return true if session expired else false
     */
    public static boolean isSessionExpired() {
        Long sessionExpireTime = IdscPreference.getSessionExpireTime();

        String refreshToken = IdscPreference.getRefreshToken();
        /*
        The session counts as expired when an expiry time is set (!= -1),
        that time has passed and a refresh token is present.
        */
        boolean isSessionExpired = (sessionExpireTime != -1 && sessionExpireTime <= System.currentTimeMillis());

        // Example: expiry 1,000 and now 2,000 with refresh token "abc" give true; the same times
        // with a null or empty token give false, as does an expiry of -1.
        if (isSessionExpired && !Strings.isNullOrEmpty(refreshToken)) {
            return true;
        }
        return false;
    }

    public static boolean isVaultSeamless() {
        // The onboarding status key is per user: the fixed prefix followed by the current account
        // guid.
        final String seamlessOnBoardedUserKey = "is_seamless_onboarded_user_prefix" + IdscPreference.getNaGuid();
        return ConfigurationManager.getInstance().getSeamlessOnBoardedStatus(seamlessOnBoardedUserKey);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void openInCustomTabInstance(final Context context, final String urlToNavigate) {
        // A null or empty URL returns at once; otherwise every activity handling the VIEW intent
        // is queried and only packages that also expose a custom tabs service are kept.
        if (urlToNavigate == null || urlToNavigate.isEmpty()) {
            return;
        }

        Uri url = Uri.parse(urlToNavigate);
        final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        final CustomTabsIntent customTabsIntent = builder.build();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToNavigate));

        // Get all apps that can handle VIEW intents.
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        List<String> customTabApps = new ArrayList<>();
        for (ResolveInfo info : resolveInfoList) {
            final String packageName = info.activityInfo.packageName;
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(packageName);
            List<ResolveInfo> resolveInfoCheckList = context.getPackageManager().queryIntentServices(serviceIntent, 0);
            if (resolveInfoCheckList != null && !resolveInfoCheckList.isEmpty()) {
                Log.d(TAG, "Custom tab intent browser found");
                customTabApps.add(packageName);
            }
        }

        // Package choice: the hard-coded browser package when present, else the first capable
        // package in query order; with none, the method logs and returns without opening anything.
        if (customTabApps.contains("com.android.chrome")) {
            customTabsIntent.intent.setPackage("com.android.chrome");
        }
        else if (customTabApps.size() == 0) {
            Log.d(TAG, "No browser with custom tab intent to launch 3r party nsl sign in");
            return;
        } else {
            customTabsIntent.intent.setPackage(customTabApps.get(0));
        }

        customTabsIntent.launchUrl(context, url);
    }

    public static Unlock.UnlockRequest parseUnlockRequestPayload(String payload) {
        // Only protobuf parse errors are caught and turned into null; malformed Base64 makes
        // Base64.decode throw IllegalArgumentException out of this method.
        byte[] decode = Base64.decode(payload, Base64.NO_WRAP);
        Unlock.UnlockRequest request = null;
        try {
            request = Unlock.UnlockRequest.parseFrom(decode);
        } catch (InvalidProtocolBufferException e) {
            // Invalid payload: null is returned
        }
        return request;
    }

    public static void saveRemoteUnlockRequest(Context context, String payload) {
        SharedPreferences notificationPref = context.getSharedPreferences("remote_unlock_notification", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = notificationPref.edit();
        // Overwrites any earlier payload; apply() persists asynchronously but updates the
        // in-memory copy at once, so getNotificationPayload sees the new value immediately.
        editor.putString("payload", payload);
        editor.apply();
    }

    public static void setVaultPasswordLockPeriod() {
        // Locks vault password entry until five minutes from now, stored as an absolute
        // epoch-millisecond time.
        long lockTime = System.currentTimeMillis() + com.lanretro.mobile.idsc.shared.util.Utils.convertMinutesToMillis(5);
        IdscPreference.setVaultPasswordLockTime(lockTime);
    }

    public static boolean shouldBlockUser(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("SECURITY_CHECK_BLOCK_USER",
                Context.MODE_PRIVATE);
        // False when the flag has never been written.
        return sharedPref.getBoolean("securityCheckBlockUser", false);
    }

    public static void showDeviceRegResult(Activity activity, boolean isSuccess, SliderbarManager.SliderPanelEventListener listener) {
        // Passes event code 129 and a bundle built from isSuccess to the listener.
        listener.onEvent(129, DeviceRegResultFragment.Companion.getParamBundle(isSuccess));
    }

    public static void showToast(Toast toast, int textSize) {
        // On Japanese locale, when the toast has a view whose first child is a TextView, that text
        // is set to textSize in scaled pixels; the toast is shown in every case.
        String locale = com.lanretro.mobile.idsc.shared.util.Utils.getLanguage();
        if (locale.equals("ja") && toast.getView() != null) {
            final ViewGroup toastLayout = (ViewGroup) toast.getView();
            if (toastLayout.getChildAt(0) != null && toastLayout.getChildAt(0) instanceof TextView) {
                final TextView toastTV = (TextView) toastLayout.getChildAt(0);
                toastTV.setTextSize(textSize);
            }
        }
        toast.show();
    }
}
