/*
 * Keeps the app's settings in one private SharedPreferences file, read and written through a
 * lazily created singleton, and adds static defaults loaded once from a properties file. init must
 * receive a Context before getInstance or the constructor is used, since both read the static
 * sContext. Many keys are built by appending an account string (na) to a fixed prefix, so each
 * account gets its own value in the same file. Some values are cached in instance fields after
 * their first read, and one properties object is loaded once and then shared by every config
 * lookup; loading it also replaces the allowed UI modes from its ui_mode entry. Version helpers
 * compare the installed package's version with codes recorded in earlier runs to detect upgrades.
 */
package com.lanretro.mobile.idsc.shared.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanretro.mobile.idsc.shared.logging.LogEmail;
import com.lanretro.mobile.idsc.shared.util.CrashDump;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.sharedUtils.R;
import com.lanretro.util.PreferenceUtil;

import io.sentry.android.core.SentryLogcatAdapter;
import io.sentry.instrumentation.file.SentryFileInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * getInstance keeps one shared instance per process; the public constructor also works, but it too
 * needs init to have run first.
 */
public class ConfigurationManager {
    public static final String LOCATION_ENABLE = "key_location_enable";
    public static final String ASK_PRODUCT_URL = "ask_product_name";
    public static final String REPORT_PROBLEM_URL= "report_problem_url";
    public static final String WAX_IMPLEMENTATION = "WAXImpl";
    public static final String ENABLE_LOGGING = "key_logging_enable";
    public static final String SKIP_PRIVATE_BROWSING_MESSAGE = "skip_private_browsing_message";

    public static final boolean DEFAULT_LOCATION_ENABLE = true;
    public static final String TYPE_VAULT_MESSAGE = "vault_message";
    public static final int MESSAGE_COPY_CONTENT_FROM_WEB_VIEW = 6;
    /**
     * Action string of every intent sent by sendBroadCast; receivers must register for this action
     * with LocalBroadcastManager to get them.
     */
    public static final String IDSC_MESSAGE = "com.lanretro.idsafe.message";
    /**
     * Extra key under which sendBroadCast puts its response string.
     */
    public static final String DATA_FIELD = "idsc_data";

    public static final String DIAGNOSTICS_LOG_CIPHER_SEED = "00000000-0000-0000-0000-000000000000";
    public static final String DIAGNOSTICS_LOG_FILE_NAME = "NPWDiagnostics.log";
    public static final String OLD_LOG_FILE_NAME = "Application Diagnostics.log";
    public static final int DIAGNOSTICS_LOG_FILE_SIZE_LIMIT = 1024000;
    /**
     * Config property name whose value getLogEmail uses as the email recipient.
     */
    public static final String SUPPORT_EMAIL_TO_SEND_DIAGNOSTICS_LOGS = "support_email_to_send_logs";

    //preference file name
    private static final String PREFS_NAME= "nsb_config";


    //properties field name
    private  static final String DEFAULT_WRS_URI = "default_wrs_uri";
    /**
     * Preference key read by getEncode, which falls back to DEFAULT_ENCODE when nothing is stored.
     */
    private static  final String ENCODE = "encode";
    private static final String DEFAULT_ENCODE = "utf-8";
    private static final String PING_PRODUCT_NAME = "ping_product_name";
    private static final String TRACE_ID_PREFIX = "trace_id_prefix";
    public static final String APP_CENTER_ID = "app_center_id";
    public static final String IS_DEBUG_MODE = "isDebug";
    public static final String IS_EMBEDDED_APP = "is_embedded_app";
    public static final String SAFE_SEARCH_ENABLE = "key_safe_search_enable";
    private static final String INITIAL_DELAY = "initial_delay";
    /**
     * Used by getInitialDelay when nothing is stored under INITIAL_DELAY; nothing in this class
     * writes that key.
     */
    private static final int DEFAULT_INITIAL_DELAY = 24;
    private static final String SEQUENTIAL_DELAY = "sequential_delay";
    private static final int DEFAULT_SEQUENTIAL_DELAY = 72;
    private static final String LOCAL_NA = "local_na";
    private static final String NKS_MID = "nks_mid";
    private static final String RATING_LOOKUP = "key_rating_lookup";
    private static final String TIME_INTERVAL_TO_SHOW_RATE_APP_DIALOG = "time_interval_to_show_rate_app_dialog";
    private static final String NEVER_SHOW_RATE_APP_DIALOG = "never_show_rate_app_dialog";
    private static final String SPECIAL_FEATURE_RATE_APP_DIALOG = "speical_feature_rate_app_dialog";
    private static final String NEVER_SHOW_SPECIAL_FEATURE_RATE_APP_DIALOG = "never_show_speical_feature_rate_app_dialog";
    private static final String NO_OF_SSO_CALL = "no_of_sso_call";
    private static final String NO_OF_OXYGEN_CALL = "no_of_oxygen_call";
    private static final String IS_NEW_ACCOUNT = "is_new_account";
    private static final String SETTING_BROKEN_COUNT = "settings_broken_count";


    //default preferences
    private static final boolean IS_PASSWORD_ALPHA = true;
    private static final boolean IS_PASSWORD_MIXED_CASE = true;
    private static final boolean IS_PASSWORD_NUMBER = true;
    private static final boolean IS_PASSWORD_SPECIAL_CHAR = true;
    /**
     * Password length that getPasswordGeneratorSettings returns for an account that has never
     * saved settings.
     */
    private static final int DEFAULT_PASSWORD_LENGTH = 20;
    /**
     * Stored value meaning no PIN rate limit is running; any current clock time is far more than
     * an hour after it, so isRateLimitActive reports it as inactive.
     */
    public static final long DEFAULT_PIN_RATE_LIMITED = 0;
    private static final boolean DEFAULT_RATING_LOOKUP = true;
    private static final boolean DEFAULT_IS_NEW_ACCOUNT = false;
    /**
     * Default for safe search when the browser is embedded; DEFAULT_SAFE_SEARCH_DISABLE is used
     * otherwise, as chosen in getSafeSearchEnabled.
     */
    public static final boolean DEFAULT_SAFE_SEARCH_ENABLE = true;
    public static final boolean DEFAULT_SAFE_SEARCH_DISABLE = false;
    private static final boolean DEFAULT_AUTO_CAPTURE_LOGIN_ENABLE = true;
    private static final boolean DEFAULT_RANDOMIZE_KEYPAD_ENABLE = false;

    //preference field name

