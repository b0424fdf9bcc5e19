/*
 * Declares constant field identifiers in two separate forms: classes nested under VaultItem hold
 * String keys for each record kind plus a few keys shared by all kinds, while the nested
 * interfaces hold small int codes numbered per record kind. Nothing here has state or methods.
 * Every value is a compile-time constant, so code that reads one gets the literal copied in when
 * it is compiled and must be recompiled after a value changes. No code in this file links a String
 * key to an int code, even where their names match.
 */
package com.lanretro.helper;

/**
 * As members of an interface, every field here is implicitly public static final and every nested
 * class or interface is implicitly public and static, so callers reach them as
 * Constants.VaultItem.Login.DATA_TYPE_PASSWORD or Constants.LoginDataType.DATA_TYPE_PASSWORD.
 */
public interface Constants {

    // Unknow vault item type
    String VAULT_ITEM_TYPE_NOT_FOUND = "vaultItemNotFound";

    /**
     * Groups the String keys, with one nested class per record kind and the keys common to every
     * kind declared directly on this class at its end.
     */
    class VaultItem {

        /**
         * Values are matched as exact, case-sensitive strings: DATA_IBAN holds upper-case "IBAN"
         * while its neighbours hold camelCase keys, and these two constants drop the DATA_TYPE_
         * prefix, so search by value as well as by prefix.
         */
        public static class BankAccount {
            public static final String DATA_TYPE_TITLE = "title";
            public static final String DATA_TYPE_BANK_NAME = "bankName";
            public static final String DATA_TYPE_ACCOUNT_NUMBER = "accountNumber";
            public static final String DATA_TYPE_ROUTING_NUMBER = "routingNumber";
            public static final String DATA_TYPE_OWNER_NAME = "ownerName";
            public static final String DATA_IBAN = "IBAN";
            public static final String DATA_SWIFT_OR_BIC = "swiftCode";
        }

        /**
         * The constant names mirror many in CreditCardDataType below, but the two sets hold
         * unrelated values, a String key here and an int code there. For example, CARD_NUMBER is
         * "cardNumber" here and 2 there.
         */
        public static class CreditCard {
            public static final String CARDNAME = "cardName";
            public static final String CARD_TYPE = "cardType";
            public static final String CARD_NUMBER = "cardNumber";
            public static final String CREDIT_USER_NAME = "nameOnCard";
            public static final String VERIFICATION_CODE = "issueNumber";
            public static final String CVV_OR_CVC = "cardCVV";
            public static final String CARD_PIN = "cardPIN";
            public static final String CARD_COMMENTS = "cardComments";
            public static final String IDENTITY = "identityCard";
            public static final String EXPIRATION_MONTH = "expMonth";
            public static final String EXPIRATION_YEAR = "expYear";
        }

