package com.lanretro.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanretro.idsc.IdscClient;
import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.util.IdscUtils;
import com.lanretro.util.Utils;
import com.lanretro.vault.data.Login;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * This class is the manager for all actions on login items<p>
 */
@SuppressWarnings({"unused", "MismatchedReadAndWriteOfArray", "MismatchedQueryAndUpdateOfCollection"})
class LoginHelper extends BaseHelper {

    // Log tag shared by the Sentry logcat adapter calls and Log.d in refreshCache.
    private static final String TAG = "LoginHelper";
    // Raw, unsorted logins from the last refreshCache; CachedLogin.sourcePos indexes into this
    // list, so it must stay in step with cacheEntries.
    private List<Login> logins;

    // The TagsHelper is kept as tagStore; deleteLogin uses it to remove a deleted guid from all
    // tags, and getLoginDetails uses it to read tag names.
    LoginHelper(IdscClient mClient, VaultDataCache vaultDataCache, TagsHelper tagsHelper) {
        this.mClient = mClient;
        this.setVaultDataCache(vaultDataCache);
        this.tagStore = tagsHelper;
    }

    /**
     * Cache data for storing the search and list information
     */
    static class CachedLogin extends BaseCacheData {
        private String siteName, username, loginNotes, loginUrl, favIconUrl;
        /**
         * Because false doubles as "not loaded", getDataByPos re-reads a flag from the Login on
         * every call while it is false; once a flag is true it stays cached until the next
         * refresh.
         */
        private boolean favorite, autofill, autoSubmit, secure, passwordEmpty;
        /**
         * Raw colour bytes; getDataByPos turns them into a string with Utils.getProminantColor on
         * each request.
         */
        private byte[] prominentColor;

        static String getFavIconUrl(CachedLogin item) {
            return item.favIconUrl;
        }

        static boolean isAutofill(CachedLogin item) {
            return item.autofill;
        }

        static boolean isAutoSubmit(CachedLogin item) {
            return item.autoSubmit;
        }

        static boolean isFavorite(CachedLogin item) {
            return item.favorite;
        }

        static boolean isSecure(CachedLogin item) {
            return item.secure;
        }

        static String getLoginNotes(CachedLogin item) {
            return item.loginNotes;
        }

        static String getLoginUrl(CachedLogin item) {
            return item.loginUrl;
        }

        static byte[] getProminentColor(CachedLogin item) {
            return item.prominentColor;
        }

        static String getSiteName(CachedLogin item) {
            return item.siteName;
        }

        static String getUsername(CachedLogin item) {
            return item.username;
        }

        static void setFavIconUrl(CachedLogin item, String favIconUrl) {
            item.favIconUrl = favIconUrl;
        }

        static void setAutofill(CachedLogin item, boolean autofill) {
            item.autofill = autofill;
        }

        static void setAutoSubmit(CachedLogin item, boolean autoSubmit) {
            item.autoSubmit = autoSubmit;
        }

        static void setFavorite(CachedLogin item, boolean favorite) {
            item.favorite = favorite;
        }

        /**
         * Only refreshCache sets this flag, from the decrypted password; the password text itself
         * is never stored in the cache.
         */
        static void setPasswordEmpty(CachedLogin item, boolean passwordEmpty) {
            item.passwordEmpty = passwordEmpty;
        }

        static void setSecure(CachedLogin item, boolean secure) {
            item.secure = secure;
        }

        static void setLoginNotes(CachedLogin item, String loginNotes) {
            item.loginNotes = loginNotes;
        }

        static void setLoginUrl(CachedLogin item, String loginUrl) {
            item.loginUrl = loginUrl;
        }

        static void setProminentColor(CachedLogin item, byte[] prominentColor) {
            item.prominentColor = prominentColor;
        }

        static void setSiteName(CachedLogin item, String siteName) {
            item.siteName = siteName;
        }

        static void setUsername(CachedLogin item, String username) {
            item.username = username;
        }

        /**
         * Instance getters return the cached values as they stand, without the lazy decryption
         * that getDataByPos performs.
         */
        public boolean isPasswordEmpty() {
            return passwordEmpty;
        }

        public boolean isSecureFlag() {
            return secure;
        }

        public String getFavIconUrlValue() {
            return favIconUrl;
        }

        public String getLoginUrlValue() {
            return loginUrl;
        }

