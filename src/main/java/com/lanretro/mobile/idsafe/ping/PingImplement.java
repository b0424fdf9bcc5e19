/*
 * Collects usage, setting and error counters in preferences and sends them to a server as
 * key-value pings through the Ping library. UI and service code calls the many public recorder
 * methods, which mostly add one to a named int preference. The scheduled pings each read a set of
 * counters into single-letter fields of a new HashMap, zero them, add the shared product and
 * device fields and a type code under "T", and hand the map to sendPing. executeScheduledTask
 * decides which groups are due by comparing per-group timestamps stored under
 * "<PingType>TimeStamp" against configured intervals, while setAlarm arms a one-shot broadcast to
 * PingMonitor. Seamless, crash and instant pings skip the schedule and send at once.
 */
package com.lanretro.mobile.idsafe.ping;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.pritario.telemetry.ServiceType;
import com.pritario.telemetry.Telemetry;
import com.lanretro.android.mid.FingerprintManager;
import com.lanretro.idsc.IdscProperties;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.cloudconnect.SSOAccountInfo;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.util.Preference;
import com.lanretro.ping.Ping;
import com.lanretro.ping.PingConfig;
import com.lanretro.util.DeviceInfo;
import com.lanretro.util.ErrorCodeHandler;
import com.lanretro.util.ErrorDatabase;
import com.lanretro.util.PingManager;
import com.lanretro.util.SymUtil;
import com.lanretro.vault.VaultManager;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no per-object fields: runCount, initialized and instance are static, so every caller
 * shares one scheduling state and one set of preference counters, whichever object it reaches them
 * through.
 */
public class PingImplement {

    /**
     * Keys for vault password reset events. vaultPasswordResetPing reads each int counter into the
     * letters A to Y of its T 26 ping and zeroes it; the error message key holds a comma-separated
     * string instead, built by vaultPasswordResetErrorMessage and cleared to empty when reported
     * as W.
     */
    public static final String PREFERENCE_VAULT_PWDRESET_RESET_PASSWORD_SCREEN_SHOWN = "vault_pwdreset_reset_password_screen_shown";
    public static final String PREFERENCE_VAULT_PWDRESET_RESET_PASSWORD_SCREEN_BACK_BUTTON_CLICKED = "vault_pwdreset_reset_password_screen_back_button_clicked";
    public static final String PREFERENCE_VAULT_PWDRESET_RESET_SUCCEEDED = "vault_pwdreset_reset_succeeded";
    public static final String PREFERENCE_VAULT_PWDRESET_RESET_FAILED = "vault_pwdreset_reset_failed";
    public static final String PREFERENCE_VAULT_PWDRESET_BIOMETRIC_NOT_SUPPORTED_IN_DEVICE = "vault_pwdreset_biometric_not_supported_in_device";
    public static final String PREFERENCE_VAULT_PWDRESET_BIOMETRIC_NOT_ENROLLED_IN_DEVICE = "vault_pwdreset_biometric_not_enrolled_in_device";
    public static final String PREFERENCE_VAULT_PWDRESET_BIOMETRIC_LOCKED_IN_DEVICE = "vault_pwdreset_biometric_locked_in_device";
    /**
     * The stored key keeps a capital B; preference keys are case-sensitive, so changing the value
     * would leave counts already stored under the old spelling unread.
     */
    public static final String PREFERENCE_VAULT_PWDRESET_BIOMETRIC_ENABLED_IN_DEVICE = "vault_pwdreset_Biometric_enabled_in_device";
    public static final String PREFERENCE_VAULT_PWDRESET_BIOMETRIC_UNLOCK_WITHOUT_PIN = "vault_pwdreset_biometric_unlock_without_pin";
    public static final String PREFERENCE_VAULT_PWDRESET_PIN_UNLOCK_WITHOUT_BIOMETRIC = "vault_pwdreset_pin_unlock_without_biometric";
    public static final String PREFERENCE_VAULT_PWDRESET_RESET_ERROR_NO_DECRYPTED_CHALLENGE_DATA = "vault_pwdreset_reset_error_no_decrypted_challenge_data";
    public static final String PREFERENCE_VAULT_PWDRESET_RESET_ERROR_CHALLENGE_DECRYPTION_FAILED = "vault_pwdreset_reset_error_challenge_decryption_failed";
    public static final String PREFERENCE_VAULT_PWDRESET_RESET_ERROR_NO_CHALLENGE_IN_401_RESPONSE = "vault_pwdreset_reset_error_no_challenge_in_401_response";
    public static final String PREFERENCE_VAULT_PWDRESET_SEAMLESS_UNLOCK_ERROR_DOWNLOAD_VAULT_FAILED = "vault_pwdreset_seamless_unlock_error_download_vault_failed";
    public static final String PREFERENCE_VAULT_PWDRESET_SEAMLESS_UNLOCK_ERROR_UNLOCK_FAILED = "vault_pwdreset_seamless_unlock_error_unlock_failed";
    public static final String PREFERENCE_VAULT_PWDRESET_SEAMLESS_UNLOCK_ERROR_STRORING_KEY_IN_ENCLAVE_FAILED = "vault_pwdreset_seamless_unlock_error_storing_key_in_enclave_failed";
    public static final String PREFERENCE_VAULT_PWDRESET_SEAMLESS_UNLOCK_ERROR_UNLOCK_RETRIEVING_ENCLAVE_FAILED = "vault_pwdreset_seamless_unlock_error_unlock_retrieving_enclave_failed";
    public static final String PREFERENCE_VAULT_PWDRESET_VAULT_RESET_BANNER_SHOWN = "vault_pwdreset_vault_reset_banner_shown";
    public static final String PREFERENCE_VAULT_PWDRESET_VAULT_RESET_BANNER_CLICKED = "vault_pwdreset_vault_reset_banner_clicked";
    public static final String PREFERENCE_VAULT_PWDRESET_RESET_ERROR_BY_ANY_EXCEPTION = "vault_pwdreset_reset_error_by_any_exception";
    /**
     * String-valued key: entries are appended with a version suffix by
     * vaultPasswordResetErrorMessage, and getAndResetPreferenceCountForString sends and empties
     * it.
     */
    public static final String PREFERENCE_VAULT_PWDRESET_VAULT_PWD_RESET_ERROR_MSG = "vault_pwdreset_vault_reset_error_msg";
    public static final String PREFERENCE_VAULT_PWDRESET_RESET_ERROR_SOLVE_CHALLENGE_FAILED = "vault_pwdreset_reset_error_solve_challenge_failed";
    public static final String PREFERENCE_VAULT_PWDRESET_RESET_ERROR_AUTH_EXPIRE_EXCEPTION = "vault_pwdreset_reset_error_auth_expire_exception";
    public static final String PREFERENCE_VAULT_PWDRESET_RESET_ERROR_RATING_THRESHOLD_EXCEPTION = "vault_pwdreset_reset_error_rating_threshold_exception";
    /**
     * Counter reported as R in the T 16 ping built by widgetPing.
     */
    public static final String PREFERENCE_NO_OF_TIMES_CCT_LAUNCHED ="no_of_times_cct_launched";
    /**
     * Cloud connect counters, reported as A to N of the T 27 ping by cloudConnectPing and reset to
     * zero there.
     */
    public static final String PREFERENCE_CLOUD_CONNECT_LOGIN_SUCCESS ="cloud_connect_login_success";
    public static final String PREFERENCE_CLOUD_CONNECT_LOGIN_FAILED ="cloud_connect_login_failed";
    public static final String PREFERENCE_CLOUD_CONNECT_CLOSED_WEB_APP_TIMEOUT ="cloud_connect_closed_web_app_timeout";
    public static final String PREFERENCE_CLOUD_CONNECT_CLOSED_WEB_APP ="cloud_connect_closed_web_app";
    public static final String PREFERENCE_CLOUD_CONNECT_CLOSED_BY_USER ="cloud_connect_closed_by_user";
    public static final String PREFERENCE_CLOUD_CONNECT_OTHER_ERRORS ="cloud_connect_other_errors";
    public static final String PREFERENCE_CLOUD_CONNECT_AUTO_LOGIN_LAUNCHED ="cloud_connect_auto_login_launched";
    public static final String PREFERENCE_CLOUD_CONNECT_AUTO_LOGIN_SUCCESS ="cloud_connect_auto_login_success";
    public static final String PREFERENCE_CLOUD_CONNECT_AUTO_LOGIN_FAILED ="cloud_connect_auto_login_failed";
    public static final String PREFERENCE_CLOUD_CONNECT_RETRY_CLICKED ="cloud_connect_retry_clicked";
    public static final String PREFERENCE_CLOUD_CONNECT_CANCEL_CLICKED ="cloud_connect_cancel_clicked";
    public static final String PREFERENCE_CLOUD_CONNECT_LOGIN_GETTING_ACCESS_TOKEN_FAILED ="cloud_connect_auto_login_getting_access_token_failed";
    public static final String PREFERENCE_CLOUD_CONNECT_FAILED_ON_MINE_RESPONSE ="cloud_connect_failed_on_mine_responses";
    public static final String PREFERENCE_CLOUD_CONNECT_FAILED_ON_JWT_PARSE_ERROR ="cloud_connect_failed_on_jwt_parse_error";
    /**
     * Reported under the two-letter field "AE" of the T 54 ping by recoverVaultPasswordPing.
     */
    public static final String PREFERENCE_RECOVERY_PUSH_NOTIFICATION_DELIVERED ="recovery_push_notification_delivered";
    /**
     * Counters reported as Y and Z of the T 31 auto-save ping built by
     * autoFillServiceAutoSavePing.
     */
    public static final String PREFERENCE_AAFS_AUTO_SAVE_REQUEST = "aafs_auto_save_request";
    public static final String PREFERENCE_AAFS_AUTO_SAVE_FAILURE_FROM_AUTO_FILL_SERVICE_KIT =
            "aafs_auto_save_failure_from_kit";
    /**
     * Remote unlock keys read by remoteUnlockPing into its T 18 ping; every key here is an int
     * counter except PREFERENCE_REMOTE_UNLOCK_ERROR_MESSAGE, which is a comma-separated string.
     */
    public static final String PREFERENCE_REMOTE_UNLOCK_FORCE_REGISTRATION_FAILED = "remote_unlock_registration_force_failed";
    public static final String PREFERENCE_REMOTE_UNLOCK_FORCE_REGISTRATION_SUCCESS = "remote_unlock_registration_force_success";
    /**
     * Raised by remoteUnlockErrorMessage on every non-null error, including errors whose text is
     * already in the stored list, so it counts occurrences rather than distinct messages.
     */
    public static final String PREFERENCE_REMOTE_UNLOCK_ERROR_MESSAGE_COUNT = "remote_unlock_error_message_count";
    public static final String PREFERENCE_REMOTE_UNLOCK_ERROR_MESSAGE = "remote_unlock_error_message";
    public static final String PREFERENCE_REMOTE_UNLOCK_NOTIFICATION_SIGN_IN_CLICK_COUNT =
            "remote_unlock_request_sign_in_click_count";
    /**
     * The notification permission keys carry the remote_unlock_ prefix in their stored value and
     * are sent as S and U of the T 18 ping.
     */
    public static final String PREFERENCE_NOTIFICATION_PERMISSION_GRANTED =
            "remote_unlock_notification_permission_granted";
    public static final String PREFERENCE_NOTIFICATION_PERMISSION_DENIED =
            "remote_unlock_notification_permission_denied";
    public static final String PREFERENCE_REMOTE_UNLOCK_REQUEST_RECEIVED_VALID_ACCOUNT = "remote_unlock_request_received_valid_account";
    public static final String PREFERENCE_REMOTE_UNLOCK_REGISTRATION_NOT_SUPPORTED = "remote_unlock_registration_not_supported";
    public static final String PREFERENCE_REMOTE_UNLOCK_REQUEST_SENT_SUCESS = "remote_unlock_request_sent_success";
    public static final String PREFERENCE_REMOTE_UNLOCK_REQUEST_TIMEOUT = "remote_unlock_request_timeout";
    public static final String PREFERENCE_REMOTE_UNLOCK_RE_REGISTRATION_SUCCESS = "remote_unlock_re_registration_success";
    public static final String PREFERENCE_REMOTE_UNLOCK_REQUEST_RESPONSE_TIMOUT =
            "remote_unlock_request_response_timeout";
    public static final String PREFERENCE_REMOTE_UNLOCK_REGISTRATION_FAILED = "remote_unlock_registration_failed";
    public static final String PREFERENCE_REMOTE_UNLOCK_REQUEST_NOTIFICATION_APPROVE_CLICK_COUNT =
            "remote_unlock_request_approve_click_count";
    public static final String PREFERENCE_REMOTE_UNLOCK_REQUEST_DENIED_CLICK_COUNT =
            "remote_unlock_request_denied_click_count";
    public static final String PREFERENCE_REMOTE_UNLOCK_REQUEST_RECEIVED_INVALID_ACCOUNT =
            "remote_unlock_request_received_invalid_account";
    public static final String PREFERENCE_REMOTE_UNLOCK_REGISTRATION_SUCCESS = "remote_unlock_registration_success";
    public static final String PREFERENCE_REMOTE_UNLOCK_REGISTRATION_UNAUTHORIZED = "remote_unlock_registration_unauthorized";

    public static final String PREFERENCE_REMOTE_UNLOCK_NOTIFICATION_CANCEL_CLICK_COUNT =
            "remote_unlock_request_cancel_click_count";

    /**
     * Key of a single string that lists, separated by ", ", every key already seen by
     * isFirstTimeUser.
     */
    public static final String FIRST_TIME_USERS = "first_time_users";
    public static final String CHROME_BROWSER = "com.android.chrome";
    public static final String IS_FROM_BROWSER = "IsFromBrowser";
    public static final String RESET_PASSWORD_RECOMMENDATION_UI_PINGS_37 = "37";
    public static final String PREFERENCE_RESET_PASSWORD_RECOMMENDATION_RESET_SUCCESS = "reset_password_recommendation_reset_success";
    public static final String PREFERENCE_RESET_PASSWORD_RECOMMENDATION_RESET_FAILED = "reset_password_recommendation_reset_failed";
    public static final String PREFERENCE_RESET_PASSWORD_RECOMMENDATION_RESET_DEFERRED = "reset_password_recommendation_reset_deferred";
    public static final String PREFERENCE_RESET_PASSWORD_RECOMMENDATION_RESET_SELECTED = "reset_password_recommendation_reset_selected";
    public static final String PREFERENCE_RESET_PASSWORD_RECOMMENDATION_TAPPED_LEARN_MORE_DETAILED_SCREEN_SHOWN = "reset_password_recommendation_tapped_learn_more_detailed_screen_shown";
    public static final String PREFERENCE_RESET_PASSWORD_RECOMMENDATION_DETAILED_SCREEN_SHOWN = "reset_password_recommendation_detailed_screen_shown";
    public static final String PREFERENCE_RESET_PASSWORD_RECOMMENDATION_UI_SHOWN = "reset_password_recommendation_ui_shown";
    public static final String PREFERENCE_RESET_PASSWORD_RECOMMENDATION_AUTHENTICATION_FAILED = "reset_password_recommendation_authentication_failed";

    public static final String ERROR_MODULE_REACT_NATIVE = "1";

    /**
     * Number of executeScheduledTask calls since this process started; being static and unsaved it
     * starts at zero again after each restart, and isPingDue multiplies it by the day interval.
     */
    private static long runCount = 0;
    /**
     * Guards init so the Ping library and helper singletons are set up once per process.
     */
    private static boolean initialized;

    public static final String ERROR_TYPE_APPSTATE_ONRESUME = "1";

    /**
     * Lazily created shared object returned by getInstance.
     */
    private static PingImplement instance;

    /**
     * Each constant's name plus "TimeStamp" forms the preference key holding when that group last
     * sent, and getIntervalFor maps it to a day or week interval.
     */
    private enum PingType {
        INSTALL, WEEKLY, IDSAFE, MISC, ERROR, DAILY
    }

    /**
     * Stores 1 rather than adding to the current value, so repeated launches leave the stored
     * number at 1.
     */
    public void setAppLaunch(final Context context) {
        Preference.setInt(context, "ping_event_number_of_app_launches", 1);
    }

    /**
     * Creates the object on the first call and returns the same one on every later call.
     */
    public static PingImplement getInstance() {
        if (instance == null) {
            instance = new PingImplement();
        }
        return instance;
    }

    /**
     * The flag plus synchronized means concurrent callers block until the first finishes, and
     * later calls return without touching the library; every helper init receives the same context
     * that was passed in.
     */
    public synchronized void init(final Context context) {
        if (!initialized) {
            Ping.initialize(context, PingConfig.DEFAULT);
            PingAutofillPromotional.INSTANCE.init(context);
            PingAutofillExt.INSTANCE.init(context);
            PingAccessibility.INSTANCE.init(context);
            PingRateAppDialog.INSTANCE.init(context);

            initialized = true;
        }
    }

    public void executeScheduledTask(final Context context) {
        // Runs before any ping is built because addCommonParams reads the MID from
        // FingerprintManager for every payload below.
        FingerprintManager.getInstance().initialize(context);
        // Falls back to setup here with the application context when no one called init, so a
        // background trigger can send pings even if no other code has initialized the library in
        // this process.
        if (!initialized) {
            init(context.getApplicationContext());
        }
        // Must be incremented before the isPingDue checks, which compute runCount times the day
        // interval; the first call of a process therefore uses a run count of 1.
        runCount += 1;
        Log.d("PingImplement", "executeScheduledTask()...");

        // The weekly device payload is sent only when its group's interval has passed or the
        // run-count rule in isPingDue fires.
        if (isPingDue(context, PingType.WEEKLY)) {
            weeklyPing2(context);
        }

        if (isPingDue(context, PingType.IDSAFE)) {
            idSafeUsagePing(context);
        }

        // Eight separate pings share one due check; each builds its own map, reads and zeroes its
        // own counters and sends independently, so a failed send of one does not stop the others.
        if (isPingDue(context, PingType.MISC)) {
            miscSettingsPing(context);
            miscExtPing2(context);
            accessibilityPing(context);
            waxFillCreditCardPing(context);
            chromeAutoLogonPing(context);
            widgetPing(context);
            autofillServicePing(context);
            sitesAndAppsAutofillPing(context);
        }

        // Sends every stored error code record and then empties the error store.
        if (isPingDue(context, PingType.ERROR)) {
            idSafeErrorPing(context);
        }

        // The daily group; each of its pings reads and resets its counters, so a counter is
        // reported once and then starts again from zero.
        if (isPingDue(context, PingType.DAILY)) {
            miscPing2(context);
            genericPing(context);
            usageCountersPing(context);
            remoteUnlockPing(context);
            vaultPasswordResetPing(context);
            cloudConnectPing(context);
            autoFillServiceAutoSavePing(context);
            recoverVaultPasswordPing(context);
        }
    }