        /**
         * Several keys here reuse literals from other kinds: DATA_TYPE_TITLE is "title", as in
         * BankAccount and Note, and DATA_TYPE_CARDNICKNAME is "cardName", as CreditCard.CARDNAME.
         * A key string alone therefore does not tell which record kind it came from.
         */
        public static class Address {
            public static final String DATA_TYPE_ADDRESSNAME = "addressName";
            public static final String DATA_TYPE_ADDRESSGUID = "addressGuid";
            public static final String DATA_TYPE_CARDNICKNAME = "cardName";
            public static final String DATA_TYPE_TITLE = "title";
            public static final String DATA_TYPE_MIDDLENAME = "middleName";
            public static final String DATA_TYPE_LASTNAME = "lastName";
            public static final String DATA_TYPE_LASTNAME2 = "lastName2";
            public static final String DATA_TYPE_FIRSTNAME = "firstName";
            public static final String DATA_TYPE_DOBDAY = "dobDay";
            public static final String DATA_TYPE_DOBMONTH = "dobMonth";
            public static final String DATA_TYPE_DOBYEAR = "dobYear";
            public static final String DATA_TYPE_GENDER = "gender";
            public static final String DATA_TYPE_EMAIL = "email";
            public static final String DATA_TYPE_ADDRESS1 = "street";
            public static final String DATA_TYPE_ADDRESS2 = "street2";
            public static final String DATA_TYPE_ADDRESS3 = "street3";
            public static final String DATA_TYPE_DISTRICT = "district";
            public static final String DATA_TYPE_BUILDING = "building";
            public static final String DATA_TYPE_CITY = "city";
            public static final String DATA_TYPE_FIRSTNAMEALPHABET = "firstNameAlphabet";
            public static final String DATA_TYPE_LASTNAMEALPHABET = "lastNameAlphabet";
            public static final String DATA_TYPE_ADDRSTREET1ALPHABET = "streetAlphabet";
            public static final String DATA_TYPE_ADDRSTREET2ALPHABET = "street2Alphabet";
            public static final String DATA_TYPE_ADDRCITYALPHABET = "cityAlphabet";
            public static final String DATA_TYPE_APTSTREETHOUSENUM = "apartment";
            public static final String DATA_TYPE_WORKPHONE = "phoneWork";
            public static final String DATA_TYPE_HOMEPHONE = "phoneHome";
            public static final String DATA_TYPE_MOBILEPHONE = "mobile";
            public static final String DATA_TYPE_POSTALCODE = "postal";
            public static final String DATA_TYPE_STATE = "state";
            public static final String DATA_TYPE_COUNTRYREGION = "region";
            public static final String DATA_TYPE_FIRSTNAMEROMAN = "firstNameRoman";
            public static final String DATA_TYPE_LASTNAMEROMAN = "lastNameRoman";
            /**
             * Same literal, "lastUpdate", as the shared VaultItem.DATA_TYPE_LAST_UPDATE key
             * declared further down.
             */
            public static final String DATA_TYPE_LASTUPDATE = "lastUpdate";
        }

        /**
         * Only two keys; the "title" value is shared with BankAccount and Address.
         */
        public static class Note {
            public static final String DATA_TYPE_TITLE = "title";
            public static final String DATA_TYPE_DESCRIPTION = "description";
        }

        public static class Login {

            public static final String DATA_TYPE_SITE_NAME = "siteName";

            public static final String DATA_TYPE_LOGIN_URL = "loginURL";

            public static final String IS_PASSWORD_EMPTY = "isPasswordEmpty";

            public static final String DATA_TYPE_USERNAME = "username";

            public static final String DATA_TYPE_PASSWORD = "password";

            public static final String DATA_TYPE_LOGIN_NOTES = "loginNotes";

            public static final String DATA_TYPE_AUTO_FILL_ENABLED = "autofillEnabled";

            public static final String DATA_TYPE_AUTO_SUBMIT_ENABLED = "autoSubmitEnabled";

            public static final String DATA_TYPE_FAVICON = "favIcon";

            public static final String DATA_TYPE_PROMINENT_COLOR = "prominentColor";

        }

        // Data type for all kind vault items
        public static final String DATA_TYPE_FAVORITE = "favorite";
        /**
         * These sit on VaultItem itself rather than in a nested class, so they are written
         * Constants.VaultItem.DATA_TYPE_GUID and apply to any record kind.
         */
        public static final String DATA_TYPE_GUID = "guid";
        public static final String DATA_TYPE_SECURE = "secure";
        public static final String DATA_TYPE_TAGS = "tags";
        public static final String DATA_TYPE_LAST_UPDATE = "lastUpdate";
    }

    /**
     * Three codes, 1 to 3, with no gaps.
     */
    interface TagsDataType {
        int DATA_TYPE_TAG_NAME = 1;
        int DATA_TYPE_GUID = 2;
        int DATA_TYPE_TAG_ITEM_GUID = 3;
    }

    /**
     * Codes run from 2 to 9 and none uses 1. Codes 2 and 4 through 9 sit at the same numbers as
     * TYPE, BREACH_ID, DATE, CREATED_AT, LASTUPDATE, LAST_USED_AT and GUID in
     * PasswordBreachesDataType. Code 1, PASSWORD there, has no counterpart here.
     */
    interface LoginIgnoredBreachesDataType {
        int DATA_TYPE_BREACH_IGNORE_TYPE = 2;
        int DATA_TYPE_ASSOCIATED_LOGIN_ID = 3;
        int DATA_TYPE_BREACH_ID = 4;
        int DATA_TYPE_DATE = 5;
        int DATA_TYPE_CREATED_AT = 6;
        int DATA_TYPE_LASTUPDATE = 7;
        int DATA_TYPE_LAST_USED_AT = 8;
        int DATA_TYPE_GUID = 9;
    }

