/*
 * Collects the string literals that the native Android code and the react-native layer must agree
 * on: event channel names, event type names, action names, payload keys, screen names, preference
 * keys and error codes. The outer class and its static nested classes, grouped by feature, hold
 * only public static final String fields set from literals, with no methods and no mutable state.
 * Each field is a compile-time constant, so javac copies its value into every class that reads it,
 * and a changed value reaches a caller only once that caller is recompiled. Matching is by exact,
 * case-sensitive string equality, and several literals are reachable under more than one name, so
 * two constants can select the same payload entry or message.
 */
package com.lanretro.mobile.idsafe.wrapper;

/**
 * Constants shared between react-native and native code: bridge method names, event names and data keys.
 */
public final class WrapperConstants {

    /**
     * The key literal is "eventType", which differs from the many *_EVENT_TYPE constants in the
     * nested classes, whose values are names such as "settingsEvent" rather than this key.
     */
    public static final String EVENT_TYPE = "eventType";
    /**
     * Holds the same literal as RNNavigationConstants.DATA but differs in case from
     * VaultPasswordWrapperConstants.DATA ("DATA"). Map lookups are case-sensitive, so an entry
     * stored under one of these is not found under the other.
     */
    public static final String DATA = "data";
    /**
     * No other constant in this file carries the literal "all", so a payload entry or comparison
     * using "all" can only trace back to this field.
     */
    public static final String ALL = "all";

    //common for login and credit card.
    public static final String GUID = "guid";
    /**
     * Same literal as VaultItemType.VAULT_ITEM_TYPE_TAGS, so the one string "tags" serves both as
     * a payload key and as an item type value.
     */
    public static final String TAGS = "tags";
    /**
     * The literal is the British spelling "isFavourite". VaultItemsConstants.DATA_IS_FAVORITE
     * ("isFavorite") and VaultItem.DATA_TYPE_FAVORITE ("favorite") are different strings and do
     * not read the same entry.
     */
    public static final String ISFAV = "isFavourite";
    public static final String EXTRAS = "extras";
    /**
     * "title" is also the value of Note.DATA_TYPE_TITLE, Address.DATA_TYPE_TITLE and
     * BankAccount.DATA_TYPE_TITLE, so all four constants address the same key in a payload.
     */
    public static final String TITLE = "title";
    /**
     * Differs from VaultItem.DATA_TYPE_SECURE, whose literal is the shorter "secure"; the two are
     * not interchangeable as map keys.
     */
    public static final String IS_SECURE = "isSecure";

    //login
    public static final String SUB_TITLE = "subTitle";
    /**
     * Same literal as VaultItem.Login.DATA_TYPE_LOGIN_URL, so either constant reads the same
     * entry.
     */
    public static final String LOGIN_URL = "loginURL";
    /**
     * "url" and "loginURL" are separate keys, so a value written under LOGIN_URL is not returned
     * by a lookup with this constant.
     */
    public static final String URL = "url";
    /**
     * The literal "favIconURL" differs from VaultItem.Login.DATA_TYPE_FAVICON ("favIcon"); the two
     * select different entries.
     */
    public static final String FAVICON_URL = "favIconURL";

    //credit card
    public static final String EXPIRATION_MONTH = "expMonth";
    /**
     * Both expiration keys here repeat the literals of VaultItem.CreditCard.EXPIRATION_MONTH and
     * EXPIRATION_YEAR, so either pair reads the same payload entries.
     */
    public static final String EXPIRATION_YEAR = "expYear";
    /**
     * Carries "itemType", the same literal as RNNavigationConstants.DATA_ITEM_TYPE.
     * VaultSDKConstants has a field with the same simple name whose literal is "vaultItemType", so
     * which key a caller uses depends on how the name is qualified or imported.
     */
    public static final String VAULT_ITEM_TYPE = "itemType";
    /**
     * Unlike the camelCase keys around it, this value is a phrase with a capital letter and a
     * space, so anything that compares against it depends on this exact text.
     */
    public static final String UNTITLED_CARD = "Untitled Card";

    /**
     * The type Vault sdk constants contain the bridge method names and event names
     * between react-native and native code.
     */
     public static class VaultSDKConstants {
        /**
         * Vault SDK event name
         */
        public static final String VAULT_EVENT = "bec845ff-60d9-4508-8abc-af74ffbb3198";

        /**
         * Autofill event name
         */
        public static final String AUTOFILL_EVENT = "autofillEvent";

        /**
         * Checks for autofill event params.
         */
        public static final String AUTOFILL_EVENT_PARAMS_CHECK = "autofillEventParamsMissing";
        /**
         * Vault unlock event name
         */
        public static final String VAULT_UNLOCK_EVENT = "unlockEvent";

        /**
         * Vault operation state.
         */
        public static final String VAULT_OPERATION_STATE = "state";

        /**
         * error message constant
         */
        public static final String ERROR = "error";


        /**
         * Vault event type.
         */
        public static final String VAULT_EVENT_TYPE = "vaultEventType";
        /**
         * event type for autofill.
         */
        public static final String AUTOFILL_EVENT_TYPE = "autofillEventType";

        /**
         * Checks for vault event params.
         */
        public static final String VAULT_EVENT_PARAMS_CHECK = "vaulteventParamsMissing";

        /**
         * Vault unlock event type.
         */
        public static final String VAULT_UNLOCK_EVENT_TYPE = "unlockEventType";

        /**
         * Vault event type not found.
         */
        public static final String VAULT_EVENT_TYPE_NOT_FOUND = "vaulteventNotFound";

        /**
         * Vault event - vault item changed.
         */
        public static final String VAULT_EVENT_ITEM_CHANGED = "vaultItemChanged";

        /**
         * Event - vault unlock info changed.
         */
        public static final String VAULT_EVENT_VAULT_INFO_CHANGED = "vaultUnlockInfoChanged";

        /**
         * CCT login state.
         */
        public static final String STATE_CCT_LOGIN = "cctLoginState";

        /**
         * Creating vault.
         */
        public static final String CREATE_VAULT = "createVaultState";

        /**
         * Opening vault.
         */
        public static final String OPEN_VAULT = "openVaultState";

        /**
         * Copy password.
         */
        public static final String COPY_PWD = "copyPassword";
        /**
         * If user can unlock using biometrics.
         */
        public static final String CAN_UNLOCK_USING_BIOMETRIC = "canUnlockUsingBiometric";
        /**
         * Writing vault.
         */
        public static final String DATA_WRITE_VAULT = "writeVault";

        //Data properties
        /**
         * Vault email.
         */
        public static final String DATA_EMAIL = "email";

        /**
         * Vault access token.
         */
        public static final String DATA_ACCESS_TOKEN = "accessToken";

        /**
         * Vault id token.
         */
        public static final String DATA_ID_TOKEN = "idToken";

        /**
         * Vault Refresh token.
         */
        public static final String DATA_REFRESH_TOKEN = "refreshToken";

        /**
         * Vault user id.
         */
        public static final String DATA_USER_ID = "userId";

        /**
         * Vault NA guid.
         */
        public static final String DATA_NA_GUID = "naguid";

        /**
         * Vault encryption key.
         */
        public static final String DATA_ENCRYPTION_KEY = "encryptionKey";

        /**
         * Vault obfuscation key.
         */
        public static final String DATA_OBFUSCATION_KEY = "obfuscationKey";