    private static final String IS_APP_LAUNCH_PING_SENT = "is_app_launch_ping_sent";
    private static final String APP_LAUNCH_COUNT_AFTER_INSTALL_ACCESSIBILITY = "app_launch_count_after_install_accessibility";
    private static final String APP_LAUNCH_COUNT_AFTER_INSTALL_AUTOFILL = "app_launch_count_after_install_autofill";
    private static final String APP_UNLOCK_COUNT_AFTER_INSTALL_ACCESSIBILITY = "app_unlock_count_after_install_accessibility";
    private static final String APP_UNLOCK_COUNT_AFTER_INSTALL_AUTOFILL_SERVICE = "app_unlock_count_after_install_autofill_service";
    private static final String NO_OF_BACKUP_FILES = "no_of_backup_files";
    private static final String RESET_PASSWORD_BANNER_DUE_STATE = "ResetPasswordBannerDueState";
    private static final String TOUR_PAGE_SHOWN_ACCESSIBILITY = "tour_page_shown_accessibility";
    private static final String AUTO_CAPTURE_LOGIN = "auto_capture_logins";
    /**
     * Prefix for the per-account PIN status key; PIN plus an account value abc gives the key
     * PINabc.
     */
    private static final String PIN = "PIN";
    private static final String DEFAULT_PING_PRODUCT_NAME = "Acme ID Vault";
    private static final String PASSWORD_GENERATOR_PASSWORD_LENGTH = "DefaultPasswordLength";
    private static final String PASSWORD_GENERATOR_ALPHA = "isAlphaAllowed";
    private static final String PASSWORD_GENERATOR_NUMBER = "isNumbersAllowed";
    private static final String PASSWORD_GENERATOR_SPECIAL_CHAR = "isSpecialCharAllowed";
    private static final String PASSWORD_GENERATOR_MIXED_CASE = "isMixedCaseAllowed";
    private static final String APP_UNLOCK_COUNT_TO_SHOW_WIDGET_TOUR = "app_unlock_count_to_show_widget_tour";
    private static final String APP_LAUNCH_COUNT = "app_launch_count";
    private static final String APP_UNLOCK_COUNT = "app_unlock_count";
    private static final String IDENTITY_SAFE_APP_VERSION_CODE = "app_version_code";
    private static final String IDENTITY_SAFE_VERSION_CODE = "versionCode";
    private static final String IDENTITY_SAFE_MAJOR_VERSION_CODE =  "majorCode";
    private static final String IDENTITY_SAFE_MINOR_VERSION_CODE = "minorCode";
    private static final String IDENTITY_SAFE_INSTALL_VERSION_CODE = "installVersionCode";
    private static final String IDENTITY_SAFE_INSTALL_MAJOR_VERSION_CODE =  "installMajorCode";
    private static final String IDENTITY_SAFE_INSTALL_MINOR_VERSION_CODE = "installMinorCode";
    private static final String IDENTITY_SAFE_INSTALL_PATCH_VERSION_CODE = "installPatchVersion";
    private static final String REMOVE_EXISTING_PING_DB = "remove_existing_ping_db";
    private static final String FIRST_AUTH = "app_first_auth";
    private static final String RANDOMIZE_KEYPAD = "randomize_keypad";
    /**
     * Device type values stored by setDeviceType; DEVICE_TYPE_UNKNOWN further down is what
     * getDeviceType returns when nothing is stored.
     */
    public static final int DEVICE_TYPE_PHONE = 0;
    public static final int DEVICE_TYPE_TABLET = 1;
    private static final String SEND_DEBUG_LOG = "send_debug_log";
    private static final String LOCAL_PIN_USED_FOR_UPGRADE_USER = "NPW_LocalPinUsedforUpgradeUser_v3";
    private static final String NEED_TO_CALL_ENTRY_ACTIVITY_FOR_AUTOFILL = "neew_to_call_entry_activity_for_autofill";
    private static final String AUTOFILL_INTENT_AVAILABILITY = "AutoFillIntentAvailability";
    private static final String SHOW_AUTOFILL_SERVICE_CONNECTED_TOAST = "show_autofill_service_connected_toast";
    private static final String DEVICE_TYPE = "device_type";
    private static final String FINGERPRINT_FAILED_COUNT = "fingerprint_failed_count";
    private static final String FEEDBACK_FLAG = "feedback";
    private static final String FEEDBACK_DIALOG = "feedback_dialog";
    private static final String UI_MODE = "ui_mode";
    private static final String ALLOW_SCREENSHOTS = "allow_screenshots";
    /**
     * Values stored by setPin; getPinStatus falls back to PIN_UNINSTALLED when an account has
     * nothing stored.
     */
    public static final int PIN_INSTALLED = 0;
    public static final int PIN_UNINSTALLED = 2;
    public static final int PIN_NOT_INTERESTED = 1;

    private static final String V8_APP_TOUR_WAS_SHOWN = "v8AppTourWasShown";
    private static final String APP_UPDATED = "app_updated";
    private static final String APP_PAUSE_START_TIME = "AppPauseStartTime";
    private static final String CLEAR_CLIPBOARD = "clear_clipboard";
    /**
     * Fallback returned by getClearClipBoardTime when an account has no stored value.
     */
    private static final int CLEAR_CLIPBOARD_DEFAULT_TIMEOUT = 300;
    public static final String AUTO_LOGOUT = "auto_logout";
    private static final int AUTO_LOGOUT_DEFAULT_TIMEOUT = 7200; // 2 hrs -> 120min -> 7200 second
    private static final String IS_DEEP_LINKING_APP_NOT_INSTALLED_STATE_HONOURED = "is_deep_linking_app_not_installed_state_honoured";
    public static final String PREFERENCE = "preference";
    private static final String FIRST_TUTORIAL_SCREEN = "first_tutorial_screen";
    /**
     * Inclusive upper bound in isUserUpgradeFrom2_5OrOlderBuild: a recorded code of 289 counts as
     * a 2.5-or-older build, and 290 does not.
     */
    private static final int IDSAFE_2_5_MIN_VERSION_CODE = 289;
    /**
     * Preference key holding the time in milliseconds when the PIN rate limit started, or
     * DEFAULT_PIN_RATE_LIMITED when none is running; it has no account suffix, so all accounts
     * share it.
     */
    public static final String IS_PIN_RATE_LIMITED = "is_pin_rate_limited";
    private static final int DEFAULT_NO_OF_BACKUP_FILES = 3;

    /**
     * Backing store opened once in the constructor. Most accessors here go through it; the version
     * history helpers use PreferenceUtil with a different file instead.
     */
    SharedPreferences preferences;

    private static final String TAG = "ConfigurationManager";

    /**
     * Application context set by init; the constructor, package lookups, assets and resources all
     * depend on it.
     */
    private static Context sContext;

    private static ConfigurationManager sInstance;

    /**
     * Cached copies of stored values, null until the first read; once a field is non-null it is
     * returned without reading preferences again.
     */
    private String encode;
    private Boolean ratingLookup;
    private Boolean locationEnable;
    private Boolean safeSearchEnabled;
    private Boolean loggingPreference;
    private Boolean skipPrivateBrowsing;//Disable Private Browsing Warning
    private String defaultWrsUri;
    /**
     * Cached PIN rate limit start time in milliseconds, shared by all accounts; null until
     * isPinRateLimited or saveRateLimitTime sets it.
     */
    private Long rateLimitTime;
    /**
     * Loaded once by loadDefaultProperties or loadProperties; whichever runs first fills this
     * field, and both methods return it afterwards.
     */
    private Properties properties;

    public static final int DEVICE_TYPE_UNKNOWN = 2;

