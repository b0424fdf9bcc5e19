/*
 * Groups the fixed strings used for Mixpanel telemetry: event names, property keys, and the set
 * values some properties take, nested by what they describe. Every member is a const val string.
 * Kotlin inlines these at each use site, so code that uses them must be rebuilt when a value
 * changes. The strings themselves are what reach the analytics backend, so renaming one splits
 * reports between the old and new text. Several objects reuse the same text, such as "Type" and
 * "Cause", and a receiver cannot tell those apart.
 */
package com.pritario.telemetry.mixpanel

object MPConstants {
    /**
     * The Mixpanel SDK attaches super properties to every event it tracks. The Mixpanel class
     * registers its config map as super properties when it is created and again after each reset.
     */
    object SuperProperties {
        object PropertyID {
            const val BRAND_NAME = "Brand Name"
            const val INSTALL_SOURCE = "Install Source"
            const val MID = "MID"
            /**
             * The Mixpanel class reads and writes the literal "NAGUID" rather than this constant,
             * so the two strings must stay equal for the configured user ID to be found.
             */
            const val NAGUID = "NAGUID"
            const val APP_NAME = "App Name"
            const val Platform = "Platform"
        }
    }

    /**
     * These are keys only. The Mixpanel class registers none of them itself, so they reach an
     * event only through the caller's property map or the PingExtraProperties delegate.
     */
    object DefaultProperties {
        object PropertyID {
            const val OS_LANGUAGE = "OS Language"
            const val APP_LANGUAGE = "App Language"
            const val PARTNER_CODE = "Partner"
            const val OID = "OID"
            const val INSTALL_SUB_SOURCE = "Install SubSource"
            const val BIOMETRIC_ENABLED = "Biometrics Enabled"
            const val NA_AUTH_OK = "Signed In"
            const val VAULT_UNLOCK = "Unlocked"
            const val PIN_ENABLED = "Pin Unlock Enabled"
            const val NOTIFICATIONS_ENABLED = "Notifications Enabled"
            const val ACCESSIBILITY_ENABLED = "Accessibility Enabled"
            const val AUTOFILL_ENABLED = "AutoFill Enabled"
            const val BIOMETRIC_METHOD = "Biometric Method"
        }
    }

    object SignOut {
        // "manual", "auto", "error".
        const val TYPE = "Type"
        /**
         * Same text as EventProperties.PropertyID.CASUE, so both land under one property name in
         * reports.
         */
        const val CAUSE = "Cause"
        const val ERROR_DETAILS = "Error Details"

        /**
         * Values for the SignOut.TYPE key. The receiving side matches on this exact capitalized
         * text.
         */
        object Type {
            const val MANUAL = "Manual"
            const val AUTO = "Auto"
            const val ERROR = "Error"
        }

        /**
         * Values for the CAUSE key, one per sign-out reason.
         */
        object Cause {
            const val PASSWORD_MAX_TRY_ATTEMPT = "Password maximum try attempted"

            // DB is not in SO internal directory and NO internet connection
            const val NO_LOCAL_VAULT_NO_CONNECTION = "No Local Vault and No Connection"

            const val REMOTE_UNLOCK_NA_NOT_SIGNED_IN = "Remote unlock NA not signed-in"

            const val REMOTE_UNLOCK_DIFFERENT_NA = "Remote unlock logged in to different account"

            const val ROOTED_DEVICE_GRACE_EXPIRED = "Rooted Device Grace Period Expired"

            const val INTRODUCE_CCT = "CCT Introduced"
            const val PURGE_BROWSER_DATA = "Force Purge Browser Data"
        }

        /**
         * Values for the ERROR_DETAILS key.
         */
        object ErrorDetails {
            const val AUTH_EXPIRED = "Authentication Expired"
        }
    }

