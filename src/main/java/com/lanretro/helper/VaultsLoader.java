/*
 * Builds lists of vault entries from the IDSCManager singleton on a background HandlerThread and
 * hands them back to the main thread. A load starts in loadVaults, which maps a VaultDataType to a
 * message code and posts it to the work handler. WorkThread maps the code back to a type, and
 * runLoad fills a list through loadData and the per-category readers. runLoad passes that list to
 * the registered IVaultDataManager observers, then loads each LoaderListener's own type and posts
 * a LoadResult to mainHandler as message 7. handleMessage on the main thread delivers it if the
 * listener is still registered. The work thread is created lazily, shares dataByType and
 * loaderListeners with the caller's side, and is torn down by stop.
 */
package com.lanretro.helper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lanretro.mobile.idsc.shared.util.AsyncHandler;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.util.IdscUtils;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A singleton: the private constructor and the eager INSTANCE mean getInstance returns the same
 * loader everywhere, so the listeners, observers and work thread are shared process-wide.
 */
public class VaultsLoader implements Handler.Callback, IVaultDataPublisher {
    /**
     * SUCCESS and FAILED are the return codes of the list readers and reach the main thread in
     * Message.arg1.
     */
    public static final int SUCCESS = 1;
    public static final int FAILED = 0;

    /**
     * Passed to toArray in handleMessage, so the list is copied into a new VaultData[] of the
     * right size. Being zero-length, it is never written to and can be shared.
     */
    private static final VaultData[] EMPTY_VAULTS = new VaultData[0];
    /**
     * Created during class initialization, which also constructs mainHandler on the main looper,
     * so first access can happen on any thread.
     */
    private static final VaultsLoader INSTANCE = VaultsLoader.create();

    /**
     * workThread and workHandler are set together by startWorkThread. stop clears workThread, and
     * the null check in startWorkThread then makes the next load create a fresh thread and
     * handler.
     */
    private WorkThread workThread;
    private Handler workHandler;
    /**
     * Bound to the main looper with this loader as callback, so messages the work thread sends
     * here run in handleMessage on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper(), this);

    /**
     * Last type recorded by setCurrentlyLoadedItemType. The no-argument loadVaults and
     * refershCacheOnDataChanged reload it, falling back to LOGINS while it is null.
     */
    private VaultDataType currentItemType;
    private SearchListener searchListener;
    /**
     * Holds the most recent list received as message 6 in handleMessage.
     */
    private ArrayList<VaultData> searchResults;
    /**
     * Guarded by its own monitor in addVaultsLoader, removeVaultsLoader, stop and runLoad.
     */
    private List<LoaderListener> loaderListeners = new ArrayList<>();
    /**
     * Per-run cache keyed by listener type. runLoad replaces it with an empty map at the start and
     * sets it to null at the end, so it holds data only while a run is in progress on the work
     * thread.
     */
    private HashMap<VaultDataType, ArrayList<VaultData>> dataByType;
    /**
     * Last LoadResult taken from message 7. handleMessage clears it after delivery so the listener
     * and list are not retained.
     */
    private LoadResult currentLoadResult;

    /**
    Observers are notified on the main thread.
    **/
    ArrayList<IVaultDataManager> vaultObservers = new ArrayList<IVaultDataManager>();

    private VaultsLoader() {
    }

    /**
     * Package-level static accessors through which WorkThread reads and replaces the outer
     * loader's fields.
     */
    static HashMap getDataByType(VaultsLoader loader) {
        return loader.dataByType;
    }

    static List getLoaderListeners(VaultsLoader loader) {
        return loader.loaderListeners;
    }

    static Handler getMainHandler(VaultsLoader loader) {
        return loader.mainHandler;
    }

    static void setDataByType(VaultsLoader loader, HashMap dataByType) {
        loader.dataByType = dataByType;
    }

    private static VaultsLoader create() {
        return new VaultsLoader();
    }

    public static VaultsLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Turns the entry's date string into whole days elapsed and passes that count to
     * Utils.setDateSearchCriteria together with the criteria map. Both dates go through
     * Utils.trucate before subtracting, and the divisor 1000*60*60*24 treats the difference as
     * milliseconds, using integer division. Example: a difference of 216,000,000 ms (two and a
     * half days) gives 2. A date later than today gives a negative count.
     */
    private void applyDateCriteria(String expiryDate, Map<String, String> searchCriteria) {
        long originalDate = Utils.trucate(Utils.getDate(expiryDate));
        Date now = new Date();
        long diff = Utils.trucate(now) - originalDate;
        long diffDays = diff / (1000 * 60 * 60 * 24);
        Utils.setDateSearchCriteria(diffDays, searchCriteria);
    }

    /**
     * Adds the listener once: contains uses equals, so a second registration of an equal listener
     * is ignored. The list is recreated if null before locking on it, because synchronizing on
     * null would throw.
     */
    public void addVaultsLoader(VaultsLoader.LoaderListener loaderListener) {
        if (loaderListeners == null) {
            loaderListeners = new ArrayList<>();
        }
        synchronized (loaderListeners) {
            if (!loaderListeners.contains(loaderListener)) {
                loaderListeners.add(loaderListener);
            }
        }
    }

    public int getAssociatedUrlList(List<VaultData> vaultAssociatedUrlList, String filter, IDSCManager idscMgr){
        setCurrentlyLoadedItemType(VaultDataType.ASSOCIATED_URL);
//ToDo: Need to implement
        return SUCCESS;
    }

    public int getAuthenticatorList(List<VaultData> vaultAuthenticatorList, String filter, IDSCManager idscMgr){
        setCurrentlyLoadedItemType(VaultDataType.AUTHENTICATOR);
//TODO: Need to implement
        return SUCCESS;
    }

    public VaultsLoader.VaultDataType getCurrentlyLoadedItemType() {
            return this.currentItemType;
    }

    public int getDeletedUnknownBreachList(List<VaultData> vaultDeletedUnknownBreachList, String filter, IDSCManager idscMgr){
        setCurrentlyLoadedItemType(VaultDataType.DELETED_UNKNOWN_BREACH);
//TODO: Need to implement
        return SUCCESS;
    }