    public static final String UI_MODE_SYSTEM = "system";
    public static final String UI_MODE_LIGHT = "light";
    public static final String UI_MODE_DARK = "dark";
    /**
     * Allowed UI modes. Loading properties replaces this list with the comma-separated ui_mode
     * entry, and its first element is the default that getUiMode returns.
     */
    private String[] uiModes={UI_MODE_SYSTEM, UI_MODE_LIGHT, UI_MODE_DARK};

    /**
     * Opens the nsb_config preferences file in private mode; sContext must already be set by init,
     * or this throws a NullPointerException.
     */
    public ConfigurationManager() {
        preferences = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; throws
     * IllegalStateException until init has run.
     */
    public static synchronized ConfigurationManager getInstance() {
        if (sContext == null) {
            throw new IllegalStateException("Context was not set for ConfigurationManager");
        }
        if (sInstance == null) {
            sInstance = new ConfigurationManager();
        }
        return sInstance;
    }

    /**
     * Stores the application context rather than the one passed in, so an activity handed to init
     * is not held by the static field. A later call replaces the context but keeps an instance
     * that already exists.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }


    private boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    private int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    private long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    private String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Sends an in-process broadcast with action IDSC_MESSAGE, carrying the int under the caller's
     * key and the response string under DATA_FIELD; only receivers registered with
     * LocalBroadcastManager in this process get it.
     */
    public static void sendBroadCast(Context context, String key, int reset, String response) {
        Intent intent = new Intent(IDSC_MESSAGE);
        intent.putExtra(key, reset);
        intent.putExtra(DATA_FIELD, response);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    public String getNKSMid(){
        return getString(NKS_MID, null);
    }

    public void setNKSMid(String nksMid){
        preferences.edit().putString(NKS_MID, nksMid).apply();
    }

    /**
     * Returns DEVICE_TYPE_UNKNOWN (2) until setDeviceType has stored a value, so
     * isDeviceTypeUnknown is true on a fresh install.
     */
    public int getDeviceType() {
        return getInt(DEVICE_TYPE, DEVICE_TYPE_UNKNOWN);
    }

    public void setDeviceType(int deviceType) {
        preferences.edit().putInt(DEVICE_TYPE, deviceType).apply();
    }

    public boolean isDeviceTypePhone() {
        return getDeviceType() == DEVICE_TYPE_PHONE;
    }


    public boolean isDeviceTypeTablet() {
        return getDeviceType() == DEVICE_TYPE_TABLET;
    }

    public boolean isDeviceTypeUnknown() {
        return getDeviceType() == DEVICE_TYPE_UNKNOWN;
    }

    public void setSettingBroken(int times) {
        preferences.edit().putInt(SETTING_BROKEN_COUNT, times).apply();
    }

    public int getSettingBroken(){
        return getInt(SETTING_BROKEN_COUNT, 0);
    }

    public boolean getEnableDebugLog() {
        return getBoolean(SEND_DEBUG_LOG, false);
    }

    /**
     * Per-account key made of AUTO_CAPTURE_LOGIN followed by the account value; an account with no
     * stored value gets true.
     */
    public boolean isAutoCaptureLogin(String na) {
        return getBoolean(AUTO_CAPTURE_LOGIN + na, DEFAULT_AUTO_CAPTURE_LOGIN_ENABLE);
    }

    /**
     * Stores under the raw key passed in, so the caller chooses the key and must pass the same one
     * to getIsFromVault.
     */
    public void setIsFromVault(Boolean value, String key) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getIsFromVault(String key) {
        return getBoolean(key, false);
    }

    public void setAutoCaptureLogin(String na, boolean b) {
        preferences.edit().putBoolean(AUTO_CAPTURE_LOGIN + na, b).apply();
    }

    public String getLocalNA() {
        return getString(LOCAL_NA, null);
    }

    public void setLocalNA(String localNA) {
        preferences.edit().putString(LOCAL_NA, localNA).apply();
    }

    public void setSSOCall(int ssoCall) {
        preferences.edit().putInt(NO_OF_SSO_CALL, ssoCall).apply();
    }

    public int getSSOCall() {
        return getInt(NO_OF_SSO_CALL, 0);
    }

    public void setOxygenCall(int oxygenCall) {
        preferences.edit().putInt(NO_OF_OXYGEN_CALL, oxygenCall).apply();
    }

    public int getOxygenCall() {
        return getInt(NO_OF_OXYGEN_CALL, 0);
    }

    /**
     * True when the account has no stored flag yet, so an account never seen before counts as new;
     * once a value is stored, that value is returned as it is.
     */
    public boolean isNewAccount(String na) {
        return !preferences.contains(IS_NEW_ACCOUNT + na) || getBoolean(IS_NEW_ACCOUNT + na, DEFAULT_IS_NEW_ACCOUNT);
    }

    public void setNewAccount(boolean b, String na) {
        preferences.edit().putBoolean(IS_NEW_ACCOUNT + na, b).apply();
    }

    /**
     * The first read is kept for the life of the instance, and nothing in this class refreshes it,
     * so a later change to the stored value is not seen through this method.
     */
    public boolean getRatingLookup(){
        if(ratingLookup!=null){
            return this.ratingLookup;
        }
        ratingLookup = getBoolean(RATING_LOOKUP, DEFAULT_RATING_LOOKUP);
        return ratingLookup;
    }

    /**
     * Same one-time caching as getRatingLookup; the value defaults to false and is never refreshed
     * here.
     */
    public boolean getLoggingPreference(){
        if(null != loggingPreference){
            return this.loggingPreference;
        }
        loggingPreference = getBoolean(ENABLE_LOGGING, false);
        return loggingPreference;
    }

    /**
     * Cached after the first read; setSkipPrivateBrowsingMessage updates both the stored value and
     * this cache, so the two stay in step.
     */
    public boolean getSkipPrivateBrowsingMessage(){
        if(null != skipPrivateBrowsing){
            return this.skipPrivateBrowsing;
        }
        skipPrivateBrowsing = getBoolean(SKIP_PRIVATE_BROWSING_MESSAGE, false);
        return skipPrivateBrowsing;
    }

    public void setSkipPrivateBrowsingMessage(boolean value){
        preferences.edit().putBoolean(SKIP_PRIVATE_BROWSING_MESSAGE, value).apply();
        skipPrivateBrowsing = value;
    }

    public boolean getLocationEnable(){
        if(locationEnable!=null){
            return this.locationEnable;
        }
        locationEnable = getBoolean(LOCATION_ENABLE, DEFAULT_LOCATION_ENABLE);
        return locationEnable;
    }

    public void setLocationEnable(boolean value) {
        preferences.edit().putBoolean(LOCATION_ENABLE, value).apply();
        locationEnable = value;
    }

    /**
     * On the first call the default depends on isBrowserEmbedded: true when the is_embedded_app
     * property is true, false otherwise. This call can load the properties file. The result stays
     * cached until setSafeSearchEnabled changes it.
     */
    public boolean getSafeSearchEnabled() {
        if(safeSearchEnabled!=null){
            return this.safeSearchEnabled;
        }else{
            if (isBrowserEmbedded()) {
                safeSearchEnabled = getBoolean(SAFE_SEARCH_ENABLE, DEFAULT_SAFE_SEARCH_ENABLE);
            } else {
                safeSearchEnabled = getBoolean(SAFE_SEARCH_ENABLE, DEFAULT_SAFE_SEARCH_DISABLE);
            }
            return safeSearchEnabled;
        }
    }

    /**
     * Returns -1 when no time has been stored.
     */
    public long getTimeToShowFeedbackDialog(){
        return getLong(FEEDBACK_DIALOG, -1);
    }

    public void setTimeToShowFeedbackDialog(long time){
        preferences.edit().putLong(FEEDBACK_DIALOG, time).apply();
    }

    public void setSafeSearchEnabled(boolean value) {
        preferences.edit().putBoolean(SAFE_SEARCH_ENABLE, value).apply();
        safeSearchEnabled = value;
    }


    /**
     * Writes the widget tour unlock counter, the same key getAppUnlockCount reads, and not the
     * per-account APP_UNLOCK_COUNT key.
     */
    public void setAppUnlockCount(int count){
        preferences.edit().putInt(APP_UNLOCK_COUNT_TO_SHOW_WIDGET_TOUR, count).apply();
    }

    public void setFeedbackFlag(boolean value){
        preferences.edit().putBoolean(FEEDBACK_FLAG, value).apply();
    }

    public void setRandomizeKeypadEnable(boolean enable, String na) {
        preferences.edit().putBoolean(RANDOMIZE_KEYPAD + na, enable).apply();
    }

    public boolean isRandomizeKeypadEnable(String na) {
        return getBoolean(RANDOMIZE_KEYPAD + na, DEFAULT_RANDOMIZE_KEYPAD_ENABLE);
    }

    public boolean isFirstAuthenticate(String na) {
        return getBoolean(FIRST_AUTH + na, true);
    }

    public void setFirstAuthenticated(boolean b, String na) {
        preferences.edit().putBoolean(FIRST_AUTH + na, b).apply();
    }

    public void setAppLaunchCount(int i) {
        preferences.edit().putInt(APP_LAUNCH_COUNT, i).apply();
    }
    /**
     * Writes APP_LAUNCH_COUNT_AFTER_INSTALL_ACCESSIBILITY, the key that
     * getAppLaunchCountAppAutoFill reads back.
     */
    public void setAppLaunchCountAppAutoFill(int i) {
        preferences.edit().putInt(APP_LAUNCH_COUNT_AFTER_INSTALL_ACCESSIBILITY, i).apply();
    }
    public void setAppLaunchCountAutoFillService(int i) {
        preferences.edit().putInt(APP_LAUNCH_COUNT_AFTER_INSTALL_AUTOFILL, i).apply();
    }
    public void setAppUnlockCountAutoFillService(int i) {
        preferences.edit().putInt(APP_UNLOCK_COUNT_AFTER_INSTALL_AUTOFILL_SERVICE, i).apply();
    }

    /**
     * Writes the accessibility unlock counter that getOpenAppCountAfterInstallAccessibility reads
     * back.
     */
    public void setOpenAppCountAfterInstallAccessibility(int i) {
        preferences.edit().putInt(APP_UNLOCK_COUNT_AFTER_INSTALL_ACCESSIBILITY, i).apply();
    }

    /**
     * Returns -1 when no launch has been recorded, unlike the other counters here, which default
     * to 0.
     */
    public int getAppLaunchCount() {
        return getInt(APP_LAUNCH_COUNT, -1);
    }

    public int getAppUnlockCount() {
        return getInt(APP_UNLOCK_COUNT_TO_SHOW_WIDGET_TOUR, 0);
    }

    public int getAppLaunchCountAppAutoFill() {
        return getInt(APP_LAUNCH_COUNT_AFTER_INSTALL_ACCESSIBILITY, 0);
    }
    public int getAppLaunchCountAutoFillService() {
        return getInt(APP_LAUNCH_COUNT_AFTER_INSTALL_AUTOFILL, 0);
    }
    public int getAppUnlockCountAutoFillService() {
        return getInt(APP_UNLOCK_COUNT_AFTER_INSTALL_AUTOFILL_SERVICE, 0);
    }

    public int getOpenAppCountAfterInstallAccessibility() {
        return getInt(APP_UNLOCK_COUNT_AFTER_INSTALL_ACCESSIBILITY, 0);
    }


    /**
     * Per-account unlock counter under the key APP_UNLOCK_COUNT plus the account value, separate
     * from the widget tour counter.
     */
    public void setAppUnlockCountBasedOnNA(int unlockCount,String na) {
        preferences.edit().putInt( APP_UNLOCK_COUNT+na,unlockCount).apply();
    }

    public int getAppUnlockCountBasedOnNA(String na) {
        return getInt(APP_UNLOCK_COUNT+na, 0);
    }

    /**
     * Reads the stored int through getValue and falls back to 24 when nothing is stored.
     */
    public int getInitialDelay() {
        return getValue(INITIAL_DELAY, DEFAULT_INITIAL_DELAY);
    }

    public int getSequentialDelay() {
        return getValue(SEQUENTIAL_DELAY, DEFAULT_SEQUENTIAL_DELAY);
    }

    public boolean isAppLaunchPingSent() {
        return getBoolean(IS_APP_LAUNCH_PING_SENT, false);
    }

    public void setAppLaunchPingSent(boolean status) {
        preferences.edit().putBoolean(IS_APP_LAUNCH_PING_SENT, status).apply();
    }

    /**
     * Falls back to 3 when nothing has been stored under NO_OF_BACKUP_FILES.
     */
    public int getNoOfBackupFiles() {
        return getValue(NO_OF_BACKUP_FILES, DEFAULT_NO_OF_BACKUP_FILES);
    }

    public void setResetPasswordBannerDueState(boolean isDue) {
        preferences.edit().putBoolean(RESET_PASSWORD_BANNER_DUE_STATE, isDue).apply();
    }

    /**
     * Defaults to true, so the banner counts as due until setResetPasswordBannerDueState(false)
     * has run.
     */
    public boolean isResetPasswordBannerDue() {
        return getBoolean(RESET_PASSWORD_BANNER_DUE_STATE, true);
    }

    /**
     * Stores under the raw key passed in; getLaunchCountOfResetUI returns 0 for a key that was
     * never set.
     */
    public void setLaunchCountOfResetUI(int i, String key) {
        preferences.edit().putInt(key, i).apply();
    }

    public int getLaunchCountOfResetUI(String key) {
        return getInt(key, 0);
    }

    public long getTimeIntervalToTriggerRateAppDialog() {
        return getLong(TIME_INTERVAL_TO_SHOW_RATE_APP_DIALOG, -1);
    }

    public void setNeverShowRateDialog(boolean value) {
        preferences.edit().putBoolean(NEVER_SHOW_RATE_APP_DIALOG, value).apply();
    }

    public void setSpecialFeatureRateDialog(boolean value) {
        preferences.edit().putBoolean(SPECIAL_FEATURE_RATE_APP_DIALOG, value).apply();
    }

    public void setSpecialFeatureNeverRateDialog(boolean value) {
        preferences.edit().putBoolean(NEVER_SHOW_SPECIAL_FEATURE_RATE_APP_DIALOG, value).apply();
    }

    /**
     * The Long is unboxed for putLong, so time must not be null or a NullPointerException is
     * thrown.
     */
    public void setTimeToShowResetPwdRecommendationUI(Long time, String key) {
        preferences.edit().putLong(key, time).apply();
    }

    /**
     * Returns -1 when nothing is stored under that key.
     */
    public long getTimeToShowResetPwdRecommendationUI(String key) {
        return getLong(key, -1);
    }

    public void setTimeIntervalToTriggerRateAppDialog(long defaultValue) {
        preferences.edit().putLong(TIME_INTERVAL_TO_SHOW_RATE_APP_DIALOG, defaultValue).apply();
    }

    /**
     * setCurrentState, setEncryptedPIN and setEncryptionIV all store under the raw key passed as
     * na, with no prefix, so callers must pass a different key for each kind of value or they
     * overwrite one another.
     */
    public void setCurrentState(String value, String na) {
        preferences.edit().putString(na, value).apply();
    }

    public String getCurrentState(String na) {
        return this.preferences.getString(na, null);
    }

    public void setEncryptedPIN(String value, String na) {
        preferences.edit().putString(na, value).apply();
    }

    public String getEncryptedPIN(String na) {
        return this.preferences.getString(na, null);
    }

    public void setEncryptionIV(String value, String na) {
        preferences.edit().putString(na, value).apply();
    }

    public String getEncryptionIV(String na) {
        return this.preferences.getString(na, null);
    }

    /**
     * Falls back to PIN_UNINSTALLED, so isPinInstalled reports an account with no stored status as
     * not installed.
     */
    public int getPinStatus(String na) {
        return this.getInt(PIN + na, PIN_UNINSTALLED);
    }

    public boolean isPinInstalled(String na) {
        return getPinStatus(na) == PIN_INSTALLED;
    }

    public void setPin(int status, String na) {
        preferences.edit().putInt(PIN + na, status).apply();
    }

    /**
     * Per-account key CLEAR_CLIPBOARD plus the account value; reads fall back to 300.
     */
    public void setClearClipBoardTime(int time, String na) {
        preferences.edit().putInt(CLEAR_CLIPBOARD + na, time).apply();
    }

    public int getClearClipBoardTime(String na) {
        return getInt(CLEAR_CLIPBOARD + na, CLEAR_CLIPBOARD_DEFAULT_TIMEOUT);
    }

    public void setAutoLogoutTime(int time, String na) {
        preferences.edit().putInt(AUTO_LOGOUT + na, time).apply();
    }

    /**
     * Falls back to 7200 seconds when the account has no stored value.
     */
    public int getAutoLogoutTime(String na) {
        return getInt(AUTO_LOGOUT + na, AUTO_LOGOUT_DEFAULT_TIMEOUT);
    }

    public void setRemoveExistingPingDB(boolean isRemove) {
        preferences.edit().putBoolean(REMOVE_EXISTING_PING_DB, isRemove).apply();
    }

    /**
     * Defaults to true, so removal of the ping database stays requested until
     * setRemoveExistingPingDB(false) is stored.
     */
    public boolean getRemoveExistingPingDB() {
        return getBoolean(REMOVE_EXISTING_PING_DB, true);
    }

    public boolean getV8AppTourWasShown(){
        return preferences.getBoolean(V8_APP_TOUR_WAS_SHOWN, false);
    }

    public void setV8AppTourWasShown(boolean value){
        preferences.edit().putBoolean(V8_APP_TOUR_WAS_SHOWN, value).apply();
    }

    /**
     * Plain int lookup with a default; the initial delay, sequential delay and backup file count
     * settings all read through it.
     */
    public int getValue(String field, int defaultValue) {
        int value = getInt(field,defaultValue);
        return value;
    }

    /**
     * Reads the encode preference once and caches it; the result is utf-8 when nothing is stored.
     */
    public String getEncode() {
        if (encode!= null) {
            return encode;
        }else {
            encode = getString(ENCODE, DEFAULT_ENCODE);
            return encode;
        }
    }

    /**
     * Looks in this order: the cached field, the stored preference, then the default_wrs_uri
     * property, which is written back to preferences so later runs skip the properties file. If
     * the property is missing too, the field stays null and the next call repeats the lookup.
     */
    public String getDefaultWrsURI(){
        if (defaultWrsUri != null) {
            return defaultWrsUri;
        } else {
            defaultWrsUri = getString(DEFAULT_WRS_URI, "");
            if(defaultWrsUri.isEmpty()){
                Properties properties = loadDefaultProperties();
                defaultWrsUri = properties.getProperty(DEFAULT_WRS_URI);
                saveDefaultWrsUri(defaultWrsUri);
            }
            return defaultWrsUri;
        }
    }

    /**
     * Does not load properties itself: until loadDefaultProperties or loadProperties has run, it
     * returns the built-in default name.
     */
    public String getPingProductName(){
        if (properties !=null ) {
            return properties.getProperty(PING_PRODUCT_NAME, DEFAULT_PING_PRODUCT_NAME);
        }
        return DEFAULT_PING_PRODUCT_NAME;
    }

    /**
     * Looks the property up in the cached properties and hands the raw value, null included, to
     * Utils.setPreference with the nsb_config file name. It returns defaultValue when the value is
     * null or empty or when any exception is thrown; for example, a property present as an empty
     * string gives defaultValue.
     */
    public String getConfigValue(String property,String defaultValue){
        String response = null;
        try{
            Properties props = loadDefaultProperties();
            response = props.getProperty(property);
            Utils.setPreference(property,response,PREFS_NAME);
            if (response == null || response.isEmpty()) {
                response = defaultValue;
            }
        } catch (Exception ex){
            SentryLogcatAdapter.e(TAG, "Failed to get config value", ex);
            response = defaultValue;
        }

        return response;
    }


    /**
     * Returns a five-element array in the order length (Integer), alpha, number, mixed case,
     * special characters (Booleans), so callers must cast each entry by position. An account with
     * nothing saved gets 20 with all four flags true.
     */
    public Object[] getPasswordGeneratorSettings(String na) {
        int passwordLength = getInt(PASSWORD_GENERATOR_PASSWORD_LENGTH + na, DEFAULT_PASSWORD_LENGTH);
        boolean isAlpha = getBoolean(PASSWORD_GENERATOR_ALPHA + na, IS_PASSWORD_ALPHA);
        boolean isNumber = getBoolean(PASSWORD_GENERATOR_NUMBER + na, IS_PASSWORD_NUMBER);
        boolean isMixedCase = getBoolean(PASSWORD_GENERATOR_MIXED_CASE + na, IS_PASSWORD_MIXED_CASE);
        boolean isSplChar = getBoolean(PASSWORD_GENERATOR_SPECIAL_CHAR + na, IS_PASSWORD_SPECIAL_CHAR);
        Object[] passwordGeneratorSettings = new Object[]{passwordLength, isAlpha, isNumber, isMixedCase, isSplChar};
        return passwordGeneratorSettings;
    }

    /**
     * The parameters take special characters before mixed case, the reverse of the array order
     * from getPasswordGeneratorSettings. All five values go into one editor and are applied
     * together.
     */
    public void savePasswordGeneratorSettings(String na, int passwordLength, boolean isAlpha, boolean isNumber, boolean isSplChar, boolean isMixedCase) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PASSWORD_GENERATOR_PASSWORD_LENGTH + na, passwordLength);
        editor.putBoolean(PASSWORD_GENERATOR_ALPHA + na, isAlpha);
        editor.putBoolean(PASSWORD_GENERATOR_NUMBER + na, isNumber);
        editor.putBoolean(PASSWORD_GENERATOR_SPECIAL_CHAR + na, isSplChar);
        editor.putBoolean(PASSWORD_GENERATOR_MIXED_CASE + na, isMixedCase);
        editor.apply();
    }