    /**
     * One key per root indicator. EventID.ROOTED_DEVICE_DETECTED and
     * SignOut.Cause.ROOTED_DEVICE_GRACE_EXPIRED are the other root-related names in this object.
     */
    object RootedDeviceInfoProps {
        const val SU_BINARY_DETECTED = "SU Binary Detected"
        const val SU_ACCESS_ENABLED = "SU Access Enabled"
        const val ROOT_MGMT_APPS_DETECTED = "Root Management App Detected"
        const val MAGISK_BINARY_DETECTED = "Magisk Binary Detected"
        const val POTENTIALLY_DANGEROUS_APPS_DETECTED = "Potentially Dangerous App Detected"
        const val TEST_KEYS_DETECTED = "Test Keys Detected"
        const val DANGEROUS_PROPS_DETECTED = "Dangerous Props Detected"
        const val RW_PATH_ACCESS_DETECTED = "RW Path access Detected"
        const val NATIVE_ROOT_ACCESS_ENABLED = "Native Root Access Enabled"
    }

    /**
     * People-profile keys. If these are written through the Mixpanel class's set, union or remove,
     * nothing is stored until that instance is identified.
     */
    object UserProperties {
        object PropertyID {
            const val CONNECTED_DEVICES = "Connected Devices"
        }
    }

    /**
     * Event names passed as eventName to track, start or stop. A timed event pairs up only when
     * start and stop use the same name.
     */
    object EventID {
        const val APP_OPEN = "App Open"
        const val MOBILE_UNLOCK_NOTIFICATION_REQUEST = "Mobile Unlock Notification"
        const val MOBILE_UNLOCK_NOTIFICATION_REQUEST_SIGNIN = "Mobile Unlock Notification SignIn"

        const val NSL_SCREEN_SHOWN = "NSL Screen Shown"

        const val CREATE_ACCOUNT_STARTED = "Create Account Started"
        const val CREATE_ACCOUNT_CLOSED = "Create Account Closed"
        const val CREATE_ACCOUNT_COMPLETED = "Create Account Completed"
        const val CREATE_ACCOUNT_FAILED = "Create Account Failed"
        const val SIGN_IN_STARTED = "Sign In Started"
        const val SIGN_IN_CLOSED = "Sign In Closed"
        const val SIGN_IN_COMPLETED = "Sign In Completed"
        const val SIGN_IN_FAILED = "Sign In Failed"
        const val INSTALL = "Install"
        const val SIGN_OUT = "Sign out"
        const val ROOTED_DEVICE_DETECTED = "Rooted Device Detected"
        const val HEARTBEAT = "Heartbeat"
        const val AUTOFILL_REMINDER_SHOWN = "Autofill Reminder Shown"
        const val AUTOFILL_REMINDER_BACK = "Autofill Reminder Back"
        const val TAG_ADDED = "Tag Added"
        const val TAG_REMOVED = "Tag Removed"
        const val TAG_DELETED = "Tag Deleted"

        const val SEAMLESS_VAULT_SETUP_INITIATED = "Seamless Vault Setup Initiated"
        const val DISPLAY_OVERLAY_PERMISSION_INITIATED = "Display Overlay Permission Initiated"
        const val DISPLAY_OVERLAY_PERMISSION_ENABLED = "Display Overlay Permission Enabled"
        const val PASSWORDLESS_UNLOCK_REGISTRATION = "Passwordless Unlock Registration"
    }

    /**
     * PropertyID holds keys and Values holds the text placed under them. Values are grouped only
     * by name prefix, and nothing ties a value to its key.
     */
    object EventProperties {
        object PropertyID {
            /**
             * Same text as SignOut.TYPE.
             */
            const val TYPE = "Type"
            const val SIGN_IN_METHOD = "Sign In Method"
            const val SING_IN_PROVIDER = "Sign In Provider"
            const val SCREEN_TYPE = "Screen Type"
            const val USER_TYPE = "User Type"
            const val ON_BOARDING = "Onboarding"
            const val ON_BOARDING_COMPLETED = "Onboarding Completed"
            const val ERROR = "Error"
            const val ACTION = "Action"
            const val CONTEXT = "Context"
            const val CATEGORY = "Category"
            const val VAULT_RECOVERY_SETUP = "Vault Recovery Setup"
            const val CASUE = "Cause"
            const val CONTEXT_SCREEN = "Context Screen"
            const val CONTEXT_ACTION = "Context Action"
        }