        /**
         * Vault challenge key.
         */
        public static final String DATA_CHALLENGE_KEY = "challengeKey";

        /**
         * Vault password hint.
         */
        public static final String DATA_VAULT_PASSWORD_HINT = "vaultPasswordHint";

        /**
         * Vault password.
         */
        public static final String DATA_VAULT_PASSWORD = "vaultPassword";

        /**
         * Vault File.
         */
        public static final String DATA_LOCAL_VAULT = "localVault";

        /**
         * Native vault action methods - Get vault items.
         */
        public static final String ACTION_GET_VAULT_ITEMS = "getVaultItems";

        /**
         * Unlike the camelCase tokens around it, this value is a sentence with spaces, and any
         * code that matches on it must use the literal exactly as written here.
         */
        public static final String VAULT_NOT_AUTHETICATED = "Vault is not AUTHETICATED";
        /**
         * Three distinct hint keys exist: "passwordHint" here, "vaultPasswordHint" in
         * DATA_VAULT_PASSWORD_HINT and "hint" in the password and recovery classes; each reads a
         * different payload entry.
         */
        public static final String PASSWORD_HINT = "passwordHint";
        /**
         * Same literal as SettingsConstants.SUCCESS, so a check against either constant matches
         * the same value.
         */
        public static final String SUCCESS = "success";

        /**
         * The annotation silences the PMD rule on long variable names for this one field only; it
         * has no effect at runtime.
         */
        @SuppressWarnings("PMD.LongVariable")
        public static final String SETTINGS_SCREEN_NEED_TO_BE_UPDATED = "settingsScreenNeedToBeUpdated";

        /**
         * Force sync vault action method name.
         */
        public static final String ACTION_FORCE_SYNC_VAULT = "forceSyncVault";

        /**
         * Get vault keys method name.
         */
        public static final String GET_VAULT_KEYS = "getVaultKeys";

        /**
         * Vault operation action method name.
         */
        public static final String ACTION_CREATE_VAULT = "createVault";

        /**
         * Checks existing vault.
         */
        public static final String ACTION_CHECK_VAULT_EXIST = "doesVaultExist";

        /**
         * Vault operation action method name.
         */
        public static final String ACTION_STORE_LOCAL_VAULT = "storeLocalVault";

         /**
         * Vault operation action method name.
         */
        public static final String ACTION_RETRIVE_LOCAL_VAULT = "retrieveLocalVault";
        /**
         * Change vault Password method name.
         */
        public static final String ACTION_CHANGE_VAULT_PWD = "changeVaultPwd";
        /**
         * Retrieve user vault key method name.
         */
        public static final String ACTION_RETRIEVE_VAULT_KEYS = "retrieveVaultKeys";
        /**
         * Store user vault key method name.
         */
        public static final String ACTION_STORE_VAULT_KEYS = "storeVaultKeys";
        /**
         * generate the derived key method name
         */
        public static final String ACTION_GENERATE_DERIVED_KEY = "generateDerivedKey";

        /**
         * Open vault action name.
         */
        public static final String ACTION_OPEN_VAULT = "openVault";
        /**
         * delete vault action name.
         */
        public static final String ACTION_DELETE_VAULT = "deleteVault";
        /**
         * clear vault action name.
         */
        public static final String ACTION_CLEAR_VAULT = "clearVault";
        /**
         * cctLogin vault action name.
         */
        public static final String ACTION_CCT_LOGIN = "cctLogin";

        /**
         * Native vault action method name - close vault.
         */
        public static final String ACTION_CLOSE_VAULT = "closeVault";

        /**
         * Additional Info of the vault item detail screen..
         */
        public static final String ADDITIONAL_INFO = "additionalInfo";

        /**
         * Does vault exist.
         */
        public static final String DOES_VAULT_EXIST = "doesVaultExist";

        /**
         * Vault item guid not found.
         */
        public static final String VAULT_ITEM_GUID_NOT_FOUND = "vaultItemGUIDNotFound";

        /**
         * Vault item type.
         */
        public static final String VAULT_ITEM_TYPE = "vaultItemType";

        /**
         * Vault item type not found.
         */
        public static final String VAULT_ITEM_TYPE_NOT_FOUND = "vaultItemNotFound";

    }

    /**
     * The annotation only silences compiler and IDE warnings for the members of this class and
     * changes nothing at runtime.
     */
    @SuppressWarnings("unused")
    public static class VaultRemoteUnlockConstants {

        /**
         * The event type name for this group; the constants that follow are its action and payload
         * key names.
         */
        public static final String REMOTE_UNLOCK_EVENT_TYPE = "remoteUnlockEvent";

        public static final String CAN_REQUEST_RUNTIME_NOTIFICATION_PERMISSION = "canRequestRuntimeNotificationPermission";

        /**
         * Same literal as SettingsConstants.IS_PUSH_NOTIFICATION_ENABLED, so settings and
         * remote-unlock code read one key.
         */
        public static final String IS_PUSH_NOTIFICATION_ENABLED = "isPushNotificationsEnabled";

        public static final String ACTION_REQUEST_PERMISSIONS_SETUP_REMOTE_UNLOCK = "requestPermissionSetupRemoteUnlock";

        /**
         * Same literal as OnboardingWrapperConstants.IS_FROM_QR_CODE_SCAN.
         */
        public static final String IS_FROM_QR_CODE_SCAN = "isFromQRCodeScan";

        /**
         * Same literal as OnboardingWrapperConstants.SETUP_REMOTE_UNLOCK, so an onboarding check
         * and a remote-unlock check on this string both match the same message.
         */
        public static final String ACTION_SETUP_REMOTE_UNLOCK = "setupRemoteUnlock";
    }

    /**
     * Unlock error codes as PascalCase words. Several of them also appear in VaultPINSetupError
     * and VaultPasswordWrapperError under other field names, so one string can come out of more
     * than one flow.
     */
    public static class VaultUnlockError {