    public boolean getTourPageShownAccessibility() {
        return getBoolean(TOUR_PAGE_SHOWN_ACCESSIBILITY, false);
    }

    public boolean getNeedToShowToastForAutofill(){
        return getBoolean(SHOW_AUTOFILL_SERVICE_CONNECTED_TOAST, true);
    }

    public void setNeedToShowToastForAutofill(boolean value){
        preferences.edit().putBoolean(SHOW_AUTOFILL_SERVICE_CONNECTED_TOAST, value).apply();
    }

    public boolean getNeedToCallEntryActivityForAutofill(){
        return getBoolean(NEED_TO_CALL_ENTRY_ACTIVITY_FOR_AUTOFILL, false);
    }

    public void setNeedToCallEntryActivityForAutofill(boolean value){
        preferences.edit().putBoolean(NEED_TO_CALL_ENTRY_ACTIVITY_FOR_AUTOFILL, value).apply();
    }

    /**
     * Key is FIRST_TUTORIAL_SCREEN, then the tutorial name, then the account value; defaults to
     * true.
     */
    public boolean isFirstTutorialScreen(String na, String tutorialName){
        return getBoolean(FIRST_TUTORIAL_SCREEN + tutorialName + na, true);
    }

    public void setFingerprintAuthFailedCount(int count){
        preferences.edit().putInt(FINGERPRINT_FAILED_COUNT, count).apply();
    }