        object Values {
            /**
             * NEW and NEW_USER_TYPE are both "New", and EXISTING and EXISTING_USER_TYPE are both
             * "Existing". Once sent, each pair cannot be told apart.
             */
            const val NEW = "New"
            const val EXISTING = "Existing"
            const val NOTE = "Note"
            const val BANK_ACCOUNT = "Bank Account"
            const val CREDIT_CARD = "Credit Card"
            const val ADDRESS = "Address"
            const val LOGIN = "Login"
            const val EMAIL_SIGN_IN_METHOD = "Email"
            const val PARTNER_SIGN_IN_METHOD = "Partner"
            const val SSO_SIGN_IN_METHOD = "SSO"
            const val FACEBOOK_SIGN_IN_PROVIDER = "Facebook"
            const val GOOGLE_SIGN_IN_PROVIDER = "Google"
            const val NEW_USER_TYPE = "New"
            const val EXISTING_USER_TYPE = "Existing"
            const val SIGN_IN = "Sign In"
            const val DETAIL_SCREEN = "Details"
            const val BT_SIGN_IN_PROVIDER = "BT"
            const val LENOVO_SIGN_IN_PROVIDER = "Lenovo"
            const val NORTON_SIGN_IN_PROVIDER = "Norton"
            const val EE_SIGN_IN_PROVIDER = "EE"
            const val APPLE_SIGN_IN_PROVIDER = "Apple"
            const val ACCESSIBILITY = "Accessibility"
            const val ACCESSIBILITY_TRIGGER = "Accessibility Icon"
            const val AUTO_LOCK_TRIGGER = "Auto Lock"
            const val AUTOFILL_SCREEN = "Autofill"
            const val NPM_TRIGGER = "App Icon"

            /**
             * Values for the steps of a mobile unlock request, from Shown and SignIn through
             * Accepted, Denied, Timeout or Canceled.
             */
            const val MOBILE_UNLOCK_REQUEST_SHOWN = "Shown"
            const val MOBILE_UNLOCK_REQUEST_SIGNIN = "SignIn"
            const val MOBILE_UNLOCK_REQUEST_ACCEPTED = "Accepted"
            const val MOBILE_UNLOCK_REQUEST_DENIED = "Denied"
            const val MOBILE_UNLOCK_REQUEST_TIMEOUT = "Timeout"
            const val MOBILE_UNLOCK_REQUEST_CANCELED = "Canceled"

            const val MOBILE_UNLOCK_CONTEXT_SETTINGS = "Settings"
            /**
             * Same text as PropertyID.ON_BOARDING, but here it is used as a value, not a key.
             */
            const val MOBILE_UNLOCK_CONTEXT_ONBOARDING = "Onboarding"
            const val MOBILE_UNLOCK_CONTEXT_UNLOCK = "Unlock"

            const val MOBILE_UNLOCK_REGISTRATION_SUCCESS = "Success"
            const val MOBILE_UNLOCK_REGISTRATION_FAILED = "Failed"

            const val REMOTEUNLOCK_TRIGGER = "Remote Unlock"
            const val REMOTEUNLOCK_SCREEN = "Notification"
        }
    }

    /**
     * Keys for vault statistics. Nothing here computes the totals or distinct counts; the numbers
     * come from whoever builds the property map.
     */
    object VaultItemProps {
        const val TOTAL_LOGINS = "Total Logins"
        const val TOTAL_CREDIT_CARDS = "Total Credit Cards"
        const val TOTAL_BANK_ACCOUNTS = "Total Bank Accounts"
        const val TOTAL_ADDRESSES = "Total Addresses"
        const val TOTAL_NOTES = "Total Notes"
        const val TOTAL_AUTHENTICATORS = "Total Authenticators"
        const val TOTAL_FILES = "Total Files"
        const val TOTAL_ITEMS_TAGGED = "Total Items Tagged"
        const val TOTAL_ITEMS_UNTAGGED = "Total Items Untagged"
        const val DISTINCT_PASSWORDS = "Distinct Passwords"
        const val DISTINCT_USERANAMES = "Distinct Usernames"
    }
}