         /**
          * Same literal as VaultPINSetupError.ERROR_IO_EXCEPTION.
          */
         public static final String ERROR_IO_EXCEPTION                                   = "IOException";
         public static final String ERROR_SSL_PEER_UNVERIFIED                            = "SSLPeerUnverified";
         public static final String ERROR_NETWORK_UNAVAILABLE                            = "NetworkUnavailable";
         public static final String ERROR_SSL_GENERIC_ERROR                              = "SSLGenericError";
         /**
          * Same literal as VaultPINSetupError.ERROR_RATE_LIMIT, even though the field names
          * differ.
          */
         public static final String ERROR_SERVER_RATE_LIMITED                            = "ServerRateLimited";
         /**
          * Same literal as VaultPINSetupError.ERROR_SERVER_ERROR, and a different string from
          * ERROR_PIN_SERVER_ERROR ("PINServerError") further down.
          */
         public static final String ERROR_GENERIC_SERVER_ERROR                           = "GenericServerError";
         /**
          * "VaultPasswordLocked" and the next "VaultPasswordRetryExhausted" are distinct codes, so
          * a handler has to test for each one separately.
          */
         public static final String ERROR_VAULT_PASSWORD_LOCKED                          = "VaultPasswordLocked";
         public static final String ERROR_VAULT_PASSWORD_RETRY_EXHAUSTED                 = "VaultPasswordRetryExhausted";
         public static final String ERROR_KEY_DATA_EXCEPTION                             = "KeyDataException";
         public static final String ERROR_VAULT_NOT_FOUND                                = "VaultNotFound";
         /**
          * This literal is a prefix of ERROR_VAULT_PASSWORD_CHANGED_ELSEWHERE_PIN_DELETED. A
          * startsWith or contains test with this value would also accept the longer code, while
          * equals keeps the two apart.
          */
         public static final String ERROR_VAULT_PASSWORD_CHANGED_ELSEWHERE               = "VaultPasswordChangedElsewhere";
         /**
          * Same literal as VaultPINSetupError.ERROR_WRONG_PASSWORD.
          */
         public static final String ERROR_INVALID_VAULT_PASSWORD                         = "InvalidVaultPassword";
         public static final String ERROR_INVALID_RECOVERY_KEY                           = "InvalidRecoveryKey";
         public static final String ERROR_NAGUID_MISMATCH                                = "NAGUIDMismatchException";
         public static final String ERROR_SESSION_EXPIRED                                = "SessionExpired";
         public static final String ERROR_VAULT_VERSION_IN_COMPATIBLE                    = "VaultVersionInCompatible";
         /**
          * "DeviceOffline" is also the value of VaultPINSetupError.ERROR_NO_INTERNET and
          * VaultPasswordWrapperError.ERROR_DEVICE_OFFLINE, so three constants compare equal to it.
          */
         public static final String ERROR_DEVICE_OFFLINE                                 = "DeviceOffline";
         public static final String ERROR_PIN_INCORRECT                                  = "IncorrectPIN";
         public static final String ERROR_PIN_ACCESS_UNAVAILABLE                         = "PINAccessUnAvailable";
         public static final String ERROR_PIN_RETRY_EXHAUSTED                            = "PINRetryExhausted";
         /**
          * Same literal as VaultPINSetupError.ERROR_PIN_NOT_FOUND.
          */
         public static final String ERROR_PIN_NOT_FOUND                                  = "PINNotFound";
         /**
          * These biometric codes are PascalCase, while the BiometricConstants values are camelCase
          * ("biometricNotEnrolled" against "BiometricNotEnrolled"). Case-sensitive comparison
          * treats each such pair as two different strings.
          */
         public static final String ERROR_BIOMETRIC_NOT_ENROLLED                         = "BiometricNotEnrolled";
         public static final String ERROR_BIOMETRIC_ERROR                                = "BiometricError";
         public static final String ERROR_BIOMETRIC_CANCELLED                            = "BiometricCancelled";
         public static final String ERROR_BIOMETRIC_LOCK_OUT                             = "BiometricLockOut";
         public static final String ERROR_BIOMETRIC_LOCK_OUT_PERMANENT                   = "BiometricLockOutPermanent";
         public static final String ERROR_BIOMETRIC_NOT_SUPPORTED                        = "BiometricNotSupported";
         /**
          * Same literal as VaultPINSetupError.ERROR_UNKNOWN_ERROR.
          */
         public static final String ERROR_UNKNOWN_ERROR                                  = "UnknownError";
         /**
          * Starts with the full text of ERROR_VAULT_PASSWORD_CHANGED_ELSEWHERE, so tell the two
          * apart with equals, not with prefix or substring tests.
          */
         public static final String ERROR_VAULT_PASSWORD_CHANGED_ELSEWHERE_PIN_DELETED   = "VaultPasswordChangedElsewherePINDeleted";
         public static final String ERROR_PIN_SERVER_ERROR                                = "PINServerError";
    }

    /**
     * All seven literals in this class also appear in VaultUnlockError, some under other field
     * names: for example ERROR_RATE_LIMIT and ERROR_SERVER_RATE_LIMITED are both
     * "ServerRateLimited", so comparing either against that code succeeds.
     */
    public static class VaultPINSetupError {

        public static final String ERROR_IO_EXCEPTION                     = "IOException";
        /**
         * Same value as VaultUnlockError.ERROR_SERVER_RATE_LIMITED.
         */
        public static final String ERROR_RATE_LIMIT                         = "ServerRateLimited";
        /**
         * The field name differs, but the literal equals
         * VaultUnlockError.ERROR_INVALID_VAULT_PASSWORD.
         */
        public static final String ERROR_WRONG_PASSWORD                     = "InvalidVaultPassword";
        /**
         * The literal equals VaultUnlockError.ERROR_DEVICE_OFFLINE, whatever the field is called.
         */
        public static final String ERROR_NO_INTERNET                        = "DeviceOffline";
        public static final String ERROR_UNKNOWN_ERROR                      = "UnknownError";
        /**
         * Same literal as VaultUnlockError.ERROR_GENERIC_SERVER_ERROR.
         */
        public static final String ERROR_SERVER_ERROR                       = "GenericServerError";
        public static final String ERROR_PIN_NOT_FOUND                      = "PINNotFound";
    }

    /**
     * Unlike its sibling error classes, this one is declared final, so it cannot be subclassed; it
     * holds two codes.
     */
    public static final class RemoteUnlockError {

        public static final String ERROR_OPEN_INFO_PAGE = "OpenInfoPage";

        /**
         * A PascalCase code, in the same style as the VaultUnlockError values.
         */
        public static final String ERROR_NOTIFICATION_DENIED = "NotificationPermissionDenied";
    }

    /**
     * Vault items data.
     */
    public static class VaultItem {

        /**
         * Same literal as the outer GUID, so item payloads and the wrapper-level key share one
         * name.
         */
        public static final String DATA_TYPE_GUID = "guid";
        /**
         * The literal is "favorite", not "isFavourite" or "isFavorite"; the three
         * favourite-related keys in this file are separate strings.
         */
        public static final String DATA_TYPE_FAVORITE = "favorite";
        public static final String DATA_TYPE_SECURE = "secure";
        /**
         * Same literal as Address.DATA_TYPE_LASTUPDATE.
         */
        public static final String DATA_TYPE_LAST_UPDATE = "lastUpdate";

        /**
         * Keys for a login item's fields; they sit next to the common keys in the enclosing
         * VaultItem class.
         */
        public static class Login {

            public static final String DATA_TYPE_SITE_NAME = "siteName";
            public static final String DATA_TYPE_LOGIN_URL = "loginURL";
            public static final String DATA_TYPE_FAVICON = "favIcon";
            /**
             * "username" and the "password" key below equal
             * VaultPasswordWrapperConstants.DATA_USER_NAME and DATA_PASSWORD, so those payloads
             * and login item payloads use the same key names.
             */
            public static final String DATA_TYPE_USERNAME = "username";
            public static final String DATA_TYPE_PASSWORD = "password";
            /**
             * A separate key from DATA_TYPE_PASSWORD, so an empty-password flag can travel apart
             * from the password value itself.
             */
            public static final String IS_PASSWORD_EMPTY = "isPasswordEmpty";
            /**
             * Autofill and auto-submit each have their own key, so the two flags are read and
             * written independently.
             */
            public static final String DATA_TYPE_AUTO_FILL_ENABLED = "autofillEnabled";
            public static final String DATA_TYPE_AUTO_SUBMIT_ENABLED = "autoSubmitEnabled";
            public static final String DATA_TYPE_PROMINENT_COLOR = "prominentColor";
            public static final String DATA_TYPE_LOGIN_NOTES = "loginNotes";
        }

        /**
         * Note items use only a "title" and a "description" key here; "title" is shared with the
         * outer TITLE and the other item classes.
         */
        public static class Note {

