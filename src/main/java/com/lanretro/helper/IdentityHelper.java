package com.lanretro.helper;

import android.text.TextUtils;
import android.util.Log;

import com.lanretro.idsc.IdscClient;
import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.vault.data.Address;
import com.lanretro.vault.data.Identity;
import com.lanretro.vault.data.IdscObject;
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
import java.util.List;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Bridges the client's encrypted Identity and Address objects and the decrypted IdentityEntry
 * cache. The base class supplies the client, cache size, position map and version fields that the
 * methods here read and reset.
 */
class IdentityHelper extends BaseHelper
{
    /**
     * Tag for the debug log line after sorting and for the Sentry error line when an item is
     * discarded.
     */
    private final static String TAG = "IdentityHelper";

    // Fields
    // Name
    private final static int CARD_NAME = 1;
    /**
     * Each field id is an itemPos code for getDataByPos, which tests them in one if-chain and
     * returns on the first match, so every value must stay unique across the whole list. The
     * numbers are not grouped by section: LAST_NAME is 6 but LAST_NAME2 is 25.
     */
    private final static int COUNTRY_REGION = 2;
    private final static int SALUTATION = 3;
    private final static int FIRST_NAME = 4;
    private final static int MIDDLE_NAME = 5;
    private final static int LAST_NAME = 6;
    private final static int LAST_NAME2 = 25;
    private final static int FIRST_NAME_ALPHABET = 26;
    private final static int LAST_NAME_ALPHABET = 27;
    private final static int FIRST_NAME_RAMAJI = 28;
    private final static int LAST_NAME_RAMAJI = 29;

    // Date of birth
    private final static int DOB_DAY = 7;
    private final static int DOB_MONTH = 8;
    private final static int DOB_YEAR = 9;

    //Features
    private final static int GENDER = 10;
    /**
     * Stored as a boolean on the item; getDataByPos hands it back as the text "true" or "false".
     */
    private final static int FEATURE_SECURE = 11;

    //Phones
    private final static int EMAIL = 12;
    private final static int PHONE_WORK = 13;
    private final static int PHONE_HOME = 14;
    private final static int PHONE_MOBILE = 15;
    private final static int PHONE_FAX = 30;
    private final static int PHONE_PAGER = 31;
    /**
     * Like the other phone ids, this reads from the identity record, not from the linked address.
     */
    private final static int PHONE_EXTENSION = 35;

    //Address
    private final static int ADDRESS_GUID = 16;
    private final static int STREET = 17;
    private final static int STREET2 = 18;
    private final static int STREET3 = 41;
    private final static int CITY = 19;
    private final static int STATE = 20;
    private final static int POSTAL = 21;
    private final static int APT_STREET_HOUSE_NUM = 36;
    private final static int CITY_ALPHABET = 37;
    private final static int STREET_ALPHABET = 38;
    private final static int STREET2_ALPHABET = 39;
    private final static int ADDRESS_NAME = 40;
    private final static int ADDR_DISTRICT = 43;
    private final static int ADDR_BUILDING = 44;

    /**
     * Read from the identity record, not the address, even though it sits outside the identity
     * sections above.
     */
    private final static int HOME_PAGE = 32;
    /**
     * The favorite flag is read as a plain value from the identity record and turned into "true"
     * or "false" text.
     */
    private final static int FAVORITE = 24;

    // Common vault fields
    private final static int GUID = 22;
    /**
     * GUID, TIMESTAMP and UPDATED are answered by the base-class helpers updateGUID,
     * updateTimeStamp and getLastUpdatedInMs, not by a decrypt call here. getIdentityMap parses
     * the UPDATED text as a double.
     */
    private final static int TIMESTAMP = 23;
    private final static int UPDATED = 42;

    // Title, read from the salutation
    private final static int TITLE = 33;

    /**
     * Raw encrypted items in the order the client returned them. Cached entries point back into
     * this list by index, so it is replaced only as a whole, inside refreshCache.
     */
    private List<Identity> identities;
    /**
     * Last address list fetched during refreshCache. getDataByPos does not use this field; it asks
     * the client for a fresh list on each call.
     */
    private List<Address> addresses;
    /**
     * Tag index kept in step with deletions. getIdentityMap skips the tags entry when it is null.
     */
    private final TagsHelper tagStore;

    /**
     * Decrypted entries sorted by card name and exposed through getCacheData. The list is null
     * until the first refresh, which getDataByPos and containsGuid check for.
     */
    protected ArrayList<IdentityEntry> entries;

    /**
     * Stores the client in the inherited mClient field, which every fetch, create, update and
     * delete call here goes through.
     */
    IdentityHelper(IdscClient client, VaultDataCache vaultDataCache, TagsHelper tagStore)
    {
        mClient = client;
        setVaultDataCache(vaultDataCache);
        this.tagStore = tagStore;
    }

