/*
 * Gathers shared string keys, request codes and numeric field identifiers used across the app,
 * plus one helper that builds the reset-password help link. Each nested interface numbers the
 * fields of one record kind: identity, login, note, credit card or bank account. Values repeat
 * between kinds (GUID is 22, 6, 3, 11 and 10), so a number only identifies a field together with
 * its kind. getResetPasswordRecommendationKbUrl returns a format string that LocaleUtil later
 * fills with language and country codes.
 */
package com.lanretro.mobile.idsafe;

import com.lanretro.mobile.partner.PartnerUtil;

public interface Constants {

    String BTN_SIGNIN_CAUSE = "signinCause";

    String BTN_SIGNIN_ACTION = "signin";

    String BTN_ACCEPT_ACTION = "accept";

    String BTN_REJECT_ACTION = "reject";

    String BTN_CANCEL_ACTION = "cancel";

    String BTN_ACTION = "action";

    String PAY_LOAD = "payload";

    String IN_APP_ALERT = "inappAlert";

    String NOTIFICATION_ID = "notification_id";

    String Remote_Unlock_Notification_Channel = "remoteUnlockNotificationChannel";

    String SECURE_STORAGE_EVENTTYPE = "secureStorageEventType";

    String SECURE_STORAGE_PREF = "secureStoragePreference";

    String SECURE_STORAGE_KEY = "secureStorageKey";

    String SECURE_STORAGE_VALUE = "secureStorageValue";

    String SECURE_STORAGE_ALIAS = "secureStorageAlias";

    String ENCRYPT_AND_STORE = "encryptAndStore";

    String DECRYPT_AND_FETCH = "decryptAndFetch";

    String STATE = "state";

    String DELAY_REQUIRED = "Delay_required";

    /**
     * The five remote-unlock request codes are 100 to 104, each distinct; they are declared out of
     * numeric order (cancel 104 before sign-in 103), so check every one before picking a new
     * value.
     */
    int REMOTE_UNLOCK_ACCEPT_REQUEST_CODE = 100;

    int REMOTE_UNLOCK_REJECT_REQUEST_CODE = 101;

    int REMOTE_UNLOCK_REQUEST_CODE = 102;

    int REMOTE_UNLOCK_CANCEL_REQUEST_CODE = 104;

    int REMOTE_UNLOCK_SIGNIN_REQUEST_CODE = 103;

    int REMOTEUNLOCK_NOTIFICATION_ID = 50;

    String HEAP_DUMP_DIRNAME = "IDS_Dump";

    String HPROF_DUMP_FILENAME = "MemoryLeaker.dalvik-hprof";

    String RESET_PASSWORD_FLAG = "reset_vault_password_flag";

