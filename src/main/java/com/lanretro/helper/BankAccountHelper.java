/*
 * Keeps a sorted, decrypted cache of the vault's bank-account items and creates, updates, deletes
 * and reads them through the vault client. refreshCache fetches the wallets, decrypts each into an
 * AccountData, drops unnamed or failing items, sorts the rest by name and assigns positions.
 * getDataByPos reads one field by position in that sorted list, maps back to the fetched item
 * through sourcePos, decrypts it and refreshes the cached copy. getAccountDetails and buildAccount
 * turn a guid into a position with getDataPosition and then call getDataByPos, so both need a
 * completed refreshCache first. Keys are requested from the client on every call rather than
 * stored.
 */
package com.lanretro.helper;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.lanretro.helper.Constants.BankAccountDataType;
import com.lanretro.idsc.IdscClient;
import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.vault.data.BankAccount;
import com.lanretro.vault.data.Wallet;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Helper to query the vault for bank accounts.
 */

class BankAccountHelper extends BaseHelper {

    /**
     * Fetched wallets in vault order; getDataByPos indexes this list with each cached entry's
     * sourcePos, not with the sorted position.
     */
    private List<Wallet> bankAccounts;
    /**
     * Decrypted entries sorted by name; positions passed to getDataByPos index this list, and it
     * stays null until the first refresh gets past the key check.
     */
    protected ArrayList<AccountData> accounts;
    private TagsHelper tagHelper;

    BankAccountHelper(IdscClient client, VaultDataCache vaultCache, TagsHelper tagHelper) {
        mClient = client;
        setVaultDataCache(vaultCache);
        this.tagHelper = tagHelper;
    }

    /**
     * Orders entries by name, ignoring case, once compareNull reports NOTNULL for both entries and
     * then for both names; any other outcome returns that result's value. Example: "Bank" against
     * "apple" gives a positive value, so "apple" sorts first.
     */
    public Comparator<AccountData> accountComparator = new Comparator<AccountData>() {
        @Override
        public int compare(AccountData object1, AccountData object2) {
            CompareResult compareResult = CompareUtil.compareNull(object1, object2);
            if (compareResult == CompareResult.NOTNULL) {
                compareResult = CompareUtil.compareNull(AccountData.getName(object1), AccountData.getName(object2));
                if (compareResult == CompareResult.NOTNULL) {
                    return AccountData.getName(object1).compareToIgnoreCase(AccountData.getName(object2));
                }
            }
            return compareResult.getValue();
        }
    };

    /**
     * Plain-text copy of one account's decrypted fields, kept for sorting and display;
     * getDataByPos overwrites a field each time it is read. favorite and secure are Boolean
     * objects, so they can be null.
     */
    static class AccountData extends BaseCacheData {
        private String name;
        private String routingNumber;
        private String accountNumber;
        private String bankName;
        private String ownerName;
        private Boolean favorite;
        private Boolean secure;
        private String iban;
        private String swiftCode;

        public String getIban() {
            return iban;
        }
        public String getAccountNumber() {
            return accountNumber;
        }

        public String getBankName() {
            return bankName;
        }

        public Boolean getFavorite() {
            return favorite;
        }

        public String getName() {
            return name;
        }

        public Boolean getSecure() {
            return secure;
        }

        static Boolean getSecure(AccountData obj) {
            return obj.secure;
        }

        static String getName(AccountData obj) {
            return obj.name;
        }

        static void setName(AccountData obj, String string) {
            obj.name = string;
        }

        static void setOwnerName(AccountData obj, String string) {
            obj.ownerName = string;
        }

        static void setAccountNumber(AccountData obj, String string) {
            obj.accountNumber = string;
        }

        static void setRoutingNumber(AccountData obj, String string) {
            obj.routingNumber = string;
        }

        static void setBankName(AccountData obj, String string) {
            obj.bankName = string;
        }


        static void setSecure(AccountData obj, Boolean bool) {
            obj.secure = bool;
        }

        static void setFavorite(AccountData obj, Boolean bool) {
            obj.favorite = bool;
        }

        static Boolean getFavorite(AccountData obj) {
            return obj.favorite;
        }
        static void setIban(AccountData obj, String iban) {
            obj.iban = iban;
        }
        static void setSwiftCode(AccountData obj, String swiftCode) {
            obj.swiftCode = swiftCode;
        }
    }