    /**
     * Linear scan that returns the first address whose key equals guid. It returns null when the
     * list is null, when nothing matches, or when guid is null, since equals(null) is false.
     */
    private Address findAddress(List<Address> address, String guid)
    {
        if (address != null) {
            for (Address tmp : address) {
                String tmpGuid = tmp.getKey();
                // Addresses with no key are skipped rather than compared, so a null key never
                // matches and never throws.
                if (tmpGuid != null && tmpGuid.equals(guid)) {
                    return tmp;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds an address for an update by merging caller values with cached ones. A non-null
     * argument wins; a null one is replaced by the current value read through getDataByPos at the
     * item's cache position. For example, passing only city "Oslo" keeps street, state, postal
     * code and the rest as they are now. The guid argument only locates the cache position; the
     * address's own guid comes from the cached ADDRESS_GUID field.
     */
    private Address buildAddress(String addressGUID, SecureString address1, SecureString address2,
            SecureString address3, SecureString aptStreetHouseNum, SecureString city,
            SecureString state, SecureString postalCode, SecureString cityAlphabet,
            SecureString address1Alphabet, SecureString address2Alphabet,
            SecureString addrDistrict , SecureString addrBuilding)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, NoSuchProviderException, InvalidKeyException
    {
        // getDataPosition maps the guid to its index in the sorted cache and returns null when the
        // guid is not cached, which becomes an IllegalArgumentException here.
        Integer position =  getDataPosition(addressGUID);
        if(position == null)
            throw new IllegalArgumentException("vaultItemNotFound");
        SecureString uAddress1 = (address1 != null) ? address1 : new SecureString(getDataByPos(position,STREET));
        SecureString uAddress2 = (address2 != null) ? address2 : new SecureString(getDataByPos(position,STREET2));
        SecureString uAddress3 = (address3 != null) ? address3 : new SecureString(getDataByPos(position,STREET3));
        SecureString uAptStreetHouseNum = (aptStreetHouseNum != null) ? aptStreetHouseNum : new SecureString(getDataByPos(position,APT_STREET_HOUSE_NUM));
        SecureString uCity = (city != null) ? city : new SecureString(getDataByPos(position,CITY));
        SecureString uState= (state != null) ? state: new SecureString(getDataByPos(position,STATE));
        SecureString uPostalCode = (postalCode != null) ? postalCode : new SecureString(getDataByPos(position,POSTAL));
        SecureString uCityAlphabet = (cityAlphabet != null) ? cityAlphabet: new SecureString(getDataByPos(position,CITY_ALPHABET));
        SecureString uAddress1Alphabet = (address1Alphabet != null) ? address1Alphabet: new SecureString(getDataByPos(position,STREET_ALPHABET));
        SecureString uAddress2Alphabet = (address2Alphabet != null) ? address2Alphabet: new SecureString(getDataByPos(position,STREET2_ALPHABET));
        SecureString uAddrDistrict = (addrDistrict != null) ?addrDistrict: new SecureString(getDataByPos(position,ADDR_DISTRICT));
        SecureString uAddrBuilding = (addrBuilding != null) ?addrBuilding: new SecureString(getDataByPos(position,ADDR_BUILDING));

        // Both keys are fetched again here, so a key failure reaches the builder as null rather
        // than stopping earlier.
        Address itemAddress = new Address.AddressBuilder(getKey(),getObfuscationKey())
                .setGuid(getDataByPos(position,ADDRESS_GUID))
                .setAddress1(uAddress1)
                .setAddress2(uAddress2)
                .setAddress3(uAddress3)
                .setAptStreetHouseNum(uAptStreetHouseNum)
                .setCity(uCity)
                .setState(uState)
                .setPostalCode(uPostalCode)
                .setAddrCityAlphabet(uCityAlphabet)
                .setAddrStreet1Alphabet(uAddress1Alphabet)
                .setAddrStreet2Alphabet(uAddress2Alphabet)
                .setAddrDistrict(uAddrDistrict)
                .setAddrBuilding(uAddrBuilding).build();
        return itemAddress;
    }

    /**
     * Builds the updated identity with the same merge rule as buildAddress: a non-null argument
     * wins, a null one keeps the cached value. The parameter order differs from updateIdentity's
     * (phoneHome and phoneMobile come before gender, and email and phoneWork after secure), so
     * callers must pass them by position with care. addressGUID is used as given and is not
     * merged.
     */
    private Identity buildIdentity(String identityGUID, SecureString cardName, SecureString countryRegion, SecureString salutation,
                                 SecureString firstName, SecureString middleName, SecureString lastName,
                                 SecureString lastname2, SecureString firstnameAlphabet, SecureString lastnameAlphabet,
                                 SecureString firstnameRamaji, SecureString lastnameRamaji, SecureString DOBDay,
                                 SecureString DOBMonth, SecureString DOBYear, SecureString phoneHome,
                                 SecureString phoneMobile,
                                 Boolean gender, Boolean secure, SecureString email,
                                 SecureString phoneWork, Boolean favorite, SecureString addressGUID) throws
            UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, NoSuchProviderException, InvalidKeyException
    {
        // An unknown identityGUID throws here, before any field is read or decrypted.
        Integer position =  getDataPosition(identityGUID);
        if(position == null)
            throw new IllegalArgumentException("vaultItemNotFound");
        SecureString uCardName = (cardName != null) ? cardName : new SecureString(getDataByPos(position,CARD_NAME));
        SecureString uCountryRegion = (countryRegion != null) ? countryRegion : new SecureString(getDataByPos(position,COUNTRY_REGION));
        SecureString uSalutation = (salutation != null) ? salutation : new SecureString(getDataByPos(position,SALUTATION));
        SecureString uFirstName = (firstName != null) ? firstName : new SecureString(getDataByPos(position,FIRST_NAME));
        SecureString uMiddleName = (middleName != null) ? middleName : new SecureString(getDataByPos(position,MIDDLE_NAME));
        SecureString uLastName = (lastName != null) ? lastName : new SecureString(getDataByPos(position,LAST_NAME));
        SecureString uLastName2 = (lastname2 != null) ? lastname2 : new SecureString(getDataByPos(position,LAST_NAME2));
        SecureString uFirstNameAlphabet= (firstnameAlphabet != null) ? firstnameAlphabet : new SecureString(getDataByPos(position,FIRST_NAME_ALPHABET));
        SecureString uLastNameAlphabet= (lastnameAlphabet != null) ? lastnameAlphabet : new SecureString(getDataByPos(position,LAST_NAME_ALPHABET));
        SecureString uFirstNameRamaji= (firstnameRamaji != null) ? firstnameRamaji : new SecureString(getDataByPos(position,FIRST_NAME_RAMAJI));
        SecureString uLastNameRamaji= (lastnameRamaji != null) ? lastnameRamaji : new SecureString(getDataByPos(position,LAST_NAME_RAMAJI));
        SecureString uDOBDay = (DOBDay != null) ? DOBDay : new SecureString(getDataByPos(position,DOB_DAY));
        SecureString uDOBMonth = (DOBMonth != null) ? DOBMonth : new SecureString(getDataByPos(position,DOB_MONTH));
        SecureString uDOBYear = (DOBYear != null) ? DOBYear : new SecureString(getDataByPos(position,DOB_YEAR));
        SecureString uPhoneMobile = (phoneMobile != null) ? phoneMobile : new SecureString(getDataByPos(position,PHONE_MOBILE));
        SecureString uPhoneWork = (phoneWork != null) ? phoneWork : new SecureString(getDataByPos(position,PHONE_WORK));
        SecureString uEmail = (email != null) ? email : new SecureString(getDataByPos(position,EMAIL));
        SecureString uPhoneHome = (phoneHome != null) ? phoneHome : new SecureString(getDataByPos(position,PHONE_HOME));
        // Stored flags come back from getDataByPos as text; Boolean.parseBoolean yields true only
        // for "true" in any case, so null, "" or any other text become false. A cached gender of
        // null therefore becomes false.
        Boolean uGender = (gender != null) ? gender.booleanValue() : Boolean.parseBoolean(getDataByPos(position,GENDER));
        Boolean uSecure = (secure != null) ? secure.booleanValue() : Boolean.parseBoolean(getDataByPos(position,FEATURE_SECURE));
        Boolean uFavorite = (favorite != null) ? favorite.booleanValue() : Boolean.parseBoolean(getDataByPos(position,FAVORITE));

        // The identity keeps identityGUID as its own guid, so the client update targets the
        // existing item rather than a new one.
        Identity itemIdentity = new Identity.IdentityBuilder(getKey(),getObfuscationKey())
                .setGuid(identityGUID)
                .setCardNickName(uCardName)
                .setCountryRegion(uCountryRegion)
                .setTitle(uSalutation)
                .setFirstName(uFirstName)
                .setMiddleName(uMiddleName)
                .setLastName(uLastName)
                .setLastname2(uLastName2)
                .setFirstnameAlphabet(uFirstNameAlphabet)
                .setLastnameAlphabet(uLastNameAlphabet)
                .setFirstnameRoman(uFirstNameRamaji)
                .setLastnameRoman(uLastNameRamaji)
                .setDobDay(uDOBDay)
                .setDobMonth(uDOBMonth)
                .setDobYear( uDOBYear)
                .setGender(uGender)
                .setSecure(uSecure)
                .setEmail(uEmail)
                .setWorkPhone(uPhoneWork)
                .setHomePhone(uPhoneHome)
                .setMobilePhone(uPhoneMobile)
                .setFavorite(uFavorite)
                .setAddressGUID(addressGUID)
                .build();
        return itemIdentity;
    }
    /**
     * Decrypted field values for one identity, plus the fields of its linked address, held as
     * plain strings and Booleans. The static accessors take the entry as an argument and are used
     * by refreshCache, getDataByPos, the comparator and containsGuid. The base class supplies
     * sourcePos, the index back into identities.
     */
    static class IdentityEntry extends BaseCacheData
    {
        private String cardName;
        private String countryRegion;
        private String salutation;
        private String firstName;
        private String middleName;
        private String lastName;
        private String dobDay;
        private String dobMonth;
        private String dobYear;
        private String street;
        private String street2;
        private String street3;
        private String aptStreetHouseNum;
        private String city;
        private String state;
        private String postal;
        private String addrDistrict;
        private String addrBuilding;
        private String email;
        private String phoneWork;
        private String phoneHome;
        private String phoneMobile;
        private String cityAlphabet;
        private String streetAlphabet;
        private String street2Alphabet;

        /**
         * Filled only when the linked address is found. Like the other address-derived fields, it
         * stays null when the identity has no address guid or the address is missing.
         */
        private String addressName;

        /**
         * The Boolean flags can be null when the entry was built without them.
         */
        private Boolean gender;
        private Boolean favorite;
        private String addressGuid;
        private Boolean secure;
        private String lastName2;
        private String firstNameAlphabet;
        private String lastNameAlphabet;
        private String firstNameRoman;
        private String lastNameRoman;
        private String phoneFax;
        private String phonePager;
        private String homePage;
        private String title;
        private String phoneExtension;

        public String getAddressGuid()
        {
            return addressGuid;
        }

        public Boolean getFavorite()
        {
            return favorite;
        }

        public String getCardName()
        {
            return cardName;
        }
        public String getStreet()
        {
            return street;
        }
        public String getCity() { return  city;}
        public String getFirstName(){ return firstName;}
        public String getLastName(){ return lastName;}

        public Boolean getSecure()
        {
            return secure;
        }

        /**
         * The comparator and refreshCache read the card name and address guid through these static
         * forms.
         */
        static String getAddressGuid(IdentityEntry entry)
        {
            return entry.addressGuid;
        }

        static String getCardName(IdentityEntry entry)
        {
            return entry.cardName;
        }

        static Boolean getFavorite(IdentityEntry entry) { return entry.favorite; }

        static Boolean getGender(IdentityEntry entry) { return entry.gender; }

        static Boolean getSecure(IdentityEntry entry) { return entry.secure; }

        static void setAddrBuilding(IdentityEntry entry, String addrBuilding) { entry.addrBuilding = addrBuilding; }

        static void setAddrDistrict(IdentityEntry entry, String addrDistrict) { entry.addrDistrict = addrDistrict; }

        static void setAddressGuid(IdentityEntry entry, String addressGuid)
        {
            entry.addressGuid = addressGuid;
        }

        static void setAddressName(IdentityEntry entry, String addressName)
        {
            entry.addressName = addressName;
        }

        static void setAptStreetHouseNum(IdentityEntry entry, String aptStreetHouseNum) { entry.aptStreetHouseNum = aptStreetHouseNum; }

        static void setCardName(IdentityEntry entry, String cardName) { entry.cardName = cardName; }

        static void setCity(IdentityEntry entry, String city)
        {
            entry.city = city;
        }

        static void setCityAlphabet(IdentityEntry entry, String cityAlphabet) { entry.cityAlphabet = cityAlphabet; }

        static void setCountryRegion(IdentityEntry entry, String countryRegion) { entry.countryRegion = countryRegion; }

        static void setDobDay(IdentityEntry entry, String dobDay) { entry.dobDay = dobDay; }

        static void setDobMonth(IdentityEntry entry, String dobMonth) { entry.dobMonth = dobMonth; }

        static void setDobYear(IdentityEntry entry, String dobYear) { entry.dobYear = dobYear; }

        static void setEmail(IdentityEntry entry, String email) { entry.email = email; }

        static void setFavorite(IdentityEntry entry, Boolean favorite) { entry.favorite = favorite; }

        static void setFirstName(IdentityEntry entry, String firstName) { entry.firstName = firstName; }

        static void setFirstNameAlphabet(IdentityEntry entry, String firstNameAlphabet) { entry.firstNameAlphabet = firstNameAlphabet; }

        static void setFirstNameRoman(IdentityEntry entry, String firstNameRoman) { entry.firstNameRoman = firstNameRoman; }

        static void setGender(IdentityEntry entry, Boolean gender) { entry.gender = gender; }

        static void setHomePage(IdentityEntry entry, String homePage) { entry.homePage = homePage; }

        static void setLastName2(IdentityEntry entry, String lastName2) { entry.lastName2 = lastName2; }

        static void setLastName(IdentityEntry entry, String lastName) { entry.lastName = lastName; }

        static void setLastNameAlphabet(IdentityEntry entry, String lastNameAlphabet) { entry.lastNameAlphabet = lastNameAlphabet; }

        static void setLastNameRoman(IdentityEntry entry, String lastNameRoman) { entry.lastNameRoman = lastNameRoman; }

        static void setMiddleName(IdentityEntry entry, String middleName) { entry.middleName = middleName; }

        static void setPhoneExtension(IdentityEntry entry, String phoneExtension) { entry.phoneExtension = phoneExtension; }

        static void setPhoneFax(IdentityEntry entry, String phoneFax) { entry.phoneFax = phoneFax; }

        static void setPhoneHome(IdentityEntry entry, String phoneHome) { entry.phoneHome = phoneHome; }

        static void setPhoneMobile(IdentityEntry entry, String phoneMobile) { entry.phoneMobile = phoneMobile; }

        static void setPhonePager(IdentityEntry entry, String phonePager) { entry.phonePager = phonePager; }

        static void setPostal(IdentityEntry entry, String postal) { entry.postal = postal; }

        static void setSalutation(IdentityEntry entry, String salutation) { entry.salutation = salutation; }

        static void setSecure(IdentityEntry entry, Boolean secure) { entry.secure = secure; }

        static void setStreet(IdentityEntry entry, String street) { entry.street = street; }

        static void setStreet2(IdentityEntry entry, String street2) { entry.street2 = street2; }

        static void setStreet3(IdentityEntry entry, String street3) { entry.street3 = street3; }

        static void setStreet2Alphabet(IdentityEntry entry, String street2Alphabet) { entry.street2Alphabet = street2Alphabet; }

        static void setStreetAlphabet(IdentityEntry entry, String streetAlphabet) { entry.streetAlphabet = streetAlphabet; }

        static void setState(IdentityEntry entry, String state) { entry.state = state; }

        static void setTitle(IdentityEntry entry, String title) { entry.title = title; }

        static void setPhoneWork(IdentityEntry entry, String phoneWork) { entry.phoneWork = phoneWork; }
    }

    /**
     * Replaces the whole cache with a fresh decrypt of the client's identities. It is synchronized
     * with getDataByPos, so a reader never sees entries and identities from different fetches
     * mid-rebuild. It returns false and keeps the old cache when the fetch returns null; otherwise
     * it returns the base class's refresh result.
     */
    @Override
    synchronized boolean refreshCache()
    {
        // A null result means nothing was fetched, so the old lists, version and ETag are left
        // untouched.
        List<Identity> fetched = mClient.getIdentities();
        if (fetched == null)
            return false;
        identities = fetched;

        // The version and ETag are recorded from the same client state as the new list;
        // isCacheValid later compares against them.
        mCacheVersion = mClient.getVaultVersion();
        mCacheVersionETag = mClient.getVaultVersionETag();
        entries = new ArrayList<>();

        // A fresh map is started on every refresh, so entries from the previous list are not
        // carried over.
        mDataMap = new HashMap<>();
        // Both keys are fetched once per refresh and reused for every item, rather than on each
        // decrypt call.
        SecureBinary key = getKey();
        SecureBinary obKey = getObfuscationKey();

        // count is the item's index in identities and is passed to updateCommonFields.
        // getDataByPos later reaches the raw item through entry.sourcePos as an index into
        // identities, because sorting reorders entries but not identities.
        for (int count = 0; count < identities.size(); count++) {
            Identity details = identities.get(count);
            try {
                IdentityEntry entry = new IdentityEntry();
                // The card name is decrypted first with the vault key alone. It decides whether
                // the item is kept at all.
                IdentityEntry.setCardName(entry, getString(details.decryptCardName(key)));

                // Items whose card name is null or empty are skipped without a log line and never
                // appear in entries.
                if (!TextUtils.isEmpty(IdentityEntry.getCardName(entry))) {
                    // Country region and address guid are read as plain values, not decrypted.
                    IdentityEntry.setCountryRegion(entry, details.getCountryRegion());
                    IdentityEntry.setSalutation(entry, getString(details.decryptSalutation(key, obKey)));
                    IdentityEntry.setFirstName(entry, getString(details.decryptFirstName(key, obKey)));
                    IdentityEntry.setMiddleName(entry, getString(details.decryptMiddleName(key, obKey)));
                    IdentityEntry.setLastName(entry, getString(details.decryptLastName(key, obKey)));
                    IdentityEntry.setDobDay(entry, getString(details.decryptDOBDay(key, obKey)));
                    IdentityEntry.setDobMonth(entry, getString(details.decryptDOBMonth(key, obKey)));
                    IdentityEntry.setDobYear(entry, getString(details.decryptDOBYear(key, obKey)));
                    IdentityEntry.setGender(entry, getBoolean(details.decryptGender(key)));
                    IdentityEntry.setSecure(entry, getBoolean(details.decryptSecure(key)));
                    IdentityEntry.setEmail(entry, getString(details.decryptEmail(key, obKey)));
                    IdentityEntry.setPhoneWork(entry, getString(details.decryptPhoneWork(key, obKey)));
                    IdentityEntry.setPhoneHome(entry, getString(details.decryptPhoneHome(key, obKey)));
                    IdentityEntry.setPhoneMobile(entry, getString(details.decryptPhoneMobile(key, obKey)));
                    IdentityEntry.setAddressGuid(entry, details.getAddress());
                    IdentityEntry.setFavorite(entry, details.getFavorite());
                    IdentityEntry.setLastName2(entry, getString(details.decryptLastName2(key, obKey)));
                    IdentityEntry.setFirstNameAlphabet(entry, getString(details.decryptFirstNameAlphabet(key, obKey)));
                    IdentityEntry.setLastNameAlphabet(entry, getString(details.decryptLastNameAlphabet(key, obKey)));
                    IdentityEntry.setFirstNameRoman(entry, getString(details.decryptFirstNameRoman(key, obKey)));
                    IdentityEntry.setLastNameRoman(entry, getString(details.decryptLastNameRoman(key, obKey)));
                    IdentityEntry.setPhoneFax(entry, getString(details.decryptPhoneFax(key, obKey)));
                    IdentityEntry.setPhonePager(entry, getString(details.decryptPhonePager(key, obKey)));
                    IdentityEntry.setHomePage(entry, getString(details.decryptHomePage(key, obKey)));
                    // Title and salutation both come from decryptSalutation, so the two entry
                    // fields always start equal.
                    IdentityEntry.setTitle(entry, getString(details.decryptSalutation(key, obKey)));
                    IdentityEntry.setPhoneExtension(entry, getString(details.decryptPhoneExtension(key, obKey)));


                    // Address fields are looked up only when the identity names an address;
                    // otherwise they stay null in the entry.
                    String addressGuid = IdentityEntry.getAddressGuid(entry);
                    if (addressGuid != null) {
                        // The address list is fetched again for each identity that has an address
                        // guid, and each fetch overwrites the addresses field.
                        addresses = mClient.getAddresses();
                        Address adr = findAddress(addresses, IdentityEntry.getAddressGuid(entry));
                        // When no address matches the guid, the entry is still kept, with its
                        // address fields left null.
                        if (adr != null) {
                            IdentityEntry.setStreet(entry, getString(adr.decryptStreet(key, obKey)));
                            IdentityEntry.setStreet2(entry, getString(adr.decryptStreet2(key, obKey)));
                            IdentityEntry.setStreet3(entry, getString(adr.decryptStreet3(key, obKey)));
                            IdentityEntry.setCity(entry, getString(adr.decryptCity(key, obKey)));
                            IdentityEntry.setState(entry, getString(adr.decryptState(key, obKey)));
                            IdentityEntry.setPostal(entry, getString(adr.decryptPostal(key, obKey)));
                            IdentityEntry.setAptStreetHouseNum(entry, getString(adr.decryptAptStreetHouseNum(key, obKey)));
                            IdentityEntry.setCityAlphabet(entry, getString(adr.decryptAddrCityAlphabet(key, obKey)));
                            IdentityEntry.setStreetAlphabet(entry, getString(adr.decryptAddrStreetAlphabet(key, obKey)));
                            IdentityEntry.setStreet2Alphabet(entry, getString(adr.decryptAddrStreet2Alphabet(key, obKey)));
                            IdentityEntry.setAddressName(entry, getString(adr.decryptAddressName(obKey)));
                       }
                    }
                    // Common fields are filled before the entry is added, so entries holds only
                    // fully processed items.
                    updateCommonFields(count, details, entry);
                    // The entry is added only after every decrypt above succeeds. An exception at
                    // any step drops the whole item through the catch below.
                    entries.add(entry);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // The raw item's id is logged so a discarded item can be traced; the loop goes on
                // with the next item.
                SentryLogcatAdapter.e(TAG, String.format("Discard corrupted item: %s reason: %s", identities.get(count).getId(), e.getMessage()));
            }
        }

        // Sorting happens before setPosition, so whatever positions setPosition assigns follow
        // card-name order. getDataByPos indexes entries in that same sorted order.
        Collections.sort(entries, nameComparator);
        setPosition(entries);
        Log.d(TAG, "sort saved identity list");
        return super.refreshCache();
    }

    /**
     * Creates a new identity and its address in the vault. The address is built first, because the
     * identity stores the address's key as its address guid. A failure in either builder returns
     * false before anything is written. addressName is accepted but not passed to either builder.
     */
    public boolean createIdentity(SecureString cardName, SecureString countryRegion, SecureString salutation, SecureString firstName, SecureString middleName,
                                  SecureString lastName, SecureString lastName2, SecureString firstNameAlphabet, SecureString lastNameAlphabet,
                                  SecureString firstNameRoman, SecureString lastNameRoman, SecureString DOBDay, SecureString DOBMonth,
                                  SecureString DOBYear, Boolean gender, Boolean secure, SecureString email, SecureString phoneWork, SecureString phoneHome,
                                  SecureString phoneMobile, SecureString addressName, SecureString address1, SecureString address2, SecureString address3, SecureString aptStreetHouseNum, SecureString city, SecureString state,
                                  SecureString postalCode, SecureString cityAlphabet, SecureString address1Alphabet, SecureString address2Alphabet,
                                  Boolean favorite, SecureString addrDistrict, SecureString addrBuilding)
            throws InvalidVaultPasswordException, VaultException
    {
        Address.AddressBuilder addressBuilder = new Address.AddressBuilder(getKey(), getObfuscationKey());
        Address address = null;
        try {
            address = addressBuilder
                    .setAddress1(address1)
                    .setAddress2(address2)
                    .setCity(city)
                    .setState(state)
                    .setPostalCode(postalCode)
                    .setAddress3(address3)
                    .setAptStreetHouseNum(aptStreetHouseNum)
                    .setAddrStreet1Alphabet(address1Alphabet)
                    .setAddrStreet2Alphabet(address2Alphabet)
                    .setAddrCityAlphabet(cityAlphabet)
                    .setAddrDistrict(addrDistrict)
                    .setAddrBuilding(addrBuilding)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Identity.IdentityBuilder identityBuilder = new Identity.IdentityBuilder(getKey(), getObfuscationKey());
        Identity identity = null;
        try {
            // The new address's key is wrapped as a SecureString and stored on the identity; this
            // link is what findAddress later matches on.
            identity = identityBuilder
                    .setCardNickName(cardName)
                    .setCountryRegion(countryRegion)
                    .setTitle(salutation)
                    .setFirstName(firstName)
                    .setMiddleName(middleName)
                    .setLastName(lastName)
                    .setLastname2(lastName2)
                    .setFirstnameAlphabet(firstNameAlphabet)
                    .setLastnameAlphabet(lastNameAlphabet)
                    .setFirstnameRoman(firstNameRoman)
                    .setLastnameRoman(lastNameRoman)
                    .setDobDay(DOBDay)
                    .setDobMonth(DOBMonth)
                    .setDobYear(DOBYear)
                    .setGender(gender)
                    .setSecure(secure)
                    .setEmail(email)
                    .setWorkPhone(phoneWork)
                    .setHomePhone(phoneHome)
                    .setMobilePhone(phoneMobile)
                    .setFavorite(favorite)
                    .setAddressGUID(new SecureString(address.getKey()))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The non-short-circuit & makes both creates run even when the address create fails. For
        // example, false for the address and true for the identity returns false while the
        // identity is still written.
        return mClient.create(address) & mClient.create(identity);
    }

    @Override
    public boolean executeDeleteObject(String guid)
            throws InvalidVaultPasswordException, VaultException
    {
        return false;
    }

    /**
     * Same build steps as createIdentity but synchronized, and it returns the built Identity
     * instead of a flag. The result is null when either builder throws or when either client
     * create reports failure.
     */
    public synchronized Identity createIdentityObject(SecureString cardName, SecureString countryRegion, SecureString salutation,
                                                      SecureString firstName, SecureString middleName, SecureString lastName,
                                                      SecureString lastName2, SecureString firstNameAlphabet,SecureString  lastNameAlphabet,
                                                      SecureString firstNameRoman, SecureString lastNameRoman, SecureString DOBDay, SecureString DOBMonth,
                                                      SecureString DOBYear, Boolean gender, Boolean secure, SecureString email,
                                                      SecureString phoneWork, SecureString phoneHome,
                                                      SecureString phoneMobile, SecureString addressName,
                                                      SecureString address1, SecureString address2, SecureString address3,
                                                      SecureString aptStreetHouseNum, SecureString city, SecureString state,
                                                      SecureString postalCode, SecureString cityAlphabet, SecureString address1Alphabet,
                                                      SecureString address2Alphabet, Boolean favorite, SecureString addrDistrict, SecureString addrBuilding) throws InvalidVaultPasswordException, VaultException
    {
        Address.AddressBuilder addressBuilder = new Address.AddressBuilder(getKey(), getObfuscationKey());
        Address address = null;
        try {
            address = addressBuilder
                    .setAddress1(address1)
                    .setAddress2(address2)
                    .setCity(city)
                    .setState(state)
                    .setPostalCode(postalCode)
                    .setAddress3(address3)
                    .setAptStreetHouseNum(aptStreetHouseNum)
                    .setAddrStreet1Alphabet(address1Alphabet)
                    .setAddrStreet2Alphabet(address2Alphabet)
                    .setAddrCityAlphabet(cityAlphabet)
                    .setAddrDistrict(addrDistrict)
                    .setAddrBuilding(addrBuilding)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Identity.IdentityBuilder identityBuilder = new Identity.IdentityBuilder(getKey(), getObfuscationKey());
        Identity identity = null;
        try {
            identity = identityBuilder
                    .setCardNickName(cardName)
                    .setCountryRegion(countryRegion)
                    .setTitle(salutation)
                    .setFirstName(firstName)
                    .setMiddleName(middleName)
                    .setLastName(lastName)
                    .setLastname2(lastName2)
                    .setFirstnameAlphabet(firstNameAlphabet)
                    .setLastnameAlphabet(lastNameAlphabet)
                    .setFirstnameRoman(firstNameRoman)
                    .setLastnameRoman(lastNameRoman)
                    .setDobDay(DOBDay)
                    .setDobMonth(DOBMonth)
                    .setDobYear(DOBYear)
                    .setGender(gender)
                    .setSecure(secure)
                    .setEmail(email)
                    .setWorkPhone(phoneWork)
                    .setHomePhone(phoneHome)
                    .setMobilePhone(phoneMobile)
                    .setFavorite(favorite)
                    .setAddressGUID(new SecureString(address.getKey()))
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Both creates always run because of the non-short-circuit &; the identity is returned
        // only when both report success.
        if (mClient.create(address) & mClient.create(identity))
            return identity;
        else
            return null;
    }

    /**
     * Deletes an identity and its address by guid. Each delete runs on its own, and a tag cleanup
     * follows only the delete that succeeded. For example, if the address delete succeeds and the
     * identity delete fails, the address's tags are removed, the identity's tags stay, and the
     * result is false.
     */
    public boolean deleteIdentity(String addressGuid, String identityGuid) throws InvalidVaultPasswordException, VaultException
    {
        Address address;
        Identity identity;
        try {
            // The item objects are built from the guids alone. If either constructor throws, false
            // is returned before any delete call.
            address = new Address(addressGuid);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            identity = new Identity(identityGuid);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The address is deleted first, and its result does not stop the identity delete.
        boolean deleted1 = mClient.delete(address);
        if (deleted1) {
            tagStore.removeItemFromAllTags(address.getId());
        }
        boolean deleted2 = mClient.delete(identity);
        if (deleted2) {
            tagStore.removeItemFromAllTags(identity.getId());
        }
        return deleted1 & deleted2;
    }

    /**
     * Returns the live list, not a copy, and null before the first refresh.
     */
    @Override
    protected ArrayList<? extends BaseCacheData> getCacheData()
    {
        return entries;
    }

    /**
     * Decrypts a single field of one cached identity and writes it back into its entry. sourcePos
     * is an index into the sorted entries; itemPos is one of the field ids above. It returns ""
     * when the cache is not ready, the position is past the cache size, the entry is null or the
     * raw item is null. A missing address gives "" for address fields. An unknown field id or an
     * exception from a decrypt returns null.
     */
    public synchronized String getDataByPos(int sourcePos, int itemPos)
    {
        // Only the upper bound is checked against mCacheSize, so callers must pass a non-negative
        // position.
        if (sourcePos < mCacheSize && entries != null && identities != null) {
            IdentityEntry entry = entries.get(sourcePos);
            if (entry == null) {
                return "";
            }
            // The entry's sourcePos leads back to the raw encrypted item, whose place in
            // identities differs from the entry's place after sorting. For example, entries[0] may
            // hold sourcePos 2 and read identities[2].
            Identity vault = identities.get(entry.sourcePos);
            if (vault != null){
                SecureBinary key = getKey();
                SecureBinary obKey = getObfuscationKey();
                try {
                    // Every branch decrypts fresh from the raw item rather than trusting the
                    // entry, then stores the value, so the entry reflects the latest read.
                    if (itemPos == CARD_NAME) {
                        String item = getString(vault.decryptCardName(key));
                        IdentityEntry.setCardName(entry, item);
                        return item;
                    }

                    if (itemPos == COUNTRY_REGION) {
                        String item = vault.getCountryRegion();
                        IdentityEntry.setCountryRegion(entry, item);
                        return item;
                    }

                    if (itemPos == SALUTATION) {
                        String item = getString(vault.decryptSalutation(key, obKey));
                        IdentityEntry.setSalutation(entry, item);
                        return item;
                    }

                    if (itemPos == FIRST_NAME) {
                        String item = getString(vault.decryptFirstName(key, obKey));
                        IdentityEntry.setFirstName(entry, item);
                        return item;
                    }

                    if (itemPos == MIDDLE_NAME) {
                        String item = getString(vault.decryptMiddleName(key, obKey));
                        IdentityEntry.setMiddleName(entry, item);
                        return item;
                    }

                    if (itemPos == LAST_NAME) {
                        String item = getString(vault.decryptLastName(key, obKey));
                        IdentityEntry.setLastName(entry, item);
                        return item;
                    }

                    if (itemPos == DOB_DAY) {
                        String item = getString(vault.decryptDOBDay(key, obKey));
                        IdentityEntry.setDobDay(entry, item);
                        return item;
                    }

                    if (itemPos == DOB_MONTH) {
                        String item = getString(vault.decryptDOBMonth(key, obKey));
                        IdentityEntry.setDobMonth(entry, item);
                        return item;
                    }

                    if (itemPos == DOB_YEAR) {
                        String item = getString(vault.decryptDOBYear(key, obKey));
                        IdentityEntry.setDobYear(entry, item);
                        return item;
                    }

                    // The gender value is stored as decrypted, with no conversion, so the method
                    // returns null when it is null and "true" or "false" otherwise.
                    if (itemPos == GENDER) {
                        IdentityEntry.setGender(entry, vault.decryptGender(key));
                        return IdentityEntry.getGender(entry) != null ? Boolean.toString(IdentityEntry.getGender(entry)) : null;
                    }

                    // Secure and favorite are stored as Booleans and returned as the text "true"
                    // or "false".
                    if (itemPos == FEATURE_SECURE) {
                        IdentityEntry.setSecure(entry, getBoolean(vault.decryptSecure(key)));
                        return Boolean.toString(IdentityEntry.getSecure(entry));
                    }


                    if (itemPos == EMAIL) {
                        String item = getString(vault.decryptEmail(key, obKey));
                        IdentityEntry.setEmail(entry, item);
                        return item;
                    }

                    if (itemPos == PHONE_WORK) {
                        String item = getString(vault.decryptPhoneWork(key, obKey));
                        IdentityEntry.setPhoneWork(entry, item);
                        return item;
                    }

                    if (itemPos == PHONE_HOME) {
                        String item = getString(vault.decryptPhoneHome(key, obKey));
                        IdentityEntry.setPhoneHome(entry, item);
                        return item;
                    }

                    if (itemPos == PHONE_MOBILE) {
                        String item = getString(vault.decryptPhoneMobile(key, obKey));
                        IdentityEntry.setPhoneMobile(entry, item);
                        return item;
                    }

                    if (itemPos == LAST_NAME2) {
                        String item = getString(vault.decryptLastName2(key, obKey));
                        IdentityEntry.setLastName2(entry, item);
                        return item;
                    }

                    if (itemPos == FIRST_NAME_ALPHABET) {
                        String item = getString(vault.decryptFirstNameAlphabet(key, obKey));
                        IdentityEntry.setFirstNameAlphabet(entry, item);
                        return item;
                    }

                    if (itemPos == LAST_NAME_ALPHABET) {
                        String item = getString(vault.decryptLastNameAlphabet(key, obKey));
                        IdentityEntry.setLastNameAlphabet(entry, item);
                        return item;
                    }

                    if (itemPos == FIRST_NAME_RAMAJI) {
                        String item = getString(vault.decryptFirstNameRoman(key, obKey));
                        IdentityEntry.setFirstNameRoman(entry, item);
                        return item;
                    }

                    if (itemPos == LAST_NAME_RAMAJI) {
                        String item = getString(vault.decryptLastNameRoman(key, obKey));
                        IdentityEntry.setLastNameRoman(entry, item);
                        return item;
                    }

                    if (itemPos == PHONE_FAX) {
                        String item = getString(vault.decryptPhoneFax(key, obKey));
                        IdentityEntry.setPhoneFax(entry, item);
                        return item;
                    }

                    if (itemPos == PHONE_PAGER) {
                        String item = getString(vault.decryptPhonePager(key, obKey));
                        IdentityEntry.setPhonePager(entry, item);
                        return item;
                    }

                    if (itemPos == HOME_PAGE) {
                        String item = getString(vault.decryptHomePage(key, obKey));
                        IdentityEntry.setHomePage(entry, item);
                        return item;
                    }

                    if (itemPos == TITLE) {
                        String item = getString(vault.decryptSalutation(key, obKey));
                        IdentityEntry.setTitle(entry, item);
                        return item;
                    }

                    if (itemPos == PHONE_EXTENSION) {
                        String item = getString(vault.decryptPhoneExtension(key, obKey));
                        IdentityEntry.setPhoneExtension(entry, item);
                        return item;
                    }

                    // The address guid is answered from the identity before the address lookup
                    // below, so asking for it never fetches the address list.
                    if (itemPos == ADDRESS_GUID) {
                        String item = vault.getAddress();
                        IdentityEntry.setAddressGuid(entry, item);
                        return item;
                    }

                    // Reached for every field id not handled above, including FAVORITE, GUID,
                    // TIMESTAMP and UPDATED. Each such call fetches the address list from the
                    // client and scans it, even when the field does not need the address.
                    Address address = findAddress(mClient.getAddresses(), vault.getAddress());

                    // For this field and the address fields after it, a missing address gives ""
                    // instead of null and clears the cached value, so a removed address does not
                    // leave old text in the entry.
                    if (itemPos == STREET) {
                        // Check if an item corresponding to addressGuid exists
                        if (address == null) {
                            IdentityEntry.setStreet(entry, "");
                            return "";
                        } else {
                            String item = getString(address.decryptStreet(key, obKey));
                            IdentityEntry.setStreet(entry, item);
                            return item;
                        }
                    }

                    if (itemPos == STREET2) {
                        // Check if an item corresponding to addressGuid exists
                        if (address == null) {
                            IdentityEntry.setStreet2(entry, "");
                            return "";
                        } else {
                            String item = getString(address.decryptStreet2(key, obKey));
                            IdentityEntry.setStreet2(entry, item);
                            return item;
                        }
                    }

                    if (itemPos == STREET3) {
                        // Check if an item corresponding to addressGuid exists
                        if (address == null) {
                            IdentityEntry.setStreet3(entry, "");
                            return "";
                        } else {
                            String item = getString(address.decryptStreet3(key, obKey));
                            IdentityEntry.setStreet3(entry, item);
                            return item;
                        }
                    }

                    if (itemPos == CITY) {
                        // Check if an item corresponding to addressGuid exists
                        if (address == null) {
                            IdentityEntry.setCity(entry, "");
                            return "";
                        } else {
                            String item = getString(address.decryptCity(key, obKey));
                            IdentityEntry.setCity(entry, item);
                            return item;
                        }
                    }

                    if (itemPos == STATE) {
                        // Check if an item corresponding to addressGuid exists
                        if (address == null) {
                            IdentityEntry.setState(entry, "");
                            return "";
                        } else {
                            String item = getString(address.decryptState(key, obKey));
                            IdentityEntry.setState(entry, item);
                            return item;
                        }
                    }

                    if (itemPos == POSTAL) {
                        // Check if an item corresponding to addressGuid exists
                        if (address == null) {
                            IdentityEntry.setPostal(entry, "");
                            return "";
                        } else {
                            String item = getString(address.decryptPostal(key, obKey));
                            IdentityEntry.setPostal(entry, item);
                            return item;
                        }
                    }

                    if (itemPos == APT_STREET_HOUSE_NUM) {
                        // Check if an item corresponding to addressGuid exists
                        if (address == null) {
                            IdentityEntry.setAptStreetHouseNum(entry, "");
                            return "";
                        } else {
                            String item = getString(address.decryptAptStreetHouseNum(key, obKey));
                            IdentityEntry.setAptStreetHouseNum(entry, item);
                            return item;
                        }
                    }

                    if (itemPos == CITY_ALPHABET) {
                        // Check if an item corresponding to addressGuid exists
                        if (address == null) {
                            IdentityEntry.setCityAlphabet(entry, "");
                            return "";
                        } else {
                            String item = getString(address.decryptAddrCityAlphabet(key, obKey));
                            IdentityEntry.setCityAlphabet(entry, item);
                            return item;
                        }
                    }

                    if (itemPos == STREET_ALPHABET) {
                        // Check if an item corresponding to addressGuid exists
                        if (address == null) {
                            IdentityEntry.setStreetAlphabet(entry, "");
                            return "";
                        } else {
                            String item = getString(
                                    address.decryptAddrStreetAlphabet(key, obKey));
                            IdentityEntry.setStreetAlphabet(entry, item);
                            return item;
                        }
                    }

                    if (itemPos == STREET2_ALPHABET) {
                        // Check if an item corresponding to addressGuid exists
                        if (address == null) {
                            IdentityEntry.setStreet2Alphabet(entry, "");
                            return "";
                        } else {
                            String item = getString(
                                    address.decryptAddrStreet2Alphabet(key, obKey));
                            IdentityEntry.setStreet2Alphabet(entry, item);
                            return item;
                        }
                    }
                    if (itemPos == ADDRESS_NAME) {
                        // Check if an item corresponding to addressGuid exists
                        if (address == null) {
                            IdentityEntry.setAddressName(entry, "");
                            return "";
                        } else {
                            String item = getString(
                                    address.decryptAddressName(obKey));
                            IdentityEntry.setAddressName(entry, item);
                            return item;
                        }
                    }

                    if (itemPos == FAVORITE) {
                        IdentityEntry.setFavorite(entry, getBoolean(vault.getFavorite()));
                        return Boolean.toString(IdentityEntry.getFavorite(entry));
                    }

                    // These three ids are answered by base-class helpers that take both the entry
                    // and the raw item.
                    if (itemPos == GUID) {
                        return updateGUID(entry, vault);
                    }

                    if (itemPos == TIMESTAMP) {
                        return updateTimeStamp(vault, entry);
                    }

                    if (itemPos == UPDATED) {
                        return getLastUpdatedInMs(vault, entry);
                    }

                    // District and building follow the same missing-address rule as the street
                    // fields; refreshCache does not fill them, so they are only set when read
                    // here.
                    if (itemPos == ADDR_DISTRICT) {
                        if (address == null) {
                            IdentityEntry.setAddrDistrict(entry, "");
                            return "";
                        } else {
                            String item = getString(address.decryptAddrDistrict(key, obKey));
                            IdentityEntry.setAddrDistrict(entry, item);
                            return item;
                        }
                    }


                    if (itemPos == ADDR_BUILDING) {
                        if (address == null) {
                            IdentityEntry.setAddrBuilding(entry, "");
                            return "";
                        } else {
                            String item = getString(address.decryptAddrBuilding(key, obKey));
                            IdentityEntry.setAddrBuilding(entry, item);
                            return item;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // Unknown field or decryption failure
                return null;
            }
        }


        // Reached when the cache is not ready, the position is out of range, or the raw item is
        // null.
        return "";
    }

    /**
     * Orders entries by card name, ignoring case. CompareUtil.compareNull decides first when
     * either entry or either card name is null; only when both sides are non-null does the text
     * comparison run. For example, "alice" sorts before "Bob", and "ALICE" ties with "alice".
     * Collections.sort is stable, so tied entries keep their order from identities.
     */
    public Comparator<IdentityEntry> nameComparator = new Comparator<IdentityEntry>() {
        @Override
        public int compare(IdentityEntry left, IdentityEntry right) {
            CompareResult result = CompareUtil.compareNull(left,right);
            if (result == CompareResult.NOTNULL)
            {
                result = CompareUtil.compareNull(IdentityEntry.getCardName(left),IdentityEntry.getCardName(right));
                if(result == CompareResult.NOTNULL)
                {
                    return IdentityEntry.getCardName(left).compareToIgnoreCase(IdentityEntry.getCardName(right));
                }
            }
            return result.getValue();
        }
    };

    @Override
    protected VaultsLoader.VaultDataType getVaultType()
    {
        return VaultsLoader.VaultDataType.ADDRESSES;
    }

    /**
     * Any exception from the client becomes a null key, so callers get null instead of an
     * exception.
     */
    public SecureBinary getKey()
    {
        try {
            return mClient.getKey();
        } catch (Exception e) {
            return null;
        }
    }

    public SecureBinary getObfuscationKey()
    {
        try {
            SecureBinary key = getKey();
            return mClient.getObfuscationKey(key);
        } catch (VaultException e) {
            return null;
        }
    }

    /**
     * Updates an existing identity and its address with merged values: a null argument keeps the
     * cached value, a non-null one replaces it. Both builders find the cache position from
     * identityGuid. The address keeps the guid cached in ADDRESS_GUID, and the identity is pointed
     * at that address's key. Any builder exception, including an unknown guid, returns false
     * before either update is sent.
     */
    public boolean updateIdentity(String identityGuid, SecureString cardName, SecureString countryRegion, SecureString salutation,
                                  SecureString firstName, SecureString middleName, SecureString lastName,
                                  SecureString lastname2, SecureString firstnameAlphabet, SecureString lastnameAlphabet,
                                  SecureString firstnameRomji, SecureString lastnameRomji, SecureString DOBDay,
                                  SecureString DOBMonth, SecureString DOBYear, Boolean gender,
                                  Boolean secure, SecureString email, SecureString phoneWork, SecureString phoneHome,
                                  SecureString phoneMobile, SecureString addressName, SecureString address1, SecureString address2,
                                  SecureString address3, SecureString aptStreetHouseNum, SecureString city, SecureString state,
                                  SecureString postalCode, SecureString cityAlphabet, SecureString address1Alphabet,
                                  SecureString address2Alphabet, Boolean favorite, SecureString addrDistrict, SecureString addrBuilding)
            throws InvalidVaultPasswordException, VaultException
    {
        Identity vault = null;
        Address address = null;
        try {

            // The address is built first because the identity needs its key as the address guid.
            address = buildAddress(identityGuid,address1,address2,address3,aptStreetHouseNum,city,state,postalCode,cityAlphabet,
                    address1Alphabet,address2Alphabet,addrDistrict, addrBuilding);
            vault = buildIdentity(identityGuid,cardName,countryRegion,salutation,firstName,middleName,
                    lastName,lastname2,firstnameAlphabet,lastnameAlphabet,firstnameRomji,
                    lastnameRomji,DOBDay,DOBMonth,DOBYear,phoneHome,phoneMobile,
                    gender,secure,email, phoneWork,favorite, new SecureString(address.getKey()));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Both updates always run because of the non-short-circuit &; the result is true only when
        // both succeed.
        return mClient.update(address) & mClient.update(vault);
    }

    @Override
    public synchronized boolean isCacheValid()
    {
        // Validity is judged by the base class from the ETag recorded at the last refresh and the
        // current entries list.
        return super.isCacheValidUsingETag(entries);
    }

    /**
     * Builds a string-keyed map of every field of one identity by calling getDataByPos once per
     * key, so each value is decrypted again and each address field fetches the address list again.
     * An unknown guid throws IllegalArgumentException, which is not caught here. Tags are added
     * only when a tag store is present.
     */
    public HashMap<String, Object> getIdentityMap(String guid)
    {
        Integer position =  getDataPosition(guid);
        if(position == null)
            throw new IllegalArgumentException("vaultItemNotFound");
        HashMap<String, Object> identityMap = new HashMap<>();
        identityMap.put("guid", guid);
        identityMap.put(
                "cardName", getDataByPos(position,CARD_NAME));
        // Secure and favorite are parsed into Booleans, so null or "" become false; gender stays
        // as the text "true", "false" or null.
        identityMap.put(
                "secure", Boolean.parseBoolean(getDataByPos(position,FEATURE_SECURE)));
        identityMap.put(
                "city", getDataByPos(position,CITY));
        identityMap.put(
                "region", getDataByPos(position,COUNTRY_REGION));
        identityMap.put(
                "title", getDataByPos(position,SALUTATION));
        identityMap.put(
                "dobDay", getDataByPos(position,DOB_DAY));
        identityMap.put(
                "dobMonth", getDataByPos(position,DOB_MONTH));
        identityMap.put(
                "dobYear", getDataByPos(position,DOB_YEAR));
        // Double.parseDouble throws when getDataByPos returns null or "" for UPDATED, so the whole
        // map fails in that case.
        identityMap.put(
                "lastUpdate", Double.parseDouble(getDataByPos(position,UPDATED)));
        identityMap.put(
                "favorite", Boolean.parseBoolean(getDataByPos(position,FAVORITE)));
        identityMap.put(
                "street", getDataByPos(position,STREET));
        identityMap.put(
                "street2", getDataByPos(position,STREET2));
        identityMap.put(
                "street3", getDataByPos(position,STREET3));
        identityMap.put(
            "apartment", getDataByPos(position, APT_STREET_HOUSE_NUM));
        identityMap.put(
                "addressGuid", getDataByPos(position,ADDRESS_GUID));
        identityMap.put(
                "state", getDataByPos(position,STATE));
        identityMap.put(
                "postal", getDataByPos(position,POSTAL));
        identityMap.put(
                "firstName", getDataByPos(position,FIRST_NAME));
        identityMap.put(
                "middleName", getDataByPos(position,MIDDLE_NAME));
        identityMap.put(
                "lastName", getDataByPos(position,LAST_NAME));
        identityMap.put(
                "email", getDataByPos(position,EMAIL));
        identityMap.put(
                "gender", getDataByPos(position,GENDER));
        identityMap.put(
                "phoneHome",getDataByPos(position,PHONE_HOME));
        identityMap.put(
                "mobile",getDataByPos(position,PHONE_MOBILE));
        identityMap.put(
                "phoneWork",getDataByPos(position,PHONE_WORK));
        identityMap.put(
            "lastName2", getDataByPos(position,LAST_NAME2));
        identityMap.put(
            "firstNameAlphabet", getDataByPos(position,FIRST_NAME_ALPHABET));
        identityMap.put(
            "lastNameAlphabet", getDataByPos(position,LAST_NAME_ALPHABET));
        identityMap.put(
            "firstNameRoman", getDataByPos(position,FIRST_NAME_RAMAJI));
        identityMap.put(
            "lastNameRoman", getDataByPos(position,LAST_NAME_RAMAJI));
        identityMap.put(
            "cityAlphabet", getDataByPos(position,CITY_ALPHABET));
        identityMap.put(
            "streetAlphabet", getDataByPos(position,STREET_ALPHABET));
        identityMap.put(
            "street2Alphabet", getDataByPos(position,STREET2_ALPHABET));
        identityMap.put(
            "addressName", getDataByPos(position,ADDRESS_NAME));
        identityMap.put(
           "district", getDataByPos(position, ADDR_DISTRICT));
        identityMap.put(
           "building", getDataByPos(position, ADDR_BUILDING));

        if (tagStore != null) {
            Set<String> tags = tagStore.getTagNamesForItem(guid);
            // Tag names are stored as an Object array, or as null when the tag store has none for
            // this guid.
            identityMap.put("tags", tags != null ? tags.toArray() : null);
        }
        return identityMap;
    }


    /**
     * Scans the cached entries and returns true on the first one whose card name equals the given
     * text. It returns false when the cache is null or nothing matches.
     */
    public boolean containsGuid(String guid)
    {
        if (entries != null) {
            for (IdentityEntry entry : entries)
                if (TextUtils.equals(IdentityEntry.getCardName(entry),guid)) {
                    return true;
                }
        }
        return false;
    }
}