            public static final String DATA_TYPE_TITLE = "title";
            public static final String DATA_TYPE_DESCRIPTION = "description";
        }

        /**
         * Several literals here differ from their field names: DATA_TYPE_ADDRESS1 is "street",
         * DATA_TYPE_POSTALCODE is "postal" and DATA_TYPE_APTSTREETHOUSENUM is "apartment". The
         * literal is what appears in payloads.
         */
        public static class Address {

            public static final String DATA_TYPE_ADDRESSNAME = "addressName";
            public static final String DATA_TYPE_ADDRESS1 = "street";
            public static final String DATA_TYPE_ADDRESS2 = "street2";
            public static final String DATA_TYPE_ADDRESS3 = "street3";
            public static final String DATA_TYPE_CITY = "city";
            /**
             * The key sent is "region", not a country-named key.
             */
            public static final String DATA_TYPE_COUNTRYREGION = "region";
            public static final String DATA_TYPE_POSTALCODE = "postal";
            public static final String DATA_TYPE_DISTRICT = "district";
            public static final String DATA_TYPE_STATE = "state";

            public static final String DATA_TYPE_APTSTREETHOUSENUM = "apartment";
            public static final String DATA_TYPE_BUILDING = "building";
            public static final String DATA_TYPE_TITLE = "title";
            public static final String DATA_TYPE_GENDER = "gender";
            public static final String DATA_TYPE_DOBDAY = "dobDay";
            public static final String DATA_TYPE_DOBMONTH = "dobMonth";
            public static final String DATA_TYPE_DOBYEAR = "dobYear";
            public static final String DATA_TYPE_ADDRCITYALPHABET = "cityAlphabet";
            public static final String DATA_TYPE_ADDRSTREET1ALPHABET = "streetAlphabet";
            public static final String DATA_TYPE_ADDRSTREET2ALPHABET = "street2Alphabet";

            /**
             * Same literal as CreditCard.CARDNAME, so the address and card groups share the
             * "cardName" key.
             */
            public static final String DATA_TYPE_CARDNICKNAME = "cardName";
            public static final String DATA_TYPE_FIRSTNAME = "firstName";
            public static final String DATA_TYPE_LASTNAME = "lastName";
            public static final String DATA_TYPE_LASTNAME2 = "lastName2";
            public static final String DATA_TYPE_MIDDLENAME = "middleName";
            /**
             * The three phone keys are "phoneHome", "phoneWork" and "mobile"; only the first two
             * share a prefix.
             */
            public static final String DATA_TYPE_HOMEPHONE = "phoneHome";
            public static final String DATA_TYPE_WORKPHONE = "phoneWork";
            public static final String DATA_TYPE_MOBILEPHONE = "mobile";
            public static final String DATA_TYPE_EMAIL = "email";
            public static final String DATA_TYPE_FIRSTNAMEALPHABET = "firstNameAlphabet";
            public static final String DATA_TYPE_LASTNAMEALPHABET = "lastNameAlphabet";
            public static final String DATA_TYPE_FIRSTNAMEROMAN = "firstNameRoman";
            public static final String DATA_TYPE_LASTNAMEROMAN = "lastNameRoman";
            public static final String DATA_TYPE_ADDRESSGUID = "addressGuid";
            /**
             * Repeats VaultItem.DATA_TYPE_LAST_UPDATE, so either constant reads the same entry.
             */
            public static final String DATA_TYPE_LASTUPDATE = "lastUpdate";
        }

        /**
         * Card field keys. EXPIRATION_MONTH and EXPIRATION_YEAR repeat the outer constants of the
         * same names.
         */
        public static class CreditCard {

            public static final String CARDNAME = "cardName";
            public static final String IDENTITY = "identityCard";
            public static final String CREDIT_USER_NAME = "nameOnCard";
            public static final String CARD_NUMBER = "cardNumber";
            public static final String CARD_PIN = "cardPIN";
            public static final String EXPIRATION_MONTH = "expMonth";
            public static final String EXPIRATION_YEAR = "expYear";
            /**
             * The key for both CVV and CVC values is the single literal "cardCVV".
             */
            public static final String CVV_OR_CVC = "cardCVV";
            public static final String CARD_TYPE = "cardType";
            public static final String CARD_COMMENTS = "cardComments";
            /**
             * The literal is "issueNumber", so payloads carry this field under that name and not
             * under a verification-code key.
             */
            public static final String VERIFICATION_CODE = "issueNumber";
        }

        /**
         * Bank account field keys; DATA_TYPE_TITLE repeats the shared "title" literal.
         */
        public static class BankAccount {

            public static final String DATA_TYPE_TITLE = "title";
            public static final String DATA_TYPE_BANK_NAME = "bankName";
            public static final String DATA_TYPE_OWNER_NAME = "ownerName";
            public static final String DATA_TYPE_ACCOUNT_NUMBER = "accountNumber";
            public static final String DATA_TYPE_ROUTING_NUMBER = "routingNumber";

            /**
             * The SWIFT/BIC value travels under the single key "swiftCode".
             */
            public static final String DATA_SWIFT_OR_BIC = "swiftCode";

            /**
             * Unlike the camelCase keys around it, this literal is all capitals, and a lowercase
             * lookup would miss it.
             */
            public static final String DATA_IBAN = "IBAN";
        }
    }

    /**
     * Names for the create and change vault password flow: an event type, actions, a result
     * action, status and error keys, and payload keys.
     */
    public static class VaultPasswordWrapperConstants {

        /**
         * Creating and changing a vault password share this one event type; the actions below tell
         * them apart.
         */
        public static final String VAULT_PASSWORD_EVENT_TYPE = "changeOrCreateVaultEvent";
        public static final String ACTION_CREATE_VAULT_FROM_DATA = "createVaultFromData";
        public static final String ACTION_VALIDATE_PASSWORD = "validatePassword";
        /**
         * The result action name; its outcome is reported under CHANGE_OR_CREATE_VAULT_STATUS or
         * CHANGE_OR_CREATE_VAULT_ERROR.
         */
        public static final String ACTION_VAULT_PASSWORD_RESULT = "changeOrCreatePasswordResult";
        public static final String ACTION_CHANGE_VAULT_PASSWORD_FROM_DATA = "changeVaultPasswordFromData";

        /**
         * The uppercase "DATA" differs from the outer DATA ("data"), so this flow's payload key is
         * a separate entry.
         */
        public static final String DATA = "DATA";
        /**
         * Status and error use separate keys ("changeOrCreatePasswordSuccess" and
         * "changeOrCreatePasswordError"), so the two are read independently.
         */
        public static final String CHANGE_OR_CREATE_VAULT_STATUS = "changeOrCreatePasswordSuccess";
        public static final String CHANGE_OR_CREATE_VAULT_ERROR = "changeOrCreatePasswordError";

        /**
         * Two separate match flags: one against the old vault password and one against the NA
         * password.
         */
        public static final String IS_MATCHING_OLD_PASSWORD = "isMatchingOldPassword";
        public static final String IS_MATCHING_NA_PASSWORD = "isMatchingNAPassword";
        public static final String ACTION_RETRIEVE_SSO_ACCOUNTS = "retrieveSSOAccounts";
        public static final String DATA_USER_NAME = "username";
        public static final String DATA_PASSWORD = "password";
        public static final String DATA_IS_FROM_VAULT = "isFromVault";
        public static final String DATA_DOMAIN = "domain";
        public static final String DATA_HINT = "hint";
        /**
         * A separate flag key, read on its own and apart from the password and hint keys above.
         */
        public static final String DATA_SHOULD_VALIDATE_FOR_RESET = "shouldValidateForReset";
    }