    /**
     * Returns true only the first time a key is seen. Example: with the stored list "a, b", key
     * "c" makes it "a, b, c" and returns true, while key "b" returns false. The check is a
     * substring test, so key "a" also returns false when the list holds "ab".
     */
    public boolean isFirstTimeUser(final Context context, final String key) {
        boolean firstTimeUser = false;
        /**Check if first time user*/
        final String firstTimeUsers = Preference.getString(context, FIRST_TIME_USERS);
        // An empty or missing list means nothing was recorded yet, handled by the else branch that
        // stores the key alone without a leading separator.
        if (!TextUtils.isEmpty(firstTimeUsers)) {
            //Check if key not contain in Preference
            if (!firstTimeUsers.contains(key)) {
                Preference.setString(context, FIRST_TIME_USERS, firstTimeUsers + ", " + key);
                firstTimeUser = true;
            }
        } else {
            Preference.setString(context, FIRST_TIME_USERS, key);
            firstTimeUser = true;
        }
        return firstTimeUser;
    }

    //Installation ping
    public void installPing(final Context context, boolean upgrade) {
        // Sends the install payload (T 1 with the upgrade flag) and stamps the install time that
        // installPingSafe checks, so a later installPingSafe call does not send it again.
        Log.d("PingImplement", "installPing(), isUpgrade = " + upgrade);
        final HashMap<String, String> param = buildDevicePayload(context, false, upgrade);
        sendPing(context, param);
        // Written even if the send throws, because sendPing catches its own exceptions; a stamped
        // install is therefore never repeated by installPingSafe.
        Preference.setLong(context, PingType.INSTALL.toString() + "TimeStamp",
                System.currentTimeMillis());
        // Upgrades skip the telemetry "Install" event; only fresh installs report it, with
        // onboarding marked as not yet completed.
        if (!upgrade) {
            final Map<String, String> event = new HashMap<>();
            event.put("Onboarding Completed", String.valueOf(false));

            Telemetry.INSTANCE.track(ServiceType.MixPanel, "Install", event, true);
        }
    }

    public void installPingSafe(final Context context, boolean isUpgraded) {
        // A zero install timestamp means installPing has not run on this data; once it runs this
        // method does nothing.
        if (Preference.getLong(context, PingType.INSTALL.toString() + "TimeStamp") == 0) {
            installPing(context, isUpgraded);
        }
    }

    //Initialize daily active user flag in settings if it is not already set
    public void initDailyActiveUser(final Context context) {
        // Sets each activity flag to 1 only when it is 0; usageCountersPing sends
        // daily_active_user as A and idSafeUsagePing sends weekly_active_user as U, both resetting
        // to 0, so each period reports 1 if the app marked activity since the previous send.
        if (Preference.getInt(context, "daily_active_user") == 0) {
            Preference.setInt(context, "daily_active_user", 1);
        }

        if (Preference.getInt(context, "weekly_active_user") == 0) {
            Preference.setInt(context, "weekly_active_user", 1);
        }
    }

    /**
     * Counter reported as E of the T 8 ping by genericPing and zeroed after sending.
     */
    public void sumUpCreateVaultSuccess(final Context context) {
        incrementByOne(context, "ping_event_create_vault_success");
    }

    /**
     * The copy username and copy password counters are reported as R and S by genericPing.
     */
    public void sumUpEventNumberOfCopyUsername(final Context context) {
        incrementByOne(context, "ping_event_number_of_copy_username");
    }

    public void sumUpEventNumberOfCopyPassword(final Context context) {
        incrementByOne(context, "ping_event_number_of_copy_password");
    }

    /**
     * Reported as F by genericPing.
     */
    public void sumUpCreateVaultFailure(final Context context) {
        incrementByOne(context, "ping_event_create_vault_failure");
    }

    /**
     * Reported as B by genericPing.
     */
    public void sumUpEventSetupNA(final Context context) {
        incrementByOne(context, "ping_event_setup_na");
    }

    /**
     * Reported as G by genericPing.
     */
    public void sumUpSetupVault(final Context context) {
        incrementByOne(context, "ping_event_setup_vault");
    }

    /**
     * Captured and manually added logins, addresses and notes are reported as H, I, J and K by
     * genericPing.
     */
    public void sumUpNewLoginCaptured(final Context context) {
        incrementByOne(context, "ping_event_new_login_captured");
    }

    public void sumUpNewLoginAddedManually(final Context context) {
        incrementByOne(context, "ping_event_new_login_added_manually");
    }

    /**
     * Manually added cards and banks are reported as W and X by genericPing.
     */
    public void sumUpNewCardsAddedManually(final Context context) {
        incrementByOne(context, "ping_event_new_cards_added_manually");
    }

    public void sumUpNewBanksAddedManually(final Context context) {
        incrementByOne(context, "ping_event_new_banks_added_manually");
    }

    public void sumUpNewAddressAddedManually(final Context context) {
        incrementByOne(context, "ping_event_new_address_added_manually");
    }

    public void sumUpNewNoteAddedManually(final Context context) {
        incrementByOne(context, "ping_event_new_note_added_manually");
    }

    /**
     * Reported as Q by genericPing.
     */
    public void sumUpNumberOfTimesUserLockedVault(final Context context) {
        incrementByOne(context, "ping_event_number_of_times_user_locked_vault");
    }

    public void sumUpNumberOfTimesAppLockedVaultDueToError(final Context context) {
        incrementByOne(context, "ping_event_number_of_times_app_locked_vault_due_to_error");
    }

    /**
     * The user and error sign-out counters are reported as U and V by genericPing.
     */
    public void sumUpNumberOfTimesUserSignedOutNA(final Context context) {
        incrementByOne(context, "ping_event_number_of_times_user_signed_out_na");
    }

    public void sumUpNumberOfTimesAppSignedOutNADueToError(final Context context) {
        incrementByOne(context, "ping_event_number_of_times_app_signed_out_na_due_to_error");
    }

    /**
     * Rate, report issue, help link and feedback link counters are sent as O, N, P and Q of the T
     * 6 ping by usageCountersPing.
     */
    public void sumUpNumberOfRateThisApp(final Context context) {
        incrementByOne(context, "rate_this_app");
    }

    public void sumUpNumberOfReportIssue(final Context context) {
        incrementByOne(context, "report_issue");
    }

    public void sumUpNumberOfHelpAndSupportLink(final Context context) {
        incrementByOne(context, "help_and_support_link");
    }

    public void medalliaFeedbackClicked(final Context context) {
        incrementByOne(context, "medallia_feedback_link");
    }

    /**
     * Sent as K by usageCountersPing.
     */
    public void sumUpNumberOfUserAcceptedElua(final Context context) {
        incrementByOne(context, "user_accepted_eula");
    }

    /**
     * Removed and added favorites are sent as M and L by usageCountersPing.
     */
    public void sumUpNumberOfManuallyRemovedFavorites(final Context context) {
        incrementByOne(context, "favorites_removed_manually");
    }

    public void sumUpNumberOfManaullyAddedFavorites(final Context context) {
        incrementByOne(context, "favorites_added_manually");
    }

    /**
     * These as-of-today setters overwrite instead of adding. genericPing reads logins, cards and
     * notes with getPreferenceCount, so those keep their value after sending; favorites, banks and
     * addresses are read with getAndResetPreferenceCount and drop to zero until set again.
     */
    public void sumUpNumberOfLoginsAsOfToday(final Context context, final int loginsAsOfToday) {
        Preference.setInt(context, "ping_event_number_of_logins_as_of_today", loginsAsOfToday);
    }

    public void sumUpNumberOfCardsAsOfToday(final Context context, final int cardsAsOfToday) {
        Preference.setInt(context, "ping_event_number_of_cards_as_of_today", cardsAsOfToday);
    }

    public void sumUpNumberOfBanksAsOfToday(final Context context, final int banksAsOTfToday) {
        Preference.setInt(context, "ping_event_number_of_banks_as_of_today", banksAsOTfToday);
    }

    public void sumUpNumberOfNotesAsOfToday(final Context context, final int notesAsOfToday) {
        Preference.setInt(context, "ping_event_number_of_notes_as_of_today", notesAsOfToday);
    }

    public void sumUpNumberOfAddressesAsOfToday(final Context context, final int addressesAsOfToday) {
        Preference.setInt(context, "ping_event_number_of_addresses_as_of_today", addressesAsOfToday);
    }

    public void sumUpNumberOfFavoriteAsOfToday(final Context context, final int favoriteAsOfToday) {
        Preference.setInt(context, "ping_event_number_of_favorite_as_of_today", favoriteAsOfToday);
    }

    /**
     * PIN deletion and post failure counters go into miscPing2's T 7 ping as D, C, F and G.
     */
    public void sumUpPinDeletedByUserDelete(final Context context) {
        incrementByOne(context, "pin_deleted_by_user_delete");
    }

    public void sumUpPinDeletedByUserWrongPinEntry(final Context context) {
        incrementByOne(context, "pin_deleted_by_user_wrong_pinentry");
    }

    public void sumUpPinPostFailedDueToTimeout(final Context context) {
        incrementByOne(context, "pin_post_failed_due_to_timeout");
    }

    public void sumUpPinPostFailedDueToconnectionToInternetLost(final Context context) {
        incrementByOne(context, "pin_post_failed_due_to_connection_to_internet_lost");
    }

    /**
     * Reported as A by miscPing2, alongside the setup count B.
     */
    public void sumUpUsedPinForVaultUnlock(final Context context) {
        incrementByOne(context, "used_pin_for_vault_unlock");
    }

    /**
     * The four password and PIN unlock success and failure counters are reported as N, O, P and Q
     * by miscPing2.
     */
    public void sumUpUnlockVaultSuccessCountUsingPassword(final Context context) {
        incrementByOne(context, "no_of_unlock_vault_success_count_using_password");
    }

    public void sumUpUnlockVaultFailureCountUsingPassword(final Context context) {
        incrementByOne(context, "no_of_unlock_vault_failure_count_using_password");
    }

    public void sumUpUnlockVaultSuccessCountUsingPin(final Context context) {
        incrementByOne(context, "no_of_unlock_vault_success_count_using_pin");
    }

    public void sumUpUnlockVaultFailureCountUsingPin(final Context context) {
        incrementByOne(context, "no_of_unlock_vault_failure_count_using_pin");
    }

    /**
     * Reported as E by miscPing2.
     */
    public void sumUpDeletedByVaultPasswordChange(final Context context) {
        incrementByOne(context, "pin_deleted_by_vault_password_change");
    }

    public void sumUpSetupPinForVaultUnlock(final Context context) {
        incrementByOne(context, "setup_pin_for_vault_unlock");
    }

    /**
     * Marks the start of the interval that setNAScreenIntervalDateEnd measures.
     */
    public void setNAScreenIntervalDateInit(final Context context) {
        Preference.setLong(context, "ping_event_na_screen_interval_Date",
                System.currentTimeMillis());
    }

    /**
     * Stores the elapsed time since the start mark in whole days, using integer division. Example:
     * a start 36 hours earlier gives 129600000 ms / 86400000 = 1; anything under a day gives 0.
     * genericPing sends it as A and resets it.
     */
    public void setNAScreenIntervalDateEnd(final Context context) {
        final long naScreenIntervalDate = System.currentTimeMillis();
        final long startDate = Preference.getLong(context, "ping_event_na_screen_interval_Date");
        final long naScreenInterval = naScreenIntervalDate - startDate;

        Preference.setLong(context, "ping_event_norton_account_screen_interval", (naScreenInterval / (DateUtils.DAY_IN_MILLIS)));
    }

    /**
     * Adds the fields shared by every scheduled ping: product name, version, language, region,
     * module, MID, OS, sku and an "error" field set to "0". Callers that add their own fields
     * first lose any key with the same name, because this method writes over it.
     */
    private void addCommonParams(final Context context, final HashMap<String, String> pingParams) {
        // This fixed value is passed only to Utils.getVersion; the "sku" field itself comes from
        // the resource string read by getSkuId.
        String skuId = String.valueOf(3726);

        pingParams.put("product", ConfigurationManager.getInstance().getPingProductName());
        pingParams.put("version", Utils.getVersion(context, skuId));
        pingParams.put("language", SymUtil.getLanguage());
        pingParams.put("region", SymUtil.getCountryCode());
        pingParams.put("module", "12100");
        pingParams.put("MID", FingerprintManager.getInstance().getMid().toString());
        pingParams.put("error", "0");
        pingParams.put("OS", DeviceInfo.getOS());
        pingParams.put("sku", getSkuId(context));

        // Account type is added only when one is known, so payloads sent before sign-in lack "AA".
        if (SSOAccountInfo.INSTANCE.getAccountType() != null) {
            pingParams.put("AA", SSOAccountInfo.INSTANCE.getAccountType().toString());
        }
    }

    /**
     * A group is due when it has never sent (timestamp 0) or its interval has passed; otherwise it
     * is due only when runCount times the day interval, in seconds, is a multiple of the group
     * interval in seconds.
     */
    private boolean isPingDue(final Context context, PingType pingType) {
        boolean shouldPing = true;
        long pingInterval = getIntervalFor(pingType);

        long pingScheduledInterval = pingInterval / 1000;
        long lastUpdateTimestamp = Preference.getLong(context, pingType.toString() + "TimeStamp");
        long elapsedTime = System.currentTimeMillis() - lastUpdateTimestamp;
        final long elapsedTimeInSeconds = elapsedTime / 1000;
        Log.d("PingImplement", "elapsed time = " + elapsedTimeInSeconds);

        /**If the scheduled interval has not elapsed yet, ping only when the total run time of the scheduled task is a multiple of it.*/
        if (lastUpdateTimestamp != 0 && elapsedTimeInSeconds < pingScheduledInterval) {
            // Example with both intervals left at their defaults: the day is 86400 s and the week
            // 604800 s, so a weekly group inside its interval is due on runs 7, 14 and so on, when
            // 7 × 86400 = 604800 divides evenly; a daily group gives a remainder of 0 on every
            // run. The interval must be at least 1000 ms, since a scheduled interval of 0 seconds
            // would make the modulo divide by zero.
            final long executeScheduledTaskPerSecond = getDayIntervalMillis() / 1000;
            long totalTime = runCount * executeScheduledTaskPerSecond;

            Log.d("PingImplement", "Scheduled interval = " + pingScheduledInterval + " ; totalTime = " + totalTime);

            shouldPing = (totalTime % pingScheduledInterval == 0);
        }

        return shouldPing;
    }

    /**
     * WEEKLY, IDSAFE and MISC use the week interval; DAILY, ERROR and INSTALL fall to the day
     * interval.
     */
    private long getIntervalFor(PingType pingType) {

        switch (pingType) {
            case WEEKLY:
            case IDSAFE:
            case MISC:
                return getWeekIntervalMillis();
            default:
                return getDayIntervalMillis();
        }
    }

    /**
     * Sends the device payload in its repeat form (T 2, no upgrade field), which also drains the
     * crash and launch counters and the average failure sums, then stamps the WEEKLY time.
     */
    private void weeklyPing2(final Context context) {
        Log.d("PingImplement", "weeklyPing()...");
        HashMap<String, String> pingParams = buildDevicePayload(context, true, false);
        sendPing(context, pingParams);
        Preference.setLong(context, PingType.WEEKLY.toString() + "TimeStamp",
                System.currentTimeMillis());
    }

    /**
     * Builds the T 3 ping from login, unlock, load, update and password generator counters,
     * zeroing each, then stamps the IDSAFE time used by isPingDue.
     */
    private void idSafeUsagePing(final Context context) {

        Log.d("PingImplement", "idSafePing()...");

        final HashMap<String, String> pingParams = new HashMap<>();
        addCommonParams(context, pingParams);
        pingParams.put("T", "3");
        // A is the UI type last saved by recordUiType, sent as stored and not cleared.
        pingParams.put("A", Preference.getString(context, "ui_type")); // UI TYPE
        getAndResetPreferenceCount(context, pingParams, "B", "successful_login");
        getAndResetPreferenceCount(context, pingParams, "C", "failed_to_login");
        getAndResetPreferenceCount(context, pingParams, "D", "io_error_to_login");
        getAndResetPreferenceCount(context, pingParams, "E", "successful_unlock");
        getAndResetPreferenceCount(context, pingParams, "F", "failed_to_unlock");
        getAndResetPreferenceCount(context, pingParams, "G", "idsc_error_to_unlock");
        getAndResetPreferenceCount(context, pingParams, "H", "successful_load");
        getAndResetPreferenceCount(context, pingParams, "I", "failed_to_load");
        getAndResetPreferenceCount(context, pingParams, "J", "connect_to_idsc_failed_to_load");
        getAndResetPreferenceCount(context, pingParams, "K", "successful_update");
        getAndResetPreferenceCount(context, pingParams, "L", "failed_to_update");
        getAndResetPreferenceCount(context, pingParams, "M", "vault_not_found_error_to_unlock");
        getAndResetPreferenceCount(context, pingParams, "N", "io_error_to_unlock");
        getAndResetPreferenceCount(context, pingParams, "O", "passwd_error_to_unlock");
        getAndResetPreferenceCount(context, pingParams, "P", "certificate_error");
        getAndResetPreferenceCount(context, pingParams, "Q", "unknown_error_to_unlock");
        getAndResetPreferenceCount(context, pingParams, "R", "valut_version_imcompatible_to_unlock");
        getAndResetPreferenceCount(context, pingParams, "S", "norton_account_logout");
        // weekly_active_user is zeroed here, so initDailyActiveUser must set it again before the
        // next period reports 1.
        getAndResetPreferenceCount(context, pingParams, "U", "weekly_active_user");
        getAndResetPreferenceCount(context, pingParams, "V", "valut_logout");

        getAndResetPreferenceCount(context, pingParams, "W", "password_generator_used");
        getAndResetPreferenceCount(context, pingParams, "X", "password_generator_copied");
        getAndResetPreferenceCount(context, pingParams, "Y", "password_generator_new_password");

        sendPing(context, pingParams);

        Preference.setLong(context, PingType.IDSAFE.toString() + "TimeStamp",
                System.currentTimeMillis());
    }