    public int getFileList(List<VaultData> vaultFileList, String filter, IDSCManager idscMgr){
        setCurrentlyLoadedItemType(VaultDataType.FILE);
//TODO: Need to implement
        return SUCCESS;
    }

    /**
     * Reads every address entry from idscMgr by column position, turns each into a VaultData of
     * type ADDRESSES, and appends it to the caller's list. Entries are added to whatever the list
     * already holds, which is how loadData stacks several categories into one list. An
     * IllegalStateException stops the loop and returns FAILED, leaving the entries added before it
     * in place. A count of zero returns SUCCESS with nothing added.
     */
    public int getIdentitiesList(List<VaultData> vaultAddressesList, String filter, IDSCManager idscMgr) {
        int count = idscMgr.getIdentitiesCount();
        for (int i = 0; i < count; i++) {
            try {
                // The lock on idscMgr is taken per entry. All fields of one entry are read without
                // interleaving from other threads synchronized on the same manager, but other
                // threads can run between entries.
                synchronized (idscMgr) {
                    String title = idscMgr.getVaultDataByPos(i, 1, VaultDataType.ADDRESSES);
                    String firstname = idscMgr.getVaultDataByPos(i, 4, VaultDataType.ADDRESSES);
                    String lastname = idscMgr.getVaultDataByPos(i, 6, VaultDataType.ADDRESSES);
                    String address = idscMgr.getVaultDataByPos(i, 17, VaultDataType.ADDRESSES);
                    String city = idscMgr.getVaultDataByPos(i, 19, VaultDataType.ADDRESSES);
                    String guid = idscMgr.getVaultDataByPos(i, 22, VaultDataType.ADDRESSES);
                    String modifiedDate = idscMgr.getVaultDataByPos(i, 23, VaultDataType.ADDRESSES);
                    // Long.parseLong throws NumberFormatException for null, empty or non-numeric
                    // text, so any such value leaves lastUpdated at 0.
                    long lastUpdatedTime = 0;
                    try {
                        lastUpdatedTime = Long.parseLong(idscMgr.getVaultDataByPos(i, 42, VaultDataType.ADDRESSES));
                    } catch (NumberFormatException nfe) {
                        lastUpdatedTime = 0;
                    }
                    // The "all" criterion gathers several address columns into one space-separated
                    // string, so one criterion covers all of them.
                    String all = joinAddressFields(i, idscMgr, VaultDataType.ADDRESSES, 5,
                        18,
                        12, 14,
                        13, 15,
                        19,
                        20, 21);
                    // Boolean.parseBoolean gives true only for "true" in any letter case. Null or
                    // any other text gives false.
                    boolean isFav = Boolean.parseBoolean(idscMgr.getVaultDataByPos(i, 24, VaultDataType.ADDRESSES));
                    boolean isSecure = Boolean.parseBoolean(idscMgr.getVaultDataByPos(i, 11, VaultDataType.ADDRESSES));
                    // Utils.getSearchResult matches the filter against this map. "fav" holds the
                    // flag as "true" or "false", the same text the FAVORITES filter in loadData
                    // puts after "fav:".
                    Map<String, String> searchCriteria = new HashMap<>();
                    searchCriteria.put("title", title);
                    searchCriteria.put("firstname", firstname);
                    searchCriteria.put("lastname", lastname);
                    searchCriteria.put("address", address);
                    searchCriteria.put("city", city);
                    searchCriteria.put("fav", String.valueOf(isFav));
                    searchCriteria.put("all", all);
                    applyDateCriteria(modifiedDate, searchCriteria);

                    VaultData vaultData = new VaultData();
                    vaultData.setName(title);
                    // The summary is built by Utils.generateIdsSummary from the first and last
                    // name joined with a space, plus address and city.
                    vaultData.setSummary(Utils.generateIdsSummary(firstname + " " + lastname, address, city));
                    vaultData.setGuid(guid);
                    vaultData.setFavorite(isFav);
                    vaultData.setSecure(isSecure);
                    vaultData.setLastUpdated(lastUpdatedTime);
                    vaultData.setType(VaultDataType.ADDRESSES);
                    // With a null filter every entry is kept. Otherwise an entry is kept only when
                    // Utils.getSearchResult returns true for its criteria.
                    if (filter == null) {
                        vaultAddressesList.add(vaultData);
                    } else {
                        if (Utils.getSearchResult(searchCriteria, filter)) {
                            vaultAddressesList.add(vaultData);
                        }
                    }
                }
            } catch (IllegalStateException e) {
                SentryLogcatAdapter.e("VaultsLoader", "Error while parsing the request for Identities " , e);
                return FAILED;
            }
        }
        return SUCCESS;
    }

    // Always reads the given fields from the address entries, separated by spaces.
    private String joinAddressFields(int entryPos, IDSCManager idscMgr, VaultsLoader.VaultDataType vaultLoginType, int... fields) {
        // Each value is followed by one space, so the result ends with a trailing space: values
        // "A" and "B" give "A B ". StringBuilder.append writes a null String as the text "null".
        StringBuilder value = new StringBuilder();
        for (int field : fields) {
            String nextValue = idscMgr.getVaultDataByPos(entryPos, field, VaultDataType.ADDRESSES);
            value.append(nextValue);
            value.append(" ");
        }
        return value.toString();
    }

    public int getLoginHistories(List<VaultData> vaultLoginHistories, String filter, IDSCManager idscMgr){
        setCurrentlyLoadedItemType(VaultDataType.LOGIN_HISTORY);
//TODO: Need to implement
        return SUCCESS;
    }