    /**
     * Builds the updated vault object: each null argument is read back from the cached item, so
     * null means "keep the current value", while any non-null value, even an empty one, replaces
     * it. For example, passing only a new title re-reads the other eight fields by position.
     */
    private BankAccount buildAccount(String guid,
                                     SecureString accountNumber,
                                     SecureString bankName,
                                     SecureString title,
                                     SecureString ownerName,
                                     SecureString routingNumber,
                                     SecureString iban,
                                     SecureString swiftCode,
                                     Boolean favorite,
                                     Boolean secure)
                 throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
                        IllegalBlockSizeException, NoSuchPaddingException,
                        NoSuchAlgorithmException, BadPaddingException, NoSuchProviderException,
                        InvalidKeyException{
        /*
            Finds the data item in the existing vault to fall back on if some fields are not being updated
            If an item with the given guid is not found in the vault, an IllegalArgumentException is thrown
         */
        Integer pos = getDataPosition(guid);
        if (pos == null)
            throw new IllegalArgumentException("vaultItemNotFound");

        // Existing values come from getDataByPos, which decrypts the stored item and refreshes the
        // matching cache field as it goes.
        if (accountNumber == null) {
            accountNumber = new SecureString(getDataByPos(pos, BankAccountDataType.BANK_ACCOUNT_ACCOUNT_NUMBER));
        }
        if (bankName == null) {
            bankName = new SecureString((getDataByPos(pos, BankAccountDataType.BANK_ACCOUNT_BANK_NAME)));
        }
        if (title == null) {
            title = new SecureString((getDataByPos(pos, BankAccountDataType.BANK_ACCOUNT_NAME)));
        }
        if (ownerName == null) {
            ownerName = new SecureString((getDataByPos(pos, BankAccountDataType.BANK_ACCOUNT_OWNER_NAME)));
        }
        if (routingNumber == null) {
            routingNumber = new SecureString((getDataByPos(pos, BankAccountDataType.BANK_ACCOUNT_ROUTING_NUMBER)));
        }
        if (iban == null) {
            iban = new SecureString((getDataByPos(pos, BankAccountDataType.IBAN)));
        }
        if (swiftCode == null) {
            swiftCode = new SecureString((getDataByPos(pos, BankAccountDataType.SWIFT_OR_BIC)));
        }
        // Boolean.valueOf(String) is true only for "true" ignoring case, so an unreadable value
        // ("" or null from getDataByPos) becomes false.
        if (favorite == null) {
            favorite = Boolean.valueOf(getDataByPos(pos, BankAccountDataType.DATA_TYPE_FAVORITE_ENABLED));
        }
        if (secure == null) {
            secure = Boolean.valueOf(getDataByPos(pos, BankAccountDataType.SECURE));
        }

        // The full builder is used, so IBAN and SWIFT/BIC are carried over even when the caller
        // changes only other fields.
        BankAccount bankAccountObj = new BankAccount.BankAccountBuilder(getKey(), getObfuscationKey())
                .setGuid(guid)
                .setAccountNumber(accountNumber)
                .setBankName(bankName)
                .setName(title)
                .setOwnerName(ownerName)
                .setRoutingNumber(routingNumber)
                .setFavorite(favorite)
                .setIBan(iban)
                .setSwiftOrBIC(swiftCode)
                .setSecure(secure).build();

        return bankAccountObj;
    }