    /**
     * Builds the T 4 ping from settings, PIN, key server and vault sync counters, zeroing each,
     * then stamps the MISC time.
     */
    private void miscSettingsPing(final Context context) {
        Log.d("PingImplement", "miscPing()...");

        final HashMap<String, String> pingParams = new HashMap<>();
        addCommonParams(context, pingParams);
        pingParams.put("T", "4");
        pingParams.put("A", Preference.getString(context, "ui_type")); // UI TYPE

        getAndResetPreferenceCount(context, pingParams, "B", "privacy_mode");
        getAndResetPreferenceCount(context, pingParams, "C", "safe_search");
        getAndResetPreferenceCount(context, pingParams, "D", "blocked_web");
        getAndResetPreferenceCount(context, pingParams, "E", "wax_filling");
        getAndResetPreferenceCount(context, pingParams, "G", "randomize_keypad_on");
        getAndResetPreferenceCount(context, pingParams, "H", "randomize_keypad_off");
        getAndResetPreferenceCount(context, pingParams, "I", "change_in_auto_lock_vault");
        getAndResetPreferenceCount(context, pingParams, "J", "change_in_clear_clipboard_interval");
        getAndResetPreferenceCount(context, pingParams, "K", "auto_save_logins_enable");
        getAndResetPreferenceCount(context, pingParams, "L", "auto_save_logins_disable");
        getAndResetPreferenceCount(context, pingParams, "M", "tutorials_used");
        getAndResetPreferenceCount(context, pingParams, "Q", "tutorial_popup_intro");
        getAndResetPreferenceCount(context, pingParams, "R", "no_of_change_pin_request");
        getAndResetPreferenceCount(context, pingParams, "S", "pin_delete_error");
        getAndResetPreferenceCount(context, pingParams, "U", "pin_deleted_vault_delete");
        getAndResetPreferenceCount(context, pingParams, "V", "pin_setup_failure_server");
        getAndResetPreferenceCount(context, pingParams, "W", "pin_setup_failure_write");
        getAndResetPreferenceCount(context, pingParams, "X", "nks_server_error_to_get_the_keys");
        getAndResetPreferenceCount(context, pingParams, "Y", "vault_sync_failure");
        getAndResetPreferenceCount(context, pingParams, "Z", "vault_sync_success");

        sendPing(context, pingParams);

        Preference.setLong(context, PingType.MISC.toString() + "TimeStamp",
                System.currentTimeMillis());
    }

    /**
     * Builds the T 7 ping from PIN, unlock and fingerprint counters; all fields use
     * read-and-reset, so each count covers only events since this ping last ran.
     */
    private void miscPing2(final Context context) {
        Log.d("PingImplement", "miscPing()...");

        final HashMap<String, String> pingParams = new HashMap<>();
        addCommonParams(context, pingParams);
        pingParams.put("T", "7");

        getAndResetPreferenceCount(context, pingParams, "A", "used_pin_for_vault_unlock");
        getAndResetPreferenceCount(context, pingParams, "B", "setup_pin_for_vault_unlock");
        getAndResetPreferenceCount(context, pingParams, "C", "pin_deleted_by_user_wrong_pinentry");
        getAndResetPreferenceCount(context, pingParams, "D", "pin_deleted_by_user_delete");
        getAndResetPreferenceCount(context, pingParams, "E", "pin_deleted_by_vault_password_change");
        getAndResetPreferenceCount(context, pingParams, "F", "pin_post_failed_due_to_timeout");
        getAndResetPreferenceCount(context, pingParams, "G", "pin_post_failed_due_to_connection_to_internet_lost");
        getAndResetPreferenceCount(context, pingParams, "H", "no_of_password_hint_shown");
        getAndResetPreferenceCount(context, pingParams, "I", "no_of_help_shown");
        getAndResetPreferenceCount(context, pingParams, "J", "no_of_times_user_selected_biometric_from_pin");
        getAndResetPreferenceCount(context, pingParams, "K", "no_of_times_user_selected_biometric_from_password");
        getAndResetPreferenceCount(context, pingParams, "L", "no_of_times_user_tapped_on_biometric_cta");
        getAndResetPreferenceCount(context, pingParams, "N", "no_of_unlock_vault_success_count_using_password");
        getAndResetPreferenceCount(context, pingParams, "O", "no_of_unlock_vault_failure_count_using_password");
        getAndResetPreferenceCount(context, pingParams, "P", "no_of_unlock_vault_success_count_using_pin");
        getAndResetPreferenceCount(context, pingParams, "Q", "no_of_unlock_vault_failure_count_using_pin");
        getAndResetPreferenceCount(context, pingParams, "R", "fingerprint_authnetication_success");
        getAndResetPreferenceCount(context, pingParams, "S", "fingerprint_authnetication_failure");
        getAndResetPreferenceCount(context, pingParams, "U", "finferprint_click_use_pin");
        getAndResetPreferenceCount(context, pingParams, "V", "finferprint_click_cancel");
        getAndResetPreferenceCount(context, pingParams, "W", "click_fingerprint_tab");
        getAndResetPreferenceCount(context, pingParams, "X", "click_activate_fingerprint");
        getAndResetPreferenceCount(context, pingParams, "Y", "click_no_thanks_fingerprint");
        getAndResetPreferenceCount(context, pingParams, "Z", "show_fingerprint_dialog_automatically");

        getAndResetPreferenceCount(context, pingParams, "AA", "pin_settings_biometric_auth_success");
        getAndResetPreferenceCount(context, pingParams, "AB", "pin_settings_password_auth_success");

        sendPing(context, pingParams);
    }

    /**
     * Builds the T 11 ping from browser, manual sync, card scan and login prompt counters, then
     * stamps the MISC time.
     */
    private void miscExtPing2(final Context context) {
        Log.d("PingImplement", "miscExtPing()...");

        final HashMap<String, String> pingParams = new HashMap<>();
        addCommonParams(context, pingParams);
        pingParams.put("T", "11");

        getAndResetPreferenceCount(context, pingParams, "A", "browser_no_of_times_opened");
        getAndResetPreferenceCount(context, pingParams, "B", "click_manual_sync");
        getAndResetPreferenceCount(context, pingParams, "C", "manual_sync_success");
        getAndResetPreferenceCount(context, pingParams, "D", "manual_sync_failure");
        getAndResetPreferenceCount(context, pingParams, "H", "credit_card_scan");
        getAndResetPreferenceCount(context, pingParams, "I", "credit_card_scan_success");
        getAndResetPreferenceCount(context, pingParams, "J", "credit_card_scan_cancel");
        getAndResetPreferenceCount(context, pingParams, "K", "credit_card_scan_no_camera_available");
        // Holds the highest scan interval recorded by sendHighestScanInterval rather than a count;
        // resetting it to 0 here lets the next period start a fresh maximum.
        getAndResetPreferenceCount(context, pingParams, "L", "credit_card_scan_interval");
        getAndResetPreferenceCount(context, pingParams, "M", "credit_card_scan_timed_out");
        getAndResetPreferenceCount(context, pingParams, "X", "password_login_prompts_shown");
        getAndResetPreferenceCount(context, pingParams, "Y", "pin_login_prompts_shown");
        getAndResetPreferenceCount(context, pingParams, "W", "na_login_prompts_shown");
        getAndResetPreferenceCount(context, pingParams, "Z", "wallet_item_copied");

        sendPing(context, pingParams);

        Preference.setLong(context, PingType.MISC.toString() + "TimeStamp",
                System.currentTimeMillis());
    }

    /**
     * Builds the T 6 ping from the daily activity flag, fill counters and help or feedback
     * counters, then stamps the DAILY time.
     */
    private void usageCountersPing(final Context context) {
        Log.d("PingImplement", "miscPing()...");

        final HashMap<String, String> pingParams = new HashMap<>();
        addCommonParams(context, pingParams);
        pingParams.put("T", "6");

        getAndResetPreferenceCount(context, pingParams, "A", "daily_active_user");
        getAndResetPreferenceCount(context, pingParams, "B", "waxfill_logins_success_count");
        getAndResetPreferenceCount(context, pingParams, "C", "waxfill_logins_failure_count");
        getAndResetPreferenceCount(context, pingParams, "D", "waxfill_address_success_count");
        getAndResetPreferenceCount(context, pingParams, "E", "waxfill_address_failure_count");
        // J is a string list rather than a count; it is sent as stored and then emptied to "".
        getAndResetPreferenceCountForString(context, pingParams, "J", "waxfill_js_errors");

        getAndResetPreferenceCount(context, pingParams, "K", "user_accepted_eula");
        getAndResetPreferenceCount(context, pingParams, "L", "favorites_added_manually");
        getAndResetPreferenceCount(context, pingParams, "M", "favorites_removed_manually");
        getAndResetPreferenceCount(context, pingParams, "N", "report_issue");
        getAndResetPreferenceCount(context, pingParams, "O", "rate_this_app");
        getAndResetPreferenceCount(context, pingParams, "P", "help_and_support_link");
        getAndResetPreferenceCount(context, pingParams, "Q", "medallia_feedback_link");
        getAndResetPreferenceCount(context, pingParams, "R", "vault_item_authentication_failed");

        sendPing(context, pingParams);

        Preference.setLong(context, PingType.DAILY.toString() + "TimeStamp", System.currentTimeMillis());
    }

    /**
     * Sends a one-field T 54 ping with the recovery notification count and stamps the MISC time.
     */
    private void recoverVaultPasswordPing(final Context context) {
        Log.d("PingImplement", "recoverVaultPasswordPings()...");
        final HashMap<String, String> pingParams = new HashMap<>();
        addCommonParams(context, pingParams);
        pingParams.put("T", "54");
        getAndResetPreferenceCount(context, pingParams, "AE", PREFERENCE_RECOVERY_PUSH_NOTIFICATION_DELIVERED);
        sendPing(context, pingParams);

        Preference.setLong(context, PingType.MISC.toString() + "TimeStamp", System.currentTimeMillis());
    }

    /**
     * Builds the T 18 remote unlock ping from registration, request and notification counters,
     * then stamps the DAILY time.
     */
    private void remoteUnlockPing(final Context context) {
        Log.d("PingImplement", "Remote Unlock vault pings");
        final HashMap<String, String> pingParams = new HashMap<>();
        addCommonParams(context, pingParams);
        pingParams.put("T", "18");

        getAndResetPreferenceCount(context, pingParams, "A", PREFERENCE_REMOTE_UNLOCK_REGISTRATION_SUCCESS);
        getAndResetPreferenceCount(context, pingParams, "B", PREFERENCE_REMOTE_UNLOCK_REGISTRATION_FAILED);
        getAndResetPreferenceCount(context, pingParams, "C", PREFERENCE_REMOTE_UNLOCK_REGISTRATION_NOT_SUPPORTED);
        getAndResetPreferenceCount(context, pingParams, "D", PREFERENCE_REMOTE_UNLOCK_REGISTRATION_UNAUTHORIZED);
        getAndResetPreferenceCount(context, pingParams, "E", PREFERENCE_REMOTE_UNLOCK_REQUEST_RECEIVED_VALID_ACCOUNT);
        getAndResetPreferenceCount(context, pingParams, "F", PREFERENCE_REMOTE_UNLOCK_REQUEST_NOTIFICATION_APPROVE_CLICK_COUNT);
        getAndResetPreferenceCount(context, pingParams, "G", PREFERENCE_REMOTE_UNLOCK_REQUEST_SENT_SUCESS);
        getAndResetPreferenceCount(context, pingParams, "H", PREFERENCE_REMOTE_UNLOCK_REQUEST_DENIED_CLICK_COUNT);
        getAndResetPreferenceCount(context, pingParams, "I", PREFERENCE_REMOTE_UNLOCK_NOTIFICATION_SIGN_IN_CLICK_COUNT);
        getAndResetPreferenceCount(context, pingParams, "J", PREFERENCE_REMOTE_UNLOCK_NOTIFICATION_CANCEL_CLICK_COUNT);
        getAndResetPreferenceCount(context, pingParams, "K", PREFERENCE_REMOTE_UNLOCK_REQUEST_TIMEOUT);
        getAndResetPreferenceCount(context, pingParams, "L", PREFERENCE_REMOTE_UNLOCK_REQUEST_RESPONSE_TIMOUT);
        // M carries the comma-separated error texts collected by remoteUnlockErrorMessage, while N
        // carries how many errors were recorded, including ones whose text was already in the
        // list.
        getAndResetPreferenceCountForString(context, pingParams, "M", PREFERENCE_REMOTE_UNLOCK_ERROR_MESSAGE);
        getAndResetPreferenceCount(context, pingParams, "N", PREFERENCE_REMOTE_UNLOCK_ERROR_MESSAGE_COUNT);
        getAndResetPreferenceCount(context, pingParams, "O", PREFERENCE_REMOTE_UNLOCK_REQUEST_RECEIVED_INVALID_ACCOUNT);
        getAndResetPreferenceCount(context, pingParams, "P", PREFERENCE_REMOTE_UNLOCK_RE_REGISTRATION_SUCCESS);
        getAndResetPreferenceCount(context, pingParams, "Q", PREFERENCE_REMOTE_UNLOCK_FORCE_REGISTRATION_SUCCESS);
        getAndResetPreferenceCount(context, pingParams, "R", PREFERENCE_REMOTE_UNLOCK_FORCE_REGISTRATION_FAILED);
        getAndResetPreferenceCount(context, pingParams, "S", PREFERENCE_NOTIFICATION_PERMISSION_GRANTED);
        getAndResetPreferenceCount(context, pingParams, "U", PREFERENCE_NOTIFICATION_PERMISSION_DENIED);

        sendPing(context, pingParams);

        Preference.setLong(context, PingType.DAILY.toString() + "TimeStamp", System.currentTimeMillis());
    }

    /**
     * Builds the T 16 ping from the widget, password prompt, widget tour and non-auto-save
     * lock-state counters, then stamps the MISC time.
     */
    private void widgetPing(final Context context) {
        Log.d("PingImplement", "requireVaultPassAndWidget()...");

        final HashMap<String, String> pingParams = new HashMap<>();
        addCommonParams(context, pingParams);
        pingParams.put("T", "16");

        getAndResetPreferenceCount(context, pingParams, "A", "fw_setting_up");
        getAndResetPreferenceCount(context, pingParams, "B", "fw_refreshing");
        getAndResetPreferenceCount(context, pingParams, "C", "fw_clicking_item");
        getAndResetPreferenceCount(context, pingParams, "D", "fw_downloading");

        getAndResetPreferenceCount(context, pingParams, "E", "hw_setting_up");
        getAndResetPreferenceCount(context, pingParams, "F", "hw_refreshing");
        getAndResetPreferenceCount(context, pingParams, "G", "hw_clicking_item");

        getAndResetPreferenceCount(context, pingParams, "H", "rrv_show_dialog_if_secure_login");
        getAndResetPreferenceCount(context, pingParams, "I", "rrv_dialog_cancel");
        getAndResetPreferenceCount(context, pingParams, "J", "rrv_wrong_password");
        getAndResetPreferenceCount(context, pingParams, "K", "rrv_success");

        getAndResetPreferenceCount(context, pingParams, "L", "widget_tour_shown");
        getAndResetPreferenceCount(context, pingParams, "M", "widget_show_me_how");
        getAndResetPreferenceCount(context, pingParams, "N", "widget_no_thanks");
        getAndResetPreferenceCount(context, pingParams, "O", "widget_ok");
        getAndResetPreferenceCount(context, pingParams, "P", "preference_click_create_vault_contact_support_link");
        getAndResetPreferenceCount(context, pingParams, "Q", "preference_obfuscation_and_vault_null");

        // Count of number of times CCT launched
        getAndResetPreferenceCount(context, pingParams, "R", PREFERENCE_NO_OF_TIMES_CCT_LAUNCHED);

        //AAFS
        getAndResetPreferenceCount(context, pingParams, "S", "aafs_na_locked_state_count");
        getAndResetPreferenceCount(context, pingParams, "U", "aafs_vault_locked_state_count");
        getAndResetPreferenceCount(context, pingParams, "V", "aafs_vault_unlocked_state_count");
        getAndResetPreferenceCount(context, pingParams, "W", "aafs_signin_to_id_safe_prompt_window_click_count");
        getAndResetPreferenceCount(context, pingParams, "X", "aafs_unlock_vault_prompt_window_click_count");
        getAndResetPreferenceCount(context, pingParams, "Y", "aafs_fingerprint_dialog_shown_count");
        getAndResetPreferenceCount(context, pingParams, "Z", "aafs_fingeprint_dialog_showns_count");

        sendPing(context, pingParams);

        Preference.setLong(context, PingType.MISC.toString() + "TimeStamp", System.currentTimeMillis());
    }