    /**
     * Codes 1 to 7 in declaration order. ASSOCIATED_LOGIN_ID is 2 here but 3 in
     * LoginIgnoredBreachesDataType and 1 in AssociatedUrlDataType.
     */
    interface LoginHistoryDataType {
        int DATA_TYPE_PASSWORD = 1;
        int DATA_TYPE_ASSOCIATED_LOGIN_ID = 2;
        int DATA_TYPE_EMAIL = 3;
        int DATA_TYPE_USER_NAME = 4;
        int DATA_TYPE_CREATED_AT = 5;
        int DATA_TYPE_LASTUPDATE = 6;
        int DATA_TYPE_GUID = 7;
    }

    /**
     * DATA_TYPE_GUID is 9 here, 7 in LoginHistoryDataType and 5 in DeletedUnknownBreachDataType. A
     * code has meaning only together with the interface it comes from, so never compare codes
     * across interfaces by number.
     */
    interface PasswordBreachesDataType {
        int DATA_TYPE_PASSWORD = 1;
        int DATA_TYPE_TYPE = 2;
        int DATA_TYPE_DOMAIN = 3;
        int DATA_TYPE_BREACH_ID = 4;
        int DATA_TYPE_DATE = 5;
        int DATA_TYPE_CREATED_AT = 6;
        int DATA_TYPE_LASTUPDATE = 7;
        int DATA_TYPE_LAST_USED_AT = 8;
        int DATA_TYPE_GUID = 9;
    }

    /**
     * Five codes, 1 to 5, with BREACH_KEY first and GUID last.
     */
    interface DeletedUnknownBreachDataType {
        int DATA_TYPE_BREACH_KEY = 1;
        int DATA_TYPE_CREATED_AT = 2;
        int DATA_TYPE_LASTUPDATE = 3;
        int DATA_TYPE_LAST_USED_AT = 4;
        int DATA_TYPE_GUID = 5;
    }

    /**
     * Declared out of numeric order. Sorted, the codes run from 1 (DATA_TYPE_NAME) to 8
     * (DATA_ENTITY_TYPE) with every number used, so the next unused code is 9.
     */
    interface FileDataType {
        int DATA_TYPE_GUID = 7;
        int DATA_TYPE_TYPE = 2;
        int DATA_TYPE_LASTUPDATE = 5;
        int DATA_TYPE_CREATED_AT = 4;
        int DATA_TYPE_LAST_USED_AT = 6;
        int DATA_TYPE_NAME = 1;
        int DATA_TYPE_ENTITY_ID = 3;
        int DATA_ENTITY_TYPE = 8;
    }

    /**
     * Also out of numeric order, with GUID declared first at 7. The codes cover 1 to 7 with none
     * missing.
     */
    interface AuthenticatorDataType {
        int DATA_TYPE_GUID = 7;
        int DATA_TYPE_SERVICE = 1;
        int DATA_TYPE_USERNAME = 2;
        int DATA_TYPE_KEY = 3;
        int DATA_TYPE_CREATED_AT = 4;
        int DATA_TYPE_LASTUPDATE = 5;
        int DATA_TYPE_LAST_USED_AT = 6;
    }

    /**
     * Codes 1 to 7 in declaration order, with the associated login id first and GUID last.
     */
    interface AssociatedUrlDataType {
        int DATA_TYPE_ASSOCIATED_LOGIN_ID = 1;
        int DATA_TYPE_SUB_DOMAIN = 2;
        int DATA_TYPE_LOGIN_URL = 3;
        int DATA_TYPE_VISIBLE = 4;
        int DATA_TYPE_LAST_USED_AT = 5;
        int DATA_TYPE_CREATED_AT = 6;
        int DATA_TYPE_GUID = 7;
    }