    /**
     * Reads each login entry from idscMgr under a per-entry lock on the manager and appends a
     * LOGINS VaultData to the caller's list, filtered through Utils.getSearchResult when filter is
     * not null. It returns FAILED at the first IllegalStateException, keeping entries already
     * appended. Otherwise it returns SUCCESS, including when there are no logins.
     */
    public int getLoginsList(List<VaultData> vaultLoginsList, String filter, IDSCManager idscMgr) {
        int loginsCount = idscMgr.getLoginCount();

        for (int i = 0; i < loginsCount; i++) {
            try {
                synchronized (idscMgr) {
                    String url = idscMgr.getVaultDataByPos(i, 2, VaultDataType.LOGINS);
                    String title = idscMgr.getVaultDataByPos(i, 1, VaultDataType.LOGINS);
                    String username = idscMgr.getVaultDataByPos(i, 3, VaultDataType.LOGINS);
                    String faviconURL = idscMgr.getVaultDataByPos(i, 5, VaultDataType.LOGINS);
                    // A stored favicon URL is kept only when IdscUtils.isFaviconCDNURL accepts it.
                    // Otherwise one is derived from the login URL with IdscUtils.getFaviconUrl.
                    if (!IdscUtils.isFaviconCDNURL(faviconURL)) {
                        faviconURL = IdscUtils.getFaviconUrl(url);
                    }

                    String guid = idscMgr.getVaultDataByPos(i, 6, VaultDataType.LOGINS);
                    String modifiedDateStr = idscMgr.getVaultDataByPos(i, 7, VaultDataType.LOGINS);
                    long lastUpdatedTime = 0;
                    try {

                        // A missing or unparsable timestamp becomes 0.
                        lastUpdatedTime = Long.parseLong(idscMgr.getVaultDataByPos(i, 14, VaultDataType.LOGINS));
                    } catch (NumberFormatException nfe) {
                        lastUpdatedTime = 0;
                    }
                    String
                        note =
                        idscMgr.getVaultDataByPos(i, 12, VaultDataType.LOGINS);
                    boolean isFav = Boolean.parseBoolean(idscMgr.getVaultDataByPos(i, 8, VaultDataType.LOGINS));
                    boolean isSecure = Boolean.parseBoolean(idscMgr.getVaultDataByPos(i, 11, VaultDataType.LOGINS));

                    Map<String, String> searchCriteria = new HashMap<>();
                    searchCriteria.put("title", title);
                    searchCriteria.put("username", username);
                    searchCriteria.put("loginnote", note);
                    // The url criterion uses the domain from Utils.getDomainName when that is
                    // non-empty and falls back to the raw URL otherwise. TextUtils.isEmpty treats
                    // null as empty, so a null domain also falls back.
                    String domainName = Utils.getDomainName(url);
                    if (TextUtils.isEmpty(domainName)) {
                        searchCriteria.put("url", url);
                    } else {
                        searchCriteria.put("url", domainName);
                    }
                    searchCriteria.put("fav", String.valueOf(isFav));
                    applyDateCriteria(modifiedDateStr, searchCriteria);

                    VaultData vaultData = new VaultData();
                    vaultData.faviconUrl = faviconURL;
                    vaultData.loginUrl = url;
                    vaultData.mSummaryName = username;
                    vaultData.mItemName = title;
                    vaultData.mGuid = guid;
                    vaultData.lastUpdated = lastUpdatedTime;
                    vaultData.setFavorite(isFav);
                    vaultData.setSecure(isSecure);
                    vaultData.setType(VaultDataType.LOGINS);

                    // The password is read only to record whether it is empty. The VaultData
                    // carries "true" or "false" under isPasswordEmpty, not the password itself.
                    // TextUtils.isEmpty counts null as empty.
                    String password = idscMgr.getVaultDataByPos(i, 4, VaultDataType.LOGINS);

                    Map<String, String> extras = new HashMap<>();
                    boolean isPasswordEmpty = TextUtils.isEmpty(password);
                    extras.put("isPasswordEmpty", String.valueOf(isPasswordEmpty));
                    vaultData.setExtras(extras);

                    if (filter == null) {
                        vaultLoginsList.add(vaultData);
                    } else {
                        if (Utils.getSearchResult(searchCriteria, filter)) {
                            vaultLoginsList.add(vaultData);
                        }
                    }
                }
            } catch (IllegalStateException e) {
                SentryLogcatAdapter.e("VaultsLoader", "Error while parsing the request for Logins " , e);
                return FAILED;
            }
        }
        return SUCCESS;
    }

    /**
     * Reads each note entry under a per-entry lock on idscMgr, uses its info text as the summary,
     * and appends a NOTES VaultData, filtering as the other readers do. The date criterion comes
     * from the modified-date string, while lastUpdated is parsed separately as a number and falls
     * back to 0.
     */
    public int getNotesList(List<VaultData> vaultNotesList, String filter, IDSCManager idscMgr){
        int notesCount = idscMgr.getNotesCount();

        for (int i = 0; i < notesCount; i++) {
            try {
                synchronized (idscMgr) {
                    String title = idscMgr.getVaultDataByPos(i, 1, VaultDataType.NOTES);
                    String info = idscMgr.getVaultDataByPos(i, 2, VaultDataType.NOTES);
                    String guid = idscMgr.getVaultDataByPos(i, 3, VaultDataType.NOTES);
                    String lastModifiedDate = idscMgr.getVaultDataByPos(i, 4, VaultDataType.NOTES);
                    long lastUpdatedTime = 0;
                    try {
                        lastUpdatedTime = Long.parseLong(idscMgr.getVaultDataByPos(i,
                            7, VaultDataType.NOTES));
                } catch (NumberFormatException nfe) {
                    lastUpdatedTime = 0;
                }
                    boolean isFav = Boolean.parseBoolean(idscMgr.getVaultDataByPos(i, 5, VaultDataType.NOTES));
                    boolean isSecure = Boolean.parseBoolean(idscMgr.getVaultDataByPos(i, 6, VaultDataType.NOTES));
                    Map<String, String> searchCriteria = new HashMap<>();
                    searchCriteria.put("title", title);
                    searchCriteria.put("info", info);
                    searchCriteria.put("fav", String.valueOf(isFav));
                    applyDateCriteria(lastModifiedDate, searchCriteria);

                    VaultData vaultData = new VaultData();
                    vaultData.setName(title);
                    vaultData.setSummary(info);
                    vaultData.setGuid(guid);
                    vaultData.setLastUpdated(lastUpdatedTime);
                    vaultData.setFavorite(isFav);
                    vaultData.setSecure(isSecure);
                    vaultData.setType(VaultDataType.NOTES);
                    if (filter == null) {
                        vaultNotesList.add(vaultData);
                    } else {
                        if (Utils.getSearchResult(searchCriteria, filter)) {
                            vaultNotesList.add(vaultData);
                        }
                    }
                }
            } catch (IllegalStateException e) {
                SentryLogcatAdapter.e("VaultsLoader", "Error while parsing the request for Notes " , e);
                return FAILED;
            }
        }
        return SUCCESS;
    }