    /**
     * Builds the T 17 ping from the non-auto-save dialog, login and tour counters written by the
     * AAFS recorder methods when autoSave is false, then stamps the MISC time.
     */
    private void autofillServicePing(final Context context) {
        Log.d("PingImplement", "requireVaultPassAndWidget()...");

        final HashMap<String, String> pingParams = new HashMap<>();
        addCommonParams(context, pingParams);
        pingParams.put("T", "17");

        getAndResetPreferenceCount(context, pingParams, "A", "aafs_password_dialog_shown_count");
        getAndResetPreferenceCount(context, pingParams, "B", "aafs_cancel_vault_unlock_dialog_count");
        getAndResetPreferenceCount(context, pingParams, "C", "aafs_fingerprint_dialog_use_password_click_count");
        getAndResetPreferenceCount(context, pingParams, "D", "move_to_pin_on_incorrect_fingeprint_limit_exceeds_count");
        getAndResetPreferenceCount(context, pingParams, "E", "aafs_fingeprint_login_success_count");
        getAndResetPreferenceCount(context, pingParams, "F", "aafs_fingeprint_login_failure_count");
        getAndResetPreferenceCount(context, pingParams, "G", "move_to_password_on_incorrect_pin_limit_exceeds_count");
        getAndResetPreferenceCount(context, pingParams, "H", "aafs_pin_dialog_unlock_button_click_count");
        getAndResetPreferenceCount(context, pingParams, "I", "aafs_pin_login_success_count");
        getAndResetPreferenceCount(context, pingParams, "J", "aafs_pim_login_failure_count");
        getAndResetPreferenceCount(context, pingParams, "K", "aafs_password_dialog_unlock_button_click_count");
        getAndResetPreferenceCount(context, pingParams, "L", "aafs_password_login_success_count");
        getAndResetPreferenceCount(context, pingParams, "M", "aafs_password_login_failure_count");
        getAndResetPreferenceCount(context, pingParams, "N", "aafs_password_login_hint_click_count");
        getAndResetPreferenceCount(context, pingParams, "O", "aafs_successful_na_login_count");
        getAndResetPreferenceCount(context, pingParams, "P", "aafs_failure_na_login_count");
        getAndResetPreferenceCount(context, pingParams, "Q", "aafs_set_vault_login_items_in_dropdown_success_count");
        getAndResetPreferenceCount(context, pingParams, "R", "aafs_tour_page_shown_count");
        getAndResetPreferenceCount(context, pingParams, "W", "aafs_settings_turn_on_service_link_click_count");
        getAndResetPreferenceCount(context, pingParams, "Y", "aafs_autofill_service_enabled_count");
        getAndResetPreferenceCount(context, pingParams, "Z", "aafs_my_vault_turn_on_service_link_click_count");

        sendPing(context, pingParams);

        Preference.setLong(context, PingType.MISC.toString() + "TimeStamp", System.currentTimeMillis());
    }

    /**
     * Builds the T 19 ping from the sites and apps tour counters, then stamps the MISC time.
     */
    private void sitesAndAppsAutofillPing(final Context context) {
        Log.d("PingImplement", "sitesAndAppsAutofill()...");

        final HashMap<String, String> pingParams = new HashMap<>();
        addCommonParams(context, pingParams);
        pingParams.put("T", "19");

        getAndResetPreferenceCount(context, pingParams, "A", "sites_and_aafs_tour_launched");
        getAndResetPreferenceCount(context, pingParams, "B", "sites_and_aafs_tour_skip_clicked");
        getAndResetPreferenceCount(context, pingParams, "C", "sites_and_aafs_tour_dont_show_clicked");
        getAndResetPreferenceCount(context, pingParams, "D", "sites_and_aafs_tour_autofill_clicked");
        getAndResetPreferenceCount(context, pingParams, "E", "sites_and_aafs_tour_websites_autofill_clicked");
        getAndResetPreferenceCount(context, pingParams, "F", "sites_and_aafs_tour_accessibility_enabled_count");
        getAndResetPreferenceCount(context, pingParams, "G", "sites_and_aafs_tour_draw_over_other_enabled_count");
        getAndResetPreferenceCount(context, pingParams, "H", "sites_and_aafs_turn_of_apps_autofill");

        sendPing(context, pingParams);

        Preference.setLong(context, PingType.MISC.toString() + "TimeStamp", System.currentTimeMillis());
    }

    /**
     * Builds the T 12 ping from the non-browser-variant accessibility counters, then stamps the
     * MISC time.
     */
    private void accessibilityPing(final Context context) {
        Log.d("PingImplement", "accessibilityPings()...");

        final HashMap<String, String> pingParams = new HashMap<>();
        addCommonParams(context, pingParams);
        pingParams.put("T", "12");


        getAndResetPreferenceCount(context, pingParams, "A", "tpa_accessibility_yes_count");
        getAndResetPreferenceCount(context, pingParams, "B", "tpa_accessibility_no_count");
        getAndResetPreferenceCount(context, pingParams, "C", "accessibility_vault_open_count");
        getAndResetPreferenceCount(context, pingParams, "D", "accessibility_vault_closed_count");
        getAndResetPreferenceCount(context, pingParams, "E", "tpa_accessibilty_mult_disp_count");
        getAndResetPreferenceCount(context, pingParams, "F", "tpa_accessibilty_multi_select_count");
        getAndResetPreferenceCount(context, pingParams, "G", "tpa_accessibilty_multi_cancel_count");
        getAndResetPreferenceCount(context, pingParams, "H", "tpa_accessiblity_link_click_count");

        getAndResetPreferenceCount(context, pingParams, "I", "tpa_accessibility_username_success_count");
        getAndResetPreferenceCount(context, pingParams, "J", "tpa_accessibilty_username_failure_count");
        getAndResetPreferenceCount(context, pingParams, "K", "tpa_accessibility_password_success_count");
        getAndResetPreferenceCount(context, pingParams, "L", "tpa_accessibilty_passowrd_failure_count");

        // M to P are read as strings and cleared to "" after sending, unlike the neighbouring int
        // counts.
        getAndResetPreferenceCountForString(context, pingParams, "M", "tpa_accessibilty_username_success_urls");
        getAndResetPreferenceCountForString(context, pingParams, "N", "tpa_accessibilty_username_failure_urls");
        getAndResetPreferenceCountForString(context, pingParams, "O", "tpa_accessibilty_password_success_urls");
        getAndResetPreferenceCountForString(context, pingParams, "P", "tpa_accessibilty_password_failure_urls");

        getAndResetPreferenceCount(context, pingParams, "Q", "tpa_accessibilty_click_norton_icon");
        getAndResetPreferenceCount(context, pingParams, "R", "tpa_accessibilty_click_open_settings");
        getAndResetPreferenceCount(context, pingParams, "S", "tpa_accessibilty_click_show_me_how");
        getAndResetPreferenceCount(context, pingParams, "U", "tpa_accessibilty_click_i_will_do_this_later");
        getAndResetPreferenceCount(context, pingParams, "V", "tpa_accessibilty_click_no_thanks");

        getAndResetPreferenceCount(context, pingParams, "W", "tpa_app_autofill_on");
        getAndResetPreferenceCount(context, pingParams, "X", "tpa_app_autofill_off");

        getAndResetPreferenceCount(context, pingParams, "Y", "app_accessibility_username_success_count");
        getAndResetPreferenceCount(context, pingParams, "Z", "browser_accessibility_username_success_count");

        sendPing(context, pingParams);

        Preference.setLong(context, PingType.MISC.toString() + "TimeStamp",
                System.currentTimeMillis());
    }

    /**
     * Builds the T 14 ping from the browser-variant accessibility counters and the GPI click
     * counters, then stamps the MISC time.
     */
    private void chromeAutoLogonPing(final Context context) {
        Log.d("PingImplement", "chromeAutoLogonUsingAccessibility()...");

        final HashMap<String, String> pingParams = new HashMap<>();
        addCommonParams(context, pingParams);
        pingParams.put("T", "14");

        getAndResetPreferenceCount(context, pingParams, "A", "tpa_chrome_accessibility_yes_count");
        getAndResetPreferenceCount(context, pingParams, "B", "tpa_chrome_accessibility_no_count");
        getAndResetPreferenceCount(context, pingParams, "C", "accessibility_chrome_vault_open_count");
        getAndResetPreferenceCount(context, pingParams, "D", "accessibility_chrome_vault_closed_count");
        getAndResetPreferenceCount(context, pingParams, "E", "tpa_chrome_accessibilty_mult_disp_count");
        getAndResetPreferenceCount(context, pingParams, "F", "tpa_chrome_accessibilty_multi_select_count");
        getAndResetPreferenceCount(context, pingParams, "G", "tpa_chrome_accessibilty_multi_cancel_count");
        getAndResetPreferenceCount(context, pingParams, "H", "tpa_chrome_accessibility_username_success_count");
        getAndResetPreferenceCount(context, pingParams, "I", "tpa_chrome_accessibilty_username_failure_count");
        getAndResetPreferenceCount(context, pingParams, "J", "tpa_chrome_accessibility_password_success_count");
        getAndResetPreferenceCount(context, pingParams, "K", "tpa_chrome_accessibilty_passowrd_failure_count");
        getAndResetPreferenceCountForString(context, pingParams, "L", "tpa_chrome_accessibilty_username_success_urls");
        getAndResetPreferenceCountForString(context, pingParams, "M", "tpa_chrome_accessibilty_username_failure_urls");
        getAndResetPreferenceCountForString(context, pingParams, "N", "tpa_chrome_accessibilty_password_success_urls");
        getAndResetPreferenceCountForString(context, pingParams, "O", "tpa_chrome_accessibilty_password_failure_urls");
        getAndResetPreferenceCount(context, pingParams, "p", "tpa_chrome_accessibilty_click_norton_icon");
        getAndResetPreferenceCount(context, pingParams, "Q", "gpi_click_generate_link");
        getAndResetPreferenceCount(context, pingParams, "R", "gpi_click_close");
        getAndResetPreferenceCount(context, pingParams, "S", "gpi_click_save");
        getAndResetPreferenceCount(context, pingParams, "U", "gpi_click_copy_to_clipboard");
        getAndResetPreferenceCount(context, pingParams, "V", "gpi_regenrate_password");
        getAndResetPreferenceCount(context, pingParams, "W", "auto_logout_na_sync_failure");

        sendPing(context, pingParams);

        Preference.setLong(context, PingType.MISC.toString() + "TimeStamp",
                System.currentTimeMillis());
    }

    /**
     * Builds the T 13 ping from card fill and save counters, the auto login, key handling and OIDC
     * counters and the remote unlock tour counters, then stamps the MISC time.
     */
    private void waxFillCreditCardPing(final Context context) {
        Log.d("PingImplement", "accessibilityPings()...");

        final HashMap<String, String> pingParams = new HashMap<>();
        addCommonParams(context, pingParams);
        pingParams.put("T", "13");


        getAndResetPreferenceCount(context, pingParams, "A", "waxfill_cc_success_count");
        getAndResetPreferenceCount(context, pingParams, "B", "waxfill_cc_failure_count");
        getAndResetPreferenceCount(context, pingParams, "C", "waxfill_cc_mult_disp_count");
        getAndResetPreferenceCount(context, pingParams, "D", "waxfill_cc_mult_select_count");
        getAndResetPreferenceCount(context, pingParams, "E", "waxfill_cc_mult_cancel_count");

        // F, G, J and K are string fields, sent as stored and emptied; the card save recorders in
        // this class only increment the int counts H and I.
        getAndResetPreferenceCountForString(context, pingParams, "F", "waxfill_cc_success_urls");
        getAndResetPreferenceCountForString(context, pingParams, "G", "waxfill_cc_failure_urls");

        getAndResetPreferenceCount(context, pingParams, "H", "wafill_cc_save_success_count");
        getAndResetPreferenceCount(context, pingParams, "I", "wafill_cc_save_failure_count");
        getAndResetPreferenceCountForString(context, pingParams, "J", "wafill_cc_save_success_urls");
        getAndResetPreferenceCountForString(context, pingParams, "K", "wafill_cc_save_failure_urls");

        getAndResetPreferenceCount(context, pingParams, "L", "ping_event_login_items_obfuscation_key_null_handling");
        getAndResetPreferenceCount(context, pingParams, "M", "ping_event_auto_login_started");

        getAndResetPreferenceCount(context, pingParams, "N", "ping_event_oidc_support");

        getAndResetPreferenceCount(context, pingParams, "O", "remote_unlock_tour_shown");
        getAndResetPreferenceCount(context, pingParams, "P", "remote_unlock_tour_click_got_it");
        getAndResetPreferenceCount(context, pingParams, "Q", "remote_unlock_tour_click_learn_more");
        getAndResetPreferenceCount(context, pingParams, "R", "remote_unlock_tour_click_enable");

        sendPing(context, pingParams);

        Preference.setLong(context, PingType.MISC.toString() + "TimeStamp",
                System.currentTimeMillis());
    }

    /**
     * The GPI recorders feed Q to V of the T 14 ping built by chromeAutoLogonPing.
     */
    public void clickGPILink(final Context context) {
        incrementByOne(context, "gpi_click_generate_link");
    }

    public void clickGPIReGenerate(final Context context) {
        incrementByOne(context, "gpi_regenrate_password");
    }

    public void clickGPICopyToClipboard(final Context context) {
        incrementByOne(context, "gpi_click_copy_to_clipboard");
    }

    public void clickGPISave(final Context context) {
        incrementByOne(context, "gpi_click_save");
    }

    public void clickGPIClose(final Context context) {
        incrementByOne(context, "gpi_click_close");
    }

    /**
     * Reported as W of the T 14 ping.
     */
    public void autoLogoutNASyncFailure(final Context context) {
        incrementByOne(context, "auto_logout_na_sync_failure");
    }

    /**
     * Builds the T 8 ping of vault and account activity counters and item totals; it writes no
     * timestamp of its own.
     */
    private void genericPing(final Context context) {
        Log.d("PingImplement", "Generic Ping()...");

        final HashMap<String, String> pingParams = new HashMap<>();
        addCommonParams(context, pingParams);

        pingParams.put("T", "8");
        // The account screen interval is stored as a long, so the long variant reads and zeroes
        // it.
        getAndResetPreferenceCountForLong(context, pingParams, "A", "ping_event_norton_account_screen_interval");
        getAndResetPreferenceCount(context, pingParams, "B", "ping_event_setup_na");
        getAndResetPreferenceCount(context, pingParams, "E", "ping_event_create_vault_success");
        getAndResetPreferenceCount(context, pingParams, "F", "ping_event_create_vault_failure");
        getAndResetPreferenceCount(context, pingParams, "G", "ping_event_setup_vault");

        getAndResetPreferenceCount(context, pingParams, "H", "ping_event_new_login_captured");
        getAndResetPreferenceCount(context, pingParams, "I", "ping_event_new_login_added_manually");
        getAndResetPreferenceCount(context, pingParams, "J", "ping_event_new_address_added_manually");
        getAndResetPreferenceCount(context, pingParams, "K", "ping_event_new_note_added_manually");

        getAndResetPreferenceCount(context, pingParams, "L", "ping_event_number_of_favorite_as_of_today");
        // M, N and O use getPreferenceCount, which leaves the stored total in place, so the same
        // value is sent again until a setter changes it.
        getPreferenceCount(context, pingParams, "M", "ping_event_number_of_logins_as_of_today");
        getPreferenceCount(context, pingParams, "N", "ping_event_number_of_cards_as_of_today");
        getPreferenceCount(context, pingParams, "O", "ping_event_number_of_notes_as_of_today");
        getAndResetPreferenceCount(context, pingParams, "P",
                "failure_encrypt_random_after_fingerprint_auth_success");
        getAndResetPreferenceCount(context,pingParams,"Q","ping_event_number_of_times_user_locked_vault");

        getAndResetPreferenceCount(context, pingParams, "R", "ping_event_number_of_copy_username");
        getAndResetPreferenceCount(context, pingParams, "S", "ping_event_number_of_copy_password");
        getAndResetPreferenceCount(context, pingParams,"U","ping_event_number_of_times_user_signed_out_na");
        getAndResetPreferenceCount(context, pingParams,"V","ping_event_number_of_times_app_signed_out_na_due_to_error");
        getAndResetPreferenceCount(context, pingParams, "W", "ping_event_new_cards_added_manually");
        getAndResetPreferenceCount(context,pingParams,"X","ping_event_new_banks_added_manually");
        getAndResetPreferenceCount(context,pingParams,"Y","ping_event_number_of_banks_as_of_today");
        getAndResetPreferenceCount(context, pingParams,"Z","ping_event_number_of_addresses_as_of_today");


        sendPing(context, pingParams);
    }

    //------------------ Error code pings -------------------------------------//
    private void idSafeErrorPing(final Context context) {
        // Turns every stored error record into its own T 5 ping, then clears the store and stamps
        // the ERROR time.
        Log.d("PingImplement", "idSafePing()...");

        // Iterate through each error ping
        for (HashMap<String, String> pingParams : ErrorCodeHandler.getPingResult()) {

            // Common fields are added after the record's own fields, so any "error" or "product"
            // key the record holds is replaced by the shared value.
            addCommonParams(context, pingParams);
            pingParams.put("T", "5");

            sendPing(context, pingParams);
        }

        // sendPing catches its own exceptions, so the loop always reaches this point and the store
        // is cleared once every record has been handed to sendPing.
        ErrorDatabase.getInstance().deleteAll();

        Preference.setLong(context, PingType.ERROR.toString() + "TimeStamp", System.currentTimeMillis());
    }

    ////----------------- End Error code ping -----------------------////


    public void autoLoginStarted(final Context mContext) {
        // Reported as M by waxFillCreditCardPing; the existence check writes 0 first if reading
        // the key throws, so the increment starts from a readable int.
        this.ensurePreferenceExists(mContext, "ping_event_auto_login_started");
        incrementByOne(mContext, "ping_event_auto_login_started");
    }

    public void loginObfuscationKeyCrashHandle(final Context mContext) {
        // Reported as L by waxFillCreditCardPing.
        this.ensurePreferenceExists(mContext, "ping_event_login_items_obfuscation_key_null_handling");
        incrementByOne(mContext, "ping_event_login_items_obfuscation_key_null_handling");
    }

    public void oidcSupport(final Context mContext) {
        // Reported as N by waxFillCreditCardPing.
        this.ensurePreferenceExists(mContext, "ping_event_oidc_support");
        incrementByOne(mContext, "ping_event_oidc_support");
    }