    public void setAutoFillIntentAvailable(boolean availability) {
        preferences.edit().putBoolean(AUTOFILL_INTENT_AVAILABILITY, availability).apply();
    }

    public boolean isAutoFillIntentAvailable() {
        return getBoolean(AUTOFILL_INTENT_AVAILABILITY, false);
    }

    /**
     * Version history codes live in a separate preference file named by PREFERENCE and are read
     * through PreferenceUtil, not from the nsb_config file.
     */
    public int getAppHistoryVersionCode() {
        return PreferenceUtil.getInt(sContext, PREFERENCE, IDENTITY_SAFE_APP_VERSION_CODE);
    }

    /**
     * Reads the versionCode key with no account suffix; isUserUpgradeFrom2_5OrOlderBuild uses it
     * as a fallback.
     */
    public int getAppHistoryVersionCodeFor2_5OrOlderBuild() {
        return PreferenceUtil.getInt(sContext, PREFERENCE, IDENTITY_SAFE_VERSION_CODE);
    }

    public int getHistoryMajorVersionCode() {
        return preferences.getInt(IDENTITY_SAFE_MAJOR_VERSION_CODE, 0);
    }

    public int getHistoryMinorCode() {
        return preferences.getInt(IDENTITY_SAFE_MINOR_VERSION_CODE, 0);
    }