    /**
     * These error codes mix styles: "missingData" and "changeOrCreatePasswordFailed" are
     * camelCase, while "DeviceOffline" is PascalCase and equals
     * VaultUnlockError.ERROR_DEVICE_OFFLINE.
     */
    public static class VaultPasswordWrapperError {

        public static final String ERROR_MISSING_DATA = "missingData";
        public static final String ERROR_CHANGE_OR_CREATE_VAULT_FAILED = "changeOrCreatePasswordFailed";
        public static final String ERROR_DEVICE_OFFLINE = "DeviceOffline";
    }

    public static class AppWrapperConstants {

        /**
         * "AppEvent" is PascalCase, while most event type literals in this file, such as
         * "settingsEvent", are camelCase, so the exact casing has to be kept.
         */
        public static final String APP_EVENT_TYPE = "AppEvent";
        public static final String GET_APP_INFO = "getAppInfo";
        /**
         * Key names for the app info reply: "version", "brand" and "appInstalledVersion" are three
         * separate entries.
         */
        public static final String VERSION = "version";
        public static final String BRAND = "brand";
        public static final String APP_INSTALLED_VERSION = "appInstalledVersion";
    }

    public static class DeviceInfoWrapperConstants {

        /**
         * PascalCase, like AppWrapperConstants.APP_EVENT_TYPE, and unlike the camelCase event
         * types elsewhere.
         */
        public static final String DEVICE_INFO_EVENT_TYPE = "DeviceInfoEvent";
        public static final String PARAM_DEVICE_INFO = "deviceInfo";
        /**
         * Three separate keys, "securityRiskFound", "showWarningBanner" and "closeApp", so each
         * flag is set and read on its own.
         */
        public static final String SECURITY_RISK_FOUND = "securityRiskFound";
        public static final String SHOW_WARNING_BANNER = "showWarningBanner";
        public static final String CLOSE_APP = "closeApp";
        public static final String ACTION_AGREE_SECURITY_WARNING = "agreeSecurityWarning";
        /**
         * Only a key name; nothing in this file fixes the unit or range of the value stored under
         * it.
         */
        public static final String DAYS_LEFT_BEFORE_BLOCKING = "daysLeftBeforeBlocking";
        public static final String IS_APP_FRESH_INSTALL = "isAppFreshInstall";

        /**
         * Preference keys for the device security check.
         */
        public static class PreferenceKeys {

            /**
             * The preference entries are addressed by these literals, so if a literal changes, any
             * value already stored under the old one is no longer found through this constant.
             */
            public static final String WARNING_BANNER_SHOWN = "securityWarningBannerShown";
            public static final String GRACE_BANNER_SHOWN = "securityGraceBannerShown";
            public static final String SECURITY_CHECK_BLOCK_USER = "securityCheckBlockUser";
            /**
             * The start-date entry has its own key, separate from the boolean
             * SECURITY_CHECK_BLOCK_USER entry.
             */
            public static final String SECURITY_CHECK_BLOCK_USER_START_DATE = "securityCheckBlockUserStartDate";
        }
    }

    public static class OnboardingWrapperConstants {

        public static final String DATA_ONBOARDING_TYPE = "onboardingType";
        public static final String ONBOARDING_EVENT_TYPE = "onboardingEvent";
        public static final String AGREED_TO_EULA = "agreedToEULA";
        /**
         * Same literal as RNNavigationConstants.SCREEN_LAUNCH_CCT.
         */
        public static final String SCREEN_LAUNCH_CCT = "launchCCTSignIn";
        public static final String SETUP_REMOTE_UNLOCK = "setupRemoteUnlock";
        public static final String GET_PUSH_NOTIFICATION_PERMISSION = "getPushNotificationPermission";
        /**
         * Same literal as VaultRemoteUnlockConstants.IS_FROM_QR_CODE_SCAN.
         */
        public static final String IS_FROM_QR_CODE_SCAN = "isFromQRCodeScan";
        public static final String ONBOARDING_SCREEN_SHOWING = "onboardingScreenShowing";
    }


    /**
     * Telemetry bridge method names, event names and data keys.
     */
    public static class TelemetryConstants {

        public static final String SERVICE_NAME = "serviceName";
        /**
         * TELEMETRY_EVENT_TYPE and ACTION_TELEMETRY_EVENT both hold "telemetryEvent", so a
         * comparison against either one matches the same string.
         */
        public static final String TELEMETRY_EVENT_TYPE = "telemetryEvent";
        public static final String ACTION_TELEMETRY_VALUE = "telemetryValue";
        public static final String ACTION_T_VALUE = "tValue";
        public static final String ACTION_DEPENDENCY = "nativeDependency";
        public static final String ACTION_TELEMETRY_INFO = "telemetryInfo";
        public static final String ACTION_TELEMETRY_EVENT = "telemetryEvent";
        public static final String ACTION_ANONYMIZED = "anonymized";
        public static final String ADDITIONAL_PROPS = "additionalProps";
        public static final String ACTION_TELEMETRY_START_TRACKING_TIME = "startTracking";
        public static final String ACTION_TELEMETRY_STOP_TRACKING_TIME = "stopTracking";
        public static final String ACTION_TELEMETRY_TRACK = "track";
        /**
         * TELEMETRY_EVENT_TRACK_TYPE and TELEMETRY_EVENT_TRACK below are both "trackEvent" and
         * compare equal.
         */
        public static final String TELEMETRY_EVENT_TRACK_TYPE = "trackEvent";
        public static final String TELEMETRY_EVENT_TRACK = "trackEvent";
        /**
         * The literal is the capitalised "ItemCount", unlike the camelCase action names around it.
         */
        public static final String ACTION_ITEM_COUUNT = "ItemCount";
        public static final String DEPENDENCY_UPDATE_ITEM_COUNT = "UpdateVaultItemCount";
        /**
         * "User" and "Super" are two capitalised event type values; they match only with that
         * exact casing.
         */
        public static final String EVENT_TYPE_USER = "User";
        public static final String EVENT_TYPE_SUPER = "Super";
        public static final String ACTION_EVENT_PROPERTIES = "eventProperties";
        public static final String ACTION_NATIVE_PROPERTIES = "nativeProperties";
        public static final String ACTION_TELEMETRY_CONTEXT = "telemetryContext";
        public static final String ACTION_USER_PROPERTIES = "userProperties";
    }

    /**
     * camelCase biometric results; VaultUnlockError holds PascalCase codes for similar cases, and
     * the two sets do not compare equal.
     */
    public static class BiometricConstants {

        public static final String BIOMETRIC_EVENT = "biometricEvent";
        public static final String BIOMETRIC_CANCELLED = "biometricCancelled";
        public static final String BIOMETRIC_AUTH_FAILED = "biometricAuthFailed";
        public static final String BIOMETRIC_NOT_SUPPORT = "biometricNotSupported";
        public static final String BIOMETRIC_NOT_ENROLLED = "biometricNotEnrolled";
        /**
         * The extra space after the equals sign has no effect on the value.
         */
        public static final String BIOMETRIC_ERROR_LOCKOUT =  "biometricErrorLockout";
        public static final String BIOMETRIC_ERROR_UNKNOWN =  "biometricErrorUnknown";
        public static final String BIOMETRIC_AUTHENTICATION = "biometricAuthentication";
    }