    /**
     * Shared by every counter recorder: reads the stored int, adds byValue and writes it back. A
     * null context is logged and ignored, so recorders called without a context lose that event.
     */
    public void increment(final Context context, final int byValue, final String key) {
        if (context == null) {
            SentryLogcatAdapter.w("PingImplement", "Unable to increment " + key + " due to some error.");
            return;
        }

        int result;
        // Plain int addition, so a counter at Integer.MAX_VALUE wraps to a negative number; the
        // read and write are separate calls, so two threads incrementing at once can lose one
        // update.
        result = Preference.getInt(context, key) + byValue;

        Preference.setInt(context, key, result);
        Log.d("PingImplement", key + ": " + result);

    }

    public void incrementByOne(final Context context, final String key) {
        increment(context, 1, key);
    }

    /**
     * Keeps the largest value seen since the last reset. Example: stored 4, result 7 stores 7; a
     * later result of 3 leaves 7. The log line shows the passed result even when it is not stored.
     */
    public void sendHighestScanInterval(final Context context, final String key, final int result) {
        if (context == null) {
            SentryLogcatAdapter.w("PingImplement", "Unable to set " + key + " due to some error.");
            return;
        }

        if (result > Preference.getInt(context, key)) {
            Preference.setInt(context, key, result);
        }

        Log.d("PingImplement", key + ": " + result);
    }

    /**
     * Writes 0 only when reading the key throws, for example when a value of another type is
     * stored under it; a readable key is left untouched.
     */
    private void ensurePreferenceExists(final Context context, final String key) {
        try {
            Preference.getInt(context, key);
        } catch (Exception e) {
            //Set preference if not exists
            Preference.setInt(context, key, 0);
        }
    }

    /**
     * Appends a new error text to the comma-separated list under pingKey unless it is already
     * there. Example: stored "e1" plus "e2" gives "e1,e2"; a null text is ignored.
     */
    public void setSeamlessOnBoardErrors(final Context context, String pingKey, String
            errors) {
        if (errors == null) {
            return;
        }
        final String error = Preference.getString(context, pingKey);
        if (!TextUtils.isEmpty(error)) {
            // contains is a substring test, so a text that appears inside an existing entry is
            // also skipped.
            if (error.contains(errors)) {
                return;
            }
            errors = error + ',' + errors;
        }
        //Save all errors in preference.
        Preference.setString(context, pingKey, errors);
    }

    /**
     * Same append-unless-present logic as setSeamlessOnBoardErrors, writing to the key the caller
     * passes.
     */
    public void failureOnExtractingPayload(final Context context, String pingKey, String
            errors) {
        if (errors == null) {
            return;
        }
        final String error = Preference.getString(context, pingKey);
        if (!TextUtils.isEmpty(error)) {
            if (error.contains(errors)) {
                return;
            }
            errors = error + ',' + errors;
        }
        //Save all errors in preference.
        Preference.setString(context, pingKey, errors);
    }

    /**
     * The fw counters are reported as A to D of the T 16 ping by widgetPing.
     */
    public void favoriteWidgetSetUp(final Context mContext) {
        incrementByOne(mContext, "fw_setting_up");
    }

    public void favoriteWidgetRefresh(final Context mContext) {
        incrementByOne(mContext, "fw_refreshing");
    }

    public void favoriteWidgetClickItem(final Context mContext) {
        incrementByOne(mContext, "fw_clicking_item");
    }

    public void favoriteWidgetDownload(final Context mContext) {
        incrementByOne(mContext, "fw_downloading");
    }

    /**
     * The hw counters are reported as E to G by widgetPing.
     */
    public void historyWidgtSetUp(final Context mContext) {
        incrementByOne(mContext, "hw_setting_up");
    }

    public void historyWidgetRefresh(final Context mContext) {
        incrementByOne(mContext, "hw_refreshing");
    }

    public void historyWidgetClickItem(final Context mContext) {
        incrementByOne(mContext, "hw_clicking_item");
    }

    /**
     * The rrv counters are reported as H to K by widgetPing.
     */
    public void requireVaultPasswordShowDialog(final Context mContext) {
        incrementByOne(mContext, "rrv_show_dialog_if_secure_login");
    }

    public void requireVaultPasswordCanelDialog(final Context mContext) {
        incrementByOne(mContext, "rrv_dialog_cancel");
    }

    public void requireVaultPasswordWrongPassword(final Context mContext) {
        incrementByOne(mContext, "rrv_wrong_password");
    }

    public void requireVaultPasswordSuccess(final Context mContext) {
        incrementByOne(mContext, "rrv_success");
    }

    /**
     * Widget tour counters are reported as L to O by widgetPing.
     */
    public void widgetTourShwon(final Context mContext) {
        incrementByOne(mContext, "widget_tour_shown");
    }

    public void widgetTourShowMeHow(final Context mContext) {
        incrementByOne(mContext, "widget_show_me_how");
    }

    public void widgetTourNoThanks(final Context mContext) {
        incrementByOne(mContext, "widget_no_thanks");
    }

    public void widgetTourOK(final Context mContext) {
        incrementByOne(mContext, "widget_ok");
    }

    /**
     * Reported as P by widgetPing.
     */
    public void clickCreateVaultContactSupportLink(final Context mContext) {
        incrementByOne(mContext, "preference_click_create_vault_contact_support_link");
    }

    /**
     * Reported as Q by widgetPing.
     */
    public void obfuscationAndVaultNull(final Context mContext) {
        incrementByOne(mContext, "preference_obfuscation_and_vault_null");
    }


    /**
     * In the AAFS recorders the autoSave flag chooses the key family: aafs_auto_save_ keys go to
     * the T 31 ping of autoFillServiceAutoSavePing, the others to the T 17 or T 16 pings.
     */
    public void clickOnUsePasswordInFingerpintDialogAAFS(final Context mContext,boolean autoSave) {
        if(autoSave) {
            incrementByOne(mContext, "aafs_auto_save_fingerprint_dialog_use_password_click_count");
        }else{
            incrementByOne(mContext, "aafs_fingerprint_dialog_use_password_click_count");
        }
    }

    /**
     * Reported as X by miscExtPing2.
     */
    public void passwordPromptsShown(final Context context) {
        incrementByOne(context, "password_login_prompts_shown");
    }


    /**
     * Non-auto-save count is A of the T 17 ping; the auto-save count is F of T 31.
     */
    public void passwordDialogShownAAFS(final Context mContext,boolean autoSave) {
        if(autoSave) {
            incrementByOne(mContext, "aafs_auto_save_password_dialog_shown_count");
        }else{
            incrementByOne(mContext, "aafs_password_dialog_shown_count");
        }
    }

    /**
     * Reported as R of the T 17 ping.
     */
    public void tourPageShownAAFS(final Context mContext) {
        incrementByOne(mContext, "aafs_tour_page_shown_count");
    }

    /**
     * Reported as Y of the T 17 ping.
     */
    public void autofillServiceEnableCountAAFS(final Context mContext) {
        incrementByOne(mContext, "aafs_autofill_service_enabled_count");

    }

    /**
     * Reported as X of the T 16 ping.
     */
    public void clicksOnUnlockYourVaultPrompt(final Context mContext) {
        incrementByOne(mContext, "aafs_unlock_vault_prompt_window_click_count");
    }

    /**
     * Reported as W of the T 16 ping.
     */
    public void clicksOnSignInToIDSafePrompt(final Context mContext) {
        incrementByOne(mContext, "aafs_signin_to_id_safe_prompt_window_click_count");
    }

    /**
     * Reported as Z of the T 17 ping.
     */
    public void clicksOnMyVaultTurnOnServiceAAFS(final Context mContext) {
        incrementByOne(mContext, "aafs_my_vault_turn_on_service_link_click_count");
    }

    /**
     * Non-auto-save count is N of T 17; the auto-save count is S of T 31.
     */
    public void clicksOnPasswordHintAAFS(final Context mContext,boolean autoSave) {
        if(autoSave) {
            incrementByOne(mContext, "aafs_auto_save_password_login_hint_click_count");
        }else{
            incrementByOne(mContext, "aafs_password_login_hint_click_count");
        }
    }

    /**
     * Reported as W of the T 17 ping.
     */
    public void clicksOnSettingsTurnOnServiceAAFS(final Context mContext) {
        incrementByOne(mContext, "aafs_settings_turn_on_service_link_click_count");
    }

    /**
     * Non-auto-save count is H of T 17; the auto-save count is M of T 31.
     */
    public void clicksOnUnlcokInPINDialogAAFS(final Context mContext,boolean autoSave) {
        if(autoSave) {
            incrementByOne(mContext, "aafs_auto_save_pin_dialog_unlock_button_click_count");
        }else{
            incrementByOne(mContext, "aafs_pin_dialog_unlock_button_click_count");
        }
    }

    /**
     * Non-auto-save count is K of T 17; the auto-save count is P of T 31.
     */
    public void clicksOnUnlcokInPasswordDialogAAFS(final Context mContext,boolean autoSave) {
        if(autoSave) {
            incrementByOne(mContext, "aafs_auto_save_password_dialog_unlock_button_click_count");
        }else{
            incrementByOne(mContext, "aafs_password_dialog_unlock_button_click_count");
        }
    }

    /**
     * Non-auto-save count is O of T 17; the auto-save count is U of T 31.
     */
    public void successfullNALoginAAFS(final Context mContext,boolean autoSave) {
        if(autoSave) {
            incrementByOne(mContext, "aafs_auto_save_successful_na_login_count");
        }else{
            incrementByOne(mContext, "aafs_successful_na_login_count");
        }
    }

    /**
     * Non-auto-save count is P of T 17; the auto-save count is V of T 31.
     */
    public void failureNALoginAAFS(final Context mContext,boolean autoSave) {
        if(autoSave) {
            incrementByOne(mContext, "aafs_auto_save_failure_na_login_count");
        }else{
            incrementByOne(mContext, "aafs_failure_na_login_count");
        }
    }

    /**
     * Non-auto-save count is B of T 17; the auto-save key, spelled as stored, is G of T 31.
     */
    public void cancelVaultUnlockDialogAAFS(final Context mContext,boolean autoSave) {
        if(autoSave) {
            incrementByOne(mContext, "aafs_autpo_save_cancel_vault_unlock_dialog_count");
        }else{
            incrementByOne(mContext, "aafs_cancel_vault_unlock_dialog_count");
        }
    }

    public void setVaultItemsToDropdownSuccessAAFS(final Context mContext) {
        incrementByOne(mContext, "aafs_set_vault_login_items_in_dropdown_success_count");
    }

    public void pinDialogShownAAFS(final Context mContext,boolean autoSave) {
        if(autoSave) {
            incrementByOne(mContext, "aafs_auto_save_fingerprint_dialog_shown_count");
        }else{
            incrementByOne(mContext, "aafs_fingeprint_dialog_showns_count");
        }
    }

    /**
     * Non-auto-save count is E of T 17; the auto-save count is J of T 31.
     */
    public void fingerpintLoginSuccessAAFS(final Context mContext,boolean autoSave) {
        if(autoSave) {
            incrementByOne(mContext, "aafs_auto_save_fingeprint_login_success_count");
        }else{
            incrementByOne(mContext, "aafs_fingeprint_login_success_count");
        }
    }

    /**
     * Non-auto-save count is F of T 17; the auto-save count is K of T 31.
     */
    public void fingeprintLoginFailureAAFS(final Context mContext,boolean autoSave) {
        if(autoSave) {
            incrementByOne(mContext, "aafs_auto_save_fingeprint_login_failure_count");
        }else{
            incrementByOne(mContext, "aafs_fingeprint_login_failure_count");
        }

    }

    public void pinLoginSuccessAAFS(final Context mContext,boolean autoSave) {
        if(autoSave) {
            incrementByOne(mContext, "aafs_auto_save_pin_login_success_count");
        }else{
            incrementByOne(mContext, "aafs_pin_login_success_count");
        }
    }

    /**
     * Non-auto-save key, spelled as stored, is J of T 17; the auto-save count is O of T 31.
     */
    public void pinLoginFailureAAFS(final Context mContext,boolean autoSave) {
        if(autoSave) {
            incrementByOne(mContext, "aafs_auto_save_pin_login_failure_count");
        }else{
            incrementByOne(mContext, "aafs_pim_login_failure_count");
        }
    }

    /**
     * Non-auto-save count is G of T 17; the auto-save count is L of T 31.
     */
    public void moveToPasswordOnIncorrectPINLimitExceedsAAFS(final Context mContext,boolean autoSave) {
        if(autoSave) {
            incrementByOne(mContext, "aafs_auto_save_move_to_password_on_incorrect_pin_limit_exceeds_count");
        }else{
            incrementByOne(mContext, "move_to_password_on_incorrect_pin_limit_exceeds_count");
        }
    }

    /**
     * Non-auto-save count is L of T 17; the auto-save count is Q of T 31.
     */
    public void passwordLoginSuccessCountAAFS(final Context mContext,boolean autoSave) {
        if(autoSave) {
            incrementByOne(mContext, "aafs_auto_save_password_login_success_count");
        }else{
            incrementByOne(mContext, "aafs_password_login_success_count");
        }
    }

    /**
     * Non-auto-save count is M of T 17; the auto-save count is R of T 31.
     */
    public void passwordLoginFailureCountAAFS(final Context mContext,boolean autoSave) {
        if(autoSave) {
            incrementByOne(mContext, "aafs_auto_save_password_login_failure_count");
        }else{
            incrementByOne(mContext, "aafs_password_login_failure_count");
        }
    }

    public void moveToPINDialogOnIncorrectFingerprintLimitExceedsAAFS(final Context mContext,boolean autoSave) {
        if(autoSave) {
            incrementByOne(mContext, "aafs_auto_save_move_to_pin_on_incorrect_fingeprint_limit_exceeds_count");
        }else{
            incrementByOne(mContext, "move_to_pin_on_incorrect_fingeprint_limit_exceeds_count");
        }
    }

    /**
     * Non-auto-save count is U of the T 16 ping; the auto-save count is B of T 31.
     */
    public void vaultInLockedStateAAFS(final Context mContext,boolean autoSave) {
        if(autoSave) {
            incrementByOne(mContext, "aafs_auto_save_vault_locked_state_count");
        }else{
            incrementByOne(mContext, "aafs_vault_locked_state_count");
        }
    }

    /**
     * Non-auto-save count is V of T 16; the auto-save count is C of T 31.
     */
    public void vaultInUnlockedStateAAFS(final Context mContext,boolean autoSave) {
        if(autoSave) {
            incrementByOne(mContext, "aafs_auto_save_vault_unlocked_state_count");
        }else{
            incrementByOne(mContext, "aafs_vault_unlocked_state_count");
        }
    }

    /**
     * Non-auto-save count is S of T 16; the auto-save count is A of T 31.
     */
    public void naInLockedStateAAFS(final Context mContext,boolean autoSave) {
        if(autoSave) {
            incrementByOne(mContext, "aafs_auto_save_na_locked_state_count");
        }else{
            incrementByOne(mContext, "aafs_na_locked_state_count");
        }
    }

    /**
     * The NA and PIN prompt counters are reported as W and Y by miscExtPing2.
     */
    public void naPromptsShown(final Context context) {
        incrementByOne(context, "na_login_prompts_shown");
    }

    public void pinPromptsShown(final Context context) {
        incrementByOne(context, "pin_login_prompts_shown");
    }

    /**
     * Non-auto-save count is Y of the T 16 ping.
     */
    public void fingerprintDialogShownAAFS(final Context mContext,boolean autoSave) {
        if(autoSave) {
            incrementByOne(mContext, "aafs_auto_save_fingerprint_dialog_shown_count");
        }else{
            incrementByOne(mContext, "aafs_fingerprint_dialog_shown_count");
        }
    }

    /**
     * Fingerprint success and failure are reported as R and S by miscPing2, with keys spelled as
     * stored.
     */
    public void fingerprintAuthFailure(Context context) {
        incrementByOne(context, "fingerprint_authnetication_failure");
    }

    public void fingerprintAuthSuccess(Context context) {
        incrementByOne(context, "fingerprint_authnetication_success");
    }

    /**
     * The fingerprint dialog and tab counters are reported as Y, X and W by miscPing2.
     */
    public void clickNoThanksFingerprint(Context context) {
        incrementByOne(context, "click_no_thanks_fingerprint");
    }

    public void clickActivateFingerprint(Context context) {
        incrementByOne(context, "click_activate_fingerprint");
    }

    public void clickFingerprintTab(Context context) {
        incrementByOne(context, "click_fingerprint_tab");
    }

    /**
     * The cancel and use-PIN counters are reported as V and U by miscPing2, with keys spelled as
     * stored.
     */
    public void fingerprintClickCancel(Context context) {
        incrementByOne(context, "finferprint_click_cancel");
    }

    public void fingerprintClickUsePIN(Context context) {
        incrementByOne(context, "finferprint_click_use_pin");
    }

    /**
     * Increments whatever key the caller supplies, so the caller decides which ping and field
     * reports it.
     */
    public void sumUpUsedPinForVaultUnlock(Context context, final String pinPingKey) {
        incrementByOne(context, pinPingKey);
    }

    /**
     * Reported as Z by miscPing2.
     */
    public void showFinerprintDialogAutomatically(final Context context) {
        incrementByOne(context, "show_fingerprint_dialog_automatically");
    }

    /**
     * PIN setup failures are reported as W and V by miscSettingsPing.
     */
    public void pinSetupFailureWrite(final Context context) {
        incrementByOne(context, "pin_setup_failure_write");
    }

    public void pinSetupFailureServer(final Context context) {
        incrementByOne(context, "pin_setup_failure_server");
    }

    /**
     * The PIN settings authentication counters are reported as AA and AB by miscPing2.
     */
    public void pinSettingsBiometricAuthSucceeded(final Context context) {
        incrementByOne(context, "pin_settings_biometric_auth_success");
    }

    public void pinSettingsPasswordAuthSucceeded(final Context context) {
        incrementByOne(context, "pin_settings_password_auth_success");
    }

    /**
     * The PIN delete counters are reported as S and U by miscSettingsPing.
     */
    public void pinDeleteError(final Context context) {
        incrementByOne(context, "pin_delete_error");
    }

    public void pinDeletedByVaultDelete(final Context context) {
        incrementByOne(context, "pin_deleted_vault_delete");
    }
////------------------------Error for seamless on boarding, it sends ping instantly-------------------------------//