    /**
     * Codes 6 and 7 are not used: SECURE sits at 8 and the list then runs without gaps to 14. A
     * new code must be checked against every value, not only the last line.
     */
    interface BankAccountDataType {
        int BANK_ACCOUNT_OWNER_NAME = 1;
        int BANK_ACCOUNT_ROUTING_NUMBER = 2;
        int BANK_ACCOUNT_ACCOUNT_NUMBER = 3;
        int BANK_ACCOUNT_NAME = 4;
        int BANK_ACCOUNT_BANK_NAME = 5;
        int SECURE = 8;
        int DATA_TYPE_LASTUPDATE = 9;
        int DATA_TYPE_GUID = 10;
        int DATA_TYPE_FAVORITE_ENABLED = 11;
        int DATA_TYPE_LASTUPDATE_LONG = 12;
        int IBAN = 13;
        int SWIFT_OR_BIC = 14;
    }

    /**
     * Codes 1 to 17 are all used, 18 is skipped, and START_MONTH and START_YEAR take 19 and 20.
     */
    interface CreditCardDataType {
        int CARD_TYPE = 1;
        int CARD_NUMBER = 2;
        int CREDIT_USER_NAME = 3;
        int VERIFICATION_CODE = 4;
        int EXPIRATION_MONTH = 5;
        int EXPIRATION_YEAR = 6;
        int ISSUE_NUMBER = 7;
        int SECURE = 8;
        int CARDNAME = 9;
        int IDENTITY = 10;
        int DATA_TYPE_GUID = 11;
        int DATA_TYPE_LASTUPDATE = 12;
        int DATA_TYPE_FAVORITE_ENABLED = 13;
        int CARD_COMMENTS = 14;
        int DATA_TYPE_LASTUPDATE_LONG = 15;
        int CVV_OR_CVC = 16;
        int CARD_PIN = 17;
        int START_MONTH = 19;
        int START_YEAR = 20;
    }

    interface IdentityDataType {
        int DATA_TYPE_CARDNICKNAME = 1;
        int DATA_TYPE_COUNTRYREGION = 2;
        int DATA_TYPE_TITLE = 3;
        int DATA_TYPE_FIRSTNAME = 4;
        int DATA_TYPE_MIDDLENAME = 5;
        int DATA_TYPE_LASTNAME = 6;
        int DATA_TYPE_DOBDAY = 7;
        int DATA_TYPE_DOBMONTH = 8;
        int DATA_TYPE_DOBYEAR = 9;
        int DATA_TYPE_GENDER = 10;
        int DATA_TYPE_SECURE = 11;
        int DATA_TYPE_EMAIL = 12;
        int DATA_TYPE_WORKPHONE = 13;
        int DATA_TYPE_HOMEPHONE = 14;
        int DATA_TYPE_MOBILEPHONE = 15;
        int DATA_TYPE_ADDRESSGUID = 16;
        int DATA_TYPE_ADDRESS1 = 17;
        int DATA_TYPE_ADDRESS2 = 18;
        int DATA_TYPE_CITY = 19;
        int DATA_TYPE_STATE = 20;
        int DATA_TYPE_POSTALCODE = 21;
        int DATA_TYPE_GUID = 22;
        int DATA_TYPE_LASTUPDATE = 23;
        int DATA_TYPE_FAVORITE_ENABLED = 24;
        int DATA_TYPE_LASTNAME2 = 25;
        int DATA_TYPE_FIRSTNAMEALPHABET = 26;
        int DATA_TYPE_LASTNAMEALPHABET = 27;
        int DATA_TYPE_FIRSTNAMEROMAN = 28;
        int DATA_TYPE_LASTNAMEROMAN = 29;
        int DATA_TYPE_PHONEFAX = 30;
        int DATA_TYPE_PHONEPAGER = 31;
        int DATA_TYPE_HOMEPAGE = 32;
        int DATA_TYPE_SALUTATION = 33;
        int DATA_TYPE_SSN = 34;
        int DATA_TYPE_PHONEEXTENSION = 35;
        int DATA_TYPE_APTSTREETHOUSENUM = 36;
        int DATA_TYPE_ADDRCITYALPHABET = 37;
        /**
         * ADDRESSNAME and ADDRESS3 (40, 41) are declared before ADDRSTREET1ALPHABET and
         * ADDRSTREET2ALPHABET (38, 39). Sorted, the codes still run from 1 to 44 with none
         * missing, and the highest is BUILDING at 44 rather than the code declared last.
         */
        int DATA_TYPE_ADDRESSNAME = 40;
        int DATA_TYPE_ADDRESS3 = 41;
        int DATA_TYPE_ADDRSTREET1ALPHABET = 38;
        int DATA_TYPE_ADDRSTREET2ALPHABET = 39;
        int DATA_TYPE_LASTUPDATE_LONG = 42;
        int DATA_TYPE_DISTRICT = 43;
        int DATA_TYPE_BUILDING = 44;
    }