    public int getFirstInstallMajorVersionCode() {
        return preferences.getInt(IDENTITY_SAFE_INSTALL_MAJOR_VERSION_CODE, 0);
    }

    public int getFirstInstallMinorVersionCode() {
        return preferences.getInt(IDENTITY_SAFE_INSTALL_MINOR_VERSION_CODE, 0);
    }

    public int getFirstInstallPatchVersionCode() {
        return preferences.getInt(IDENTITY_SAFE_INSTALL_PATCH_VERSION_CODE, 0);
    }

    /**
     * Per-account history code stored under versionCode followed by the account value.
     */
    public int getHistoryVersionCode(String na) {
        return PreferenceUtil.getInt(sContext, PREFERENCE, IDENTITY_SAFE_VERSION_CODE + na);
    }

    /**
     * Records the running package's version code for this account, after which
     * isUserAlreadyUpgraded returns true for it on this build.
     */
    public void setHistoryVersionCode(String na) {
        PreferenceUtil.setInt(sContext, PREFERENCE, IDENTITY_SAFE_VERSION_CODE + na, getCurrentVersionCode());
    }

    public void setAppHistoryVersionCode() {
        PreferenceUtil.setInt(sContext, PREFERENCE, IDENTITY_SAFE_APP_VERSION_CODE, getCurrentVersionCode());
    }

    public void recordCurrentMajorVersionCode(int versionCode) {
        preferences.edit().putInt(IDENTITY_SAFE_MAJOR_VERSION_CODE, versionCode).apply();
    }

    public void recordCurrentMinorCode(int versionCode) {
        preferences.edit().putInt(IDENTITY_SAFE_MINOR_VERSION_CODE, versionCode).apply();
    }

