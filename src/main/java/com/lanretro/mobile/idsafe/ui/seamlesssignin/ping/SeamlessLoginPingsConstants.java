/*
 * String names for seamless sign-in and onboarding ping events, held as public constants so
 * callers share one spelling.
 */
package com.lanretro.mobile.idsafe.ui.seamlesssignin.ping;

/**
 * Each value is a lower-case snake_case string. It is the value, not the constant's name, that any
 * comparison or recording sees.
 */
public class SeamlessLoginPingsConstants {

    public static final String GLOBAL_PRIVACY_STATEMENT_TAPPED_SEAMLESS_ON_BOARDING = "global_privacy_statement_tapped_seamless_on_boarding";
    /**
     * The value's wording differs from the constant's name, so a search for the recorded event
     * should use the string itself.
     */
    public static final String SIGN_IN_SUCCESS_AFTER_AUTO_SIGN_IN_FAILURE = "sign_in_success_after_sign_in_failure";
    public static final String SIGN_IN_FAILURE_AFTER_AUTO_SIGN_IN_FAILURE = "sign_in_failure_after_sign_in_failure";
    /**
     * The "through_qr", "without_qr" and plain variants are separate strings, so each origin of
     * the same step produces its own distinct event name.
     */
    public static final String NA_SIGNED_IN_THROUGH_QR = "na_signed_in_through_qr";
    public static final String NA_SIGNED_IN = "na_signed_in";
    public static final String AUTO_SIGN_IN_SUCCESS = "auto_sign_in_success";
    public static final String AUTO_SIGN_IN_FAILED = "auto_sign_in_failed";
    /**
     * The failed and created events for account creation and vault creation are kept as separate
     * strings for each outcome and origin.
     */
    public static final String NA_AUTO_CREATE_FAILED = "na_auto_create_failed";
    public static final String NA_AUTO_CREATED_THROUGH_QR = "na_auto_created_through_qr";
    public static final String NA_AUTO_CREATED_WITHOUT_QR = "na_auto_created_without_qr";
    public static final String VAULT_AUTO_CREATE_FAILED = "vault_auto_create_failed";
    public static final String VAULT_AUTO_CREATED_THROUGH_QR = "vault_auto_created_through_qr";
    public static final String VAULT_AUTO_CREATED_WITHOUT_QR = "vault_auto_created_without_qr";
    /**
     * These two constants have different values, so code that emits one does not match a check for
     * the other.
     */
    public static final String DESKTOP_SETUP_FAILED_DUE_TO_MOBILE_UNLOCK_REGISTRATION_FAILURE = "desktop_setup_failed_due_to_mobile_unlock_registration_failed";
    public static final String DESKTOP_SETUP_FAILURE_DUE_TO_MOBILE_UNLOCK_REGISTRATION = "desktop_setup_failure_due_to_mobile_unlock_registration";
    /**
     * The three constants ending in _msg form their own group of strings, apart from the failure
     * events above.
     */
    public static final String NA_AUTO_SIGN_IN_FAILURE_MSG = "na_auto_sign_in_failure_msg";
    public static final String VAULT_AUTO_CREATION_FAILURE_MSG = "vault_auto_creation_failure_msg";
    public static final String NA_AUTO_CREATION_FAILURE_MSG = "na_auto_creation_failure_msg";
    /**
     * Whether the app was already installed when the QR code was scanned is told apart by these
     * two separate strings.
     */
    public static final String QR_SCANNED_WHILE_APP_IS_NOT_INSTALLED = "qr_scanned_while_app_is_not_installed";
    public static final String QR_SCANNED_WHILE_APP_IS_ALREADY_INSTALLED = "qr_scanned_while_app_is_already_installed";
    /**
     * This value is spelled differently from the constant's name, so a text search for the
     * recorded event must use the value exactly as written.
     */
    public static final String VAULT_UNLOCKED_THROUGH_QR = "vault_unlokced_through_qr";
    /**
     * The desktop setup event is split in two by whether the user was onboarded seamlessly.
     */
    public static final String DESKTOP_SETUP_PROCESSED_SEAMLESSLY_ON_BOARDED_USER = "desktop_setup_processed_seamlessly_on_boarded_user";
    public static final String DESKTOP_SETUP_PROCESSED_NON_SEAMLESSLY_ON_BOARDED_USER = "desktop_setup_processed_non_seamlessly_on_boarded_user";
    public static final String VAULT_UNLOCKED = "vault_unlocked";
    /**
     * The constants from here to the end mark screens shown and buttons tapped during the
     * onboarding flow.
     */
    public static final String CREATE_ACCOUNT_BUTTON_TAPPED_SEAMLESS_ON_BOARDING = "create_account_button_tapped_seamless_on_boarding";
    public static final String ENTER_EMAIL_SCREEN_SHOWN_SEAMLESS_ON_BOARDING = "enter_email_screen_shown_seamless_on_boarding";
    public static final String NEXT_BUTTON_TAPPED_SEAMLESS_ON_BOARDING = "next_button_tapped_seamless_on_boarding";
    public static final String SETUP_PROGRESS_SCREEN_SHOWN_SEAMLESS_ON_BOARDING = "setup_progress_screen_shown_seamless_on_boarding";
    public static final String SETUP_COMPLETE_SCREEN_SHOWN_SEAMLESS_ON_BOARDING = "setup_complete_screen_shown_seamless_on_boarding";
    public static final String SETUP_FAILED_SCREEN_SHOWN_SEAMLESS_ON_BOARDING = "setup_failed_screen_shown_seamless_on_boarding";
    /**
     * This value has "_button" in it while the constant's name does not.
     */
    public static final String SETUP_COMPLETE_GO_TO_VAULT_TAPPED = "setup_complete_go_to_vault_button_tapped";
    public static final String SETUP_COMPLETE_OK_BUTTON_TAPPED = "setup_complete_ok_button_tapped";
    public static final String DESKTOP_SETUP_ERROR_INFO_TAPPED = "desktop_setup_error_info_tapped";
    /**
     * This is the last event in the list, for a failure to extract the payload during the seamless
     * flow.
     */
    public static final String FAILURE_ON_EXTRACTING_PAYLOAD_FOR_SEAMLESS = "failure_on_extracting_payload_for_seamless";
}