    /**
     * Identity field numbers are not contiguous: ADDRESS3 is 41 though listed beside 17 and 18,
     * 23, 24 and 30 to 35 are unused, and APTSTREETHOUSENUM (36) comes last, so code must not
     * assume a dense range.
     */
    interface IdentityDataType{
        int DATA_TYPE_CARDNICKNAME      =   1;
        int DATA_TYPE_COUNTRYREGION     =   2;
        int DATA_TYPE_TITLE             =   3;
        int DATA_TYPE_FIRSTNAME         =   4;
        int DATA_TYPE_MIDDLENAME        =   5;
        int DATA_TYPE_LASTNAME          =   6;
        int DATA_TYPE_DOBDAY            =   7;
        int DATA_TYPE_DOBMONTH          =   8;
        int DATA_TYPE_DOBYEAR           =   9;
        int DATA_TYPE_GENDER            =   10;
        int DATA_TYPE_SECURE            =   11;
        int DATA_TYPE_EMAIL             =   12;
        int DATA_TYPE_WORKPHONE         =   13;
        int DATA_TYPE_HOMEPHONE         =   14;
        int DATA_TYPE_MOBILEPHONE       =   15;
        int DATA_TYPE_ADDRESSGUID       =   16;
        int DATA_TYPE_ADDRESS1          =   17;
        int DATA_TYPE_ADDRESS2          =   18;
        int DATA_TYPE_ADDRESS3          =   41;
        int DATA_TYPE_CITY              =   19;
        int DATA_TYPE_STATE             =   20;
        int DATA_TYPE_POSTALCODE        =   21;
        int DATA_TYPE_GUID              =   22;
        int DATA_TYPE_LASTNAME2         =   25;
        int DATA_TYPE_FIRSTNAMEALPHABET =   26;
        int DATA_TYPE_LASTNAMEALPHABET  =   27;
        int DATA_TYPE_FIRSTNAMEROMAN    =   28;
        int DATA_TYPE_LASTNAMEROMAN     =   29;
        int DATA_TYPE_ADDRCITYALPHABET  =   37;
        int DATA_TYPE_ADDRSTREET1ALPHABET = 38;
        int DATA_TYPE_ADDRSTREET2ALPHABET = 39;
        int DATA_TYPE_APTSTREETHOUSENUM   = 36;

    }
    interface LoginDataType {
        int DATA_TYPE_SITENAME              = 1;
        int DATA_TYPE_LOGINURL              = 2;
        int DATA_TYPE_USERNAME              = 3;
        int DATA_TYPE_PASSWD                = 4;
        int DATA_TYPE_FAVICON               = 5;
        int DATA_TYPE_GUID                  = 6;
        int DATA_TYPE_FAVORITE_ENABLED      = 8;
        int DATA_TYPE_AUTO_FILL_ENABLED     = 9;
        int DATA_TYPE_AUTO_SUBMIT_ENABLED   = 10;
        int DATA_TYPE_SECURE_ENABLED        = 11;
        int DATA_TYPE_LOGIN_NOTES           = 12;
        int DATA_TYPE_PROMINENT_COLOR       = 13;
    }
    /**
     * GUID (3) is declared before INFO (2); the order of declaration carries no meaning.
     */
    interface NoteDataType {
        int DATA_TYPE_TITLE         = 1;
        int DATA_TYPE_GUID          = 3;
        int DATA_TYPE_INFO          = 2;
        int DATA_TYPE_SECURE_ENABLED = 6;
    }

    /**
     * CVV_OR_CVC (16) is a separate number from VERIFICATION_CODE (4), and IDENTITY (10) sits
     * between CARDNAME (9) and DATA_TYPE_GUID (11).
     */
    interface CreditCardDataType {
        int CARD_TYPE = 1;
        int CARD_NUMBER = 2;
        int CREDIT_USER_NAME = 3;
        int VERIFICATION_CODE = 4;
        int CVV_OR_CVC = 16;
        int EXPIRATION_MONTH = 5;
        int EXPIRATION_YEAR = 6;
        int ISSUE_NUMBER = 7;
        int SECURE = 8;
        int CARDNAME = 9;
        int CARD_COMMENTS = 14;
        int DATA_TYPE_GUID = 11;
        int IDENTITY = 10;
        int CARD_PIN = 17;
    }

    interface BankAccountDataType {
        int BANK_ACCOUNT_OWNER_NAME = 1;
        int BANK_ACCOUNT_ROUTING_NUMBER = 2;
        int BANK_ACCOUNT_ACCOUNT_NUMBER = 3;
        int BANK_ACCOUNT_NAME = 4;
        int BANK_ACCOUNT_BANK_NAME = 5;
        int DATA_TYPE_GUID = 10;
        int SECURE = 8;
        int IBAN = 13;
        int SWIFT_OR_BIC = 14;
    }

    interface LocalAction {
        String LOGIN = "com.lanretro.mobile.safebrowser.LOGIN";
    }

    interface AppCenter {
        String CLIENT_APP_ID = "<APP_CENTER_CLIENT_APP_ID>";
    }

    /**
     * The two %s in the path are filled in order, language first and then country, by
     * LocaleUtil.getResetPasswordRecommendationLearnMoreURL; the query string after them is passed
     * through unchanged.
     */
    String RESET_PASSWORD_RECOMMENDATION_KB_URL = "https://support.vendor.example/sp/%s/%s/password-vault/7.0.0.16/solutions/v128979256?abproduct=Password+Vault&abversion=7.0.0.16&entsrc=help&helpid=mobile_unlock";

    static String getResetPasswordRecommendationKbUrl()
    {
        // Partner status is read on every call and not cached. For a partner user the result is
        // the base link plus "&" and the partner parameters, which extends the existing query
        // string; otherwise the base link is returned as it is.
        return RESET_PASSWORD_RECOMMENDATION_KB_URL + ((PartnerUtil.INSTANCE.isPartnerUser())? "&" +PartnerUtil.getPartnerAppendURLParams() : "");
    }
}