    public static class RNNavigationConstants {

        /**
         * The event type for navigation messages; the constants below are its data keys, actions
         * and screen names.
         */
        public static final String NAVIGATION_EVENT_TYPE = "navigationEvent";

        //data
        public static final String DATA = "data";
        /**
         * A key for an edit flag, separate from the item type key below.
         */
        public static final String ITEM_EDIT_FLAG = "editFlag";
        /**
         * Same literal as the outer VAULT_ITEM_TYPE ("itemType").
         */
        public static final String DATA_ITEM_TYPE = "itemType";

        //Actions
        public static final String ACTION_POP_TO_NATIVE = "popToNative";
        /**
         * "dismissScreenInNative" and ACTION_POP_TO_NATIVE ("popToNative") are separate action
         * names.
         */
        public static final String ACTION_DISMISS_SCREEN_IN_NATIVE = "dismissScreenInNative";
        public static final String MEDALLIA_FEEDBACK = "medalliaFeedback";
        /**
         * "openUrlInExternalBrowser" and OPEN_URL ("openUrl") are separate actions; a startsWith
         * check for "openUrl" would match both.
         */
        public static final String OPEN_URL_IN_BROWSER = "openUrlInExternalBrowser";
        /**
         * "switchToNative" and ACTION_SWITCH_TO_REACT_NATIVE ("switchToReactNative") name opposite
         * directions and are distinct strings.
         */
        public static final String ACTION_SWITCH_TO_NATIVE = "switchToNative";
        public static final String OPEN_URL = "openUrl";
        public static final String SCAN_QR_CODE = "scanQRCode";
        public static final String CHECK_CAMERA_PERMISSION = "checkAndRequestCameraPermission";
        public static final String ACTION_NATIVE_NAVIGATION_INFO = "nativeNavigationInfo";
        /**
         * Names the event for the secure browser closing; the browser screen itself is
         * SCREEN_BROWSER ("secureBrowser").
         */
        public static final String ON_SECURE_BROWSER_CLOSED = "onSecureBrowserClosed";
        public static final String ACTION_UPDATE_SETTINGS = "updateSettings";
        public static final String ACTION_SWITCH_TO_REACT_NATIVE = "switchToReactNative";

        //Screens
        public static final String SCREEN_VAULT_ITEM_DETAIL = "vaultItemDetailView";
        public static final String SCREEN_RESET_PASSWORD = "settingsResetPassword";
        public static final String SCREEN_VAULT_AUTHENTICATE = "authenticateForSecureItemAccess";
        public static final String SCREEN_ONLINE_SUPPORT = "screenOnlineSupport";
        public static final String SCREEN_OPEN_SOURCE_LICENSES = "openSourceLicensesView";
        public static final String SCREEN_REPORT_ISSUE = "screenReportAnIssue";
        /**
         * The add-item screen name; the add-type constants that follow share literals with
         * VaultItemType, so "login", "note", "address", "creditCard" and "bankAc" each serve as
         * both a screen name and an item type.
         */
        public static final String SCREEN_ADD_ITEM = "addVaultItemView";
        public static final String SCREEN_ADD_LOGIN = "login";
        public static final String SCREEN_ADD_NOTE = "note";
        public static final String SCREEN_ADD_ADDRESS = "address";
        public static final String SCREEN_ADD_CC = "creditCard";
        public static final String SCREEN_ADD_BANK_ACCOUNT = "bankAc";
        /**
         * The extra spaces before the equals sign here and on the next lines do not affect the
         * values.
         */
        public static final String SCREEN_SCAN_CC  = "screenScanCreditCard";
        /**
         * "helpScreen" is distinct from SCREEN_HELP ("help") and SCREEN_CLOSE_HELP
         * ("closeHelpScreen").
         */
        public static final String SCREEN_LAUNCH_HELP  = "helpScreen";
        public static final String SCREEN_CLOSE_HELP  = "closeHelpScreen";
        /**
         * Same literal as VaultSDKConstants.ACTION_CLOSE_VAULT, so "closeVault" is both a screen
         * name and an action name.
         */
        public static final String SCREEN_CLOSE_VAULT  = "closeVault";
        public static final String SCREEN_SETTINGS = "settings";
        public static final String SCREEN_HELP  = "help";
        public static final String SCREEN_BROWSER = "secureBrowser";
        public static final String SCREEN_PASSWORD_GENERATOR = "passwordGenerator";
        public static final String SCREEN_NOTIFICATION_TUTORIAL = "pushNotificationService";
        public static final String SCREEN_TUTORIAL = "tutorial";
        public static final String SCREEN_AUTOFILL_TUTORIAL = "autofillFeatureTour";
        public static final String SCREEN_ACCESSIBILITY_TUTORIAL = "accessibilityFeatureTour";
        public static final String SCREEN_BIOMETRIC_AUTHENTICATE = "authenticateUsingBiometric";
        /**
         * Same literal as OnboardingWrapperConstants.SCREEN_LAUNCH_CCT.
         */
        public static final String SCREEN_LAUNCH_CCT = "launchCCTSignIn";
        public static final String SCREEN_RECOVERY_SCREEN = "launchRecoverySetup";
        /**
         * The value is not a readable word; it links to its counterpart only through exact string
         * equality with the same literal.
         */
        public static final String GO_TO_SITE = "e2c3dd49-858d-490c-9949-70909c0e10a5";
        /**
         * The receiving side has to use the literal exactly as written here; the constant name
         * does not take part in matching.
         */
        public static final String ENABLE_GESTURE_TO_OPEN_BROWSER = "enableGuestureToOpenBrowser";
        public static final String OPEN_IN_THIRD_PARTY_BROWSER = "openInThirdPartyBrowser";
    }

    /**
     * The native screen names "createPIN", "changePIN" and "deletePIN" differ from
     * SettingsConstants.ACTION_CREATE_PIN and its siblings, whose literals carry a "settings"
     * prefix.
     */
    public static class SETTINGS_NATIVE_SCREEN_NAME {

        public static final String CREATE_PIN = "createPIN";
        public static final String CHANGE_PIN = "changePIN";
        public static final String DELETE_PIN = "deletePIN";
    }

    /**
     * The type Settings constants.
     */
    public static class SettingsConstants {

        /**
         * The event type for the settings group.
         */
        public static final String SETTINGS_EVENT_TYPE = "settingsEvent";
        public static final String ACTION_LIST_THIS_DEVICE_FOR_DESKTOP_UNLOCK  =  "listThisDeviceForDesktopUnlock";
        /**
         * "settingsScreenReRender", VaultSDKConstants.SETTINGS_SCREEN_NEED_TO_BE_UPDATED and
         * SETTINGS_SCREEN_CHANGED are three distinct strings.
         */
        public static final String ACTION_RE_RENDER_SETTINGS_SCREEN = "settingsScreenReRender";
        /**
         * Same literal as AccountsConstants.DATA_DESCRIPTION.
         */
        public static final String VAULT_INFO_DESCRIPTION = "description";