        public String getSiteNameValue() {
            return siteName;
        }

        public String getUsernameValue() {
            return username;
        }

        public boolean isFavoriteFlag() {
            return favorite;
        }
    }

    // May be null, in which case getLoginDetails leaves out the "tags" key.
    private final TagsHelper tagStore;

    /**
     * Return cache data.
     */
    @Override
    protected ArrayList<? extends BaseCacheData> getCacheData() {
        // Returns null until the first refreshCache has built the list.
        return cacheEntries;
    }


    // Rebuilt on each refreshCache and sorted by site name; its index is the position that
    // getDataByPos and the IDSCManager lookups take.
    private ArrayList<CachedLogin> cacheEntries;

    /**
     * Get the key for vault decryption.
     */
    public SecureBinary getKey() {
        // Any exception from the client is turned into null; refreshCache stops its loop when the
        // key is null.
        try {
            return mClient.getKey();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get the obfuscation key used for vault decryption.
     */
    public SecureBinary getObfuscationKey() {
        // Derived from the current key; a VaultException yields null, while other exceptions
        // propagate to the caller.
        try {
            return mClient.getObfuscationKey(getKey());
        } catch (VaultException e) {
            return null;
        }
    }

    /**
     * Get the data of the given type for the item at the given position (within loader result)
     */
    public synchronized String getDataByPos(int pos, int dataType) {
        // Out-of-range positions, and calls made before any refresh, return an empty string rather
        // than throwing.
        if (pos >= mCacheSize || cacheEntries == null || logins == null) {
            return "";
        }

        CachedLogin item = cacheEntries.get(pos);
        if (item == null) {
            return "";
        }

        // sourcePos maps the sorted cache entry back to its Login in the unsorted logins list.
        Login data = logins.get(item.sourcePos);
        if (data == null) {
            return "";
        }

        // Both keys are fetched on every call, even for data types that need neither.
        SecureBinary key = getKey();
        SecureBinary obfuscationKey = getObfuscationKey();

        // The data type codes are 1 site name, 2 login URL, 3 username, 4 password, 5 favicon URL,
        // 6 guid, 7 timestamp, 8 favorite, 9 autofill, 10 auto-submit, 11 secure, 12 login notes,
        // 13 prominent colour and 14 last-updated milliseconds; any other code returns null. A
        // decryption exception prints its stack trace and also returns null.
        try {
            if (dataType == 1) {
                if (CachedLogin.getSiteName(item) == null) {
                    CachedLogin.setSiteName(item, getString(data.decryptSiteName(key)));
                }
                return CachedLogin.getSiteName(item);
            } else if (dataType == 2) {
                if (CachedLogin.getLoginUrl(item) == null) {
                    CachedLogin.setLoginUrl(item, getString(data.decryptLoginUrl(key)));
                }
                return CachedLogin.getLoginUrl(item);
            } else if (dataType == 5) {
                if (CachedLogin.getFavIconUrl(item) == null) {
                    CachedLogin.setFavIconUrl(item, getString(data.decryptFavIconUrl(key)));
                }
                return CachedLogin.getFavIconUrl(item);
            } else if (dataType == 3) {
                if (CachedLogin.getUsername(item) == null) {
                    CachedLogin.setUsername(item, getString(data.decryptUserName(key, obfuscationKey)));
                }
                return CachedLogin.getUsername(item);
            } else if (dataType == 4) {
                // The password is decrypted afresh on each request and never cached.
                return getString(data.decryptPassword(key, obfuscationKey));
            } else if (dataType == 6) {
                return updateGUID(item, data);
            } else if (dataType == 7) {
                return updateTimeStamp(data, item);
            } else if (dataType == 8) {
                // Only a true value ends up cached; when the stored Login says false, the next
                // call reads it again.
                if (!CachedLogin.isFavorite(item)) {
                    CachedLogin.setFavorite(item, data.getFavorite());
                }
                return Boolean.toString(CachedLogin.isFavorite(item));
            } else if (dataType == 9) {
                if (!CachedLogin.isAutofill(item)) {
                    CachedLogin.setAutofill(item, data.getAutofill());
                }
                return Boolean.toString(CachedLogin.isAutofill(item));
            } else if (dataType == 10) {
                if (!CachedLogin.isAutoSubmit(item)) {
                    CachedLogin.setAutoSubmit(item, data.getAutosubmit());
                }
                return Boolean.toString(CachedLogin.isAutoSubmit(item));
            } else if (dataType == 11) {
                if (!CachedLogin.isSecure(item)) {
                    // The secure flag is decrypted and converted with IdscUtils.bool, unlike the
                    // plain favorite, autofill and auto-submit getters.
                    CachedLogin.setSecure(item, IdscUtils.bool(data.decryptSecure(key)));
                }
                return Boolean.toString(CachedLogin.isSecure(item));
            } else if (dataType == 12) {
                if (CachedLogin.getLoginNotes(item) == null) {
                    CachedLogin.setLoginNotes(item, getString(data.decryptLoginNotes(key, obfuscationKey)));
                }
                return CachedLogin.getLoginNotes(item);
            } else if (dataType == 13) {
                // buildUpdatedLogin parses this string form back into bytes with the
                // Utils.getProminantColor overload, so the two conversions must stay compatible.
                String colorValString = new String();
                if (CachedLogin.getProminentColor(item) == null) {
                    CachedLogin.setProminentColor(item, data.getProminentColor());
                }
                colorValString = Utils.getProminantColor(CachedLogin.getProminentColor(item));

                return colorValString.toString();
            } else if (dataType == 14) {
                return getLastUpdatedInMs(data, item);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Filter {@link VaultsLoader.VaultDataType}
     */
    @Override
    protected VaultsLoader.VaultDataType getVaultType() {
        return VaultsLoader.VaultDataType.LOGINS;
    }

    // Derives the favicon URL from the site URL when one is given. autoSubmit is unboxed inside
    // the try, so a null autoSubmit makes the method print a stack trace and return null. The
    // context argument is not read.
    private Login buildLogin(SecureString siteName, SecureString site, SecureString user, SecureString password,
                                       Boolean isFavorite, Boolean autofill, Boolean autoSubmit, Boolean isSecureVisible, byte[] prominentColor, SecureString loginNote, Context context)
            throws InvalidVaultPasswordException, VaultException, InvalidKeyException {
        Login.LoginBuilder loginBuilder = new Login.LoginBuilder(getKey(), getObfuscationKey());

            // InvalidKeyException is rethrown so that createLogin's caller sees key failures;
            // every other exception gives a null Login.
            try {
                SecureString favIconUrl = null;
                if (site != null) {
                    String iconUrl = IdscUtils.getFaviconUrl(site.toString());
                    if (iconUrl != null) {
                        favIconUrl = new SecureString(iconUrl);
                    }
                }

                // auto-submit implies autofill
                Boolean isAutofill = autoSubmit ? Boolean.valueOf(true) : autofill;

                return loginBuilder.setAutoFill(isAutofill).setAutoSubmit(autoSubmit).setFavirote(isFavorite).
                        setSecure(isSecureVisible).setUsername(user).setPassword(password).
                        setLoginNotes(loginNote).setSiteURL(site).setSiteName(siteName).
                        setFaviconURL(favIconUrl).setProminentColor(prominentColor).build();
            } catch (InvalidKeyException e) {
                throw e;
            }catch (Exception e) {
                e.printStackTrace();
                return null;
            }
    }

    /**
     * Delete an existing Login
     *
     * @param guid The guid of the item to be deleted
     * @return True - if login was deleted successfully.<br>
     * False - If login deletion failed.
     */
    public boolean deleteLogin(String guid) {
        // A null or empty guid fails fast, without building a Login or contacting the client.
        if (guid == null || guid.isEmpty()) {
            return false;
        }
        // The builder gets only the guid, so the Login passed to delete carries no decrypted field
        // values.
        Login.LoginBuilder builder = new Login.LoginBuilder(getKey(), getObfuscationKey());
        Login login;
        try {
            login = builder.setGuid(guid).build();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Tags are cleaned up only when the client reports success, so a failed delete leaves tag
        // membership unchanged.
        boolean result = mClient.delete(login);
        if (result)
            tagStore.removeItemFromAllTags(guid);
        return result;
    }

    /**
     * Update an existing login information
     *
     * @param guid          guid of login to be updated
     * @param siteName      name of the site
     * @param site          site URL
     * @param user          username
     * @param password      password
     * @param isFavorite    Flag to indicate the Favorite status of the updated item.
     *                      To keep the current Favorite status, pass null for this parameter.
     * @param autofill      Flag to indicate the autofill status of the updated item.
     *                      To keep the current autofill status, pass null for this parameter.
     * @param autoSubmit    Flag to indicate the autosubmit status of the updated item.
     *                      To keep the current autosubmit status, pass null for this parameter.
     * @param isSecure      Flag to indicate the secure status of the updated item.
     *                      To keep the current secure status, pass null for this parameter.
     * @param prominentColor Prominent color
     * @param loginNote      Login Note attached to this login
     * @return True - If login was updated successfully.<br>
     * False - If login update failed.
     */
    public synchronized boolean updateLogin(String guid, SecureString siteName, SecureString site, SecureString user, SecureString password,
                                            Boolean isFavorite, Boolean autofill, Boolean autoSubmit, Boolean isSecure, byte[] prominentColor, SecureString loginNote)
            throws InvalidVaultPasswordException, VaultException {
        Login login;
        try {
            // Enforces auto-submit implies autofill before the merge. For example, autoSubmit=true
            // with autofill=false stores autofill=true, while autoSubmit=null passes autofill
            // through, so a null there still means "keep current".
            Boolean isAutofill = autoSubmit != null && autoSubmit ? Boolean.valueOf(true) : autofill;
            // Any exception while reading current values or building the Login makes updateLogin
            // return false without calling the client.
            login = buildUpdatedLogin(guid, siteName, site, user, password, isFavorite, isAutofill, autoSubmit, isSecure, prominentColor, loginNote);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return mClient.update(login);
    }

    /**
     * Return whether there is a valid cache for VaultListLoader to load data.
     */
    @Override
    public synchronized boolean isCacheValid() {
        // Validity is decided by BaseHelper from the stored version ETag together with the current
        // entries.
        return isCacheValidUsingETag(cacheEntries);
    }

    /**
     * Create a new login.
     *
     * @param siteName       The site name of the new entry.
     * @param site           The site URL of the new entry.
     * @param user           The user name of the new entry.
     * @param password       The password of the new entry.
     * @param isFavorite     Flag to indicate the Favorite status of the new item.
     * @param autofill       Flag to indicate the autofill status of the new item.
     * @param autoSubmit     Flag to indicate the autosubmit status of the new item.
     * @param isSecure       Flag to indicate the secure status of the new item.
     * @param prominentColor Prominent color of the new entry.
     * @param loginNote      Login Notes attached to this login
     * @param context        Context
     * @return The created login, or null if login creation failed.
     */
    public synchronized Login createLogin(SecureString siteName, SecureString site, SecureString user, SecureString password,
                                             Boolean isFavorite, Boolean autofill, Boolean autoSubmit, Boolean isSecure, byte[] prominentColor, SecureString loginNote, Context context)
            throws InvalidVaultPasswordException, VaultException, InvalidKeyException {
        // Returns null when the client reports failure, when no Login was built, or when the
        // created Login has no id, so a non-null result always carries an id.
        Login login = buildLogin(siteName, site, user, password, isFavorite, autofill, autoSubmit, isSecure, prominentColor, loginNote, context);
        if (!mClient.create(login) || login == null || login.getId() == null) {
            return null;
        }
        return login;
    }

    /**
     * @see BaseHelper#refreshCache()
     */
    @Override
    boolean refreshCache() {
        // The raw list is fetched before the lock on mClient is taken; the rebuild below holds
        // that lock, and each Login is locked while it is decrypted.
        logins = mClient.getLogins();
        synchronized (mClient) {
            // Items whose decryption throws are logged with their id and the exception message,
            // and are left out of the cache.
            List<String> corruptedItemGuids = new LinkedList<String>();
            if (logins == null) {
                return false;
            }
            // Version and ETag are captured together with the rebuild, so isCacheValid compares
            // against the state the entries came from.
            mCacheVersion = mClient.getVaultVersion();
            mCacheVersionETag = mClient.getVaultVersionETag();
            // A fresh list and map replace the old ones, so positions from a previous refresh no
            // longer apply.
            cacheEntries = new ArrayList<CachedLogin>();
            mDataMap = new HashMap<String, Integer>();
            CachedLogin cachedData;
            Login data;
            for (int i = 0; i < logins.size(); i++) {
                data = logins.get(i);
                synchronized (data) {
                    try {
                        cachedData = new CachedLogin();
                        // A null key stops the whole loop; the entries built so far are still
                        // sorted, positioned and kept.
                        if (getKey() == null) break;
                        CachedLogin.setSiteName(cachedData, getString(data.decryptSiteName(getKey())));


                        // Items without a site name are not cached
                        if (TextUtils.isEmpty(CachedLogin.getSiteName(cachedData))) {
                            // Skipped items get no cache entry, so no position refers to them and
                            // the list helpers never return them.
                            continue;
                        }

                        CachedLogin.setFavIconUrl(cachedData, getString(data.decryptFavIconUrl(getKey())));
                        CachedLogin.setLoginUrl(cachedData, getString(data.decryptLoginUrl(getKey())));
                        CachedLogin.setSecure(cachedData, IdscUtils.bool(data.decryptSecure(getKey())));

                        CachedLogin.setUsername(cachedData, getString(data.decryptUserName(getKey(), getObfuscationKey())));

                        // The password is decrypted here only to decide passwordEmpty; a null or
                        // "" value marks the entry as empty.
                        SecureString encPassword = data.decryptPassword(getKey(), getObfuscationKey());

                        CachedLogin.setPasswordEmpty(cachedData, encPassword == null || encPassword.toString().isEmpty());
                        CachedLogin.setFavorite(cachedData, data.getFavorite());
                        // The loop index i is the item's index in the unsorted logins list, which
                        // is passed along with the Login and its entry.
                        updateCommonFields(i, data, cachedData);
                        cacheEntries.add(cachedData);
                    } catch (Exception e) {
                        corruptedItemGuids.add(data.getId());
                        SentryLogcatAdapter.e(TAG, String.format("Discard corrupted item: %s reason: %s", data.getId(), e.getMessage()));
                    }
                }
            }

            // Sorting must happen before setPosition, so the recorded positions match the sorted
            // order that getDataByPos indexes.
            cacheEntries.sort(comparator);
            setPosition(cacheEntries);
            Log.d(TAG, "sort saved account list");
        }
        // A null login list returns false before this point; otherwise the result of BaseHelper's
        // refresh is returned.
        return super.refreshCache();
    }


    /**
     * Sort function.<p>
     * Compares the entries and their site names with {@link CompareUtil#compareNull}; if both site names
     * are not null, they are compared ignoring case.
     */
    public Comparator<CachedLogin> comparator = (CachedLogin o1, CachedLogin o2) -> compareEntries(o1, o2);

    // Null entries and null site names are ordered by CompareUtil.compareNull; only when both are
    // present are the names compared ignoring case. For example, "apple" vs "Banana" is negative
    // and "ABC" vs "abc" is 0, and ArrayList.sort is stable, so equal names keep their fetch
    // order.
    private static int compareEntries(CachedLogin o1, CachedLogin o2) {
        CompareResult cc = CompareUtil.compareNull(o1, o2);
        if (cc == CompareResult.NOTNULL) {
            cc = CompareUtil.compareNull(CachedLogin.getSiteName(o1), CachedLogin.getSiteName(o2));
            if (cc == CompareResult.NOTNULL) {
                return CachedLogin.getSiteName(o1).compareToIgnoreCase(CachedLogin.getSiteName(o2));
            }
        }
        return cc.getValue();
    }

    private Login buildUpdatedLogin(String guid, SecureString updatedSiteName, SecureString updatedSiteURL,
                                    SecureString updatedUsername, SecureString updatedPassword, Boolean updatedIsFavorite, Boolean updatedAutofill, Boolean updatedAutoSubmit,
                                    Boolean updatedIsSecureVisible, byte[] updatedProminentColor, SecureString updatedLoginNotes) throws InvalidKeyException, IllegalBlockSizeException, NoSuchProviderException, NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException {
        // Starts from the item's current values, read through getDataByPos, and overrides each one
        // with its argument when that argument is non-null. A null position is only logged;
        // unboxing it for getDataByPos then throws, which updateLogin turns into false.
        Login.LoginBuilder loginBuilder = new Login.LoginBuilder(getKey(), getObfuscationKey());
        Integer sourcePos = getDataPosition(guid);
        if (sourcePos == null)
            SentryLogcatAdapter.e(TAG, "Can not get guid from Cache");

        // Data type 1 yields the site name, so this local holds the current site name despite its
        // name.
        String email = getDataByPos(sourcePos, 1);
        String url = getDataByPos(sourcePos, 2);
        String user = getDataByPos(sourcePos, 3);
        String password = getDataByPos(sourcePos, 4);
        boolean isFavorite = Boolean.parseBoolean(getDataByPos(sourcePos, 8));
        boolean isAutofill = Boolean.parseBoolean(getDataByPos(sourcePos, 9));
        boolean isAutoSubmit = Boolean.parseBoolean(getDataByPos(sourcePos, 10));
        boolean isSecure = Boolean.parseBoolean(getDataByPos(sourcePos, 11));
        // The colour makes a round trip from bytes to string in getDataByPos and back to bytes
        // here.
        byte[] prominentColor = Utils.getProminantColor(getDataByPos(sourcePos, 13));
        String loginNotes = getDataByPos(sourcePos, 12);


        // The merge rule is that a null argument keeps the cached value, wrapped as a
        // SecureString, and a non-null argument replaces it.
        SecureString siteName = (updatedSiteName != null)? updatedSiteName : new SecureString(email);
        SecureString siteurl = (updatedSiteURL != null)? updatedSiteURL : new SecureString(url);
        SecureString usernamestr = (updatedUsername != null)? updatedUsername : new SecureString(user);
        SecureString passwordstr = (updatedPassword != null)? updatedPassword : new SecureString(password);
        boolean isFavoriteStr = (updatedIsFavorite != null)? updatedIsFavorite : isFavorite;
        boolean isAutoFill = (updatedAutofill != null)? updatedAutofill : isAutofill;
        boolean isAutosubmit = (updatedAutoSubmit != null)? updatedAutoSubmit : isAutoSubmit;
        boolean isSecureVisible = (updatedIsSecureVisible != null)? updatedIsSecureVisible : isSecure;
        byte[] prominentColorVal = (updatedProminentColor != null)? updatedProminentColor : prominentColor;
        SecureString loginNote = (updatedLoginNotes != null)? updatedLoginNotes : new SecureString(loginNotes);
        SecureString favIconUrl = null;
        // The favicon URL is recomputed from the resulting site URL on every update rather than
        // taken from the cache.
        String urlString = siteurl.toString();
        String iconUrl = IdscUtils.getFaviconUrl(urlString);
        if (iconUrl != null) {
            favIconUrl = new SecureString(iconUrl);
        }

        return loginBuilder.setGuid(guid).setUsername(usernamestr).setPassword(passwordstr).setLoginNotes(loginNote).
                setSiteURL(new SecureString(urlString)).setSiteName(siteName).setFaviconURL(favIconUrl).setAutoFill(isAutoFill).
                setAutoSubmit(isAutosubmit).setFavirote(isFavoriteStr).setSecure(isSecureVisible).setProminentColor(prominentColorVal).build();

    }


    @Override
    public boolean executeDeleteObject(String objId) throws InvalidVaultPasswordException, VaultException {
        // Deletion requests routed through BaseHelper use the same guid checks and tag cleanup as
        // deleteLogin.
        return deleteLogin(objId);
    }

    // Refreshes IDSCManager's cache when it is invalid, then builds one item per cached position,
    // so the list follows the sorted site-name order.
    public List<IdscLoginItem> getLoginItems() {
        IDSCManager idscManager = IDSCManager.getInstance();
        if (idscManager.isCacheValid() == false){
            idscManager.refreshCache();
        }

        List<IdscLoginItem> items = new ArrayList<IdscLoginItem>();
        for (int i = 0; i < mCacheSize; i++){
            items.add(createLoginItem(i));
        }

        return items;
    }

    // Every field is read through IDSCManager with the LOGINS type rather than through this helper
    // directly; Boolean.valueOf turns a null or failed read into false.
    private IdscLoginItem createLoginItem(int pos) {
        IdscLoginItem item = new IdscLoginItem();
        IDSCManager idscManager = IDSCManager.getInstance();

        item.setGuid(idscManager.getVaultDataByPos(pos, 6, VaultsLoader.VaultDataType.LOGINS));
        item.setItemName(idscManager.getVaultDataByPos(pos, 1, VaultsLoader.VaultDataType.LOGINS));
        item.setUrl(idscManager.getVaultDataByPos(pos, 2, VaultsLoader.VaultDataType.LOGINS));

        String username = idscManager.getVaultDataByPos(pos, 3, VaultsLoader.VaultDataType.LOGINS);
        // The username is trimmed only here; other readers of data type 3 get it untrimmed.
        if (username != null)
            username = username.trim();
        item.setUserName(username);

        item.setPassword(idscManager.getVaultDataByPos(pos, 4, VaultsLoader.VaultDataType.LOGINS));
        item.setFaviconUrl(idscManager.getVaultDataByPos(pos, 5, VaultsLoader.VaultDataType.LOGINS));

        boolean isAutoSubmit = Boolean.valueOf(idscManager.getVaultDataByPos(pos, 10, VaultsLoader.VaultDataType.LOGINS));
        item.setAutoSubmit(isAutoSubmit);

        boolean isAutofill = Boolean.valueOf(idscManager.getVaultDataByPos(pos, 9, VaultsLoader.VaultDataType.LOGINS));
        item.setAutofill(isAutofill);

        boolean requireVaultPassword = Boolean.valueOf(idscManager.getVaultDataByPos(pos, 11, VaultsLoader.VaultDataType.LOGINS));
        item.setRequireVaultPassword(requireVaultPassword);

        // The base domain is derived from the URL already set on the item.
        item.setBaseDomain(Utils.getDomainUrl(item.getUrl()));

        return item;
    }

    /**
     * Get the string value of the given SecureString.
     *
     * @return the String value, or an empty string if the argument is null
     */
    @Override
    protected String getString(SecureString secureStr) {
        return secureStr == null ? "" : secureStr.toString();
    }

    // An unknown guid throws IllegalArgumentException("vaultItemNotFound"). The last-updated
    // string is parsed into a Double, and tags are stored as an array or null, with the key
    // present only when tagStore exists.
    public HashMap<String, Object> getLoginDetails(String guid) {
        Integer pos = getDataPosition(guid);
        if (pos == null) {
            throw new IllegalArgumentException("vaultItemNotFound");
        }
        HashMap<String, Object> loginHashMap = new HashMap<String, Object>();
        loginHashMap.put("siteName", getDataByPos(pos, 1));
        loginHashMap.put("loginURL", getDataByPos(pos, 2));
        loginHashMap.put("username", getDataByPos(pos, 3));
        loginHashMap.put("password", getDataByPos(pos, 4));
        loginHashMap.put("favIcon", getDataByPos(pos, 5));
        loginHashMap.put("guid", guid);
        loginHashMap.put("lastUpdate", Double.parseDouble(getDataByPos(pos, 14)));
        loginHashMap.put("favorite", Boolean.valueOf(getDataByPos(pos, 8)));
        loginHashMap.put("autofillEnabled", Boolean.valueOf(getDataByPos(pos, 9)));
        loginHashMap.put("autoSubmitEnabled", Boolean.valueOf(getDataByPos(pos, 10)));
        loginHashMap.put("secure", Boolean.valueOf(getDataByPos(pos, 11)));
        loginHashMap.put("loginNotes", getDataByPos(pos, 12));
        if (tagStore != null) {
            Set<String> tags = tagStore.getTagNamesForItem(guid);
            loginHashMap.put("tags", tags != null ? tags.toArray() : null);
        }
        return loginHashMap;
    }

    // Each password is decrypted once per call, in sorted cache order, through IDSCManager.
    List<String> getPasswords() {
        List<String> passwordList = new ArrayList<>();
        for (int i = 0; i < mCacheSize; i++) {
            passwordList.add(IDSCManager.getInstance().getVaultDataByPos(i, 4, VaultsLoader.VaultDataType.LOGINS));
        }

        return passwordList;
    }

    // Bounded by cacheEntries.size() rather than mCacheSize, so it needs refreshCache to have
    // built the list first.
    List<String> getUsernames() {
        List<String> usernameList = new ArrayList<>();

        // Usernames are read by sorted position, so they follow the cache order.
        for (int i = 0; i < cacheEntries.size(); i++) {
            usernameList.add(IDSCManager.getInstance().getVaultDataByPos(i, 3, VaultsLoader.VaultDataType.LOGINS));
        }

        return usernameList;
    }


}