    public void sendSeamlessErrorPing(final Context mContext, final String pingID, String pingTimeInterval, String errorPingTimeInterval, String errorValue) {

        //set error
        setSeamlessOnBoardErrors(mContext, errorPingTimeInterval, errorValue);

        //Ping error to server
        Log.d("PingImplement", "seamlessOnBoardErrorPings()...");
        // Sends at once, outside the schedule: the error was appended to the list under
        // errorPingTimeInterval just above, and that whole list is then read into the field named
        // by pingTimeInterval and emptied, so the ping carries every error recorded since the last
        // send.
        final HashMap<String, String> pingParams = new HashMap<>();
        addCommonParams(mContext, pingParams);
        pingParams.put("T", pingID);

        // Clearing the list here means the next call starts a new list; an error already in the
        // list when this ran is not appended twice.
        getAndResetPreferenceCountForString(mContext, pingParams, pingTimeInterval, errorPingTimeInterval);

        sendPing(mContext, pingParams);
    }

    public void sendSeamlessPing(final Context mContext, final String pingID, String pingTimeInterval, String pingPreferenceKey) {
        // Increments the counter and immediately reads and zeroes it into the field named by
        // pingTimeInterval, so a ping normally reports 1 plus any count left unsent from earlier
        // calls.
        Log.d("PingImplement", "seamlessOnBoardPings()...");
        incrementByOne(mContext, pingPreferenceKey);

        final HashMap<String, String> pingParams = new HashMap<>();
        addCommonParams(mContext, pingParams);
        pingParams.put("T", pingID);

        getAndResetPreferenceCount(mContext, pingParams, pingTimeInterval, pingPreferenceKey);

        sendPing(mContext, pingParams);
    }

    public void sendStackTraceForSeamlessOnBoarding(String stackTrace, String errorKey, String errorValue, final Context context) {
        // Builds a T 38 payload describing a failed unlock call: vault and sign-in state, the
        // caller's error key, value and stack trace, then timezone and Build fields.
        final HashMap<String, String> pingParams = new HashMap<>();
        pingParams.put("T", "38");
        pingParams.put("A", "SeamlessExtensionVaultUnlock Call");
        // B and C are the vault open and SSO sign-in states at the moment of sending, not at the
        // moment of the failure.
        pingParams.put("B", String.valueOf(VaultManager.Companion.getInstance().isVaultOpen()));
        pingParams.put("C", String.valueOf(SSOAccountInfo.INSTANCE.isSSOLoggedIn()));
        pingParams.put("D", errorKey);
        pingParams.put("E", errorValue);
        pingParams.put("F", stackTrace);
        // Added after A to F; the shared field names do not overlap these letters, so nothing set
        // above is replaced.
        addCommonParams(context, pingParams);
        pingParams.put("G", DeviceInfo.getTimezone());
        pingParams.put("H", Build.DEVICE);
        pingParams.put("I", Build.DISPLAY);
        pingParams.put("J", Build.HOST);
        pingParams.put("K", Build.MANUFACTURER);
        pingParams.put("L", Build.MODEL);
        pingParams.put("M", Build.PRODUCT);
        sendPing(context, pingParams);
    }

    /**
     * Hands the map to the Ping library; any exception is logged and swallowed, so callers
     * continue as if the send worked and counters already reset stay at zero.
     */
    public void sendPing(Context context, final HashMap<String, String> pingParams) {
        try {
            // The log runs only after a send that did not throw.
            Ping.getInstance(context).sendPing(pingParams);
            Log.d("PingImplement", "Sending Ping : " + pingParams.toString());

        } catch (Exception e) {
            SentryLogcatAdapter.e("PingImplement", "Exception while transfering data to ping server : ", e);
        }
    }

    /**
     * The enable and disable counters are reported as K and L by miscSettingsPing.
     */
    public void autoSaveLoginsEnable(final Context context) {
        incrementByOne(context, "auto_save_logins_enable");
    }

    public void autoSaveLoginsDisable(final Context context) {
        incrementByOne(context, "auto_save_logins_disable");
    }

    /**
     * Tutorial counters are reported as M and Q by miscSettingsPing.
     */
    public void tutorialsUsed(final Context context) {
        incrementByOne(context, "tutorials_used");
    }

    public void tutorialPopupIntro(final Context context) {
        incrementByOne(context, "tutorial_popup_intro");
    }

    /**
     * Sites and apps tour recorders feed A to H of the T 19 ping.
     */
    public void sitesAndAppsTourLaunched(final Context context) {
        incrementByOne(context, "sites_and_aafs_tour_launched");
    }

    public void sitesAndAppsToursSkipClicked(final Context context) {
        incrementByOne(context, "sites_and_aafs_tour_skip_clicked");
    }

    public void sitesAndAppsToursDontShowClicked(final Context context) {
        incrementByOne(context, "sites_and_aafs_tour_dont_show_clicked");
    }

    public void sitesAndAppsToursAutofillServiceClicked(final Context context) {
        incrementByOne(context, "sites_and_aafs_tour_autofill_clicked");
    }

    public void sitesAndAppsToursWebsitesAutofillClicked(final Context context) {
        incrementByOne(context, "sites_and_aafs_tour_websites_autofill_clicked");
    }

    public void sitesAndAppsToursAccessibilityEnabled(final Context context) {
        incrementByOne(context, "sites_and_aafs_tour_accessibility_enabled_count");
    }

    public void sitesAndAppsToursDrawOverOtherEnabled(final Context context) {
        incrementByOne(context, "sites_and_aafs_tour_draw_over_other_enabled_count");
    }

    public void sitesAndAppsTurnOfAppsAutofill(final Context context) {
        incrementByOne(context, "sites_and_aafs_turn_of_apps_autofill");
    }

    public void changeInClearClipboardInterval(final Context context) {
        incrementByOne(context, "change_in_clear_clipboard_interval");
    }

    public void changeInAutoLockVault(final Context context) {
        incrementByOne(context, "change_in_auto_lock_vault");
    }

    /**
     * Keypad toggles are reported as G and H by miscSettingsPing.
     */
    public void randomizeKeypadOn(final Context context) {
        incrementByOne(context, "randomize_keypad_on");
    }

    public void randomizeKeypaOff(final Context context) {
        incrementByOne(context, "randomize_keypad_off");
    }

    /**
     * Reported as X by miscSettingsPing; the vault sync counters below are Z for success and Y for
     * failure.
     */
    public void nksServerErrorToGetTheKeys(final Context context) {
        incrementByOne(context, "nks_server_error_to_get_the_keys");
    }

    public void vaultSyncFailure(final Context context) {
        incrementByOne(context, "vault_sync_failure");
    }

    public void vaultSyncSuccess(final Context context) {
        incrementByOne(context, "vault_sync_success");
    }

    /**
     * Yes and no counts are A and B of the T 14 ping.
     */
    public void tpaaYesCount(Context context) {
        incrementByOne(context, "tpa_chrome_accessibility_yes_count");
    }

    public void tpaaNoCount(Context context) {
        incrementByOne(context, "tpa_chrome_accessibility_no_count");
    }

    /**
     * The isChrome flag picks the T 14 key or the T 12 key; both end up as C.
     */
    public void tpaaVaultOpenCount(Context context, boolean isChrome) {
        if (isChrome) {
            incrementByOne(context, "accessibility_chrome_vault_open_count");
        } else {
            incrementByOne(context, "accessibility_vault_open_count");
        }
    }

    /**
     * Both variants are reported as D of their ping.
     */
    public void tpaaVaultClosedCount(Context context, boolean isChrome) {
        if (isChrome) {
            incrementByOne(context, "accessibility_chrome_vault_closed_count");
        } else {
            incrementByOne(context, "accessibility_vault_closed_count");
        }
    }

    /**
     * updateWaxCategoryUrls only increments, so these browser-variant recorders raise the counts H
     * to K of the T 14 ping.
     */
    public void tpaaUsernameSucessCountChrome(Context context) {
        updateWaxCategoryUrls(context, "tpa_chrome_accessibility_username_success_count");
    }

    public void tpaaUsernameFailureCountChrome(Context context) {
        updateWaxCategoryUrls(context, "tpa_chrome_accessibilty_username_failure_count");
    }

    public void tpaaPasswordSuccessCountChrome(Context context) {
        updateWaxCategoryUrls(context, "tpa_chrome_accessibility_password_success_count");
    }

    public void tpaaPasswordFailureCountChrome(Context context) {
        updateWaxCategoryUrls(context, "tpa_chrome_accessibilty_passowrd_failure_count");
    }

    /**
     * The multi display, select and cancel recorders feed E, F and G of T 14 or T 12, chosen by
     * isChrome.
     */
    public void tpaaMultiDispCount(Context context, boolean isChrome) {
        if (isChrome) {
            incrementByOne(context, "tpa_chrome_accessibilty_mult_disp_count");
        } else {
            incrementByOne(context, "tpa_accessibilty_mult_disp_count");
        }
    }

    public void tpaaMultiSelectCount(Context context, boolean isChrome) {
        if (isChrome) {
            incrementByOne(context, "tpa_chrome_accessibilty_multi_select_count");
        } else {
            incrementByOne(context, "tpa_accessibilty_multi_select_count");
        }
    }

    public void tpaaMultiCancelCount(Context context, boolean isChrome) {
        if (isChrome) {
            incrementByOne(context, "tpa_chrome_accessibilty_multi_cancel_count");
        } else {
            incrementByOne(context, "tpa_accessibilty_multi_cancel_count");
        }
    }

    /**
     * Reported as H of the T 12 ping.
     */
    public void tpaaLinkClickCount(Context context) {
        incrementByOne(context, "tpa_accessiblity_link_click_count");
    }

    public void tpaaUsernameSucessCount(Context context) {
        updateWaxCategoryUrls(context, "tpa_accessibility_username_success_count");
    }

    public void tpaaUsernameFailureCount(Context context) {
        updateWaxCategoryUrls(context, "tpa_accessibilty_username_failure_count");
    }

    public void tpaaPasswordSuccessCount(Context context) {
        updateWaxCategoryUrls(context, "tpa_accessibility_password_success_count");
    }

    public void tpaaPasswordFailureCount(Context context) {
        updateWaxCategoryUrls(context, "tpa_accessibilty_passowrd_failure_count");
    }

    /**
     * The flag picks the T 14 key or Q of the T 12 ping.
     */
    public void tpaaClickNortonIcon(Context context, boolean isGoogleChrome) {
        if (isGoogleChrome) {
            incrementByOne(context, "tpa_chrome_accessibilty_click_norton_icon");
        } else {
            incrementByOne(context, "tpa_accessibilty_click_norton_icon");
        }
    }

    /**
     * Prompt button clicks are reported as R, S, U and V of the T 12 ping.
     */
    public void clickedOpenSettingAccessibility(Context context) {
        incrementByOne(context, "tpa_accessibilty_click_open_settings");
    }

    public void clickedShowMeHow(Context context) {
        incrementByOne(context, "tpa_accessibilty_click_show_me_how");
    }

    public void clickedWillDoThisLater(Context context) {
        incrementByOne(context, "tpa_accessibilty_click_i_will_do_this_later");
    }

    public void clickedNoThanks(Context context) {
        incrementByOne(context, "tpa_accessibilty_click_no_thanks");
    }

    /**
     * App autofill toggles are W and X of the T 12 ping.
     */
    public void turnOnAppAutofill(Context context) {
        incrementByOne(context, "tpa_app_autofill_on");
    }

    public void turnOffAppAutofill(Context context) {
        incrementByOne(context, "tpa_app_autofill_off");
    }

    /**
     * App and browser username successes are Y and Z of the T 12 ping.
     */
    public void accAppUsernameSuccessCount(Context context) {
        incrementByOne(context, "app_accessibility_username_success_count");
    }

    public void accBrowserUsernameSuccessCount(Context context) {
        incrementByOne(context, "browser_accessibility_username_success_count");
    }

    /**
     * Reported as R by miscSettingsPing.
     */
    public void updateNumberOfChangePinRequests(Context context) {
        incrementByOne(context, "no_of_change_pin_request");
    }

/////// PASSWORD GENERATOR PINGS ///////

    public void updateNumberOfTimesPasswordGeneratorUsed(Context context) {
        // The generator counters are reported as W, Y and X by idSafeUsagePing.
        incrementByOne(context, "password_generator_used");
    }

    public void updateNumberOfTimesRandomPasswordWasGenerator(Context context) {
        incrementByOne(context, "password_generator_new_password");
    }

    public void updateNumberOfTimesGeneratedPasswordCopied(Context context) {
        incrementByOne(context, "password_generator_copied");
    }

//////END PASSWORD GENERATOR PINGS ///////

    public void BlockedWebCount(final Context context) {
        // The blocked-web, fill, privacy-mode and safe-search counters are D, E, B and C of
        // miscSettingsPing.
        incrementByOne(context, "blocked_web");
    }

    public void WaxFillingCount(final Context context) {
        incrementByOne(context, "wax_filling");
    }


    public void PrivacyModeCount(final Context context) {
        incrementByOne(context, "privacy_mode");
    }

    public void SafeSearchCount(final Context context) {
        incrementByOne(context, "safe_search");
    }
//---------------------------------------------------------------------------------//

    public void UpdateSucceedCount(final Context context) {
        // Load, update, login and logout counters are read into the T 3 ping by idSafeUsagePing.
        incrementByOne(context, "successful_update");
    }

    public void LoadConnectToIDSCFailedCount(final Context context) {
        incrementByOne(context, "connect_to_idsc_failed_to_load");
    }

    public void LoadFailedCount(final Context context) {
        incrementByOne(context, "failed_to_load");
    }

    public void LoadSucceedCount(final Context context) {
        incrementByOne(context, "successful_load");
    }

    public void LoginFailedCount(final Context context) {
        incrementByOne(context, "failed_to_login");
    }

    public void LoginSucceedCount(final Context context) {
        incrementByOne(context, "successful_login");
    }

    public void LogoutSucceedCount(final Context context) {
        incrementByOne(context, "norton_account_logout");
    }

    /**
     * Reported as P of the device payload built by buildDevicePayload, which zeroes it.
     */
    public void SystemCrashCount(final Context context) {
        incrementByOne(context, "application_crash");
    }

    /**
     * Reported as U of the device payload.
     */
    public void LaunchTimes(final Context context) {
        incrementByOne(context, "launch_times");
    }

    public void UnlockSucceedCount(final Context context) {
        incrementByOne(context, "successful_unlock");
    }

//-----------------------------------------------------------------------//

    public void CertificateErrorCount(final Context context) {
        // Certificate, IO, unlock and update error counters are further fields of the T 3 ping
        // from idSafeUsagePing.
        incrementByOne(context, "certificate_error");
    }

    public void LoginIOErrorFailedCount(final Context context) {
        incrementByOne(context, "io_error_to_login");
    }

    public void UnlockFailedCount(final Context context) {
        incrementByOne(context, "failed_to_unlock");
    }

    public void UnlockIDSCErrorFailedCount(final Context context) {
        incrementByOne(context, "idsc_error_to_unlock");
    }

    public void UnlockIOErrorCount(final Context context) {
        incrementByOne(context, "io_error_to_unlock");
    }

    public void UnlockPasswdErrorCount(final Context context) {
        incrementByOne(context, "passwd_error_to_unlock");
    }

    public void UnlockUnknownErrorCount(final Context context) {
        incrementByOne(context, "unknown_error_to_unlock");
    }

    public void UpdateFailedCount(final Context context) {
        incrementByOne(context, "failed_to_update");
    }

    //-----------------------------------------------------------------------//
    public void UnlockVaultNotFoundErrorCount(final Context context) {
        incrementByOne(context, "vault_not_found_error_to_unlock");
    }

    public void UnlockVaultVersionImcompatibleCount(final Context context) {
        incrementByOne(context, "valut_version_imcompatible_to_unlock");
    }

    /**
     * Reported as V by idSafeUsagePing.
     */
    public void VaultLogout(final Context context) {
        incrementByOne(context, "valut_logout");
    }

    /**
     * These four sums feed addAverageFailureCounts, which divides failures by successful retries
     * for fields R and S of the device payload.
     */
    public void SuccessOfSuccessRetryLogin(final Context context) {
        incrementByOne(context, "sum_of_success_retry_login");
    }

    /**
     * Adds one to the failure sum on each call; it is the numerator of the login average.
     */
    public void SumOfFailedLogin(final Context context, final int failedCount) {
        incrementByOne(context, "sum_of_fail_login");
    }

    public void SumOfFailedUnlock(final Context context, final int failedCount) {
        incrementByOne(context, "sum_of_fail_unlock");
    }

    public void SumOfSuccessRetryUnlock(final Context context) {
        incrementByOne(context, "sum_of_success_retry_unlock");
    }

    /**
     * Sends a T=15 crash payload built from the given exception details.
     */
    public void PBKDF2CrashPing(Context mContext, String exceptionFile, String
            exceptionClass, int exceptionLine, int exceptionCharStart, String
                                        stacktrace, int orginalExpCount) {
        // Arguments are forwarded in order, so exceptionFile lands in field N and exceptionClass
        // in field O of the T 15 crash payload.
        sendPing(mContext,
                buildCrashPayload(mContext, exceptionFile, exceptionClass, exceptionLine, exceptionCharStart, stacktrace, orginalExpCount));
    }

    private long getDayIntervalMillis() {
        // A day or week interval from properties, falling back to the platform constant when the
        // text does not parse.
        return parseIntervalMillis(IdscProperties.getDayInterval(), DateUtils.DAY_IN_MILLIS);
    }

    private long getWeekIntervalMillis() {
        return parseIntervalMillis(IdscProperties.getWeekInterval(), DateUtils.WEEK_IN_MILLIS);
    }

    /**
     * Long.valueOf throws NumberFormatException for null or non-numeric text, which is caught,
     * logged and replaced by the default. Example: "3600000" gives 3600000; "abc" gives
     * defaultInterval.
     */
    private long parseIntervalMillis(final String intervalString, final long defaultInterval) {
        long interval = defaultInterval;
        try {
            interval = Long.valueOf(intervalString);

        } catch (NumberFormatException e) {
            SentryLogcatAdapter.e("PingImplement", "Exception while parsing interval : ", e);
        }

        return interval;
    }