    public int getPasswordBreachesList(List<VaultData> vaultPasswordBreachesList, String filter, IDSCManager idscMgr){
        setCurrentlyLoadedItemType(VaultDataType.PASSWORD_BREACHES);
//TODO: Need to implement
        return SUCCESS;
    }

    /**
     * Reads only the tag guid and name, without locking idscMgr and without date or favourite
     * criteria; the criteria map carries tagsName alone. An IllegalStateException returns FAILED
     * with earlier tags kept.
     */
    public int getTagsList(List<VaultData> vaultTagsList, String filter, IDSCManager idscMgr){
        int tagsCount = idscMgr.getTagsNum();

        for (int i = 0; i < tagsCount; i++) {
            try {
                String tagsGuid = idscMgr.getVaultDataByPos(i, 2, VaultDataType.TAGS);
                String tagsName = idscMgr.getVaultDataByPos(i, 1, VaultDataType.TAGS);

                Map<String, String> searchCriteria = new HashMap<>();
                searchCriteria.put("tagsName", tagsName);
                VaultData vaultData = new VaultData();
                vaultData.setGuid(tagsGuid);
                vaultData.setName(tagsName);
                vaultData.setType(VaultDataType.TAGS);

                if (filter == null) {
                    vaultTagsList.add(vaultData);
                } else {
                    if (Utils.getSearchResult(searchCriteria, filter)) {
                        vaultTagsList.add(vaultData);
                    }
                }
            } catch (IllegalStateException e) {
                SentryLogcatAdapter.e("VaultsLoader", "Error while parsing the request for Tags " , e);
                return FAILED;
            }
        }
        return SUCCESS;
    }

    /**
     * Reads each bank account entry and appends a WALLET_BANK VaultData whose extras carry
     * accountNumber and IBAN. Unlike the login, note and identity readers, the criteria map and
     * its date entry are built only when a filter is given, so an unfiltered load never calls
     * applyDateCriteria here.
     */
    public int getWalletBankList(List<VaultData> vaultWalletBankList, String filter, IDSCManager idscMgr) {
        int bankCount = idscMgr.getWalletBankCount();

        for (int i = 0; i < bankCount; i++) {
            try {
                synchronized (idscMgr) {
                    String title = idscMgr.getVaultDataByPos(i, 4, VaultDataType.WALLET_BANK);
                    String accountName = idscMgr.getVaultDataByPos(i, 5, VaultDataType.WALLET_BANK);
                    String accountNumber = idscMgr.getVaultDataByPos(i, 3, VaultDataType.WALLET_BANK);
                    String guid = idscMgr.getVaultDataByPos(i, 10, VaultDataType.WALLET_BANK);
                    String modifiedDate = idscMgr.getVaultDataByPos(i, 9, VaultDataType.WALLET_BANK);
                    long lastUpdatedTime = 0;
                    try {

                        lastUpdatedTime = Long.parseLong(idscMgr.getVaultDataByPos(i, 12, VaultDataType.WALLET_BANK));
                } catch (NumberFormatException nfe) {
                    lastUpdatedTime = 0;
                }
                    boolean isFav = Boolean.parseBoolean(idscMgr.getVaultDataByPos(i, 11, VaultDataType.WALLET_BANK));
                    boolean isSecure = Boolean.parseBoolean(idscMgr.getVaultDataByPos(i, 8, VaultDataType.WALLET_BANK));
                    String ibanNumber = idscMgr.getVaultDataByPos(i, 13, VaultDataType.WALLET_BANK);

                    // useAccountNumber is true only when the account number is an empty string. In
                    // that case the IBAN goes into the summary; otherwise the account number does,
                    // even when it is null. Example: an account number of "" with IBAN "X" gives a
                    // summary from accountName and "X".
                    boolean useAccountNumber = (accountNumber != null && TextUtils.isEmpty(accountNumber));
                    String summary = Utils.generateWalletSummary(accountName, useAccountNumber ? ibanNumber : accountNumber);

                    VaultData vaultData = new VaultData();
                    vaultData.setName(title);
                    vaultData.setSummary(summary);
                    vaultData.setGuid(guid);
                    vaultData.setLastUpdated(lastUpdatedTime);
                    vaultData.setFavorite(isFav);
                    vaultData.setSecure(isSecure);
                    vaultData.setType(VaultDataType.WALLET_BANK);

                    Map<String, String> extras = new HashMap<>();
                    extras.put("accountNumber", accountNumber);
                    extras.put("IBAN", ibanNumber);
                    vaultData.setExtras(extras);

                    if (filter == null) {
                        vaultWalletBankList.add(vaultData);
                    } else {
                        Map<String, String> searchCriteria = new HashMap<>();
                        searchCriteria.put("title", title);
                        searchCriteria.put("name", accountName);
                        searchCriteria.put("type", accountName);
                        searchCriteria.put("number", accountNumber);
                        searchCriteria.put("fav", String.valueOf(isFav));
                        applyDateCriteria(modifiedDate, searchCriteria);

                        if (Utils.getSearchResult(searchCriteria, filter)) {
                            vaultWalletBankList.add(vaultData);
                        }
                    }
                }
            } catch (IllegalStateException e) {
                SentryLogcatAdapter.e("VaultsLoader", "Error while parsing the request for Bank Account " , e);
                return FAILED;
            }
        }

        return SUCCESS;
    }