        /*
        react bridge method names.
         */
        public static final String ACTION_GET_SETTINGS_DATA = "settingsWholeData";
        /**
         * Most action names in this group start with "settings", but this one, its setter and the
         * two password generator actions do not, so a prefix check on "settings" would miss them.
         */
        public static final String ACTION_GET_SHOULD_SHOW_APP_TOUR = "getShouldShowAppTour";
        public static final String ACTION_GET_APP_AUTOFILL_STATUS = "settingsGetAppAutofillStatus";
        public static final String ACTION_GET_CHROME_AUTOFILL_STATUS = "settingsGetChromeAutofillStatus";
        public static final String ACTION_SET_SHOULD_SHOW_APP_TOUR = "setShouldShowAppTour";
        public static final String ACTION_SET_APP_AUTOFILL_STATUS = "settingsSetAppAutofillStatus";
        public static final String ACTION_SET_CHROME_AUTOFILL_STATUS = "settingsSetChromeAutofillStatus";
        public static final String ACTION_GET_PASSWORD_GENERATOR_SETTINGS = "getPasswordGeneratorSettings";
        public static final String ACTION_SET_PASSWORD_GENERATOR_SETTINGS = "setPasswordGeneratorSettings";
        public static final String ACTION_GET_CLEAR_CLIPBOARD_TIME = "settingsGetClearClipboardTime";
        public static final String ACTION_GET_AUTO_LOCK_TIME = "settingsGetAutoLockTime";
        public static final String ACTION_SET_CLEAR_CLIPBOARD_TIME = "settingsSetClearClipboardTime";
        public static final String ACTION_SET_AUTO_LOCK_TIME = "settingsSetAutoLockTime";
        public static final String ACTION_GET_ALLOW_SCREENSHOTS = "settingsGetAllowScreenshots";
        public static final String ACTION_SET_ALLOW_SCREENSHOTS = "settingsSetAllowScreenshots";
        public static final String ACTION_GET_PIN_STATUS = "settingsGetPINStatus";
        public static final String ACTION_CREATE_PIN = "settingsCreatePIN";
        public static final String ACTION_CHANGE_PIN = "settingsChangePIN";
        public static final String ACTION_DELETE_PIN = "settingsDeletePIN";
        public static final String ACTION_GET_RANDOMIZED_KEYPAD_STATUS = "settingsGetRandomizedKeypadStatus";
        public static final String ACTION_SET_RANDOMIZED_KEYPAD_STATUS = "settingsSetRandomizedKeypadStatus";

        /**
         * This key constant is used retrieve the settings data in react-Native settings screen
         */
        public static final String ACTION_GET_AUTO_SAVE_LOGINS = "settingsGetAutoSaveLogins";
        /**
         * Getter and setter for auto-save use separate action names, as the other get/set pairs
         * here do.
         */
        public static final String ACTION_SET_AUTO_SAVE_LOGINS = "settingsSetAutoSaveLogins";
        /**
         * An action name with the "settings" prefix.
         */
        public static final String ACTION_WARNING_CARD_DATA = "settingsWarningCard";

        /*
        * the response keys from the wrapper.
        */
        public static final String IS_AUTO_FILL_ENABLED = "isAutofillFeatureEnabled";
        /**
         * Chrome, app-level and overall autofill each use their own key, so the three flags are
         * reported independently.
         */
        public static final String IS_CHROME_AUTOFILL_ENABLED = "isChromeAutofillEnabled";
        public static final String IS_APP_AUTOFILL_ENABLED = "isAppAutofillEnabled";
        public static final String IS_ACCESSIBILITY_ENABLED = "isAccessibilityEnabled";
        public static final String PROPERTY_SHOULD_SHOW_APP_TOUR= "shouldShowAppTour";
        /**
         * "failure" pairs with SUCCESS ("success") at the end of this class.
         */
        public static final String FAILURE = "failure";
        public static final String CAN_USE_DESKTOP_UNLOCK_FEATURE  =  "canUseDesktopUnlockFeature";
        public static final String PUSH_NOTIFICATION_TAPPED = "pushNotificationsTapped";
        public static final String SETTINGS_SCREEN_CHANGED = "settingsScreenChanged";
        public static final String UNLOCK_SETTINGS_MODE = "unlockSettingsMode";
        /**
         * The password generator options use five keys: a length and four allow flags.
         */
        public static final String PROPERTY_PASSWORD_GENERATOR_PASSWORD_LENGTH = "passwordLength";
        public static final String PROPERTY_PASSWORD_GENERATOR_NUMBER = "isNumbersAllowed";
        public static final String PROPERTY_PASSWORD_GENERATOR_ALPHA = "isAlphabetsAllowed";
        public static final String PROPERTY_PASSWORD_GENERATOR_MIXEDCASE = "isMixedCaseAllowed";
        public static final String PROPERTY_PASSWORD_GENERATOR_SPECIAL_CHAR = "isSpecialCharAllowed";
        /**
         * The auto-lock and clipboard-clear times use separate keys.
         */
        public static final String AUTO_LOCK_TIME_IN_SECONDS = "autoLockTimeInSeconds";
        public static final String CLEAR_CLIPBOARD_TIME_IN_SECONDS = "clearClipboardTimeInSeconds";
        public static final String IS_SCREENSHOT_ALLOWED = "isScreenshotAllowed";
        public static final String IS_PIN_AVAILABLE = "isPINAvailable";
        public static final String IS_AUTO_SAVE_ENABLED = "isAutoSaveEnabled";
        public static final String IS_RANDOMIZED_KEYPAD_ENABLED  = "isRandomizedKeypadEnabled";
        public static final String IS_RESET_PASSWORD_AVAILABLE = "isResetPasswordAvailable";
        /**
         * Four separate recovery kit keys: setup, last update, type and device.
         */
        public static final String RECOVERY_KIT_SETUP = "recoverySetUp";
        public static final String RECOVERY_KIT_LAST_UPDATE = "recoveryLastUpdate";
        public static final String RECOVERY_KIT_TYPE = "recoveryType";
        public static final String RECOVERY_KIT_DEVICE = "recoveryDeviceIdentity";
        public static final String IS_BIOMETRIC_AVAILABLE = "isBiometricAvailable";
        public static final String IS_SECURE_HARDWARE_PRESENT = "isSecureHardwarePresent";
        /**
         * Same literal as VaultRemoteUnlockConstants.IS_PUSH_NOTIFICATION_ENABLED.
         */
        public static final String IS_PUSH_NOTIFICATION_ENABLED = "isPushNotificationsEnabled";

        public static final String IS_VAULT_SEAMLESS = "isVaultSeamless";
        /**
         * Three capitalised permission status words; code that branches on such a status must
         * compare against these exact literals.
         */
        public static final String PERMISSION_AUTHORIZED = "Authorized";
        public static final String PERMISSION_DENIED = "Denied";
        public static final String PERMISSION_NOT_DETERMINED = "NotDetermined";
        public static final String NOTIFICATION_STATUS = "notificationStatus";
        /**
         * The PIN status code and the PIN value travel under separate keys.
         */
        public static final String PIN_STATUS_CODE = "pinStatusCode";
        public static final String PIN_VALUE = "pinValue";
        /**
         * Same literal as VaultSDKConstants.SUCCESS.
         */
        public static final String SUCCESS = "success";
    }

    /**
     * Vault pin state event constants.
     */
    public static class PINStateConstants {