    /**
     * Adds integer averages of failures per successful retry, then clears all four sums whatever
     * happened.
     */
    private void addAverageFailureCounts(final Context context, final HashMap<String, String> pingParams) {
        try {
            if (Preference.getInt(context, "sum_of_success_retry_login") > 0) {
                /**Find average failure count for NA login*/
                int averageNALoginFailureCount = Preference.getInt(context, "sum_of_fail_login") /
                        Preference.getInt(context, "sum_of_success_retry_login");

                // Integer division truncates: 7 failures over 2 successful retries sends "3". The
                // > 0 guard keeps the divisor non-zero, so R is omitted when there were no
                // successful retries.
                pingParams.put("R", String.valueOf(averageNALoginFailureCount));
            }

            if (Preference.getInt(context, "sum_of_success_retry_unlock") > 0) {
                /**Find average failure count for vault unlock*/
                int averageVaultUnlockFailureCount = Preference.getInt(context, "sum_of_fail_unlock") /
                        Preference.getInt(context, "sum_of_success_retry_unlock");
                pingParams.put("S", String.valueOf(averageVaultUnlockFailureCount));
            }

        } catch (Exception exception) {
            SentryLogcatAdapter.e("PingImplement", "Exception while finding average NA and Vault login failure count : ", exception);
        }

        //Reset count in preference
        Preference.setInt(context, "sum_of_fail_login", 0);
        // Reset runs even after an exception, so each device payload covers only failures since
        // the previous one.
        Preference.setInt(context, "sum_of_success_retry_login", 0);
        Preference.setInt(context, "sum_of_fail_unlock", 0);
        Preference.setInt(context, "sum_of_success_retry_unlock", 0);

    }

    /**
     * Builds the install or repeat device payload: T "1" with an upgrade field when subsequent is
     * false, T "2" without it otherwise.
     */
    private HashMap<String, String> buildDevicePayload(Context mContext, boolean subsequent,
                                                       boolean isUpgraded) {
        final HashMap<String, String> map = new HashMap<>();
        addCommonParams(mContext, map);
        // Only the first-install form carries the upgrade flag.
        if (!subsequent) {
            map.put("upgrade", String.valueOf(isUpgraded));
        }
        map.put("T", subsequent ? "2" : "1");
        map.put("A", Preference.getString(mContext, "ui_type")); // UI TYPE
        map.put("C", DeviceInfo.getTimezone());
        map.put("D", Build.DEVICE);
        map.put("E", Build.DISPLAY);
        map.put("F", Build.HOST);
        map.put("G", Build.MANUFACTURER);
        map.put("H", Build.MODEL);
        map.put("I", Build.PRODUCT);
        // L is the size of the app's data directory and M the size reported by PingManager for its
        // database.
        map.put("L", String.valueOf(SymUtil.getSizeOfDir(new File(mContext.getApplicationInfo().dataDir))));
        map.put("M", PingManager.getInstance().getPingDatabaseSize(mContext));



        // Crash and launch counters are zeroed here, so each device payload reports only what
        // happened since the previous one.
        getAndResetPreferenceCount(mContext, map, "P", "application_crash");
        getAndResetPreferenceCount(mContext, map, "U", "launch_times");

        // Must run last because it also resets the retry sums; calling it twice would report the
        // second set empty.
        addAverageFailureCounts(mContext, map);

        return map;
    }

    /**
     * Builds the T 15 crash payload with the same device fields as the device payload plus
     * exception details and a stack trace cut into three 250-character parts.
     */
    private HashMap<String, String> buildCrashPayload(Context mContext,
                                                      String exceptionClass, String
                                                              exceptionMessage, int exceptionLine, int
                                                              exceptionCharStart, String exceptionTrace, int originalExcepCount) {

        final HashMap<String, String> map = new HashMap<>();
        // Set before addCommonParams, which writes no "T" key, so the type stays "15".
        map.put("T", "15");
        addCommonParams(mContext, map);
        map.put("A", Preference.getString(mContext, "ui_type")); // UI TYPE
        map.put("C", DeviceInfo.getTimezone());
        map.put("D", Build.DEVICE);
        map.put("E", Build.DISPLAY);
        map.put("F", Build.HOST);
        map.put("G", Build.MANUFACTURER);
        map.put("H", Build.MODEL);
        map.put("I", Build.PRODUCT);
        map.put("L", String.valueOf(SymUtil.getSizeOfDir(new File(mContext.getApplicationInfo().dataDir))));
        map.put("M", PingManager.getInstance().getPingDatabaseSize(mContext));
        map.put("N", exceptionClass);
        map.put("O", exceptionMessage);
        map.put("P", String.valueOf(exceptionLine));
        map.put("Q", String.valueOf(exceptionCharStart));
        // Example: a 600-character trace fills R with characters 0 to 249, S with 250 to 499 and U
        // with 500 to 599; anything past character 750 is dropped, and a null trace gives three
        // empty fields.
        map.put("R", subString(exceptionTrace, 0, 250));
        map.put("S", subString(exceptionTrace, 250, 500));
        map.put("U", subString(exceptionTrace, 500, 750));
        map.put("V", String.valueOf(originalExcepCount));

        return map;
    }


    /**
     * Manual sync counters are reported as B, C and D by miscExtPing2.
     */
    public void clickManualSync(Context mContext) {
        incrementByOne(mContext, "click_manual_sync");
    }

    public void manualSynSuccess(Context mContext) {
        incrementByOne(mContext, "manual_sync_success");
    }

    public void manualSynFailure(Context mContext) {
        incrementByOne(mContext, "manual_sync_failure");
    }

    /**
     * Reported as A by miscExtPing2.
     */
    public void noOfTimesBrowseropened(Context mContext) {
        incrementByOne(mContext, "browser_no_of_times_opened");
    }

    /**
     * Card scan counters are reported as H to K and M by miscExtPing2.
     */
    public void creditCardScan(Context mContext) {
        incrementByOne(mContext, "credit_card_scan");
    }

    public void creditCardScanSuccess(Context mContext) {
        incrementByOne(mContext, "credit_card_scan_success");
    }

    public void creditCardScanCancel(Context mContext) {
        incrementByOne(mContext, "credit_card_scan_cancel");
    }

    public void creditCardScanNoCameraAvailable(Context mContext) {
        incrementByOne(mContext, "credit_card_scan_no_camera_available");
    }

    /**
     * Records the highest interval rather than a count; see sendHighestScanInterval.
     */
    public void creditCardScanInterval(Context mContext, int scanInterval) {
        sendHighestScanInterval(mContext, "credit_card_scan_interval", scanInterval);
    }

    public void creditCardScanTimedOut(Context mContext) {
        incrementByOne(mContext, "credit_card_scan_timed_out");
    }


    //------------------------RemoteUnlock -------------------------------//
    public void remoteUnlockErrorMessage(Context mContext, String remoteUnlockPingError, String errorValue) {
        // Null errors are ignored entirely; any other error raises the count and is appended to
        // the comma-separated list unless its text is already contained in it.
        if (errorValue != null) {
            // Counted before the duplicate check, so the count can exceed the number of distinct
            // texts in the list.
            incrementByOne(mContext, PREFERENCE_REMOTE_UNLOCK_ERROR_MESSAGE_COUNT);
            String error = Preference.getString(mContext, remoteUnlockPingError);
            if (!TextUtils.isEmpty(error)) {
                if (error.contains(errorValue)) {
                    return;
                }
                errorValue = error + ',' + errorValue;
            }
            //Save all errors in preference.
            Preference.setString(mContext, remoteUnlockPingError, errorValue);
        }
    }

    /**
     * Remote unlock tour counters are reported as O to R by waxFillCreditCardPing.
     */
    public void remoteUnlockTourShown(Context mContext) {
        incrementByOne(mContext, "remote_unlock_tour_shown");
    }

    public void remoteUnlockTourClickGotIt(Context mContext) {
        incrementByOne(mContext, "remote_unlock_tour_click_got_it");
    }

    public void remoteUnlockTourLearnMore(Context mContext) {
        incrementByOne(mContext, "remote_unlock_tour_click_learn_more");
    }

    public void remoteUnlockTourClickEnableNotificationPermission(Context mContext) {
        incrementByOne(mContext, "remote_unlock_tour_click_enable");
    }

    /**
     * Puts the stored int into params under queryParam and writes 0 back. If reading throws,
     * nothing is put, the count stays stored and 0 is returned; if only the reset throws, the
     * value is sent and will be sent again next time.
     */
    public int getAndResetPreferenceCount(final Context context, final HashMap<String, String> params, final String queryParam, final String pingCountKey) {
        int pingCount = 0;
        try {
            //Get count
            pingCount = Preference.getInt(context, pingCountKey);

            //Set call in HashMap
            params.put(queryParam, String.valueOf(pingCount));

            //Reset count
            Preference.setInt(context, pingCountKey, 0);

        } catch (Exception exception) {
            SentryLogcatAdapter.e("PingImplement", "Exception while get and reset preference count : ", exception);
        }

        return pingCount;
    }

    /**
     * Long counterpart without a return value; used for the day-count interval.
     */
    public void getAndResetPreferenceCountForLong(final Context context, final HashMap<String, String> params, String queryParam, final String pingCountKey) {

        try {
            //Get count
            long pingCount = Preference.getLong(context, pingCountKey);

            //Set call in HashMap
            params.put(queryParam, String.valueOf(pingCount));

            //Reset count
            Preference.setLong(context, pingCountKey, 0);

        } catch (Exception exception) {
            SentryLogcatAdapter.e("PingImplement", "Exception while reset preference count for long : ", exception);
        }
    }


    /**
     * Read-only variant: the stored value is sent and kept, suited to totals that a setter
     * overwrites.
     */
    public int getPreferenceCount(final Context context, final HashMap<String, String> params, final String queryParam, final String pingCountKey) {
        int pingCount = 0;
        try {
            //Get count
            pingCount = Preference.getInt(context, pingCountKey);

            //Set call in HashMap
            params.put(queryParam, String.valueOf(pingCount));

        } catch (Exception exception) {
            SentryLogcatAdapter.e("PingImplement", "Exception while get preference count : ", exception);
        }

        return pingCount;
    }

    /**
     * Sends the stored string and replaces it with "" rather than removing the key; on an
     * exception it returns "" and leaves params unchanged.
     */
    public String getAndResetPreferenceCountForString(final Context context, final HashMap<String, String> params, String queryParam, final String pingCountKey) {
        try {
            //Get count
            String preferenceValue = Preference.getString(context, pingCountKey);

            //Set call in HashMap
            params.put(queryParam, preferenceValue);

            //Reset count
            Preference.setString(context, pingCountKey, "");
            return preferenceValue;
        } catch (Exception exception) {
            SentryLogcatAdapter.e("PingImplement", "Exception while reset preference count for string : ", exception);
            return "";
        }
    }