    /**
     * Creates an account without IBAN or SWIFT/BIC; any builder exception is printed and gives
     * false, while failures inside mClient.create propagate as the declared vault exceptions.
     */
    public boolean createAccount(SecureString accountNumber,
            SecureString bankName,
            SecureString title,
            SecureString ownerName,
            SecureString routingNumber,
            Boolean isFavorite,
            Boolean secure)
            throws InvalidVaultPasswordException, VaultException {
        BankAccount.BankAccountBuilder builder =
                new BankAccount.BankAccountBuilder(getKey(), getObfuscationKey());
        BankAccount bankAccountObj;
        try {
            bankAccountObj = builder.setAccountNumber(accountNumber).setBankName(bankName).setName(title)
                    .setOwnerName(ownerName).setRoutingNumber(routingNumber).setSecure(secure)
                    .setFavorite(isFavorite).build();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return mClient.create(bankAccountObj);
    }
    /**
     * Creates a bank account with all the fields including iban and swift code
     * @param accountNumber
     * @param bankName
     * @param title
     * @param ownerName
     * @param routingNumber
     * @param iban
     * @param swiftCode
     * @param isFavorite
     * @param secure
     * @return the created account, or null if building or creating it fails
     * @throws InvalidVaultPasswordException
     * @throws VaultException
     */

    public synchronized BankAccount createFullAccount(SecureString accountNumber,
                                                      SecureString bankName,
                                                      SecureString title,
                                                      SecureString ownerName,
                                                      SecureString routingNumber,
                                                      SecureString iban,
                                                      SecureString swiftCode,
                                                      Boolean isFavorite,
                                                      Boolean secure)
            throws InvalidVaultPasswordException, VaultException {
        BankAccount.BankAccountBuilder builder =
                new BankAccount.BankAccountBuilder(getKey(), getObfuscationKey());
        BankAccount bankAccountObj;
        try {
            bankAccountObj = builder.setAccountNumber(accountNumber).setBankName(bankName).setName(title)
                    .setOwnerName(ownerName).setRoutingNumber(routingNumber).setIBan(iban).setSwiftOrBIC(swiftCode).setSecure(secure)
                    .setFavorite(isFavorite).build();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        // The built object is returned only when the client reports success; otherwise the caller
        // gets null, just as when building fails.
        boolean isSuccess = mClient.create(bankAccountObj);
        return isSuccess?bankAccountObj:null;
    }

    /**
     * Only the guid is needed to identify the item to delete; building that object failing gives
     * false.
     */
    public boolean deleteAccount(String guid)
            throws InvalidVaultPasswordException, VaultException {
        BankAccount bankAccountObj;
        try {
            bankAccountObj = new BankAccount(guid);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        boolean isDeleted = mClient.delete(bankAccountObj);
        // Tags are cleared only after the vault delete succeeds, so a failed delete leaves the
        // item in its tags.
        if (isDeleted) {
            tagHelper.removeItemFromAllTags(guid);
        }
        return isDeleted;
    }

    /**
     * Routes the base class's delete through deleteAccount so tag cleanup happens there too.
     */
    @Override
    public boolean executeDeleteObject(String guid) throws InvalidVaultPasswordException, VaultException {
        return deleteAccount(guid);
    }

    /**
     * Gives the base class the sorted list; it is null until a refresh succeeds.
     */
    @Override
    protected ArrayList<? extends BaseCacheData> getCacheData() {
        return accounts;
    }

    @Override
    protected VaultsLoader.VaultDataType getVaultType() {
        return VaultsLoader.VaultDataType.WALLET_BANK;
    }


    /**
     * Returns false instead of throwing for every failure while building, including an unknown
     * guid (IllegalArgumentException from buildAccount) and decryption errors; the client's update
     * result is returned otherwise.
     */
    public boolean updateAccount(String guid,
                                 SecureString accountNumber,
                                 SecureString bankName,
                                 SecureString title,
                                 SecureString ownerName,
                                 SecureString routingNumber,
                                 SecureString iban,
                                 SecureString swiftCode,
                                 Boolean favorite,
                                 Boolean secure) {
        BankAccount bankAccountObj;
        try {
             bankAccountObj  = buildAccount(guid, accountNumber, bankName,
                                title, ownerName, routingNumber,
                                iban, swiftCode, favorite, secure);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return mClient.update(bankAccountObj);
    }

    /**
     * Reads one field of the bank account at the given position and refreshes its cached value.
     *
     * @param position The position in the sorted list of accounts
     * @param field The type of the field to read
     * @return The field value, "" if the position or account is unavailable,
     * null for an unknown type or when reading the field fails
     */


    public synchronized String getDataByPos(
            int position,
            int field)
    {
        BankAccount  bankAccountObj;
        // A position at or beyond mCacheSize, or a cache not yet filled, gives "" rather than an
        // exception.
        if (!(position < mCacheSize) || accounts == null || bankAccounts == null)
            return "";

        AccountData curData = accounts.get(position);
        if (curData == null)
            return "";

        // sourcePos maps the sorted position back to the item's index in the fetched list.
        bankAccountObj = (BankAccount) bankAccounts.get(curData.sourcePos);
        if (bankAccountObj == null)
            return "";

        // Both keys are fetched once per call and shared by whichever branch runs.
        SecureBinary key = getKey();
        SecureBinary obfuscationKey = getObfuscationKey();

        try {
            // Timestamp and guid fields are handled by base-class helpers that also update
            // curData.
            if (field == BankAccountDataType.DATA_TYPE_LASTUPDATE) {
                return updateTimeStamp(bankAccountObj, curData);
            } else if (field == BankAccountDataType.DATA_TYPE_GUID) {
                return updateGUID(curData, bankAccountObj);
            } else if (field == BankAccountDataType.IBAN) {
                String result = getString(bankAccountObj.decryptIBAN(key, obfuscationKey));
                AccountData.setIban(curData, result);
                return result;
            } else if (field == BankAccountDataType.SWIFT_OR_BIC) {
                String result = getString(bankAccountObj.decryptSwiftOrBIC(key, obfuscationKey));
                AccountData.setSwiftCode(curData, result);
                return result;
            } else if (field == BankAccountDataType.BANK_ACCOUNT_ROUTING_NUMBER) {
                String result = getString(bankAccountObj.decryptRoutingNumber(key, obfuscationKey));
                AccountData.setRoutingNumber(curData, result);
                return result;
            } else if (field == BankAccountDataType.BANK_ACCOUNT_OWNER_NAME) {
                String result = getString(bankAccountObj.decryptOwnerName(key, obfuscationKey));
                AccountData.setOwnerName(curData, result);
                return result;
            } else if (field == BankAccountDataType.SECURE) {
                // Secure is decrypted with the main key only, stored as a Boolean and returned as
                // "true" or "false".
                AccountData.setSecure(curData, getBoolean(bankAccountObj.decryptSecure(key)));
                return Boolean.toString(AccountData.getSecure(curData));
            } else if (field == BankAccountDataType.BANK_ACCOUNT_BANK_NAME) {
                String result = getString(bankAccountObj.decryptBankName(key));
                AccountData.setBankName(curData, result);
                return result;
            }  else if (field == BankAccountDataType.DATA_TYPE_FAVORITE_ENABLED) {
                // Favorite is read straight from the item without decryption.
                AccountData.setFavorite(curData, getBoolean(bankAccountObj.getFavorite()));
                return Boolean.toString(AccountData.getFavorite(curData));
            } else if (field == BankAccountDataType.BANK_ACCOUNT_NAME) {
                String result = getString(bankAccountObj.decryptName(key));
                AccountData.setName(curData, result);
                return result;
            }  else if (field == BankAccountDataType.BANK_ACCOUNT_ACCOUNT_NUMBER) {
                String result = getString(bankAccountObj.decryptAccountNumber(key, obfuscationKey));
                AccountData.setAccountNumber(curData, result);
                return result;
            } else if (field == BankAccountDataType.DATA_TYPE_LASTUPDATE_LONG) {
                return getLastUpdatedInMs(bankAccountObj, curData);
            }
        } catch (Exception ex) {
            SentryLogcatAdapter.e("BankAccountHelper", String.format("Fail to get Bank Data for pos: %d and type: %d", position, field), ex);
            return null;
        }

        // Field types not matched above fall through to null.
        return null;
    }

    /**
     * Every exception from the client is swallowed, so callers see null when no key is available.
     */
    public SecureBinary getKey() {
        try {
            return this.mClient.getKey();
        } catch (Exception ex) {
            return null;
        }
    }

    public SecureBinary getObfuscationKey() {
        try {
            return this.mClient.getObfuscationKey(getKey());
        } catch (VaultException ex) {
            return null;
        }
    }

    /**
     * Pulls the entire account from the Vault into a hash you can use in your UI
     *
     * @param guid The guid of the account to retrieve
     *
     * @return The HashMap, which contains the following:
     * "title", "bankName", "ownerName", "accountNumber", "routingNumber", "guid", "secure",
     * "lastUpdate", "favorite", "tags"
     * "IBAN", "swiftCode", "guid"
     */
    public HashMap<String, Object> getAccountDetails(String guid) {

        // Unknown guids throw here instead of giving an empty map.
        Integer pos = getDataPosition(guid);
        if (pos == null)
            throw new IllegalArgumentException("vaultItemNotFound");

        HashMap<String, Object> bankAccount = new HashMap<String, Object>();
        // Each call decrypts one field and refreshes the cached entry, so a full details read
        // touches every cached field.
        bankAccount.put("title", getDataByPos(pos, BankAccountDataType.BANK_ACCOUNT_NAME));
        bankAccount.put("bankName", getDataByPos(pos, BankAccountDataType.BANK_ACCOUNT_BANK_NAME));
        bankAccount.put("ownerName", getDataByPos(pos, BankAccountDataType.BANK_ACCOUNT_OWNER_NAME));
        bankAccount.put("accountNumber", getDataByPos(pos, BankAccountDataType.BANK_ACCOUNT_ACCOUNT_NUMBER));
        bankAccount.put("routingNumber", getDataByPos(pos, BankAccountDataType.BANK_ACCOUNT_ROUTING_NUMBER));
        bankAccount.put("IBAN", getDataByPos(pos, BankAccountDataType.IBAN));
        bankAccount.put("swiftCode", getDataByPos(pos, BankAccountDataType.SWIFT_OR_BIC));
        bankAccount.put("guid", guid);
        // lastUpdate is the millisecond value as a string, unlike the formatted
        // DATA_TYPE_LASTUPDATE.
        bankAccount.put("lastUpdate", getDataByPos(pos, BankAccountDataType.DATA_TYPE_LASTUPDATE_LONG));
        // favorite and secure are turned back into Booleans; "" or null from a failed read becomes
        // false.
        bankAccount.put("favorite", Boolean.valueOf(getDataByPos(pos, BankAccountDataType.DATA_TYPE_FAVORITE_ENABLED)));
        bankAccount.put("secure", Boolean.valueOf(getDataByPos(pos, BankAccountDataType.SECURE)));

        // The "tags" key is present only when a tag helper exists, and then holds an array or
        // null.
        if (tagHelper != null) {
            Set<String> tagNames = tagHelper.getTagNamesForItem(guid);
            bankAccount.put("tags", tagNames != null ? tagNames.toArray() : null);
        }

        return bankAccount;
    }

    @SuppressLint("SuspiciousIndentation")
    @Override
    synchronized boolean refreshCache() {
        // A null list or key leaves the previous accounts and map in place and reports failure.
        List<Wallet> fetchedAccounts = mClient.getBankAccounts();
        List<String> invalidIds = new LinkedList<>();
        if (fetchedAccounts == null)
            return false;
        SecureBinary key = getKey();
        if (key == null)
            return false;
        // The fetched list replaces the old one only after both checks pass.
        bankAccounts = fetchedAccounts;

        // The vault version and ETag are recorded with this snapshot, so isCacheValid can later
        // compare against them.
        mCacheVersion = mClient.getVaultVersion();
        mCacheVersionETag = mClient.getVaultVersionETag();
        accounts = new ArrayList<>();

        mDataMap = new HashMap<>();
        BankAccount bankAccountObj;

        SecureBinary obfuscationKey = getObfuscationKey();

        AccountData data;

        // curPos indexes the unsorted fetched list and is handed to updateCommonFields, which ties
        // each cache entry to its source item.
        for(int curPos = 0; curPos < this.bankAccounts.size(); curPos++) {
            bankAccountObj = (BankAccount)bankAccounts.get(curPos);

            try {
                data = new AccountData();

                // The name is decrypted first so that nameless items are dropped before the
                // remaining fields are decrypted.
                AccountData.setName(data, getString(bankAccountObj.decryptName(key)));

                // Skip the entry if name is empty
                if (TextUtils.isEmpty(AccountData.getName(data)))
                    continue;

                AccountData.setOwnerName(data, getString(bankAccountObj.decryptOwnerName(key, obfuscationKey)));
                AccountData.setRoutingNumber(data, getString(bankAccountObj.decryptRoutingNumber(key, obfuscationKey)));
                AccountData.setAccountNumber(data, getString(bankAccountObj.decryptAccountNumber(key, obfuscationKey)));
                AccountData.setBankName(data, getString(bankAccountObj.decryptBankName(key)));
                AccountData.setIban(data, getString(bankAccountObj.decryptIBAN(key, obfuscationKey)));
                AccountData.setSwiftCode(data, getString(bankAccountObj.decryptSwiftOrBIC(key, obfuscationKey)));
                AccountData.setSecure(data, getBoolean(bankAccountObj.decryptSecure(key)));
                // Favorite is copied unencrypted, as in getDataByPos.
                AccountData.setFavorite(data, bankAccountObj.getFavorite());
                updateCommonFields(curPos, bankAccountObj, data);
                accounts.add(data);
            } catch (Exception ex) {
                invalidIds.add(bankAccountObj.getId());
                SentryLogcatAdapter.e("BankAccountHelper", String.format("Discard corrupted item: %s reason: %s", bankAccounts.get(curPos).getId(), ex.getMessage()), ex);
            }
        }

        // Sorting must come before setPosition so that stored positions follow the name order used
        // by getDataByPos.
        Collections.sort(accounts, accountComparator);
        setPosition(accounts);
        Log.d("BankAccountHelper", "sort saved account list");

        // The base class's result decides what the refresh reports.
        return super.refreshCache();
    }

    @Override
    public synchronized boolean isCacheValid() {
        return isCacheValidUsingETag(accounts);
    }
}