    interface NoteDataType {
        // Title of Secure Note
        int DATA_TYPE_TITLE = 1;
        // Info of Secure Note
        int DATA_TYPE_INFO = 2;
        // guid for identifier the secure notes.
        int DATA_TYPE_GUID = 3;
        // last update of the secure notes
        int DATA_TYPE_LASTUPDATE = 4;
        /**
         * Favorite and secure flags follow the four commented codes at 5 and 6.
         */
        int DATA_TYPE_FAVORITE_ENABLED = 5;
        int DATA_TYPE_SECURE_ENABLED = 6;
        int DATA_TYPE_COLOR = 7;
        int DATA_TYPE_LASTUPDATE_LONG = 7;
        int DATA_TYPE_CREATEDAT = 8;
        int DATA_TYPE_LASTUSEDAT = 9;
    }

    /**
     * DATA TYPE in Login Class
     */
    interface  LoginDataType{

        // Site and app name
        int DATA_TYPE_SITENAME = 1;
        /**
         * Codes 1 to 13 follow declaration order, from site name through prominent colour.
         */
        int DATA_TYPE_LOGINURL = 2;
        int DATA_TYPE_USERNAME = 3;
        int DATA_TYPE_PASSWD = 4;

        // favicon img url
        int DATA_TYPE_FAVICON = 5;

        // guid of the login
        int DATA_TYPE_GUID = 6;
        // last update of the login info
        int DATA_TYPE_LASTUPDATE = 7;

        int DATA_TYPE_FAVORITE_ENABLED = 8;
        int DATA_TYPE_AUTO_FILL_ENABLED = 9;
        int DATA_TYPE_AUTO_SUBMIT_ENABLED = 10;
        int DATA_TYPE_SECURE_ENABLED = 11;

        int DATA_TYPE_LOGIN_NOTES = 12;


        int DATA_TYPE_PROMINENT_COLOR = 13;

        int DATA_TYPE_LASTUPDATE_LONG = 14;
        /**
         * Declared ahead of EMAIL through PROTOCOL (15 to 18), but numerically it falls between
         * PROTOCOL at 18 and LASTUSEDAT at 20.
         */
        int DATA_TYPE_CREATEDAT = 19;
        int DATA_TYPE_DOMAIN = 14;
        int DATA_TYPE_EMAIL = 15;
        int DATA_TYPE_FORMHOST = 16;
        int DATA_TYPE_PAGEHOST = 17;
        int DATA_TYPE_PROTOCOL = 18;

        /**
         * From here the codes continue in order from 20 to 29. Each IGNORE code gets its own
         * number rather than a shared flag.
         */
        int DATA_TYPE_LASTUSEDAT = 20;
        int DATA_TYPE_PASSWORDAUTOGENERATED = 21;
        int DATA_TYPE_ISDEMOACCOUNT = 22;
        int DATA_TYPE_IGNOREAUC = 23;
        int DATA_TYPE_IGNOREHIBPBREACHEDPASSWORD = 24;
        int DATA_TYPE_IGNOREINSECUREPROTOCOL = 25;
        int DATA_TYPE_IGNOREPASSWORDSTRENGTH = 26;
        int DATA_TYPE_IGNOREREUSED = 27;
        int DATA_TYPE_ASSOCIATEDAUTHENTICATORID = 28;
        /**
         * The highest code in this interface is 29, so a new login field would take a number above
         * it.
         */
        int DATA_TYPE_PASSWORDTIMESTAMP = 29;
    }

}