    /**
     * Writes the first-install fields only while no major code has been recorded through
     * recordCurrentMajorVersionCode; once that stores a nonzero value, these fields stop changing.
     * Example: running 8.4.2 with nothing recorded stores 8, 4, 2 and the current version code.
     */
    public void checkAndSetFirstInstallAppVersion() {
        if (getHistoryMajorVersionCode() == 0) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(IDENTITY_SAFE_INSTALL_MAJOR_VERSION_CODE, getCurrentMajorVersionCode());
            editor.putInt(IDENTITY_SAFE_INSTALL_MINOR_VERSION_CODE, getCurrentMinorCode());
            editor.putInt(IDENTITY_SAFE_INSTALL_PATCH_VERSION_CODE, getCurrentPatchVersion());
            editor.putInt(IDENTITY_SAFE_INSTALL_VERSION_CODE, getCurrentVersionCode());
            editor.apply();
        }
    }

    /**
     * Joins the first-install fields, so 8, 4 and 2 give "8.4.2"; when the install major is 0,
     * meaning never recorded, it returns the running versionName instead.
     */
    public String getAppInstalledVersion() {
        if (getFirstInstallMajorVersionCode() != 0) {
            return getFirstInstallMajorVersionCode() + "." + getFirstInstallMinorVersionCode() + "." + getFirstInstallPatchVersionCode();
        } else {
            return getCurrentAppVersion();
        }
    }

    /**
     * Returns 0 when the package lookup throws NameNotFoundException.
     */
    public int getCurrentVersionCode() {
        int result = 0;
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns an empty string when the lookup throws.
     */
    public String getCurrentAppVersion() {
        String result = "";
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Version code exception : ", e);
        }
        return result;
    }

    /**
     * Splits versionName on dots and parses the first part, so "8.4.2" gives 8. A non-numeric part
     * such as "8-beta" makes parseInt throw, and a null versionName makes split throw; both are
     * caught and 0 is returned.
     */
    public int getCurrentMajorVersionCode() {
        int result = 0;
        try {
            String version = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
            String versionArr[] = version.split("[.]");
            if (versionArr.length > 0) {
                result = Integer.parseInt(versionArr[0]);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Version code exception : ", e);
        }
        return result;
    }

    /**
     * Second dot-separated part: "8.4.2" gives 4, while "8" gives 0 because the array then has
     * only one element.
     */
    public int getCurrentMinorCode() {
        int result = 0;
        try {
            String version = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
            String versionArr[] = version.split("[.]");
            if (versionArr.length > 1) {
                result = Integer.parseInt(versionArr[1]);
            }
        } catch (PackageManager.NameNotFoundException e) {
            SentryLogcatAdapter.e(TAG, "Package not found : ", e);
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Version code exception : ", e);
        }
        return result;
    }

    /**
     * Third part: "8.4.2" gives 2 and "8.4" gives 0; "8.4.2-rc" fails parseInt and also gives 0.
     */
    public int getCurrentPatchVersion() {
        int result = 0;
        try {
            String version = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
            String versionArr[] = version.split("[.]");
            if (versionArr.length > 2) {
                result = Integer.parseInt(versionArr[2]);
            }
        } catch (PackageManager.NameNotFoundException e) {
            SentryLogcatAdapter.e(TAG, "Package not found : ", e);
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Version code exception : ", e);
        }
        return result;
    }

    /**
     * True only when this account's recorded history code equals the running version code, meaning
     * setHistoryVersionCode has run for this account on this build.
     */
    public boolean isUserAlreadyUpgraded(String na) {
        boolean result = false;
        if (getHistoryVersionCode(na) == getCurrentVersionCode()) {
            result = true;
        }
        return result;
    }

    /**
     * Checks the per-account history code first and looks at the shared legacy versionCode key
     * only when that code is 0. Example: per-account 0 with legacy 250 gives true; per-account 300
     * gives false without checking the legacy key.
     */
    public boolean isUserUpgradeFrom2_5OrOlderBuild(String na) {
        boolean result = false;
        if (getHistoryVersionCode(na) != 0) {
            if (getHistoryVersionCode(na) <= IDSAFE_2_5_MIN_VERSION_CODE) {
                result = true;
            }
        }
        else if (getAppHistoryVersionCodeFor2_5OrOlderBuild() != 0) {
            if (getAppHistoryVersionCodeFor2_5OrOlderBuild() <= IDSAFE_2_5_MIN_VERSION_CODE) {
                result = true;
            }
        }
        return result;
    }

    public boolean getAllowScreenshots() {
        return getBoolean(ALLOW_SCREENSHOTS, false);
    }

    public void setAllowScreenshots(boolean value) {
        preferences.edit().putBoolean(ALLOW_SCREENSHOTS, value).apply();
    }



    public void setAppUpdated(boolean updated) {
        preferences.edit().putBoolean(APP_UPDATED, updated).apply();
    }
    /**
     * True when the running version code is greater than the one recorded by
     * setAppHistoryVersionCode.
     */
    public boolean isAppUpgraded() {
        boolean result = false;
        if (getCurrentVersionCode() > getAppHistoryVersionCode()) {
            result = true;
        }
        return result;
    }

    public void setAppBackgroundStartTime(long time) {
        preferences.edit().putLong(APP_PAUSE_START_TIME, time).apply();
    }

    /**
     * Returns -1 when no background start time is stored.
     */
    public long getAppBackgroundStartTime() {
        return getLong(APP_PAUSE_START_TIME, -1);
    }

    /**
     * Loads the properties, or reuses them if already loaded, and returns the trace_id_prefix
     * entry, which is null when that entry is absent.
     */
    public String getTraceIdPrefix() {
        Properties properties = loadDefaultProperties();
        return properties.getProperty(TRACE_ID_PREFIX);
    }

    /**
     * Builds the diagnostics email: the recipient comes from the support email property (empty
     * when unset), the subject includes the app version, and the body is a string resource
     * followed by blank lines and system info. The attachment is set to the log file name only.
     */
    public LogEmail getLogEmail() {
        LogEmail logEmail=new LogEmail();
        String url = getInstance().getConfigValue(ConfigurationManager.SUPPORT_EMAIL_TO_SEND_DIAGNOSTICS_LOGS, "");
        String subject = String.format("Acme Password Manager (Android) %s Error Report", Utils.getVersion(sContext, null));
        String body = sContext.getResources().getString(R.string.send_log_body) + " \n \n \n \n \n" + CrashDump.getSystemInfo(sContext);
        logEmail.setAttachment(DIAGNOSTICS_LOG_FILE_NAME);
        logEmail.setBody(body);
        logEmail.setRecipients(url);
        logEmail.setSubject(subject);
        return logEmail;
    }

    /**
     * Writes through a freshly fetched handle on the same nsb_config file and updates the cached
     * field before apply, so isPinRateLimited sees the new time at once. Always returns true.
     */
    private boolean saveRateLimitTime(long time) {
        SharedPreferences sharedPreferences = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(IS_PIN_RATE_LIMITED, time);
        this.rateLimitTime = time;
        editor.apply();
        return true;
    }

    /**
     * The rate limit stays active for an hour after the given time;
     * once the hour has passed the stored time is reset.
     * @return true if rate limit is active
     */
    private boolean isRateLimitActive(long rateLimitTime) {

        // The window is one hour: 1000*60*60 = 3,600,000 ms. A limit set at time T is still active
        // at T plus 30 minutes (1,800,000 ms) and ends just after T plus one hour.
        boolean isRateLimitActive = System.currentTimeMillis() - rateLimitTime <= 1000 * 60 * 60;
        if (!isRateLimitActive) {
            saveRateLimitTime(DEFAULT_PIN_RATE_LIMITED);
            return false;
        }
        return true;
    }

    public boolean isDeepLinkHonoured() {
        return getBoolean(IS_DEEP_LINKING_APP_NOT_INSTALLED_STATE_HONOURED, false);
    }

    public void setDeepLinkHonoured(boolean state) {
        preferences.edit().putBoolean(IS_DEEP_LINKING_APP_NOT_INSTALLED_STATE_HONOURED, state).apply();
    }

    public boolean isLocalPinUsedForUpgradeUser() {
        return getBoolean(LOCAL_PIN_USED_FOR_UPGRADE_USER, false);
    }

    public void setLocalPinUsedForUpgradeUser(boolean value) {
        preferences.edit().putBoolean(LOCAL_PIN_USED_FOR_UPGRADE_USER, value).apply();
    }

    public void setSeamlessOnBoardedStatus(boolean isOnBoarded, String key) {
        preferences.edit().putBoolean(key, isOnBoarded).apply();
    }

    public boolean getSeamlessOnBoardedStatus(String key) {
        return getBoolean(key, false);
    }

    /**
     * Stores the value only if it is in uiModes; otherwise nothing is stored and an error is
     * logged. Because the ui_mode property can narrow uiModes, a mode that matches one of the
     * constants may still be rejected.
     */
    public void setUiMode(String uiMode){
        if(uiModes==null||Arrays.asList(uiModes).contains(uiMode)){
            preferences.edit().putString(UI_MODE,uiMode).apply();
        }else{
            SentryLogcatAdapter.e(TAG, "UI Mode is not supported: " + uiMode);
        }
    }
    /**
     * The default is the first allowed mode, which is system unless the ui_mode property lists
     * another mode first; for example, ui_mode=dark,light makes dark the default.
     */
    public String getUiMode(){
        return getString(UI_MODE,(uiModes!=null&&uiModes.length>0)?uiModes[0]:UI_MODE_SYSTEM);
    }

    /**
     * Uses a separately fetched handle on the nsb_config file, the same file the preferences field
     * reads.
     */
    private void saveDefaultWrsUri(String defaultUri){
        SharedPreferences sharedPreferences = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DEFAULT_WRS_URI,defaultUri);
        editor.apply();
    }

    /**
     * Reads the is_embedded_app property. Boolean.parseBoolean counts only "true", in any case,
     * and a missing or empty value gives false.
     */
    public boolean isBrowserEmbedded() {
        String value = getInstance().getConfigValue(IS_EMBEDDED_APP, null);
        if (value != null) {
            return Boolean.parseBoolean(value);
        }
        return false;
    }

    /**
     * Starts a new window only when none is running, so repeated calls within the hour do not move
     * the start time, and such calls return false. The account value is not part of the stored
     * key.
     */
    public boolean setPinIsRateLimited(String na) {
        if (!isPinRateLimited(na)) {
            return saveRateLimitTime(System.currentTimeMillis());
        }
        return false;
    }

    public boolean isPinRateLimited(String na) {
        // Once cached, rateLimitTime is returned for every na value; the limit is stored under a
        // single key shared by all accounts.
        if (rateLimitTime != null) {
            return isRateLimitActive(rateLimitTime);
        } else {
            // Reads the same key IS_PIN_RATE_LIMITED that saveRateLimitTime writes, so a saved
            // value is still seen after a restart.
            long rateLimitTime = getLong(IS_PIN_RATE_LIMITED, DEFAULT_PIN_RATE_LIMITED);
            this.rateLimitTime = rateLimitTime;
            return isRateLimitActive(rateLimitTime);
        }
    }

    /**
     * Keeps only the ASCII digits, one match per digit: "8.4.2" becomes "842" and "v1.10" becomes
     * "110". A string with no digits gives an empty string, and null input throws.
     */
    public String parse(String version) {
        StringBuilder newVersion = new StringBuilder();
        Pattern pattern = Pattern.compile("[0-9]");
        Matcher matcher = pattern.matcher(version);
        while (matcher.find()) {
            newVersion.append(matcher.group());
        }
        return newVersion.toString();
    }



    /**
     * Parses the isDebug property; a missing value, or anything other than "true" in any case,
     * gives false.
     */
    public boolean isDebugMode() {
       return Boolean.parseBoolean(getInstance().getConfigValue(ConfigurationManager.IS_DEBUG_MODE, "false"));
    }
    /**
     * Loads the default properties, from external storage when custom configuration is enabled,
     * otherwise from the bundled assets.
     *
     * @return properties instance
     */
    public Properties loadDefaultProperties() {

        // After the first call the cached object is always returned, even when that first load
        // failed and left it empty.
        if (properties != null) {
            return properties;
        }
        Properties defaultProperties = new Properties();
        // The object is cached before any stream is opened, so even a failed load is kept and
        // later calls do not try again.
        this.properties = defaultProperties;
        // The custom file path is ids.properties directly under the external storage root.
        String path = String.format("%s/ids.properties", Environment.getExternalStorageDirectory());
        File file = new File(path);
        // The external file is used only when the custom_configuration string resource equals
        // true, ignoring case, and the file exists.
        boolean customConfiguration = "true".equalsIgnoreCase(sContext.getString(R.string.custom_configuration));
        InputStream inputStream = null;

        if(customConfiguration && file.exists()) {
            try {
                // Wrapped in Sentry's file stream so that Sentry's file I/O instrumentation can
                // record the read.
                inputStream = SentryFileInputStream.Factory.create(new FileInputStream(file), file);
                Log.i(TAG, "Read config from " + path);
            } catch (IOException e) {
                SentryLogcatAdapter.e(TAG, String.format("Read config from %s failed: %s", path, e.getMessage()), e);
            }
        }

        if (inputStream == null) {
            // load default config if custom config is not found
            try {
                inputStream = sContext.getAssets().open("app_default.properties");
            } catch (IOException e) {
                Log.i(TAG, "Open default config failed: " + e.getMessage(), e);
            }
        }

        // Load and close are tried in turn. A load error may leave the entries read before it
        // failed, and a close error is only logged.
        if (inputStream != null) {
            try {
                defaultProperties.load(inputStream);
            } catch (IOException e) {
                Log.i(TAG, "Load config failed: " + e.getMessage(), e);
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.i(TAG, "Close file failed: " + e.getMessage(), e);
                }
            }
        } else {
            SentryLogcatAdapter.e(TAG, "Oops: Load config file failed.");
        }
        // Runs after loading so that the ui_mode entry, if present, replaces the allowed UI modes.
        applyUiMode(defaultProperties);
        return defaultProperties;
    }

    /**
     * Loads properties from the given asset file.
     *
     * @return properties instance
     */
    public Properties loadProperties(String fileName) {
        // Shares the properties cache with loadDefaultProperties: once either has run, this
        // returns that object whatever fileName is given.
        if (properties != null) {
            return properties;
        }
        InputStream inputStream = null;
        Properties defaultProperties = new Properties();
        this.properties = defaultProperties;
        try {
            // fileName is opened from the app assets only; this method has no external storage
            // path.
            inputStream = sContext.getAssets().open(fileName);
        } catch (IOException e) {
            Log.i(TAG, "Open default config failed: " + e.getMessage(), e);
        }
        if (inputStream != null) {
            try {
                defaultProperties.load(inputStream);
            } catch (IOException e) {
                Log.i(TAG, "Load config failed: " + e.getMessage(), e);
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.i(TAG, "Close file failed: " + e.getMessage(), e);
                }
            }
        } else {
            SentryLogcatAdapter.e(TAG, "Oops: Load config file failed.");
        }
        applyUiMode(defaultProperties);
        return defaultProperties;
    }

    /**
     * Splits on commas without trimming, so "dark, light" gives the entries "dark" and " light".
     * When the property is missing, the current list is left as it is.
     */
    private void applyUiMode(Properties properties) {
        String uiModeValue = properties.getProperty(UI_MODE);
        if (uiModeValue != null) {
            uiModes = uiModeValue.split(",");
        }
    }

}