    /**
     * Reads each card entry and appends a WALLET_CREDIT_CARD VaultData, filtering like the bank
     * reader, with criteria and date built only when a filter is given. The summary is the stored
     * summary column, with null replaced by "".
     */
    public int getWalletCreditCardList(List<VaultData> vaultCreditCardList, String filter, IDSCManager idscMgr){
        int creditCardCount = idscMgr.getWalletCreditCardCount();
        for (int i = 0; i < creditCardCount; i++)
        {
            try
            {
                synchronized (idscMgr)
                {
                    String title = idscMgr.getVaultDataByPos(i, 9, VaultDataType.WALLET_CREDIT_CARD);
                    String cardCompany = idscMgr.getVaultDataByPos(i, 1, VaultDataType.WALLET_CREDIT_CARD);
                    String cardNumber = idscMgr.getVaultDataByPos(i, 2, VaultDataType.WALLET_CREDIT_CARD);
                    String summary = idscMgr.getVaultDataByPos(i, 3, VaultDataType.WALLET_CREDIT_CARD);
                    String guid = idscMgr.getVaultDataByPos(i, 11, VaultDataType.WALLET_CREDIT_CARD);
                    String modifiedDate = idscMgr.getVaultDataByPos(i, 12, VaultDataType.WALLET_CREDIT_CARD);
                    long lastUpdatedTime = 0;
                    try {
                        lastUpdatedTime = Long.parseLong(idscMgr.getVaultDataByPos(i, 15, VaultDataType.WALLET_CREDIT_CARD));
                } catch (NumberFormatException nfe) {
                    lastUpdatedTime = 0;
                }
                    boolean isFav = Boolean.parseBoolean(idscMgr.getVaultDataByPos(i, 13, VaultDataType.WALLET_CREDIT_CARD));
                    boolean isSecure = Boolean.parseBoolean(idscMgr.getVaultDataByPos(i, 8, VaultDataType.WALLET_CREDIT_CARD));
                    String cardExpMonth = idscMgr.getVaultDataByPos(i, 5, VaultDataType.WALLET_CREDIT_CARD);
                    String cardExpYear = idscMgr.getVaultDataByPos(i, 6, VaultDataType.WALLET_CREDIT_CARD);

                    // A null or empty title becomes "", so the name and both the title and name
                    // criteria never hold null.
                    title = TextUtils.isEmpty(title) ? "" : title;
                    Utils.generateWalletSummary(cardCompany, cardNumber);

                    VaultData vaultData = new VaultData();
                    vaultData.setName(title);
                    vaultData.setSummary(summary == null ? "" : summary);
                    vaultData.setGuid(guid);
                    vaultData.setLastUpdated(lastUpdatedTime);
                    vaultData.setFavorite(isFav);
                    vaultData.setSecure(isSecure);
                    vaultData.setType(VaultDataType.WALLET_CREDIT_CARD);

                    Map<String, String> extras = new HashMap<>();
                    extras.put("cardNumber", cardNumber);
                    // temp is 1 only when both month and year are non-null. The bitwise & of the
                    // two 0/1 flags acts as a logical and, so a card missing either part gets no
                    // expiry extras.
                    int temp = ((cardExpMonth != null) ? 1 : 0) & ((cardExpYear != null)? 1 : 0);
                    if (temp != 0) {
                        extras.put("expMonth", cardExpMonth);
                        extras.put("expYear", cardExpYear);
                    }
                    vaultData.setExtras(extras);

                    if (filter == null)
                    {
                        vaultCreditCardList.add(vaultData);
                    }
                    else
                    {
                        Map<String, String> searchCriteria = new HashMap<>();
                        searchCriteria.put("title", title);
                        searchCriteria.put("name", title);
                        searchCriteria.put("type", cardCompany);
                        searchCriteria.put("number", cardNumber);
                        searchCriteria.put("fav", String.valueOf(isFav));
                        applyDateCriteria(modifiedDate, searchCriteria);

                        if (Utils.getSearchResult(searchCriteria, filter))
                        {
                            vaultCreditCardList.add(vaultData);
                        }
                    }
                }
            }
            catch (IllegalStateException e)
            {
                SentryLogcatAdapter.e("VaultsLoader", "Error while parsing the request for Credit Card " , e);
                return FAILED;
            }
        }

        return SUCCESS;
    }


    /**
     * Runs on the main thread for messages sent to mainHandler. Message 6 stores its list and
     * forwards it to the search listener, if one is set. Message 7 carries a LoadResult from
     * runLoad, with the result code in arg1. Every message returns true, marking it handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // search results
            case 6:
                searchResults = (ArrayList<VaultData>) msg.obj;
                if (searchListener != null) {
                    searchListener.onSearchFinished(searchResults);
                }
                break;
            // load result posted by the work thread
            case 7:
                // arg1 equal to SUCCESS (1) becomes a success flag of true. FAILED (0) or any
                // other value becomes false.
                currentLoadResult = (LoadResult) msg.obj;
                int resultCode = msg.arg1;
                boolean data = (resultCode == SUCCESS);
                if(currentLoadResult!= null) {
                    Log.v("VaultsLoader", "onLoadFinished");
                    VaultsLoader.LoaderListener listener = currentLoadResult.getListener();
                    ArrayList thisCurrentData = currentLoadResult.getData();

                    if (listener != null) {
                        // A listener removed after runLoad posted the message is skipped, because
                        // delivery requires it to still be in loaderListeners. A null data list is
                        // skipped as well.
                        if ((loaderListeners != null) && (thisCurrentData != null) && loaderListeners.contains(listener)) {
                            listener.onLoadFinished(data, (VaultData[]) thisCurrentData.toArray(EMPTY_VAULTS));
                        }
                    }
                    // Drops the listener and list references once handled, so the LoadResult does
                    // not keep them alive.
                    currentLoadResult.clear();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Reloads the last requested type, or LOGINS when nothing has been requested yet.
     */
    public void loadVaults() {
        if (this.currentItemType == null) {
            loadVaults(VaultsLoader.VaultDataType.LOGINS);
        } else {
            loadVaults(this.currentItemType);
        }
    }

    /**
     * The list and type are captured, and the loop runs later inside the Runnable given to
     * AsyncHandler.postInMainThread. Observers are therefore read from vaultObservers as it stands
     * when the Runnable runs, and all of them receive the same list instance.
     */
    @Override
    public void notifyVaultObservers(final List<VaultData> vaultDataList, final VaultDataType dataType) {
        AsyncHandler.postInMainThread(new Runnable() {
            @Override
            public void run() {
                for (IVaultDataManager observer : vaultObservers) {
                    observer.updateVaultData(vaultDataList, dataType);
                }
            }
        });

    }