    /**
     * Arms a one-shot broadcast to PingMonitor one day interval from now and records when it will
     * fire.
     */
    public synchronized void setAlarm(Context mContext) {
        long pingInterval = getDayIntervalMillis();
        long alarmTimeInMills = System.currentTimeMillis() + pingInterval;
        /**Skip scheduling when the last alarm was set less than one ping interval before this one
         * and its alarm intent still exists (a reboot clears it).*/
        if (alarmTimeInMills - getAlarmTriggerTime(mContext) < pingInterval
                && PendingIntent.getBroadcast(mContext, 0, new Intent(mContext, PingMonitor.class),
                        PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
            // Example with a 24-hour interval: the last alarm stored for T+24h, a call at T+1h
            // computes T+25h, a difference of one hour, so it returns when the PendingIntent still
            // exists; FLAG_NO_CREATE returns null instead of creating one when no matching intent
            // is registered.
            Log.d("PingImplement", "Ping Alarm already set within 24 hours, not setting new alarm");
            return;
        }
        Context appContext = mContext;
        Intent intent = new Intent(appContext, PingMonitor.class);

        // Same component and request code 0 identify the same PendingIntent, so setting it again
        // replaces any earlier alarm; FLAG_IMMUTABLE is required for PendingIntents on recent
        // platform versions.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                appContext,
                0, intent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        // RTC uses wall-clock time and does not wake the device; the broadcast arrives once the
        // device is next awake.
        alarmManager.set(AlarmManager.RTC, alarmTimeInMills,
                pendingIntent);
        // Stored after scheduling so the next setAlarm call can compare against it.
        saveAlarmTriggerTime(mContext, alarmTimeInMills);
        Log.d("PingImplement", "set Alarm...");
    }

    /**
     * Uses its own SharedPreferences file rather than the Preference helper; apply writes
     * asynchronously.
     */
    private void saveAlarmTriggerTime(Context mContext, long alarmTimeInMills) {
        SharedPreferences sharedPref = mContext.getSharedPreferences("ping_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("alarm_trigger_time_key", alarmTimeInMills);
        editor.apply();
    }

    /**
     * Returns 0 when nothing was saved, which makes the difference in setAlarm exceed the interval
     * so the first call schedules.
     */
    private long getAlarmTriggerTime(Context mContext) {
        SharedPreferences sharedPref = mContext.getSharedPreferences("ping_preference", Context.MODE_PRIVATE);
        return sharedPref.getLong("alarm_trigger_time_key", 0);
    }

    /**
     * The native failure and success counters are reported as X and W of the T 31 ping.
     */
    public void autoSaveFailureFromNative(final Context mContext) {
        incrementByOne(mContext, "aafs_auto_save_login_failure_from_native");
    }

    public void autoSaveSuccess(final Context mContext) {
        incrementByOne(mContext, "aafs_auto_save_login_success");
    }

    /**
     * Reported as P by genericPing.
     */
    public void failedEncryptionAfterFingerprintAuthSuccess(final Context mContext) {
        incrementByOne(mContext, "failure_encrypt_random_after_fingerprint_auth_success");
    }

    //--------------------Cloud Connect Ping Start--------------------------------------//
    private void cloudConnectPing(final Context context) {
        // Builds the T 27 cloud connect ping from the PREFERENCE_CLOUD_CONNECT_ counters, then
        // stamps the MISC time.
        Log.d("PingImplement", "cloudConnectPings()...");
        final HashMap<String, String> pingParams = new HashMap<>();
        addCommonParams(context, pingParams);
        pingParams.put("T", "27");
        getAndResetPreferenceCount(context, pingParams, "A", PREFERENCE_CLOUD_CONNECT_LOGIN_SUCCESS);
        getAndResetPreferenceCount(context, pingParams, "B", PREFERENCE_CLOUD_CONNECT_LOGIN_FAILED);
        getAndResetPreferenceCount(context, pingParams, "C", PREFERENCE_CLOUD_CONNECT_CLOSED_WEB_APP_TIMEOUT);
        getAndResetPreferenceCount(context, pingParams, "D", PREFERENCE_CLOUD_CONNECT_CLOSED_WEB_APP);
        getAndResetPreferenceCount(context, pingParams, "E", PREFERENCE_CLOUD_CONNECT_CLOSED_BY_USER);
        getAndResetPreferenceCount(context, pingParams, "F", PREFERENCE_CLOUD_CONNECT_OTHER_ERRORS);
        getAndResetPreferenceCount(context, pingParams, "G", PREFERENCE_CLOUD_CONNECT_RETRY_CLICKED);
        getAndResetPreferenceCount(context, pingParams, "H", PREFERENCE_CLOUD_CONNECT_CANCEL_CLICKED);
        getAndResetPreferenceCount(context, pingParams, "I", PREFERENCE_CLOUD_CONNECT_AUTO_LOGIN_LAUNCHED);
        getAndResetPreferenceCount(context, pingParams, "J", PREFERENCE_CLOUD_CONNECT_AUTO_LOGIN_SUCCESS);
        getAndResetPreferenceCount(context, pingParams, "K", PREFERENCE_CLOUD_CONNECT_AUTO_LOGIN_FAILED);
        getAndResetPreferenceCount(context, pingParams, "L", PREFERENCE_CLOUD_CONNECT_LOGIN_GETTING_ACCESS_TOKEN_FAILED);
        getAndResetPreferenceCount(context, pingParams, "M", PREFERENCE_CLOUD_CONNECT_FAILED_ON_MINE_RESPONSE);
        getAndResetPreferenceCount(context, pingParams, "N", PREFERENCE_CLOUD_CONNECT_FAILED_ON_JWT_PARSE_ERROR);
        sendPing(context, pingParams);

        Preference.setLong(context, PingType.MISC.toString() + "TimeStamp",
                System.currentTimeMillis());
    }



    private void autoFillServiceAutoSavePing(final Context context) {
        // Builds the T 31 ping from the aafs_auto_save_ counters written when the AAFS recorders
        // get autoSave true, plus the request and kit failure counts, then stamps the MISC time.
        Log.d("PingImplement", "autoFillServiceAutoSavePings()...");
        final HashMap<String, String> pingParams = new HashMap<>();
        addCommonParams(context, pingParams);
        pingParams.put("T", "31");

        getAndResetPreferenceCount(context, pingParams, "A", "aafs_auto_save_na_locked_state_count");
        getAndResetPreferenceCount(context, pingParams, "B", "aafs_auto_save_vault_locked_state_count");
        getAndResetPreferenceCount(context, pingParams, "C", "aafs_auto_save_vault_unlocked_state_count");
        getAndResetPreferenceCount(context, pingParams, "D", "aafs_auto_save_fingerprint_dialog_shown_count");
        getAndResetPreferenceCount(context, pingParams, "E", "aafs_auto_save_fingerprint_dialog_shown_count");
        getAndResetPreferenceCount(context, pingParams, "F", "aafs_auto_save_password_dialog_shown_count");
        getAndResetPreferenceCount(context, pingParams, "G", "aafs_autpo_save_cancel_vault_unlock_dialog_count");
        getAndResetPreferenceCount(context, pingParams, "H", "aafs_auto_save_fingerprint_dialog_use_password_click_count");
        getAndResetPreferenceCount(context, pingParams, "I", "aafs_auto_save_move_to_pin_on_incorrect_fingeprint_limit_exceeds_count");
        getAndResetPreferenceCount(context, pingParams, "J", "aafs_auto_save_fingeprint_login_success_count");
        getAndResetPreferenceCount(context, pingParams, "K", "aafs_auto_save_fingeprint_login_failure_count");
        getAndResetPreferenceCount(context, pingParams, "L", "aafs_auto_save_move_to_password_on_incorrect_pin_limit_exceeds_count");
        getAndResetPreferenceCount(context, pingParams, "M", "aafs_auto_save_pin_dialog_unlock_button_click_count");
        getAndResetPreferenceCount(context, pingParams, "N", "aafs_auto_save_pin_login_success_count");
        getAndResetPreferenceCount(context, pingParams, "O", "aafs_auto_save_pin_login_failure_count");
        getAndResetPreferenceCount(context, pingParams, "P", "aafs_auto_save_password_dialog_unlock_button_click_count");
        getAndResetPreferenceCount(context, pingParams, "Q", "aafs_auto_save_password_login_success_count");
        getAndResetPreferenceCount(context, pingParams, "R", "aafs_auto_save_password_login_failure_count");
        getAndResetPreferenceCount(context, pingParams, "S", "aafs_auto_save_password_login_hint_click_count");
        getAndResetPreferenceCount(context, pingParams, "U", "aafs_auto_save_successful_na_login_count");
        getAndResetPreferenceCount(context, pingParams, "V", "aafs_auto_save_failure_na_login_count");
        getAndResetPreferenceCount(context, pingParams, "W", "aafs_auto_save_login_success");
        getAndResetPreferenceCount(context, pingParams, "X", "aafs_auto_save_login_failure_from_native");
        getAndResetPreferenceCount(context, pingParams, "Y", PREFERENCE_AAFS_AUTO_SAVE_REQUEST);
        getAndResetPreferenceCount(context, pingParams, "Z", PREFERENCE_AAFS_AUTO_SAVE_FAILURE_FROM_AUTO_FILL_SERVICE_KIT);
        sendPing(context, pingParams);

        Preference.setLong(context, PingType.MISC.toString() + "TimeStamp",
                System.currentTimeMillis());
    }

    /**
     * The stored value becomes field A of the T 1, T 2, T 3, T 4 and T 15 pings; none of them
     * clears it.
     */
    public void recordUiType(Context context, String uiTypeValue) {
        Preference.setString(context, "ui_type", uiTypeValue);
    }

    private String getSkuId(Context context) {
        // Read from app resources, so it follows the build's resource configuration rather than
        // any value saved at run time.
        return context.getString(R.string.sku_id);
    }

    /**
     * Null-safe slice that clamps the end to the text length. Example: "abcdef" with 2 and 10
     * gives "cdef"; a start at or past the length gives "".
     */
    public String subString(final String text, final int start, final int endIndex) {
        String result = "";
        if (text != null) {
            if (text.length() > start) {
                result = text.substring(start, Math.min(text.length(), endIndex));
            }
        }
        return result;
    }


    /*------------------------------------------Send instant Ping START----------------------------------------------*/
    public void sendInstantPing(final Context context, final String pingID, final String pingTimeInterval, final String errorValue) {
        // Sends one custom field at once; common fields are added afterwards, so a field name that
        // matches a common key such as "error" is replaced.
        final HashMap<String, String> pingParams = new HashMap<>();
        pingParams.put("T", pingID);
        pingParams.put(pingTimeInterval, errorValue);
        addCommonParams(context, pingParams);
        sendPing(context, pingParams);
    }

    public void sendInstantErrorPing(Context context, String pingID, String pingTimeInterval, String errorValue) {

        // Sends an error at once as a T 5 ping with the caller's identifier, interval and value in
        // L, M and N, alongside the stored error records that idSafeErrorPing sends with the same
        // type.
        final HashMap<String, String> pingParams = new HashMap<>();
        addCommonParams(context, pingParams);
        pingParams.put("T", "5");
        pingParams.put("L", pingID);
        pingParams.put("M", pingTimeInterval);
        pingParams.put("N", errorValue);
        sendPing(context, pingParams);
    }


    /*------------------------------------------Send instant Ping End----------------------------------------------*/

    public void updateWaxCategoryUrls(final Context mContext, String pingPreference) {
        // Despite the name, only increments the given counter; no URL text is stored.
        incrementByOne(mContext, pingPreference);
    }

    /**
     * Login and address fill recorders feed B to E of the T 6 ping from usageCountersPing.
     */
    public void updateWaxLoginFillSuccessUrls(Context mContext) {
        updateWaxCategoryUrls(mContext, "waxfill_logins_success_count");
    }

    public void updateWaxLoginFillFailureUrls(Context mContext) {
        updateWaxCategoryUrls(mContext, "waxfill_logins_failure_count");
    }

    public void updateWaxAddressFillSuccessUrls(Context mContext) {
        updateWaxCategoryUrls(mContext, "waxfill_address_success_count");
    }

    public void updateWaxAddressFillFailedUrls(Context mContext) {
        updateWaxCategoryUrls(mContext, "waxfill_address_failure_count");
    }


    /**
     * Card fill success and failure counts are A and B of the T 13 ping.
     */
    public void waxFillCCSuccessCount(Context mContext) {
        updateWaxCategoryUrls(mContext, "waxfill_cc_success_count");
    }

    public void waxFillCCFailureCount(Context mContext) {
        updateWaxCategoryUrls(mContext, "waxfill_cc_failure_count");
    }

    /**
     * Card multi display, select and cancel counts are C, D and E of the T 13 ping.
     */
    public void waxFillCCMultiDispCount(Context mContext) {
        incrementByOne(mContext, "waxfill_cc_mult_disp_count");
    }

    public void waxFillCCMultiSelectCount(Context mContext) {
        incrementByOne(mContext, "waxfill_cc_mult_select_count");
    }

    public void waxFillCCMultiCancelCount(Context mContext) {
        incrementByOne(mContext, "waxfill_cc_mult_cancel_count");
    }

    public void waxFillCCSaveSuccessCount(Context mContext, String urlCsv) {
        updateWaxCategoryUrls(mContext, "wafill_cc_save_success_count");
    }

    public void waxFillCCSaveFailureCount(Context mContext, String urlCsv) {
        updateWaxCategoryUrls(mContext, "wafill_cc_save_failure_count");
    }

    //--------------------ResetPassword Ping Start--------------------------------------//
    private void vaultPasswordResetPing(final Context context) {
        // Builds the T 26 ping from the PREFERENCE_VAULT_PWDRESET_ counters and error list, then
        // stamps the MISC time.
        Log.d("PingImplement", "vaultPasswordReset()...");
        final HashMap<String, String> pingParams = new HashMap<>();
        addCommonParams(context, pingParams);
        pingParams.put("T", "26");
        getAndResetPreferenceCount(context, pingParams, "A", PREFERENCE_VAULT_PWDRESET_RESET_PASSWORD_SCREEN_SHOWN);
        getAndResetPreferenceCount(context, pingParams, "B", PREFERENCE_VAULT_PWDRESET_RESET_PASSWORD_SCREEN_BACK_BUTTON_CLICKED);
        getAndResetPreferenceCount(context, pingParams, "C", PREFERENCE_VAULT_PWDRESET_RESET_SUCCEEDED);
        getAndResetPreferenceCount(context, pingParams, "D", PREFERENCE_VAULT_PWDRESET_RESET_FAILED);
        getAndResetPreferenceCount(context, pingParams, "E", PREFERENCE_VAULT_PWDRESET_BIOMETRIC_NOT_SUPPORTED_IN_DEVICE);
        getAndResetPreferenceCount(context, pingParams, "F", PREFERENCE_VAULT_PWDRESET_BIOMETRIC_NOT_ENROLLED_IN_DEVICE);
        getAndResetPreferenceCount(context, pingParams, "G", PREFERENCE_VAULT_PWDRESET_BIOMETRIC_LOCKED_IN_DEVICE);
        getAndResetPreferenceCount(context, pingParams, "H", PREFERENCE_VAULT_PWDRESET_BIOMETRIC_ENABLED_IN_DEVICE);
        getAndResetPreferenceCount(context, pingParams, "I", PREFERENCE_VAULT_PWDRESET_BIOMETRIC_UNLOCK_WITHOUT_PIN);
        getAndResetPreferenceCount(context, pingParams, "J", PREFERENCE_VAULT_PWDRESET_PIN_UNLOCK_WITHOUT_BIOMETRIC);
        getAndResetPreferenceCount(context, pingParams, "K", PREFERENCE_VAULT_PWDRESET_RESET_ERROR_NO_DECRYPTED_CHALLENGE_DATA);
        getAndResetPreferenceCount(context, pingParams, "L", PREFERENCE_VAULT_PWDRESET_RESET_ERROR_CHALLENGE_DECRYPTION_FAILED);
        getAndResetPreferenceCount(context, pingParams, "M", PREFERENCE_VAULT_PWDRESET_RESET_ERROR_NO_CHALLENGE_IN_401_RESPONSE);
        getAndResetPreferenceCount(context, pingParams, "N", PREFERENCE_VAULT_PWDRESET_SEAMLESS_UNLOCK_ERROR_DOWNLOAD_VAULT_FAILED);
        getAndResetPreferenceCount(context, pingParams, "O", PREFERENCE_VAULT_PWDRESET_SEAMLESS_UNLOCK_ERROR_UNLOCK_FAILED);
        getAndResetPreferenceCount(context, pingParams, "P", PREFERENCE_VAULT_PWDRESET_SEAMLESS_UNLOCK_ERROR_STRORING_KEY_IN_ENCLAVE_FAILED);
        getAndResetPreferenceCount(context, pingParams, "Q", PREFERENCE_VAULT_PWDRESET_SEAMLESS_UNLOCK_ERROR_UNLOCK_RETRIEVING_ENCLAVE_FAILED);
        getAndResetPreferenceCount(context, pingParams, "R", PREFERENCE_VAULT_PWDRESET_VAULT_RESET_BANNER_SHOWN);
        getAndResetPreferenceCount(context, pingParams, "S", PREFERENCE_VAULT_PWDRESET_VAULT_RESET_BANNER_CLICKED);
        getAndResetPreferenceCount(context, pingParams, "U", PREFERENCE_VAULT_PWDRESET_RESET_ERROR_SOLVE_CHALLENGE_FAILED);
        getAndResetPreferenceCount(context, pingParams, "V", PREFERENCE_VAULT_PWDRESET_RESET_ERROR_BY_ANY_EXCEPTION);
        getAndResetPreferenceCountForString(context, pingParams, "W", PREFERENCE_VAULT_PWDRESET_VAULT_PWD_RESET_ERROR_MSG);
        getAndResetPreferenceCount(context, pingParams, "X", PREFERENCE_VAULT_PWDRESET_RESET_ERROR_AUTH_EXPIRE_EXCEPTION);
        getAndResetPreferenceCount(context, pingParams, "Y", PREFERENCE_VAULT_PWDRESET_RESET_ERROR_RATING_THRESHOLD_EXCEPTION);
        sendPing(context, pingParams);

        Preference.setLong(context, PingType.MISC.toString() + "TimeStamp", System.currentTimeMillis());
    }

    //preference for vault
    public void vaultPasswordResetErrorMessage(Context mContext, String pingKey, String
            pingValue) {
        // Appends "<text> version:<app version>" to the comma-separated list under pingKey unless
        // that exact tagged entry is already contained; null text is ignored.
        if (pingValue != null) {
            // Tagging with the version makes the same error from two app versions two separate
            // entries. Example: "timeout" becomes "timeout version:" followed by the version
            // string.
            String vaultError = pingValue + " version:" + Utils.getVersion(mContext);
            //Get all previous error
            String existingValue = Preference.getString(mContext, pingKey);
            if (!TextUtils.isEmpty(existingValue)) {
                if (existingValue.contains(vaultError)) {
                    return;
                }
                vaultError = existingValue + ',' + vaultError;
            }
            //Save all errors in preference.
            Preference.setString(mContext, pingKey, vaultError);
        }
    }

    //Preference for vault
    public void vaultPwdResetPINUnlockWithoutBiometric(final Context mContext) {
        incrementByOne(mContext, PREFERENCE_VAULT_PWDRESET_PIN_UNLOCK_WITHOUT_BIOMETRIC);
    }

    public void vaultPwdResetBiometricUnlockWithoutPIN(final Context mContext) {
        incrementByOne(mContext, PREFERENCE_VAULT_PWDRESET_BIOMETRIC_UNLOCK_WITHOUT_PIN);
    }

    /**
     * The device biometric state counters are H for enabled, G locked, F not enrolled and E not
     * supported.
     */
    public void vaultPwdResetBiometricEnabledDevice(final Context mContext) {
        incrementByOne(mContext, PREFERENCE_VAULT_PWDRESET_BIOMETRIC_ENABLED_IN_DEVICE);
    }

    public void vaultPwdResetBiometricLockedDevice(final Context mContext) {
        incrementByOne(mContext, PREFERENCE_VAULT_PWDRESET_BIOMETRIC_LOCKED_IN_DEVICE);
    }

    public void vaultPwdResetBiometricNotEnrolledDevice(final Context mContext) {
        incrementByOne(mContext, PREFERENCE_VAULT_PWDRESET_BIOMETRIC_NOT_ENROLLED_IN_DEVICE);
    }

    public void vaultPwdResetBiometricNotSupportedDevice(final Context mContext) {
        incrementByOne(mContext, PREFERENCE_VAULT_PWDRESET_BIOMETRIC_NOT_SUPPORTED_IN_DEVICE);
    }

    /**
     * Auth expiry and rating threshold exceptions are X and Y of the T 26 ping.
     */
    public void vaultPwdResetErrorAuthExpireException(final Context context) {
        incrementByOne(context, PREFERENCE_VAULT_PWDRESET_RESET_ERROR_AUTH_EXPIRE_EXCEPTION);
    }

    public void vaultPwdResetErrorRatingThresholdException(final Context context) {
        incrementByOne(context, PREFERENCE_VAULT_PWDRESET_RESET_ERROR_RATING_THRESHOLD_EXCEPTION);
    }

    /**
     * Solve-challenge failures and any other reset exception are U and V.
     */
    public void vaultPwdResetErrorSolveChallengeFailed(final Context context) {
        incrementByOne(context, PREFERENCE_VAULT_PWDRESET_RESET_ERROR_SOLVE_CHALLENGE_FAILED);
    }

    public void vaultPwdResetErrorByAnyException(final Context context) {
        incrementByOne(context, PREFERENCE_VAULT_PWDRESET_RESET_ERROR_BY_ANY_EXCEPTION);
    }

    /**
     * Banner clicked and shown counts are S and R.
     */
    public void vaultPwdResetBannerClicked(final Context context) {
        incrementByOne(context, PREFERENCE_VAULT_PWDRESET_VAULT_RESET_BANNER_CLICKED);
    }

    public void vaultPwdResetBannerShown(final Context context) {
        incrementByOne(context, PREFERENCE_VAULT_PWDRESET_VAULT_RESET_BANNER_SHOWN);
    }

    public void vaultPwdResetSeamlessUnlockErrorEnclaveDecryptKeyFailed(final Context context) {
        incrementByOne(context, PREFERENCE_VAULT_PWDRESET_SEAMLESS_UNLOCK_ERROR_DOWNLOAD_VAULT_FAILED);
    }

    /**
     * The seamless unlock failure counters are O for unlock, P for storing the key and Q for
     * retrieving it.
     */
    public void vaultPwdResetSeamlessUnlockErrorUnlockFailed(final Context context) {
        incrementByOne(context, PREFERENCE_VAULT_PWDRESET_SEAMLESS_UNLOCK_ERROR_UNLOCK_FAILED);
    }

    public void vaultPwdResetSeamlessUnlockErrorStroringKeyInEnclaveFailed(final Context context) {
        incrementByOne(context, PREFERENCE_VAULT_PWDRESET_SEAMLESS_UNLOCK_ERROR_STRORING_KEY_IN_ENCLAVE_FAILED);
    }

    public void vaultPwdResetSeamlessUnlockErrorUnlockRetrievingEnclaveFailed(final Context context) {
        incrementByOne(context, PREFERENCE_VAULT_PWDRESET_SEAMLESS_UNLOCK_ERROR_UNLOCK_RETRIEVING_ENCLAVE_FAILED);
    }

    /**
     * Challenge data and decryption errors are K and L, and a 401 response without a challenge is
     * M.
     */
    public void vaultPwdResetErrorNoDecryptedChallengeData(final Context context) {
        incrementByOne(context, PREFERENCE_VAULT_PWDRESET_RESET_ERROR_NO_DECRYPTED_CHALLENGE_DATA);
    }

    public void vaultPwdResetErrorChallengeDecryptionFailed(final Context context) {
        incrementByOne(context, PREFERENCE_VAULT_PWDRESET_RESET_ERROR_CHALLENGE_DECRYPTION_FAILED);
    }

    public void vaultPwdResetErrorNoChallengeIn401Response(final Context context) {
        incrementByOne(context, PREFERENCE_VAULT_PWDRESET_RESET_ERROR_NO_CHALLENGE_IN_401_RESPONSE);
    }

    /**
     * Reset failure and success are D and C of the T 26 ping.
     */
    public void vaultPwdResetFailed(final Context context) {
        incrementByOne(context, PREFERENCE_VAULT_PWDRESET_RESET_FAILED);
    }

    public void vaultPwdResetSucceeded(final Context context) {
        incrementByOne(context, PREFERENCE_VAULT_PWDRESET_RESET_SUCCEEDED);
    }

    /**
     * The reset screen back button and shown counters are B and A, the first two fields
     * vaultPasswordResetPing reads.
     */
    public void vaultPwdResetScreenBackButtonClicked(final Context context) {
        incrementByOne(context, PREFERENCE_VAULT_PWDRESET_RESET_PASSWORD_SCREEN_BACK_BUTTON_CLICKED);
    }

    public void vaultPwdResetScreenShown(final Context context) {
        incrementByOne(context, PREFERENCE_VAULT_PWDRESET_RESET_PASSWORD_SCREEN_SHOWN);
    }
}