        /**
         * Same literal as AppStateConstants.APP_STATE_EVENT_TYPE_NOT_FOUND.
         */
        public static final String APP_STATE_EVENT_TYPE_NOT_FOUND = "appStateEventNotFound";
        /**
         * AppStateConstants has a field with the same name whose literal is "viewOnResumeState",
         * so the two APP_ON_RESUME_STATE constants do not compare equal; the same holds for
         * APP_ON_PAUSE_STATE.
         */
        public static final String APP_ON_RESUME_STATE = "appOnResumeState";
        public static final String APP_ON_PAUSE_STATE = "appOnPauseState";
        public static final String PIN_DELETED = "pinDeleted";

    }

    /**
     * Accounts event constants.
     */
    public static class AccountsConstants {

        public static final String ACCOUNTS_STATE_EVENT = "accountsEvent";
        public static final String ACCOUNTS_EVENT_TYPE_NOT_FOUND = "accountsEventNotFound";
        public static final String AUTH_STATUS = "isLoggedIn";
        /**
         * "naGuid" differs in case from VaultSDKConstants.DATA_NA_GUID ("naguid"), so the two keys
         * do not find each other's entries.
         */
        public static final String NA_GUID = "naGuid";
        public static final String ACTION_GET_ACCOUNT_DATA = "getAccountData";
        public static final String PARAM_ACCOUNTS_DATA = "accountsData";
        /**
         * Same literal as SettingsConstants.VAULT_INFO_DESCRIPTION.
         */
        public static final String DATA_DESCRIPTION = "description";
        public static final String PARTNER_INFO = "partnerInfo";
        public static final String DATA_EULA_ACCEPTED = "isEulaAccepted";
        public static final String LOGIN_CANCELLED = "loginCancelled";
        public static final String ACCOUNT_INFO_CHANGED = "accountInfoChanged";

    }

    public static class VaultStatusConstants {
    }

    /**
     * App state event constants.
     */
    public static class AppStateConstants {

        public static final String APP_STATE_EVENT = "appStateEvent";
        public static final String APP_STATE_EVENT_TYPE_NOT_FOUND = "appStateEventNotFound";
        /**
         * Application-level and view-level resume and pause are four distinct strings, so a
         * handler for one does not catch the others.
         */
        public static final String APPLICATION_ON_RESUME_STATE = "applicationOnResumeState";
        public static final String APP_ON_RESUME_STATE = "viewOnResumeState";
        public static final String APP_ON_PAUSE_STATE = "viewOnPauseState";
        public static final String APPLICATION_ON_PAUSE_STATE = "applicationOnPauseState";
        /**
         * "networkState" names the event, and "isNetworkAvailable" below is a separate key.
         */
        public static final String APP_NETWORK_STATE = "networkState";
        public static final String APP_GET_NETWORK_AVAILABLE = "isNetworkAvailable";

    }

    /**
     * Vault items data keys.
     */
    public static class VaultItemsConstants {

        /**
         * Despite the _CNT names, these literals are the item type words "login", "address",
         * "note", "wallet" and "favourites", equal to the matching VaultItemType values.
         */
        public static final String DATA_VAULT_ITEM_LOGIN_CNT = "login";
        public static final String DATA_VAULT_ITEM_ADDRESS_CNT = "address";
        public static final String DATA_VAULT_ITEM_NOTES_CNT = "note";
        public static final String DATA_VAULT_ITEM_WALLET_CNT = "wallet";
        public static final String DATA_VAULT_ITEM_FAV_CNT = "favourites";
        /**
         * The literal is "name", not "username" as in VaultItem.Login.DATA_TYPE_USERNAME.
         */
        public static final String NPW_USERNAME = "name";
        /**
         * Same literal as VaultSDKConstants.DATA_EMAIL and Address.DATA_TYPE_EMAIL.
         */
        public static final String NPW_EMAIL = "email";
        /**
         * "isFavorite" differs from the outer ISFAV ("isFavourite") by one letter and does not
         * match it.
         */
        public static final String DATA_IS_FAVORITE = "isFavorite";
    }

    /**
     * Vault item types.
     */
    public static class VaultItemType {

        public static final String VAULT_ITEM_TYPE_ADDRESS = "address";
        /**
         * The literal "bankAc" is also RNNavigationConstants.SCREEN_ADD_BANK_ACCOUNT.
         */
        public static final String VAULT_ITEM_TYPE_BANK_ACCOUNT = "bankAc";
        public static final String VAULT_ITEM_TYPE_CREDIT_CARD = "creditCard";
        /**
         * Spelled "favourites", the same as VaultItemsConstants.DATA_VAULT_ITEM_FAV_CNT.
         */
        public static final String VAULT_ITEM_TYPE_FAV = "favourites";
        public static final String VAULT_ITEM_TYPE_LOGIN = "login";
        public static final String VAULT_ITEM_TYPE_NOTE = "note";
        /**
         * "recoveryOptions" has no counterpart among the add-screen names in
         * RNNavigationConstants.
         */
        public static final String VAULT_ITEM_TYPE_RECOVERY = "recoveryOptions";
        public static final String VAULT_ITEM_TYPE_TAGS = "tags";
        public static final String VAULT_ITEM_TYPE_WALLET = "wallet";
    }

    /**
     * NPW event constants.
     */
    public static class NPWEvents {

        public static final String FROM_RECOVERY_NOTIFICATION = "isRecoveryNotificationOpened";
        /**
         * Only a key name, "timeout"; its unit is not set by anything in this file.
         */
        public static final String DATA_FORCE_REFRESH_VAULT_ITEMS_TIMEOUT = "timeout";
        public static final String NPW_EVENT_ON_VAULT_UNLOCK = "onVaultUnlock";
        public static final String NPW_EVENT_HOME_SCREEN_DID_LOAD  = "homeScreenDidLoad";
        public static final String PARAM_VAULT_INFO  = "vaultInfo";
        public static final String DISMISS_SCREEN  = "dismissScreen";

        /**
         * The action that asks for the reset recommendation flags; the two
         * SHOW_RESET_RECOMMENDATION keys below are separate flag names.
         */
        public static final String RESET_RECOMMENDATION_SHOW_FLAGS  = "getResetRecommendationShowFlags";
        public static final String FORCE_REFRESH_VAULT_ITEMS = "forceRefreshVaultItems";

        public static final String SHOW_RESET_RECOMMENDATION_WITHOUT_SKIP_OPTION  = "showResetRecommendationWithoutSkipOption";
        public static final String SHOW_RESET_RECOMMENDATION_WITH_ALL_OPTION  = "showResetRecommendationWithAllOption";
    }

    /**
     * Recovery kit constants.
     */
    public static class RecoveryKitConstants {

        /**
         * Separate keys for the recovery password and the new password; HINT equals
         * VaultPasswordWrapperConstants.DATA_HINT.
         */
        public static final String RECOVERY_PASSWORD = "recoveryPassword";
        public static final String NEW_PASSWORD = "newPassword";
        public static final String FORCE_DOWNLOAD = "forceDownload";
        public static final String HINT = "hint";
    }
    public static class LoginType {
        /**
         * Two values for a login's match status, "matchingLogin" and "nonMatchingLogin".
         */
        public static final String MATCHING_LOGIN = "matchingLogin";
        public static final String NON_MATCHING_LOGIN = "nonMatchingLogin";
    }

    public static class AutofillConstants {

        /**
         * Same literal as VaultSDKConstants.AUTOFILL_EVENT, so both constants identify the same
         * autofill event.
         */
        public static final String AUTOFILL_EVENT_TYPE = "autofillEvent";
        public static final String IS_FROM_AUTOFILL_FLOW = "isFromAutofillFlow";
    }
}