    /**
     * true calls forceRefresh on the manager and false calls refreshCache. Either way, the current
     * type is then reloaded through loadVaults(), which only queues the work and returns.
     */
    public void refershCacheOnDataChanged(boolean doNotifyAllObservers) {

        IDSCManager idscMgr = IDSCManager.getInstance();
        if (doNotifyAllObservers) {
            idscMgr.forceRefresh();
        } else {
            idscMgr.refreshCache();
        }
        loadVaults();
    }

    /**
     * No duplicate check is made, so an observer added twice is notified twice per load.
     */
    @Override
    public void registerVaultObserver(IVaultDataManager observer) {
        vaultObservers.add(observer);
    }

    /**
     * Removes every entry equal to the listener. Removing through the iterator avoids a
     * ConcurrentModificationException while walking the list under its lock. A null or empty list
     * is a no-op.
     */
    public void removeVaultsLoader(VaultsLoader.LoaderListener loaderListener) {
        if (loaderListeners != null && loaderListeners.size() != 0) {
            synchronized (loaderListeners) {
                Iterator<LoaderListener> iter = loaderListeners.iterator();
                LoaderListener tempLoader;
                while (iter.hasNext()) {
                    tempLoader = iter.next();
                    if (tempLoader.equals(loaderListener)) {
                        iter.remove();
                    }
                }
            }
            Log.d("VaultsLoader", "removeVaultsLoader : Current Size of the Loader List is : " + loaderListeners.size());
        }
    }

    public void setCurrentlyLoadedItemType(VaultsLoader.VaultDataType vaultType) {
        this.currentItemType = vaultType;
    }

    public void setSearchListener(VaultsLoader.SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Synchronized so that concurrent first calls create only one thread. HandlerThread.getLooper
     * blocks until the started thread has prepared its looper, which is why start comes before
     * workHandler is created.
     */
    private synchronized void startWorkThread() {
        if (workThread == null) {
            workThread = new WorkThread();
            workThread.start();
            workHandler = new Handler(workThread.getLooper(), workThread);
        }
    }

    /**
     * Drops the search listener and all loader listeners, then quits the work thread's looper.
     * HandlerThread.quit discards messages still queued, while a message already being handled
     * runs to its end. The next loadVaults starts a new thread.
     */
    public void stop() {
        searchListener = null;
        synchronized (loaderListeners) {
            loaderListeners.clear();
        }
        if (workThread != null) {
            workThread.quit();
            workThread = null;
        }
    }

    @Override
    public void unRegisterVaultObserver(@NotNull IVaultDataManager observer) {
        vaultObservers.remove(observer);
    }

    /**
     * Starts the work thread if needed, records the type, and queues the message code that
     * WorkThread.handleMessage maps back to that type. removeMessages first drops a still-pending
     * request with the same code, so repeated calls made before the worker reaches them collapse
     * into one load. IDENTITY, ONLINE_PAYMENT, LOGIN_IGNORED_BREACHES and RECOVERY have no case,
     * so nothing is sent and the current type stays unchanged. A null type throws
     * NullPointerException from the enum switch.
     */
    public void loadVaults(VaultsLoader.VaultDataType vaultType) {
        startWorkThread();

        Message msg = null;
        switch (vaultType) {
            case LOGINS:
                setCurrentlyLoadedItemType(vaultType);
                workHandler.removeMessages(1);
                msg = workHandler.obtainMessage(1);
                break;
            case NOTES:
                setCurrentlyLoadedItemType(vaultType);
                workHandler.removeMessages(2);
                msg = workHandler.obtainMessage(2);
                break;
            case ADDRESSES:
                setCurrentlyLoadedItemType(vaultType);
                workHandler.removeMessages(3);
                msg = workHandler.obtainMessage(3);
                break;
            // Both wallet types are recorded as WALLET_CREDIT_CARD and share code 4, which
            // loadData answers with cards followed by bank accounts in one list.
            case WALLET_BANK:
            case WALLET_CREDIT_CARD:
                setCurrentlyLoadedItemType(VaultDataType.WALLET_CREDIT_CARD);
                workHandler.removeMessages(4);
                msg = workHandler.obtainMessage(4);
                break;
            case ASSOCIATED_URL:
                setCurrentlyLoadedItemType(vaultType);
                workHandler.removeMessages(13);
                msg = workHandler.obtainMessage(13);
                break;
            case AUTHENTICATOR:
                setCurrentlyLoadedItemType(vaultType);
                workHandler.removeMessages(14);
                msg = workHandler.obtainMessage(14);
                break;
            case FILE:
                setCurrentlyLoadedItemType(vaultType);
                workHandler.removeMessages(15);
                msg = workHandler.obtainMessage(15);
                break;
            case DELETED_UNKNOWN_BREACH:
                setCurrentlyLoadedItemType(vaultType);
                workHandler.removeMessages(16);
                msg = workHandler.obtainMessage(16);
                break;
            case PASSWORD_BREACHES:
                setCurrentlyLoadedItemType(vaultType);
                workHandler.removeMessages(17);
                msg = workHandler.obtainMessage(17);
                break;
            case FAVORITES:
                setCurrentlyLoadedItemType(vaultType);
                workHandler.removeMessages(5);
                msg = workHandler.obtainMessage(5);
                break;
            case LOGIN_HISTORY:
                setCurrentlyLoadedItemType(vaultType);
                workHandler.removeMessages(23);
                msg = workHandler.obtainMessage(23);
                break;
            case TAGS:
                setCurrentlyLoadedItemType(vaultType);
                workHandler.removeMessages(24);
                msg = workHandler.obtainMessage(24);
                break;
        }

        if (msg != null) {
            msg.sendToTarget();
        }

    }

    /**
     * getType names the category runLoad loads for this listener on every run, whatever type
     * triggered the run. onLoadFinished is called on the main thread from handleMessage.
     */
    public interface LoaderListener {
        VaultDataType getType();

        void onLoadFinished(boolean success, VaultData[] data);
    }

    /**
     * Receives the list carried by message 6, on the main thread.
     */
    public interface SearchListener {
        void onSearchFinished(ArrayList<VaultData> results);
    }

    /**
     * Each constant carries a string value, which getVaultDataType uses to map text back to a
     * constant.
     */
    public enum VaultDataType {
        LOGINS("login"),
        NOTES("note"),
        IDENTITY("identity"),
        ADDRESSES("address"),
        WALLET_CREDIT_CARD("creditCard"),
        WALLET_BANK("bankAc"),
        ONLINE_PAYMENT("onlinePayment"),
        FAVORITES("favourites"),
        ASSOCIATED_URL("associatedUrl"),
        AUTHENTICATOR("authenticator"),
        FILE("file"),
        DELETED_UNKNOWN_BREACH("deletedUnknownBreach"),
        PASSWORD_BREACHES("passwordBreaches"),
        LOGIN_HISTORY("loginHistory"),
        LOGIN_IGNORED_BREACHES("loginIgnoredBreaches"),
        TAGS("tags"),
        RECOVERY("recovery");

        private final String value;

        private VaultDataType(String value) {
            this.value = value;
        }

        /**
         * A linear scan with case-sensitive equals. Unmatched text returns null, and so does a
         * null argument, since equals(null) is false.
         */
        public static VaultDataType getVaultDataType(String value) {
            VaultDataType[] types = values();
            int count = types.length;

            for (int index = 0; index < count; ++index) {
                VaultDataType vaultDataType = types[index];
                if (vaultDataType.getValue().equals(value)) {
                    return vaultDataType;
                }
            }

            return null;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Pairs one listener with the list to deliver to it. It is built on the work thread, sent as
     * the obj of message 7, and cleared on the main thread after delivery. As an inner class, it
     * is created through VaultsLoader.this.new.
     */
    private class LoadResult {

        private ArrayList<VaultData> data;
        private VaultsLoader.LoaderListener listener;

        public LoadResult() {
        }

        public void clear() {
            this.listener = null;
            this.data = null;
        }

        public ArrayList<VaultData> getData() {
            return this.data;
        }

        public VaultsLoader.LoaderListener getListener() {
            return this.listener;
        }

        public void setData(ArrayList<VaultData> data) {
            this.data = data;
        }

        public void setListener(VaultsLoader.LoaderListener listener) {
            this.listener = listener;
        }
    }

    /**
     * The HandlerThread that owns the work looper and also serves as workHandler's callback, so
     * load requests run here one at a time in queue order.
     */
    private class WorkThread extends HandlerThread implements Handler.Callback {

        public WorkThread() {
            super("work_thread_name");
        }

        /**
         * Synchronized on the WorkThread, so calls into it do not overlap. It calls
         * refreshStaleHelper for the type (refreshCache for FAVORITES), fills data through the
         * matching reader, and returns that reader's code. result starts at 0, so IDENTITY,
         * ONLINE_PAYMENT, LOGIN_IGNORED_BREACHES and RECOVERY fall to default and return FAILED
         * with no data.
         */
        private synchronized int loadData(List<VaultData> data, VaultDataType type, String filter) {
            int result = 0;
            IDSCManager idscMgr = IDSCManager.getInstance();
            Log.d("VaultsLoader", "Current Size of the Loader List is : " + VaultsLoader.getLoaderListeners(VaultsLoader.this).size());
            switch (type) {
                case LOGINS:
                    Log.d("VaultsLoader", "LOGINS List Generated");
                    idscMgr.refreshStaleHelper(type);
                    result = getLoginsList(data, filter, idscMgr);
                    break;
                case NOTES:
                    Log.d("VaultsLoader", "NOTES List Generated");
                    idscMgr.refreshStaleHelper(type);
                    result = getNotesList(data, filter, idscMgr);
                    break;
                case ADDRESSES:
                    Log.d("VaultsLoader", "IDENTITIES List Generated");
                    idscMgr.refreshStaleHelper(type);
                    result = getIdentitiesList(data, filter, idscMgr);
                    break;
                case WALLET_CREDIT_CARD:
                case WALLET_BANK:
                    Log.d("VaultsLoader", "WALLET List Generated");
                    idscMgr.refreshStaleHelper(type);
                    // Cards are read first, and bank accounts are appended to the same list only
                    // if the card reader returned SUCCESS, so a card failure leaves bank accounts
                    // out.
                    result = getWalletCreditCardList(data, filter, idscMgr);
                    if (result != 0) {
                        result = getWalletBankList(data, filter, idscMgr);
                    }
                    break;
                case FAVORITES:
                    Log.d("VaultsLoader", "Favorites List Generated");
                    idscMgr.refreshCache();
                    // Every category is read with a filter starting "fav:true", with the caller's
                    // filter appended after "&" when not empty: "abc" becomes "fav:true&abc", and
                    // null stays "fav:true". Readers run in the order logins, identities, cards,
                    // bank accounts, notes, each only while the previous ones returned SUCCESS,
                    // all into one list.
                    String favFilter = "fav" + ":" + "true";
                    favFilter += (TextUtils.isEmpty(filter) ? "" : ("&" + filter));
                    result = getLoginsList(data, favFilter, idscMgr);
                    if (result != 0) {
                        result = getIdentitiesList(data, favFilter, idscMgr);
                    }
                    if (result != 0) {
                        result = getWalletCreditCardList(data, favFilter, idscMgr);
                    }
                    if (result != 0) {
                        result = getWalletBankList(data, favFilter, idscMgr);
                    }
                    if (result != 0) {
                        result = getNotesList(data, favFilter, idscMgr);
                    }
                    break;

                case ASSOCIATED_URL:
                    Log.d("VaultsLoader", "NOTES List Generated");
                    idscMgr.refreshStaleHelper(type);
                    result = getAssociatedUrlList(data, filter, idscMgr);
                    break;
                case AUTHENTICATOR:
                    Log.d("VaultsLoader", "AUTHENTICATOR List Generated");
                    idscMgr.refreshStaleHelper(type);
                    result = getAuthenticatorList(data, filter, idscMgr);
                    break;
                case FILE:
                    Log.d("VaultsLoader", "FILE List Generated");
                    idscMgr.refreshStaleHelper(type);
                    result = getFileList(data, filter, idscMgr);
                    break;
                case DELETED_UNKNOWN_BREACH:
                    Log.d("VaultsLoader", "DELETED_UNKNOWN_BREACH List Generated");
                    idscMgr.refreshStaleHelper(type);
                    result = getDeletedUnknownBreachList(data, filter, idscMgr);
                    break;
                case PASSWORD_BREACHES:
                    Log.d("VaultsLoader", "PASSWORD_BREACHES List Generated");
                    idscMgr.refreshStaleHelper(type);
                    result = getPasswordBreachesList(data, filter, idscMgr);
                    break;
                case LOGIN_HISTORY:
                    Log.d("VaultsLoader", "LOGIN_HISTORY List Generated");
                    idscMgr.refreshStaleHelper(type);
                    result = getLoginHistories(data, filter, idscMgr);
                    break;
                case TAGS:
                    Log.d("VaultsLoader", "TAGS List Generated");
                    idscMgr.refreshStaleHelper(type);
                    result = getTagsList(data, filter, idscMgr);
                    break;
                default:
                    break;
            }

            return result;
        }

        /**
         * Loads the requested type and hands that list to the vault observers, then posts each
         * registered listener the list for its own type. The requested type's list is not stored
         * in dataByType, so a listener of that same type gets a separate fresh read.
         */
        private void runLoad(VaultsLoader.VaultDataType type, String filter) {
            VaultsLoader.setDataByType(VaultsLoader.this, new HashMap<VaultsLoader.VaultDataType, ArrayList<VaultData>>());
            ArrayList data = new ArrayList();
            int resultCode = loadData(data, type, filter);
            Log.d("VaultsDebug", "loadVaults : " + type + " returnCode:" + resultCode + " data count is " + data.size());
            // Observers receive the list even when loadData returned FAILED, possibly holding the
            // entries read before the failure.
            VaultsLoader.this.notifyVaultObservers(data, type);
            if (VaultsLoader.getLoaderListeners(VaultsLoader.this) != null) {
                // Holding the listener lock keeps the list stable while it is indexed by position.
                // While the lock is held, addVaultsLoader, removeVaultsLoader and stop on other
                // threads wait until every listener's type has been loaded and posted.
                synchronized (VaultsLoader.getLoaderListeners(VaultsLoader.this)) {
                    Log.d("VaultsLoader", "Current Size of the Loader List is : " + VaultsLoader.getLoaderListeners(VaultsLoader.this).size());
                    if (VaultsLoader.getLoaderListeners(VaultsLoader.this) != null && VaultsLoader.getLoaderListeners(VaultsLoader.this).size() != 0) {
                        for (int i = 0; i < VaultsLoader.getLoaderListeners(VaultsLoader.this).size(); ++i) {
                            // each listener type is loaded once per run and then reused
                            if (!VaultsLoader.getDataByType(VaultsLoader.this).containsKey(((VaultsLoader.LoaderListener) VaultsLoader.getLoaderListeners(VaultsLoader.this).get(i)).getType())) {
                                data = new ArrayList();
                                resultCode = loadData(data, ((LoaderListener) VaultsLoader.getLoaderListeners(VaultsLoader.this).get(i)).getType(), filter);
                                VaultsLoader.getDataByType(VaultsLoader.this).put(((LoaderListener) VaultsLoader.getLoaderListeners(VaultsLoader.this).get(i)).getType(), data);
                            }

                            VaultsLoader.LoadResult result = VaultsLoader.this.new LoadResult();
                            result.setListener((LoaderListener) VaultsLoader.getLoaderListeners(VaultsLoader.this).get(i));
                            result.setData((ArrayList) VaultsLoader.getDataByType(VaultsLoader.this).get(((LoaderListener) VaultsLoader.getLoaderListeners(VaultsLoader.this).get(i)).getType()));
                            // arg1 carries resultCode, which handleMessage turns into the success
                            // flag passed to onLoadFinished.
                            Message msg = VaultsLoader.getMainHandler(VaultsLoader.this).obtainMessage(7, result);
                            msg.arg1 = resultCode;
                            msg.sendToTarget();
                        }

                    }
                }
            }

            // The map holds data only during a run. The lists it referenced live on in the
            // LoadResult messages already posted to the main thread.
            VaultsLoader.setDataByType(VaultsLoader.this, null);
        }

        /**
         * Maps each code from loadVaults back to a type and runs it with a null filter, so the
         * readers keep every entry unless loadData adds its own filter, as for FAVORITES. Codes 8
         * to 12 are accepted and do nothing, and unknown codes return false. Code 24 loads only
         * while TagsHelper.enabled is true and is dropped otherwise.
         */
        @Override
        public boolean handleMessage(Message msg) {
            int arg = msg.what;
            Log.d("VaultsLoader", "WORKTHREAD The Message is : " + arg);
            switch (arg) {
                case 13:
                    runLoad(VaultDataType.ASSOCIATED_URL, null);
                    break;
                case 14:
                    runLoad(VaultDataType.AUTHENTICATOR, null);
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    break;
                case 15:
                    runLoad(VaultDataType.FILE, null);
                    break;
                case 16:
                    runLoad(VaultDataType.DELETED_UNKNOWN_BREACH, null);
                    break;
                case 17:
                    runLoad(VaultDataType.PASSWORD_BREACHES, null);
                    break;
                case 1:
                    runLoad(VaultDataType.LOGINS, null);
                    break;
                case 2:
                    runLoad(VaultDataType.NOTES, null);
                    break;
                case 3:
                    runLoad(VaultDataType.ADDRESSES, null);
                    break;
                case 4:
                    runLoad(VaultDataType.WALLET_CREDIT_CARD, null);
                    break;
                case 5:
                    runLoad(VaultDataType.FAVORITES, null);
                    break;
                case 23:
                    runLoad(VaultDataType.LOGIN_HISTORY, null);
                    break;
                case 24:
                    if (TagsHelper.enabled) {
                        runLoad(VaultDataType.TAGS, null);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    }
}
