package com.lanretro.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lanretro.idsc.IdscClient;
import com.lanretro.idsc.IdscClientFactory;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.idsc.exception.AccountNotExistException;
import com.lanretro.idsc.exception.AuthExpireException;
import com.lanretro.idsc.exception.IdscException;
import com.lanretro.idsc.exception.NAGUIDMismatchException;
import com.lanretro.idsc.exception.PINInCorrectAttemptsExceededException;
import com.lanretro.idsc.exception.PINInCorrectException;
import com.lanretro.idsc.exception.RatingThresholdException;
import com.lanretro.idsc.exception.ServerSideException;
import com.lanretro.idsc.exception.UnableToRetrieveAccessTokenException;
import com.lanretro.mobile.idsc.shared.logging.SecureLogger2;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.secureenclave.KeyDataException;
import com.lanretro.util.IdscUtils;
import com.lanretro.vault.data.BankAccount;
import com.lanretro.vault.data.CreditCard;
import com.lanretro.vault.data.Identity;
import com.lanretro.vault.data.IdscObject;
import com.lanretro.vault.data.Login;
import com.lanretro.vault.data.Note;
import com.lanretro.vault.data.TagItem;
import com.lanretro.vault.data.Tags;
import com.lanretro.vault.data.VaultDataObjectEntity;
import com.lanretro.vault.data.VaultRecoveryKit;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;
import com.lanretro.vault.exception.VaultNotFoundException;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import kotlin.Pair;

public class IDSCManager implements Handler.Callback {

    private static final String LOG_TAG = IDSCManager.class.getSimpleName();

    // Singleton pattern
    private static volatile IDSCManager instance = null;
    private static Context appContext;

    public static final boolean TAGS_ENABLED = TagsHelper.enabled;

    /**
     * Ordered authentication levels: NA_AUTH_OK means the account session exists, and
     * VAULT_AUTH_OK also implies it, because isNaAuthOK() is true for any status other than
     * NOT_LOGIN.
     */
    private enum AuthStatus{
        NOT_LOGIN("NA not logged In"),
        NA_AUTH_OK("NA Auth is OK"),
        VAULT_AUTH_OK("Vault Auth is Ok");

        private String description;

        AuthStatus(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Target named in the logout log line; ping() only writes the description to the log.
     */
    private enum LogoutTarget {
        NA("Acme Account Logout") {
            @Override
            public void ping() {
                super.ping();
            }
        },
        VAULT("Vault Logout") {
            @Override
            public void ping() {
                super.ping();
            }
        };

        private String description;

        LogoutTarget(String description) {
            this.description = description;
        }

        public void ping() {
            Log.i(LOG_TAG, this.description);
        }

    }


    /**
     * Single-constant enum that holds the process-wide authentication state shared by every
     * IDSCManager instance. Status moves NOT_LOGIN -> NA_AUTH_OK -> VAULT_AUTH_OK, and every
     * change goes through setStatus so leaving a state logs the matching logout.
     */
    private enum AuthStateHolder {
        CLIENT;

        private AuthStatus status = AuthStatus.NOT_LOGIN;

        /**
         * Runs before the new status is stored, so status still holds the state being left; called
         * only on a real change, because setStatus returns early when the status is unchanged.
         */
        public void checkLogout(AuthStatus newStatus) {
            // Leaving the unlocked vault: log out the vault, or the NA when the NA session ends too.
            if (isVaultAuthOK()) {
                // Going from VAULT_AUTH_OK to NA_AUTH_OK logs out only the vault; going to
                // NOT_LOGIN logs out the NA session instead.
                pingLogout(newStatus == AuthStatus.NA_AUTH_OK ? LogoutTarget.VAULT : LogoutTarget.NA);
            }

            // NA session is no longer authenticated.
            if (status == AuthStatus.NA_AUTH_OK && !isNaAuthOK()) {
                pingLogout(LogoutTarget.NA);
            }
        }

        public AuthStatus getStatus() {
            return status;
        }

        public boolean isNaAuthOK() {
            return status != AuthStatus.NOT_LOGIN;
        }

        public boolean isVaultAuthOK() {
            return status == AuthStatus.VAULT_AUTH_OK;
        }

        public void pingLogout(LogoutTarget target) {
            target.ping();
        }

        public void setStatus(AuthStatus status) {
            // Repeating the current status is a no-op, so no logout ping fires for it.
            if (this.status == status) { return; }
            checkLogout(status);
            this.status = status;
        }

    }

    private IdscClient idscClient;
    private final Object lock = new Object();
    /**
     *  the logged in account
     */
    private String loggedInAccount = "";

    private boolean manualLogoutRequested = false;

    private LoginHelper loginHelper;
    private NoteHelper noteHelper;
    private IdentityHelper identityHelper;
    private CreditCardHelper creditCardHelper;
    private BankAccountHelper bankAccountHelper;
    private AssociatedUrlHelper associatedUrlHelper;
    private AuthenticatorHelper authenticatorHelper;
    private FileHelper fileHelper;
    private UnknownBreachHelper deletedUnknownBreachHelper;
    private PasswordBreachHelper passwordBreachHelper;
    private LoginHistoryHelper loginHistoryHelper;
    private LoginBreachHelper loginIgnoredBreachesHelper;
    private TagsHelper tagHelper;
    private VaultDataCache vaultDataCache;

    /**
     * The constructor runs init(), which reads appContext, so setContext must be called before the
     * first getInstance().
     */
    private IDSCManager() {
        init();
    }

    private void removeEmptyTags() {
        // Works on a copy of the tag map, because removing tags changes the helper's map while
        // this stream is still reading it.
        new HashMap<>(tagHelper.getTagsById())
                .entrySet()
                .stream()
                .filter(IDSCManager::hasTagItemsInEntry)
                .filter(IDSCManager::allItemsEmpty)
                .map(Map.Entry::getKey)
                .collect(Collectors.toList())
                .forEach(this::removeEmptyTag);
    }

    private void removeInvalidTagPairs() {
        // Same copy-then-collect pattern: every orphan pair is found before any is removed, so
        // removals cannot disturb the walk.
        new HashMap<>(tagHelper.getTagsById())
                .entrySet()
                .stream()
                .filter(IDSCManager::hasTagItemsEntry)
                .flatMap(this::orphanPairStreamOf)
                .collect(Collectors.toList())
                .forEach(this::removeTagItemPair);
    }

    private boolean removeTagIfEmpty(String tagId) throws InvalidVaultPasswordException, VaultException {
        // The tag list is only reloaded when the delete succeeded.
        boolean deletionSuccess = tagHelper.deleteTag(tagId);
        if (deletionSuccess) {
            VaultsLoader.getInstance().loadVaults(VaultsLoader.VaultDataType.TAGS);
        }
        return deletionSuccess;
    }

    /**
     * clear auth cookie
     */
    private void clearAuthCookie() {
        IdscClient idscClient1 =  IdscClientFactory.getIdscClient(appContext);
        idscClient1.setEmptyAuthCookie();
    }

    /**
     * clear idsc manager instance
     */
    public static void clearIDSCManagerInstance() {
        // A later getInstance() builds a new manager, and its init() uses appContext, so
        // setContext must be called again before that.
        instance = null;
        appContext = null;
    }

    /**
     * get the singleton instance, creating it when needed
     * @return instance of idsc manager
     */
    public static IDSCManager getInstance() {
        // Double-checked locking: the volatile field makes the unsynchronized first read see a
        // fully built instance, and the second check inside the lock stops two threads from both
        // constructing one.
        if (instance == null) {
            synchronized (IDSCManager.class) {
                if (instance == null) {
                    instance = new IDSCManager();
                }
            }
            // Logged whenever the first check saw null, including when another thread created the
            // instance first.
            Log.v(LOG_TAG,"new instance");
        }
        return instance;
    }

    static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * get the position by the id
     * @param dataGuid guid
     * @param helper the vault items helper
     * @return the position of the guid
     */
    private Integer getDataPositionOrLog(String dataGuid, BaseHelper helper) {
        Integer dataPosition = helper.getDataPosition(dataGuid);
        if (dataPosition == null) {
            SentryLogcatAdapter.e(LOG_TAG, "Can not get guid from Cache, guid: " + dataGuid);
        }
        return dataPosition;
    }

    /**
     * reset the helpers
     */
    private void resetHelpers() {
        this.loginHelper = null;
        this.noteHelper = null;
        this.identityHelper = null;
        this.creditCardHelper = null;
        this.bankAccountHelper = null;
        this.associatedUrlHelper = null;
        this.authenticatorHelper = null;
        this.fileHelper = null;
        this.deletedUnknownBreachHelper = null;
        this.passwordBreachHelper = null;
        this.loginHistoryHelper = null;
        this.loginIgnoredBreachesHelper = null;
        this.tagHelper = null;
        this.vaultDataCache = null;
    }

    /**
     * delete the local cache files based on the naguid.
     */
    private void deleteLocalCacheFiles() {

        Log.i(LOG_TAG, "Removing all Vault cache files...");
        for (String file : appContext.getFilesDir().list()) {
            // Removes every file whose name contains the account's NA GUID, so other accounts'
            // files are kept.
            if (file.contains(IdscPreference.getNaGuid())) {
                appContext.deleteFile(file);
                Log.v(LOG_TAG, file + " Removed!");
                SecureLogger2.log(Level.INFO, getClass().getName(),
                        "deleteLocalBackup", "local cache removed.");
            }
        }
        Log.v(LOG_TAG, "Finish removing all Vault cache files.");
        SecureLogger2.log(Level.INFO, getClass().getName(),
                "deleteLocalBackup", "Finished removing all Vault cache files.");
        // The backup preferences are cleared for every account, not only the current one.
        SharedPreferences backup = appContext.getSharedPreferences("backup.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = backup.edit();
        editor.clear();
        // apply() writes in the background, so the cleared values may not be on disk yet when this
        // method returns.
        editor.apply();
    }

    /**
     * check whether a tagged items obj is null or not.
     * @param entry <tag ID, TaggedItems> pair
     * @return true if has, false if not.
     */
    private static boolean hasTagItemsInEntry(Map.Entry<String, Tags> entry) {
        return entry.getValue() != null && entry.getValue().getTagItem() != null;
    }

    /**
     * check whether a tagged ItemId's list is null or empty.
     * @param tagItemId tagged itemId
     * @return true if it is null or empty, false if not.
     */
    private static boolean hasNoSubItems(TagItem tagItemId) {
        // A null list and an empty list are treated the same.
        return tagItemId.getTagItems() == null || tagItemId.getTagItems().isEmpty();
    }

    /**
     * get the all Items Empty,identified by all ItemId's list are empty.
     * @param entry <tag ID, TaggedItems> pair
     * @return true when all items empty, false if not.
     */
    private static boolean allItemsEmpty(Map.Entry<String, Tags> entry) {
        // allMatch is true for an empty list, so a tag whose item list is empty also counts as
        // empty and is deleted.
        return entry.getValue().getTagItem().stream()
                .allMatch(IDSCManager::hasNoSubItems);
    }

    /**
     * remove the tag which has empty or null values.
     * @param tagId tag id
     */
    private void removeEmptyTag(String tagId) {
        // Failures are logged per tag, so one failed delete does not stop the rest of the cleanup.
        try {
            tagHelper.deleteTag(tagId);
        } catch (InvalidVaultPasswordException | VaultException e) {
            SentryLogcatAdapter.e(LOG_TAG, "Error while removing empty tags", e);
        }
    }

    /**
     * set application context
     * @param context Application Context.
     */
    public static void setContext(Context context) {
        // Keeps the application context rather than the caller's context, so an Activity passed in
        // is not held by this static field.
        appContext = context.getApplicationContext();
    }

    /**
     * remove the specific items from a specific tag
     * @param orphanPair <tag ID, item ID> pair
     */
    private void removeTagItemPair(Pair<String, String> orphanPair) {
        try {
            // The helper may have been dropped by a logout while cleanup runs; then the pair is
            // skipped.
            if (tagHelper != null) {
                tagHelper.removeItemFromTag(orphanPair.getFirst(), orphanPair.getSecond());
            }
        } catch (InvalidVaultPasswordException | VaultException e) {
            SentryLogcatAdapter.e(LOG_TAG, "Error while removing empty tags", e);
        }
    }

    /**
     * check whether a tagged items obj is null or not.
     * @param entry <tag ID, TaggedItems> pair
     * @return true if it is not null, false if not.
     */
    private static boolean hasTagItemsEntry( Map.Entry<String, Tags> entry) {
        return entry.getValue() != null && entry.getValue().getTagItem() != null;
    }

    /**
     * check whether a item id is not null and have sub taged items.
     * @param tagItem tagged item Id
     * @return true if not null and have sub item, false if not.
     */
    private static boolean hasSubItems(TagItem tagItem) {
        // Items with a null id list are skipped, so orphanPairsOf never reads a null list.
        return tagItem != null && tagItem.getTagItems() != null;
    }

    /**
     * get the orphan tagged items(cannot find in user's items)
     * @param itemId item id
     * @param taggedItemId tagged item id
     * @return true when the tagged item can no longer be found in the vault, false otherwise
     */
    private boolean isOrphanItem(TagItem itemId, String taggedItemId) {
        // The tag item's class decides which data type is searched for the tagged id.
        VaultsLoader.VaultDataType tagItemDataType = Tags.getVaultDataType((itemId).getClass());
        // An identity id counts as present if it is found either as an identity or as an address,
        // so it is orphaned only when missing from both.
        if (tagItemDataType == VaultsLoader.VaultDataType.IDENTITY) {
            return !isVaultItemExistByGuid(taggedItemId, tagItemDataType)
                    && !isVaultItemExistByGuid(taggedItemId, VaultsLoader.VaultDataType.ADDRESSES);
        } else {
            return !isVaultItemExistByGuid(taggedItemId, tagItemDataType);
        }
    }

    /**
     * create pair <tag ID, item ID>
     * @param entry <tag ID, TaggedItems> pair
     * @param taggedItemId  tagged item id
     * @return the Pair<TagId, ItemId>
     */
    private static Pair<String, String> createOrphanPair(Map.Entry<String, Tags> entry, String taggedItemId) {
        return new Pair<>(entry.getKey(), taggedItemId);
    }

    /**
     * get the orphan tag items
     * @param entry <tag ID, TaggedItems> pair
     * @param itemId tag item id
     * @return the stream of all orphan items
     */
    private Stream<Pair<String, String>> orphanPairsOf(Map.Entry<String, Tags> entry, TagItem itemId) {
        return itemId
                .getTagItems()
                .stream()
                .filter(id -> isOrphanItem(itemId, id))
                .map(id -> createOrphanPair(entry, id));
    }

    /**
     * get all the orphan items
     * @param entry <tag ID, TaggedItems> pair
     * @return the stream of all orphan pair
     */
    private Stream<Pair<String, String>> orphanPairStreamOf(Map.Entry<String, Tags> entry) {
        return entry
                .getValue()
                .getTagItem()
                .stream()
                .filter(IDSCManager::hasSubItems)
                .flatMap(itemId -> orphanPairsOf(entry, itemId));
    }

    /**
     * Refresh the helper cache of the given vault data type if it is stale
     */
    synchronized void refreshStaleHelper(VaultsLoader.VaultDataType vaultDataType) {
        // Nothing is refreshed while the vault is locked, because the helpers may be null.
        if (!isVaultAuthOK()) {
            return;
        }

        switch (vaultDataType) {
            case LOGINS:
                if (loginHelper != null && !loginHelper.isCacheValid()) {
                    loginHelper.refreshData();
                }
                break;
            case ADDRESSES:
                if (identityHelper != null && !identityHelper.isCacheValid()) {
                    identityHelper.refreshData();
                }
                break;
            case NOTES:
                if (noteHelper != null && !noteHelper.isCacheValid()) {
                    noteHelper.refreshData();
                }
                break;
            // Credit cards and bank accounts share this branch, so either type refreshes both
            // wallet helpers.
            case WALLET_CREDIT_CARD:
            case WALLET_BANK:
                if (creditCardHelper != null && !creditCardHelper.isCacheValid()) {
                    creditCardHelper.refreshData();
                }
                if (bankAccountHelper != null && !bankAccountHelper.isCacheValid()) {
                    bankAccountHelper.refreshData();
                }
                break;
            case ASSOCIATED_URL:
                if (associatedUrlHelper != null && !associatedUrlHelper.isCacheValid()) {
                    associatedUrlHelper.refreshData();
                }
                break;
            case AUTHENTICATOR:
                if (authenticatorHelper != null && !authenticatorHelper.isCacheValid()) {
                    authenticatorHelper.refreshData();
                }
                break;
            case FILE:
                if (fileHelper != null && !fileHelper.isCacheValid()) {
                    fileHelper.refreshData();
                }
                break;
            case DELETED_UNKNOWN_BREACH:
                if (deletedUnknownBreachHelper != null && !deletedUnknownBreachHelper.isCacheValid()) {
                    deletedUnknownBreachHelper.refreshData();
                }
                break;
            case PASSWORD_BREACHES:
                if (passwordBreachHelper != null && !passwordBreachHelper.isCacheValid()) {
                    passwordBreachHelper.refreshData();
                }
                break;
            case LOGIN_HISTORY:
                if (loginHistoryHelper != null && !loginHistoryHelper.isCacheValid()) {
                    loginHistoryHelper.refreshData();
                }
                break;
            case LOGIN_IGNORED_BREACHES:
                if (loginIgnoredBreachesHelper != null && !loginIgnoredBreachesHelper.isCacheValid()) {
                    loginIgnoredBreachesHelper.refreshData();
                }
                break;
            case TAGS:
                if (tagHelper != null && !tagHelper.isCacheValid()) {
                    tagHelper.refreshData();
                }
                break;

            // Favorites are always rebuilt here, with no staleness check.
            case FAVORITES:
                if (vaultDataCache != null) {
                    vaultDataCache.refreshFavorites();
                }
            default:
                break;
        }
    }

    /**
     * add the bank account
     * @param accountNumber account number
     * @param bankUserName bank user name
     * @param tag tag
     * @param bankPhone bank phone
     * @param notes bank notes
     * @param isFavorite give the value of "isFavorite"
     * @param protectionOff "isProtectionOff" value
     * @return true if adding successful, false if not
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException throws the Vault Exception when fail to add new bank account
     */
    public boolean addBankAccount(SecureString accountNumber, SecureString bankUserName,
                                  SecureString tag, SecureString bankPhone, SecureString notes, Boolean isFavorite,
                                  Boolean protectionOff) throws InvalidVaultPasswordException, VaultException {
        boolean success = bankAccountHelper.createAccount(accountNumber, bankUserName, tag, bankPhone, notes, isFavorite, protectionOff);
        if (success) {
            // Refreshes only stale helpers; the new item's helper is expected to be stale after
            // the create.
            refreshCache();
        }
        return success;
    }

    /**
     * add the bank account with response,
     * Create a bank-account item and return the server response
     * format
     * @param accountNumber account number
     * @param accountName account name
     * @param accountType account type
     * @param bankAddress bank address
     * @param bankName bank name
     * @param bankRoutingNum  bank rounting number
     * @param notes notes
     * @param isFavorite give the value of "isFavorite"
     * @param protectionOff "isProtectionOff" value
     * @return BankAccount a bank account object
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException throws the Vault Exception when fail to add new bank account
     */
    public BankAccount addBankAccountWithResponse(SecureString accountNumber, SecureString accountName,
                                                  SecureString accountType, SecureString bankAddress,
                                                  SecureString bankName, SecureString bankRoutingNum,
                                                  SecureString notes, Boolean isFavorite,
                                                  Boolean protectionOff) throws InvalidVaultPasswordException, VaultException {
        BankAccount bankAccount = bankAccountHelper.createFullAccount(accountNumber, accountName, accountType,
                bankAddress, bankName,bankRoutingNum,notes, isFavorite, protectionOff);
        // Only a result with a server id counts as created and triggers the refresh.
        if (bankAccount != null && bankAccount.getId() != null) {
            refreshCache();
        }
        return bankAccount;
    }

    /**
     * add a credit card
     * @param issuerNumber issuer number
     * @param expirationDate expiration date
     * @param cardName card name
     * @param cardOnFile "card on file"
     * @param verificationValue verification value
     * @param billingAddressName billing address name
     * @param addressLine1 address line 1
     * @param addressLine2 address line 2
     * @param city city
     * @param state state
     * @param zip zip
     * @param isFavorite give the value of "isFavorite"
     * @param protectionOff "isProtectionOff" value
     * @return true if adding successful, false if not
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException throws the Vault Exception when fail to add new credit card
     */
    public boolean addCreditCard(SecureString issuerNumber, SecureString expirationDate, SecureString cardName,
                                SecureString cardOnFile, SecureString verificationValue, SecureString billingAddressName,
                                SecureString addressLine1, SecureString addressLine2, SecureString city,
                                SecureString state, String zip,
                                Boolean isFavorite, Boolean protectionOff) throws InvalidVaultPasswordException, VaultException {
        boolean success = creditCardHelper.createCard(issuerNumber, expirationDate, cardName,
                cardOnFile, verificationValue, billingAddressName,
                addressLine1, addressLine2, city,
                state, zip,
                isFavorite, protectionOff);
        if (success) {
            refreshCache();
        }
        return success;
    }

    /**
     * add the credit card with response 
     * @param issuerNumber issuer number
     * @param expirationDate expiration date
     * @param cardName card name
     * @param cardOnFile "card on file"
     * @param verificationValue verification value
     * @param billingAddressName billing address name
     * @param addressLine1 address line 1
     * @param addressLine2 address line 2
     * @param city city
     * @param state state code
     * @param zip zip
     * @param isFavorite give the value of "isFavorite"
     * @param protectionOff "isProtectionOff" value
     * @return the created card
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException throws the Vault Exception when fail to add new credit card
     */
    public CreditCard addCreditCardWithResponse(SecureString issuerNumber, SecureString expirationDate, SecureString cardName,
                                                SecureString cardOnFile, SecureString verificationValue, SecureString billingAddressName,
                                                SecureString addressLine1, SecureString addressLine2, SecureString city,
                                                SecureString state, String zip,
                                                Boolean isFavorite, Boolean protectionOff) throws InvalidVaultPasswordException, VaultException {
        CreditCard card = creditCardHelper.addCard(issuerNumber, expirationDate, cardName,
                cardOnFile, verificationValue, billingAddressName,
                addressLine1, addressLine2, city,
                state, zip,
                isFavorite, protectionOff);
        // Only the card list is reloaded, not the full cache.
        if (card != null && card.getId() != null) {
            VaultsLoader.getInstance().loadVaults(VaultsLoader.VaultDataType.WALLET_CREDIT_CARD);
        }
        return card;
    }

    /**
     * add the identity
     * @param firstName first name
     * @param lastName last name
     * @param middleName middle name
     * @param prefix prefix
     * @param suffix suffix
     * @param company company name
     * @param workTitle work title
     * @param eMail eMail attribute
     * @param primaryPhone primary phone
     * @param primaryAPN primary number
     * @param notes notes
     * @param isFavorite give the value of "isFavorite"
     * @param protectionOff "isProtectionOff" value
     * @return true if adding successful, false if not
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException throws the Vault Exception when fail to add new identity
     */
    public boolean addIdentity(SecureString firstName, SecureString lastName,
                                SecureString middleName, SecureString prefix,
                                SecureString suffix, SecureString company,
                                SecureString workTitle, SecureString eMail,
                                SecureString primaryPhone, SecureString primaryAPN,
                                SecureString notes, SecureString date, SecureString address1,
                                SecureString address2, Boolean isFavorite, Boolean protectionOff,
                                SecureString country,
                                SecureString city, SecureString state,
                                SecureString postalCode1, SecureString postalCode2,
                                SecureString workPhone,SecureString homePhone,
                                SecureString work2Phone, SecureString work3Phone,
                                SecureString work4Phone, SecureString homeFaxPhone,
                                SecureString workFaxPhone, SecureString pagerPhone,
                                SecureString mobilePhone, SecureString mobilePhone2,
                                Boolean protectAction,
                                SecureString website, SecureString homeePhoneExt) throws InvalidVaultPasswordException, VaultException {
        boolean success = identityHelper.createIdentity(
                firstName, lastName,
                middleName, prefix,
                suffix, company,
                workTitle, eMail,
                primaryPhone, primaryAPN,
                notes, date, address1,
                address2, isFavorite, protectionOff,
                country,
                city, state,
                postalCode1, postalCode2,
                workPhone, homePhone,
                work2Phone,work3Phone,
                work4Phone, homeFaxPhone,
                workFaxPhone, pagerPhone,
                mobilePhone, mobilePhone2,
                protectAction,
                website, homeePhoneExt);

        if (success) {
            refreshCache();
        }
        return success;
    }

    /**
     * add the identity with response
     * @param firstName first name
     * @param lastName last name
     * @param middleName middle name
     * @param prefix prefix
     * @param suffix suffix
     * @param company company name
     * @param workTitle work title
     * @param eMail eMail
     * @param primaryPhone primary phone
     * @param primaryAPN primary number
     * @param notes notes
     * @param date last verified date
     * @param address1 address1
     * @param address2 address2
     * @param isFavorite give the value of "isFavorite"
     * @param protectionOff "isProtectionOff" value
     * @param country country
     * @param city city
     * @param state state
     * @return the created identity
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException throws the Vault Exception when fail to add new identity
     */
    public Identity addIdentityWithResponse(SecureString firstName, SecureString lastName,
                                                SecureString middleName, SecureString prefix,
                                                SecureString suffix, SecureString company,
                                                SecureString workTitle, SecureString eMail,
                                                SecureString primaryPhone, SecureString primaryAPN,
                                                SecureString notes, SecureString date, SecureString address1,
                                                SecureString address2, Boolean isFavorite, Boolean protectionOff,
                                                SecureString country,
                                                SecureString city, SecureString state,
                                                SecureString postalCode1, SecureString postalCode2,
                                                SecureString workPhone,SecureString homePhone,
                                                SecureString work2Phone, SecureString work3Phone,
                                                SecureString work4Phone, SecureString homeFaxPhone,
                                                SecureString workFaxPhone, SecureString pagerPhone,
                                                SecureString mobilePhone, SecureString mobilePhone2,
                                                Boolean protectAction,
                                                SecureString website, SecureString homeePhoneExt) throws InvalidVaultPasswordException, VaultException {
        Identity identity = identityHelper.createIdentityObject(
                firstName, lastName,
                middleName, prefix,
                suffix, company,
                workTitle, eMail,
                primaryPhone, primaryAPN,
                notes, date, address1,
                address2, isFavorite, protectionOff,
                country,
                city, state,
                postalCode1, postalCode2,
                workPhone, homePhone,
                work2Phone,work3Phone,
                work4Phone, homeFaxPhone,
                workFaxPhone, pagerPhone,
                mobilePhone, mobilePhone2,
                protectAction,
                website, homeePhoneExt);
        if (identity != null && identity.getId() != null) {
            refreshCache();
        }
        return identity;
    }

    /**
     * add the login
     * @param loginName login name
     * @param password password
     * @param uri url
     * @param localUri local url
     * @param isFavorite give the value of "isFavorite"
     * @param neverSave is "NeverSave" or not
     * @return true if adding successful, false if not
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException throws the Vault Exception when fail to add new login
     */
    public boolean addLogin(SecureString loginName, SecureString password, SecureString uri,
                                SecureString localUri,Boolean applicationId,Boolean isFavorite, Boolean protectionOff, Boolean neverSave, byte[] icon, SecureString title)
            throws InvalidVaultPasswordException, VaultException, InvalidKeyException {
        Login result = loginHelper.createLogin(loginName, password, uri,
                localUri, applicationId, isFavorite, protectionOff, neverSave, icon, title, appContext);
        if (null != result) {
            refreshCache();
        }
        return result != null;
    }

    /**
     * add the login with response,
     * Create a login item and return the server response
     * format
     *
     * @param loginName     login name
     * @param password      password
     * @param uri           login url
     * @param isFavorite    favorite or not
     * @param protectionOff protect or not
     * @return Login item
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException                throws the Vault Exception when fail to add new login
     */
    public Login addLoginWithResponse(SecureString loginName, SecureString password, SecureString uri,
                                              SecureString localUri,Boolean applicationId, Boolean isFavorite, Boolean protectionOff, Boolean neverSave, byte[] icon, SecureString title)
            throws InvalidVaultPasswordException, VaultException, InvalidKeyException {
        Login result = loginHelper.createLogin(loginName, password, uri,
                localUri, applicationId, isFavorite, protectionOff,
                neverSave,icon,title,appContext);
        if (null != result) {
            refreshCache();
        }
        return result;
    }

    /**
     * add multiple vault items,
     * return false when the list is null or empty
     * @param idscObjects vault items
     * @return true if the items were created, otherwise false
     */
    public boolean addMultipleVaultItems(List<IdscObject> idscObjects) {
        // A null or empty list is refused without calling the client.
        if (idscObjects != null && !idscObjects.isEmpty()) {
            boolean success = idscClient.createMultiple(idscObjects);
            if (success) {
                // A batch can hold several types, so every vault list is reloaded.
                VaultsLoader.getInstance().loadVaults();
            }
            return success;
        }
        return false;
    }

    /**
     * add a note
     * @param title title
     * @param content content
     * @param isProtected give the value of "isProtected"
     * @param isFavorite give the value of "isFavorite"
     * @return true if adding successful, false if not
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException throws the Vault Exception when fail to add new note
     */
    public boolean addNote(SecureString title, SecureString content, Boolean isProtected, Boolean isFavorite)
            throws InvalidVaultPasswordException, VaultException {
        boolean success = noteHelper.executeAddNote(title, content, isProtected, isFavorite);
        if (success) {
            refreshCache();
        }
        return success;
    }

    /**
     * add a note with response
     * @param title title
     * @param content content
     * @param isProtected give the value of "isProtected"
     * @param isFavorite give the value of "isFavorite"
     * @return note object
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException throws the Vault Exception when fail to add new note
     */
    public Note addNoteWithResponse(SecureString title, SecureString content, Boolean isProtected, Boolean isFavorite)
            throws InvalidVaultPasswordException, VaultException {
        Note note = noteHelper.executeAddNoteWithResponse(title, content, isProtected, isFavorite);
        if (note != null && note.getId() != null) {
            refreshCache();
        }
        return note;
    }

    /**
     * add a tag item
     * @param guidTagId  guid for Tag
     * @param guidVaultItem guid for vault item
     * @param type vault data type
     * @return true if add successfully, false if fail.
     */
    public boolean addTagItem(String guidTagId, String guidVaultItem, VaultsLoader.VaultDataType type) {

        boolean success = tagHelper.addItemToTag(guidTagId, guidVaultItem, type);
        if (success) {
            VaultsLoader.getInstance().loadVaults(VaultsLoader.VaultDataType.TAGS);
        }
        return success;
    }

    /**
     * add a new Tag item.
     * @param tagName tag name to be created
     * @param vaultItemId tag item id
     * @param type vault data type
     * @return true if add successfully, false if fail.
     */
    public boolean addTagWithItem(SecureString tagName, String vaultItemId, VaultsLoader.VaultDataType type) {
        // A null name is refused before reaching the helper.
        if (tagName == null) {
            return false;
        }

        boolean success = tagHelper.createTag(tagName, vaultItemId, type);

        if (success) {
            VaultsLoader.getInstance().loadVaults(VaultsLoader.VaultDataType.TAGS);
        }

        return success;
    }

    /**
     * close the vault
     * Locks the vault and drops the helper caches.
     */
    public void closeVault() {
        IdscClientFactory.getIdscClient(appContext).closeVault();
        // Helpers are dropped after the client closes, so later getters return their empty results
        // instead of old decrypted data.
        resetHelpers();
        AuthStateHolder.CLIENT.setStatus(AuthStatus.NA_AUTH_OK);
    }

    /**
     * create a credit card object
     * @param issuerNumber issuer number
     * @param expirationDate expiration date
     * @param cardName card name
     * @param cardOnFile "card on file"
     * @param verificationValue verification value
     * @param billingAddressName billing address name
     * @param addressLine1 address line 1
     * @param addressLine2 address line 2
     * @param city city
     * @param state state code
     * @param zip zip
     * @param isFavorite give the value of "isFavorite"
     * @param protectionOff "isProtectionOff" value
     * @param issuerName issuer name
     * @param icon icon
     * @param dateCreate date create
     * @param lastUpdated last updated date
     * @param lastReferenced last referenced
     * @param linkedTo linked to
     * @return card object
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException throws the Vault Exception when fail to add new credit card.
     */
    public CreditCard constructCreditCardObject(SecureString issuerNumber, SecureString expirationDate, SecureString cardName,
                                                SecureString cardOnFile, SecureString verificationValue, SecureString billingAddressName,
                                                SecureString addressLine1, SecureString addressLine2, SecureString city,
                                                SecureString state, String zip,
                                                Boolean isFavorite, Boolean protectionOff,
                                                SecureString issuerName, SecureString icon, long dateCreate, long lastUpdated,
                                                SecureString lastReferenced, SecureString linkedTo, String guid) throws InvalidVaultPasswordException, VaultException {
        CreditCard card = creditCardHelper.buildNewCard(issuerNumber, expirationDate, cardName,
                cardOnFile, verificationValue, billingAddressName,
                addressLine1, addressLine2, city,
                state, zip,
                isFavorite, protectionOff,
                issuerName, icon, dateCreate, lastUpdated,
                lastReferenced, linkedTo, guid);
        return card;
    }

    /**
     * create a note object
     * @param title title
     * @param content content
     * @param isProtected give the value of "isProtected"
     * @param isFavorite give the value of "isFavorite"
     * @param category category
     * @param dateCreate date create
     * @param lastUpdated last updated date
     * @param linkedTo linked to
     * @return Note object
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException throws the Vault Exception when fail to add new note
     */
    public Note constructNoteObject(SecureString title, SecureString content, Boolean isProtected, Boolean isFavorite,
                                    SecureString category, long dateCreate, long lastUpdated, String linkedTo) throws InvalidVaultPasswordException, VaultException {
        Note note = noteHelper.buildNote(title, content, isProtected, isFavorite, category, dateCreate, lastUpdated, linkedTo);
        return note;
    }

    /**
     * create the pin
     * @param pin pin
     * @return true if creating pin successfully, false if not
     * @throws IOException       io exception
     * @throws AuthExpireException authentication expired
     * @throws InvalidKeyException invalid key exception
     * @throws NAGUIDMismatchException account GUID does not match
     * @throws PINInCorrectException incorrect PIN number
     * @throws AccountNotExistException account not exist exception.
     * @throws ServerSideException server side error
     */
    public boolean createPin(SecureString pin) throws IOException, AuthExpireException, InvalidKeyException,
            NAGUIDMismatchException, PINInCorrectException, AccountNotExistException, ServerSideException,
            RatingThresholdException, UnableToRetrieveAccessTokenException {
        try {
            // Runs first, so a rate-limited attempt never reaches registerPin.
            IdscUtils.isPinRateLimited();
            IdscClient idscClient = IdscClientFactory.getIdscClient(appContext);
            idscClient.registerPin(pin);
            return true;
        } catch (VaultException ex) {
            return false;
        }
    }

    /**
     * create the vault
     * @param password vault password
     * @param hint vault password hint
     * @return true if creating successfully, false if not
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws IOException  IO exception
     * @throws AuthExpireException authentication timeout error when create vault.
     * @throws VaultException vault exception
     * @throws RatingThresholdException rating threshold error
     * @throws UnableToRetrieveAccessTokenException token retrieve error
     */
    public boolean createVault(SecureString password, String hint) throws InvalidVaultPasswordException,
            IOException, AuthExpireException, RatingThresholdException, VaultException, UnableToRetrieveAccessTokenException {
        IdscClient idscClient = IdscClientFactory.getIdscClient(appContext);
        idscClient.register(password, hint);
        return true;
    }

    /**
     * Create recovery kit V2
     * @param vaultPasswordHint vault user defined hint
     * @param vaultPassword vault recovery kit password
     * @return true if create the "Recovery Kit V2" data online successfully; false if not.
     * @throws InvalidVaultPasswordException vault password invalid
     * @throws IOException I/O exception
     * @throws AuthExpireException authentication time out error
     * @throws VaultException vault exception
     * @throws RatingThresholdException rating threshold error
     * @throws UnableToRetrieveAccessTokenException token retrieve error
     */
    public boolean createVaultRecoveryKitV2(String vaultPasswordHint, SecureString vaultPassword) throws InvalidVaultPasswordException,
            IOException, AuthExpireException, VaultException, RatingThresholdException, UnableToRetrieveAccessTokenException {
        IdscClient idscClient = IdscClientFactory.getIdscClient(appContext);
        idscClient.createVaultRecoveryKitV2(vaultPasswordHint, vaultPassword);
        return true;
    }

    /**
     * delete the associated url
     * @param associatedUrlGuid associated url guid
     * @return true if deleting associated successfully, otherwise return false
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException vault exception
     */
    public boolean deleteAssociatedUrl(String associatedUrlGuid) throws InvalidVaultPasswordException, VaultException {

        boolean success = associatedUrlHelper.deleteAssociatedUrl(associatedUrlGuid);

        if (success) {
            VaultsLoader.getInstance().loadVaults(VaultsLoader.VaultDataType.ASSOCIATED_URL);
        }
        return success;
    }

    /**
     * delete the authenticator
     * @param authenticatorGuid authenticator guid
     * @return true if deleting authenticator pair successfully, otherwise return false
     */
    public boolean deleteAuthenticator(String authenticatorGuid) throws InvalidVaultPasswordException, VaultException {
        boolean success = authenticatorHelper.deleteAuthenticator(authenticatorGuid);

        if (success) {
            VaultsLoader.getInstance().loadVaults(VaultsLoader.VaultDataType.AUTHENTICATOR);
        }
        return success;
    }

    /**
     * delete the bank account
     * @param accountGuid account guid
     * @return true if deleting bank account successfully, otherwise return false
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException vault exception
     */
    public boolean deleteBankAccount(String accountGuid) throws InvalidVaultPasswordException, VaultException {
        boolean success = bankAccountHelper.deleteAccount(accountGuid);
        if (success) {
            refreshCache();
        }
        return success;
    }

    /**
     * delete the credit card
     * @param creditCardGuid credit card guid
     * @return true if deleting credit card successfully, otherwise return false.
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException vault exception
     */
    public boolean deleteCreditCard(String creditCardGuid) throws InvalidVaultPasswordException, VaultException {
        boolean success = creditCardHelper.executeDeleteCreditCard(creditCardGuid);
        if (success) {
            VaultsLoader.getInstance().loadVaults(VaultsLoader.VaultDataType.WALLET_CREDIT_CARD);
        }
        return success;
    }

    /**
     * delete the file
     * @param fileGuid file guid
     * @return true if deleting file successfully, otherwise return false
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException vault exception
     */
    public boolean deleteFile(String fileGuid) throws InvalidVaultPasswordException, VaultException {
        boolean success = fileHelper.deleteFile(fileGuid);

        if (success) {
            VaultsLoader.getInstance().loadVaults(VaultsLoader.VaultDataType.FILE);
        }
        return success;
    }

    /**
     * delete the identity
     * @param identityGuid identity guid
     * @return true if deleting identity successfully, otherwise return false
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException vault exception
     */
    public boolean deleteIdentity(String identityGuid, String creditCardsLinkTo) throws InvalidVaultPasswordException, VaultException {
        boolean success = identityHelper.deleteIdentity(identityGuid, creditCardsLinkTo);
        if (success) {
            refreshCache();
        }
        return success;
    }

    /**
     * delete the login
     * @param loginGuid login guid
     * @return true if deleting login successfully, otherwise return false
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException vault exception
     */
    public boolean deleteLogin(String loginGuid) throws InvalidVaultPasswordException, VaultException {
        boolean success = loginHelper.deleteLogin(loginGuid);
        if (success) {
            VaultsLoader.getInstance().loadVaults(VaultsLoader.VaultDataType.LOGINS);
        }
        return success;
    }

    /**
     * delete the login history
     * @param historyGuid login history guid
     * @return true if deleting login history successfully, otherwise return false
     */
    public boolean deleteLoginHistory(String historyGuid) throws InvalidVaultPasswordException, VaultException {
        boolean success = loginHistoryHelper.deleteHistory(historyGuid);

        if (success) {
            VaultsLoader.getInstance().loadVaults(VaultsLoader.VaultDataType.LOGIN_HISTORY);
        }
        return success;
    }

    /**
     * delete the ignored breach login
     * @param ignoredBreachGuid guid for ignored breach.
     * @return true if deleting the ignored breach successfully,  otherwise return false
     */
    public boolean deleteLoginIgnoredBreaches(String ignoredBreachGuid) throws InvalidVaultPasswordException, VaultException {
        boolean success = loginIgnoredBreachesHelper.deleteLoginBreach(ignoredBreachGuid);

        if (success) {
            VaultsLoader.getInstance().loadVaults(VaultsLoader.VaultDataType.LOGIN_IGNORED_BREACHES);
        }
        return success;
    }

    /**
     * delete the note
     * @param noteGuid note guid
     * @return true if deleting note successfully, otherwise return false
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException vault exception
     */
    public boolean deleteNote(String noteGuid) throws InvalidVaultPasswordException, VaultException {
        boolean success = noteHelper.executeDeleteNote(noteGuid);

        if (success) {
            VaultsLoader.getInstance().loadVaults(VaultsLoader.VaultDataType.NOTES);
        }
        return success;
    }

    /**
     * delete the PIN number
     * @throws InvalidKeyException invalid key exception
     * @throws RatingThresholdException rating threshold error
     * @throws IOException I/O exception
     * @throws AuthExpireException authentication timeout error
     * @throws NAGUIDMismatchException account GUID does not match
     * @throws PINInCorrectException incorrect pin number
     * @throws AccountNotExistException account not exist
     * @throws ServerSideException server side error
     */
    public void deletePIN() throws InvalidKeyException, RatingThresholdException, IOException, AuthExpireException, NAGUIDMismatchException,
            PINInCorrectException, AccountNotExistException, ServerSideException, UnableToRetrieveAccessTokenException {
        IdscClient idscClient = IdscClientFactory.getIdscClient(appContext);
        idscClient.deletePIN();
    }

    /**
     * delete the password breach
     * @param passwordBreachGuid password-breach guid
     * @return true if deleting password breach info successfully, otherwise return false
     */
    public boolean deletePasswordBreaches(String passwordBreachGuid) throws InvalidVaultPasswordException, VaultException {
        boolean success = passwordBreachHelper.deletePasswordBreach(passwordBreachGuid);

        if (success) {
            VaultsLoader.getInstance().loadVaults(VaultsLoader.VaultDataType.PASSWORD_BREACHES);
        }
        return success;
    }

    /**
     * delete a tag item
     * @param tagGuid tagged guid
     * @param guid guid
     * @return true if deleting tag successfully,  otherwise return false
     */
    public boolean deleteTagItem(String tagGuid, String guid) throws InvalidVaultPasswordException, VaultException {

        boolean success = tagHelper.removeItemFromTag(tagGuid, guid);

        if (success) {
            VaultsLoader.getInstance().loadVaults(VaultsLoader.VaultDataType.TAGS);
        }
        return success;
    }

    /**
     * download recovery kit from server
     *
     * @param emergencyKitPassword the user defined password to protect the recovery kit.
     * @return True if download successfully; False if not
     */
    public boolean downloadRecoveryKit(String emergencyKitPassword) throws VaultException, VaultNotFoundException,
            InvalidVaultPasswordException, IOException, RatingThresholdException, AuthExpireException,
            AccountNotExistException, PINInCorrectAttemptsExceededException, NAGUIDMismatchException,
            ServerSideException, PINInCorrectException, UnableToRetrieveAccessTokenException {
        IdscClient idscClient = IdscClientFactory.getIdscClient(appContext);
        idscClient.downloadRecoveryKit(emergencyKitPassword);
        return true;
    }

    /**
     * encode vault password(return SecureBinary)
     * @param vaultPassword vault password
     * @return encoded vault password
     */
    public SecureBinary encodeVaultPassword(SecureString vaultPassword) {
        IdscClient idscClient = null;
        try {
            idscClient = IdscClientFactory.getIdscClient(appContext);
            SecureBinary encodedVaultPwd = idscClient.encodeVaultPassword(vaultPassword);
            return encodedVaultPwd;
        } catch (Exception e) {
            SentryLogcatAdapter.e(LOG_TAG, "Error getting encoded vault password");
        }
        return null;
    }

    /**
     * extend the session
     * @return true if extending the session successfully, otherwise return false
     * @throws IOException io exception
     * @throws RatingThresholdException rating threshold error
     * @throws UnableToRetrieveAccessTokenException token retrieve error
     */
    public boolean extendSession() throws IOException, RatingThresholdException, UnableToRetrieveAccessTokenException {
        idscClient = IdscClientFactory.getIdscClient(appContext);
        IdscClient.LoginResult extendResult = idscClient.extendSession();
        // On success the session counts as logged in again and the account name is reloaded from
        // preferences.
        if (extendResult == IdscClient.LoginResult.SUCCESS) {
            AuthStateHolder.CLIENT.setStatus(AuthStatus.NA_AUTH_OK);
            loggedInAccount = IdscPreference.getNA();
            return true;
        }
        // Network and rate-limit results are thrown so the caller can retry; any other result is
        // treated as a lost session.
        if (extendResult == IdscClient.LoginResult.NETWORK_ERROR) {
            throw new IOException("Communication with IDSafe server error.");
        }

        if (extendResult == IdscClient.LoginResult.REACH_RATING_THRESHOLD) {
            throw new RatingThresholdException("Too many incorrect attempts has disabled your user-id. Please try again in an hour.");
        }

        // Any other result: re-initialize the login state.
        init();
        return false;
    }

    /**
     * force the data to refresh cache
     */
    public synchronized void forceRefresh() {
        // Unlike refreshCache, every existing helper reloads here whether or not its cache is
        // stale.
        if (!isVaultAuthOK()) {
            return;
        }
        if (loginHelper != null) {
            loginHelper.forceRefresh();
        }

        if (identityHelper != null) {
            identityHelper.forceRefresh();
        }

        if (creditCardHelper != null) {
            creditCardHelper.forceRefresh();
        }

        if (bankAccountHelper != null) {
            bankAccountHelper.forceRefresh();
        }

        if (noteHelper != null) {
            noteHelper.forceRefresh();
        }

        if (associatedUrlHelper != null) {
            associatedUrlHelper.forceRefresh();
        }

        if (authenticatorHelper != null) {
            authenticatorHelper.forceRefresh();
        }

        if (fileHelper != null) {
            fileHelper.forceRefresh();
        }

        if (deletedUnknownBreachHelper != null) {
            deletedUnknownBreachHelper.forceRefresh();
        }

        if (passwordBreachHelper != null) {
            passwordBreachHelper.forceRefresh();
        }

        if (loginHistoryHelper != null) {
            loginHistoryHelper.forceRefresh();
        }

        if (loginIgnoredBreachesHelper != null) {
            loginIgnoredBreachesHelper.forceRefresh();
        }

        if(tagHelper != null) {
            tagHelper.forceRefresh();
        }
    }

    /**
     * force a full sync of the local vault with the online vault.
     * @return the result of the sync.
     */
    public boolean forceSync() throws RatingThresholdException, AuthExpireException, VaultException, InvalidVaultPasswordException,
            IOException, VaultNotFoundException, PINInCorrectException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException, UnableToRetrieveAccessTokenException {
        IdscClient idscClient = IdscClientFactory.getIdscClient(appContext);
        return idscClient.forceSync();
    }

    /**
     * Get Address By Guid
     * @param addressGuid address guid
     * @return the address details
     */
    public HashMap<String,Object> getAddressByGuid(String addressGuid) {
        return identityHelper.getIdentityMap(addressGuid);
    }

    /**
     * get all logins
     * @return collection of IdscLoginItem.
     */
    public List<IdscLoginItem> getAllLogins() {
        return loginHelper.getLoginItems();
    }

    /**
     * Get All Tags
     * @return the vault items grouped by tag
     */
    public HashMap<String, HashMap<String, List<String>>> getAllTags() {
        return tagHelper.getItemsGroupedByTag();
    }

    /**
     * Get all vault items(logins to tags)
     * @return the vault items
     */
    public VaultItems getAllVaultItems() {
        // Refreshes first if any helper is stale or null.
        if(!isCacheValid()) {
            refreshCache();
        }

        // Stays null while the vault is locked, because the cache is only built on unlock.
        if(vaultDataCache != null) {
            return vaultDataCache.getAllVaultItems();
        }

        return null;
    }

    /**
     * Get Total Authenticator
     * @return the authenticator
     */
    public int getAuthenticatorNum() {
        // Count getters return 0 while the vault is locked instead of reading the null cache.
        if (!isVaultAuthOK()) {
            return 0;
        }

        return vaultDataCache.getTotalCount(VaultsLoader.VaultDataType.AUTHENTICATOR);
    }

    /**
     * get bank account by guid
     * @param bankAccountGuid bank account guid
     * @return the bank account details
     */
    public HashMap<String, Object> getBankAccountByGuid(String bankAccountGuid) {
        return bankAccountHelper.getAccountDetails(bankAccountGuid);
    }

    /**
     * Get Credit Card by guid
     * @param creditCardGuid credit card guid
     * @return the credit card details
     */
    public HashMap<String, Object> getCreditCardByGuid(String creditCardGuid) {
       return creditCardHelper.getCreditCardByGuid(creditCardGuid);
    }

    /**
     * get distinct password count
     * @return distinct password count
     */
    public long getDistinctPasswordCount() {

        if (!isVaultAuthOK()) {
            return 0;
        }
        if (loginHelper ==null) {
            return 0;
        }
        // Repeats count once, e.g. passwords a, b, a give 2.
        return loginHelper.getPasswords().stream().distinct().count();
    }

    /**
     * get distinct user name count
     * @return distinct user name count
     */
    public long getDistinctUserNameCount() {
        if (!isVaultAuthOK()) {
            return 0;
        }
        if (loginHelper ==null) {
            return 0;
        }
        return loginHelper.getUsernames().stream().distinct().count();
    }

    /**
     * Get encoded vault password.
     * @return an encoded vault password.
     */
    public SecureBinary getEncodedVaultPassword()
    {
        IdscClient idscClient = null;
        try {
            idscClient = IdscClientFactory.getIdscClient(appContext);
            SecureBinary encodedVaultPwd = idscClient.getEncodedVaultPassword();
            return encodedVaultPwd;
        } catch(Exception e) {
            SentryLogcatAdapter.e(LOG_TAG, "Error getting encoded vault password");
        }
        return null;
    }

    /**
     *  Get total favorites
     * @return total favorites.
     */
    public int getFavoritesCount() {
        if (!isVaultAuthOK()) {
            return 0;
        }
        return vaultDataCache.getTotalCount(VaultsLoader.VaultDataType.FAVORITES);
    }

    /**
     * Get Total Files
     * @return total file count
     */
    public int getFileNum() {
        if (!isVaultAuthOK()) {
            return 0;
        }

        return vaultDataCache.getTotalCount(VaultsLoader.VaultDataType.FILE);
    }

    /**
     * Get Total identities count
     * @return total identities count
     */
    public int getIdentitiesCount() {

        if (!isVaultAuthOK()) {
            return 0;
        }
        return vaultDataCache.getTotalCount(VaultsLoader.VaultDataType.IDENTITY);
    }

    /**
     * Get IdscClient
     * @return IdscClient
     */
    public IdscClient getIdscClient() {
        return idscClient;
    }

    /**
     * get logged in account
     * @return the logged in account
     */
    public String getLoggedInNortonAccount() {
        return loggedInAccount;
    }

    /**
     * get login by guid
     * @param loginGuid login guid
     * @return the login details
     */
    public HashMap<String, Object> getLoginByGuid(String loginGuid) {
        return loginHelper.getLoginDetails(loginGuid);
    }

    /**
     * Get the Login items count
     * @return total login items count
     */
    public int getLoginCount() {
        if (!isVaultAuthOK()) {
            return 0;
        }
        return vaultDataCache.getTotalCount(VaultsLoader.VaultDataType.LOGINS);
    }

    /**
     * Get the content of the notes by note guid
     * @param guid note guid
     * @return the note details
     */
    public HashMap<String,Object> getNoteByGuid(String guid) {
        return noteHelper.getNoteByGuid(guid);
    }

    /**
     * get notes totals
     * @return notes totals
     */
    public int getNotesCount() {

        if (!isVaultAuthOK()) {
            return 0;
        }

        return vaultDataCache.getTotalCount(VaultsLoader.VaultDataType.NOTES);
    }

    /**
     * get recovery kit v2
     * @param isEncrypted true : get encrypted recovery kit v2, false : get decrypted( plain text) recovery kit v2.
     * @return the recovery kit v2 formate
     * @throws InvalidVaultPasswordException vault password error
     * @throws IOException io exception
     * @throws AuthExpireException token authentication error
     * @throws VaultException vault exception
     * @throws RatingThresholdException rating threshold error
     * @throws UnableToRetrieveAccessTokenException token retrieve error
     */
    public VaultRecoveryKit getRecoveryKitV2(boolean isEncrypted) throws InvalidVaultPasswordException, IOException, AuthExpireException,
            VaultException, RatingThresholdException, UnableToRetrieveAccessTokenException {
        return IdscClientFactory.getIdscClient(appContext).getRecoveryKitV2(isEncrypted);
    }

    /**
     * Get the plain value of a secure string.
     * @param firstName the secure string
     * @return its text, or an empty string when it is null
     */
    protected String getString(SecureString firstName) {
        // A null value gives "" instead of throwing.
        return firstName == null ? "" : firstName.toString();
    }

    /**
     * get tag guid by tag name
     * @param tagName tag name
     * @return tag guid
     */
    public String getTagGuidByName(String tagName) {
        return tagHelper.findTagIdByName(tagName);
    }

    /**
     * get the tag name by the tag id
     * @param tagId The tag id to return the tag name for
     * @return tag name
     */
    public String getTagNameByGuid(String tagId) {
        return tagHelper.getTagName(tagId);
    }

    /**
     * Get a set tag name for vault items.
     * @param vaultItemGuid The ID of the item to return its tags
     * @return tag name set for the item which has been tagged.
     */
    @Nullable
    public Set<String> getTagNamesForVaultItem(String vaultItemGuid) {
        // Null rather than an empty set when no vault is unlocked.
        if (tagHelper == null) {
            return null;
        }

        return tagHelper.getTagNamesForItem(vaultItemGuid);
    }

    /**
     * Return the total number of tagged items.
     * @return numbers of tagged items.
     */
    public int getTaggedItemsCount() {
        return tagHelper.getTaggedItemCount();
    }

    /**
     * Get a set tag id for vault items.
     * @param vaultItemGuid The ID of the item to return its tags
     * @return tag guid set for the item which has been tagged.
     */
    @Nullable
    public Set<String> getTagsForVaultItem(String vaultItemGuid) {
        return tagHelper.getTagIdsForItem(vaultItemGuid);
    }

    /**
     * Get the total count of all tags
     * @return the total number of all tags
     */
    public int getTagsNum() {

        if (!isVaultAuthOK()) {
            return 0;
        }
        // 0 when the tag helper was never built.
        return tagHelper != null ? tagHelper.getCacheSize() : 0;
    }

    /**
     * get the vault data by position
     * @param vaultDataGuid vault data guid
     * @param position element position in a item
     * @param vaultDataType item data type
     * @return data value in the guid item
     */
    public String getVaultDataByPos(String vaultDataGuid, int position, VaultsLoader.VaultDataType vaultDataType) throws IllegalStateException {
        // Callers must check isVaultAuthOK first; a locked vault is signaled by an exception, not
        // by an empty string.
        if (!isVaultAuthOK()) {
            throw new IllegalStateException();
        }

        switch (vaultDataType) {

            case LOGINS:
                if (loginHelper != null) {
                    // The id is first mapped to its row in the helper's cache; an unknown id is
                    // logged and ends in "".
                    Integer positionInCache = getDataPositionOrLog(vaultDataGuid, loginHelper);
                    if (positionInCache != null) {
                        return loginHelper.getDataByPos(positionInCache, position);
                    }
                }
                break;
            case ADDRESSES:
                if (identityHelper != null) {
                    Integer positionInCache = getDataPositionOrLog(vaultDataGuid, identityHelper);
                    if (positionInCache != null) {
                        return identityHelper.getDataByPos(positionInCache, position);
                    }
                }
                break;
            case NOTES:
                if (noteHelper != null) {
                    Integer positionInCache = getDataPositionOrLog(vaultDataGuid, noteHelper);
                    if (positionInCache != null) {
                        return noteHelper.getDataByPos(positionInCache, position);
                    }
                }
                break;
            case WALLET_CREDIT_CARD:
                if (creditCardHelper != null) {
                    Integer positionInCache = getDataPositionOrLog(vaultDataGuid, creditCardHelper);
                    if (positionInCache != null) {
                        return creditCardHelper.getDataByPos(positionInCache, position);
                    }
                }
                break;
            case WALLET_BANK:
                if (bankAccountHelper != null) {
                    Integer positionInCache = getDataPositionOrLog(vaultDataGuid, bankAccountHelper);
                    if (positionInCache != null) {
                        return bankAccountHelper.getDataByPos(positionInCache, position);
                    }
                }
                break;
            case ASSOCIATED_URL:
                if (associatedUrlHelper != null) {
                    // For these types only the lookup (and its log line on a miss) happens; the
                    // result is always "".
                    getDataPositionOrLog(vaultDataGuid, associatedUrlHelper);
                    return "";
                }
                break;
            case AUTHENTICATOR:
                if (authenticatorHelper != null) {
                    getDataPositionOrLog(vaultDataGuid, authenticatorHelper);
                    return "";
                }
                break;
            case FILE:
                if (fileHelper != null) {
                    getDataPositionOrLog(vaultDataGuid, fileHelper);
                    return "";
                }
                break;
            case DELETED_UNKNOWN_BREACH:
                if (deletedUnknownBreachHelper != null) {
                    getDataPositionOrLog(vaultDataGuid, deletedUnknownBreachHelper);
                    return "";
                }
                break;
            case PASSWORD_BREACHES:
                if (passwordBreachHelper != null) {
                    getDataPositionOrLog(vaultDataGuid, passwordBreachHelper);
                    return "";
                }
                break;
            case LOGIN_HISTORY:
                if (loginHistoryHelper != null) {
                    getDataPositionOrLog(vaultDataGuid, loginHistoryHelper);
                    return "";
                }
                break;
            case LOGIN_IGNORED_BREACHES:
                if (loginIgnoredBreachesHelper != null) {
                    getDataPositionOrLog(vaultDataGuid, loginIgnoredBreachesHelper);
                    return "";
                }
                break;
            case TAGS:
                if (tagHelper != null) {
                    Integer positionInCache = getDataPositionOrLog(vaultDataGuid, tagHelper);
                    if (positionInCache != null) {
                        return tagHelper.getDataByPos(positionInCache, position);
                    }
                }
                break;
        }

        // Reached for an unknown id, a missing helper or an unhandled type.
        return "";
    }


    /**
     * Get all vault data object by guid
     * @param vaultDataGuid vault data guid
     * @param vaultDataType  vault type
     * @return corresponding vault data object in vault cache
     */
    public VaultDataObjectEntity getVaultDataObjectById(VaultsLoader.VaultDataType vaultDataType, String vaultDataGuid) {
        return vaultDataCache.getVaultDataObjectById(vaultDataType, vaultDataGuid);
    }

    /**
     * get vault item details by guid and vault data type
     * @param guid vault data guid
     * @param vaultDataType vault data type
     * @return the vault item details
     */
    public HashMap<String, Object> getVaultItemByGuid(VaultsLoader.VaultDataType vaultDataType, String guid) {
        // Only five types have a detail map; any other type gives null.
        switch (vaultDataType) {
            case LOGINS: {
                return getLoginByGuid(guid);
            }
            case ADDRESSES: {
                return getAddressByGuid(guid);
            }
            case NOTES: {
                return getNoteByGuid(guid);
            }
            case WALLET_CREDIT_CARD: {
                return getCreditCardByGuid(guid);
            }
            case WALLET_BANK: {
                return getBankAccountByGuid(guid);
            }

        }
        return null;
    }

    /**
     * get vault password hint
     * @return vault password hint
     */
    public String getVaultPasswordHint() {
       return IdscClientFactory.getIdscClient(appContext).getVaultPasswordHint();
    }

    /**
     * Get the total count of all Wallet Bank
     * @return the total count of all Wallet Banks
     */
    public int getWalletBankCount() {
        if (!isVaultAuthOK()) {
            return 0;
        }
        return vaultDataCache.getTotalCount(VaultsLoader.VaultDataType.WALLET_BANK);
    }


    /**
     * Get the total count of Wallet(Wallet Banks+ Credit Cards)
     * @return total count of Wallet(Wallet Banks+ Credit Cards)
     */
    public int getWalletCount() {
        if (!isVaultAuthOK()) {
            return 0;
        }
        // Sum of the two wallet counts, e.g. 2 bank accounts and 3 cards give 5.
        return getWalletBankCount()+getWalletCreditCardCount();
    }

    /**
     * Get the total count of all Wallet CreditCard
     * @return the total count of all Wallet CreditCard.
     */
    public int getWalletCreditCardCount() {
        if (!isVaultAuthOK()) {
            return 0;
        }
        return vaultDataCache.getTotalCount(VaultsLoader.VaultDataType.WALLET_CREDIT_CARD);
    }

    /**
     * Handle message
     * @param msg message
     * @return true
     */
    @Override
    public boolean handleMessage(Message msg) {
        // message 3 clears the web view cache
        if (msg.what == 3) {
            Utils.clearWebViewAppCache(appContext);
        }
        return true;
    }

    /**
     * Is the current account has a cache file locally
     * @return ture means local cache file is existed; false means local cache file is non-existed
     */
    public boolean hasCache() {
        return IdscClientFactory.getIdscClient(appContext).hasCache(loggedInAccount);
    }

    /**
     * Does the current account has a security pin?
     * @return true means PIN is existed; false means PIN is not existed
     */
    public boolean hasPIN() {
       return IdscClientFactory.getIdscClient(appContext).hasPIN();
    }

    /**
     * initialize the idsc
     */
    public void init() {
        // Drops every helper and the cache, so data from an earlier session is not served;
        // initHelperClasses() recreates them on the next unlock.
        loginHelper = null;
        noteHelper = null;
        identityHelper = null;
        creditCardHelper = null;
        bankAccountHelper = null;
        associatedUrlHelper = null;
        authenticatorHelper = null;
        fileHelper = null;
        deletedUnknownBreachHelper = null;
        passwordBreachHelper = null;
        loginHistoryHelper = null;
        loginIgnoredBreachesHelper = null;
        tagHelper = null;
        vaultDataCache = null;
        idscClient = IdscClientFactory.getIdscClient(appContext);
        String loginedNa = IdscPreference.getNA();
        // The stored refresh token decides the starting status: with one the account counts as
        // logged in (NA_AUTH_OK) without a new sign-in, otherwise the status goes back to
        // NOT_LOGIN and the account is cleared.
        if (idscClient.hasRefreshToken(loginedNa)) {
            AuthStateHolder.CLIENT.setStatus(AuthStatus.NA_AUTH_OK);
            loggedInAccount = loginedNa;
        } else {
            AuthStateHolder.CLIENT.setStatus(AuthStatus.NOT_LOGIN);
            loggedInAccount = "";
        }
    }

    /**
     * init helper classes
     */
    public void initHelperClasses() {

        // The cache and the tag helper are built first because the login, note, identity, card and
        // bank helpers take both in their constructors.
        vaultDataCache = new VaultDataCache();
        tagHelper = new TagsHelper(idscClient, vaultDataCache);
        loginHelper = new LoginHelper(idscClient, vaultDataCache, tagHelper);
        noteHelper = new NoteHelper(idscClient, vaultDataCache, tagHelper);
        identityHelper = new IdentityHelper(idscClient, vaultDataCache, tagHelper);
        creditCardHelper = new CreditCardHelper(idscClient, vaultDataCache, tagHelper);
        bankAccountHelper = new BankAccountHelper(idscClient,vaultDataCache, tagHelper);
        associatedUrlHelper = new AssociatedUrlHelper(idscClient);
        authenticatorHelper = new AuthenticatorHelper(idscClient);
        fileHelper = new FileHelper(idscClient);
        deletedUnknownBreachHelper = new UnknownBreachHelper(idscClient);
        passwordBreachHelper = new PasswordBreachHelper(idscClient);
        loginHistoryHelper = new LoginHistoryHelper(idscClient);
        loginIgnoredBreachesHelper = new LoginBreachHelper(idscClient);
    }

    /**
     * is cache valid?
     * @return true means fields caches are valid, otherwise return false
     */
    public boolean isCacheValid() {
       // True only when all thirteen helpers exist and are valid, so a locked vault always reports
       // false.
       if (loginHelper != null && loginHelper.isCacheValid() &&
               noteHelper != null && noteHelper.isCacheValid() &&
               identityHelper != null && identityHelper.isCacheValid() &&
               creditCardHelper != null && creditCardHelper.isCacheValid() &&
               bankAccountHelper != null && bankAccountHelper.isCacheValid() &&
               associatedUrlHelper != null && associatedUrlHelper.isCacheValid() &&
               authenticatorHelper != null && authenticatorHelper.isCacheValid() &&
               fileHelper != null && fileHelper.isCacheValid() &&
               deletedUnknownBreachHelper != null && deletedUnknownBreachHelper.isCacheValid() &&
               passwordBreachHelper != null && passwordBreachHelper.isCacheValid()&&
               loginHistoryHelper != null && loginHistoryHelper.isCacheValid() &&
               loginIgnoredBreachesHelper != null && loginIgnoredBreachesHelper.isCacheValid()&&
               tagHelper != null && tagHelper.isCacheValid()) {
           return true;
       }

       return false;
    }

    /**
     * check is already identity exist
     * @param firstName  first name
     * @return true if this identity is already existed, otherwise return flase.
     */
    public boolean isIdentityAlreadyExist(String firstName) {
        return identityHelper.containsGuid(firstName);
    }

    /**
     * is local vault empty
     * @return true means local vault has no data, otherwise false
     */
    public boolean isLocalVaultEmpty() {
        return IdscClientFactory.getIdscClient(appContext).isLocalVaultEmpty();
    }
    /**
     * check whether a login is already exist in cache by guid or not
     * @param loginGuid login guid
     * @return true if this login is exist already, otherwise return false.
     */
    public boolean isLoginExistByGuid(String loginGuid) {
        // Empty id, locked vault or no login helper all give false rather than an exception.
        if (TextUtils.isEmpty(loginGuid) || !IDSCManager.getInstance().isVaultAuthOK() || loginHelper == null) {
            return false;
        }
        return loginHelper.getDataPosition(loginGuid) != null;
    }

    /**
     * Is the current account already has A/N auth&auth token
     * @return auth status
     */
    public boolean isNaAuthOK() {
        return AuthStateHolder.CLIENT.isNaAuthOK();
    }

    /**
     * is the online vault empty?
     * @return true if online vault is empty; otherwise false
     * @throws IOException IO exception
     * @throws AuthExpireException authentication timeout error
     */
    public boolean isOnlineVaultEmpty() throws IOException, AuthExpireException {
        return IdscClientFactory.getIdscClient(appContext).isOnlineVaultEmpty();
    }

    /**
     * is vault authentication ok?
     * @return true means the vault auth is ok; otherwise false means the vault auth is failed.
     */
    public boolean isVaultAuthOK() {
        return AuthStateHolder.CLIENT.isVaultAuthOK();
    }

    /**
     * is vault empty?
     * @return true means vault has no data; otherwise false
     * @throws IOException IO exception
     * @throws AuthExpireException authentication token timeout error
     */
    public boolean isVaultEmpty() throws IOException, AuthExpireException, UnableToRetrieveAccessTokenException {
        return IdscClientFactory.getIdscClient(appContext).isVaultEmpty();
    }

    /**
     * Returns false for an empty id or a locked vault before any helper is read.
     */
    public boolean isVaultItemExistByGuid(String vaultDataGuid, VaultsLoader.VaultDataType vaultDataType) {
        if (TextUtils.isEmpty(vaultDataGuid) || !IDSCManager.getInstance().isVaultAuthOK()) {
            return false;
        }

        // a missing helper falls through to the next case
        switch (vaultDataType) {
            case LOGINS:
                if (loginHelper != null) {
                    return loginHelper.getDataPosition(vaultDataGuid) != null;
                }
            case ADDRESSES:
                if (identityHelper != null) {
                    return identityHelper.getDataPosition(vaultDataGuid) != null;
                }
            case NOTES:
                if (noteHelper != null) {
                    return noteHelper.getDataPosition(vaultDataGuid) != null;
                }
            case WALLET_CREDIT_CARD:
                if (creditCardHelper != null) {
                    return creditCardHelper.getDataPosition(vaultDataGuid) != null;
                }
            case WALLET_BANK:
                if (bankAccountHelper != null) {
                    return bankAccountHelper.getDataPosition(vaultDataGuid) != null;
                }
            case ASSOCIATED_URL:
                if (associatedUrlHelper != null) {
                    return associatedUrlHelper.getDataPosition(vaultDataGuid) != null;
                }   
            case AUTHENTICATOR:
                if (authenticatorHelper != null) {
                    return authenticatorHelper.getDataPosition(vaultDataGuid) != null;
                }   
            case FILE:
                if (fileHelper != null) {
                    return fileHelper.getDataPosition(vaultDataGuid) != null;
                }
            case DELETED_UNKNOWN_BREACH:
                if (deletedUnknownBreachHelper != null) {
                    return deletedUnknownBreachHelper.getDataPosition(vaultDataGuid) != null;
                }
            case PASSWORD_BREACHES:
                if (passwordBreachHelper != null) {
                    return passwordBreachHelper.getDataPosition(vaultDataGuid) != null;
                }
            case LOGIN_HISTORY:
                if (loginHistoryHelper != null) {
                    return loginHistoryHelper.getDataPosition(vaultDataGuid) != null;
                }
            case LOGIN_IGNORED_BREACHES:
                if (loginIgnoredBreachesHelper != null) {
                    return loginIgnoredBreachesHelper.getDataPosition(vaultDataGuid) != null;
                }
            case TAGS:
                if(tagHelper != null) {
                    return tagHelper.getDataPosition(vaultDataGuid) != null;
                }
        }

        return false;
    }

    /**
     * log out the account
     */
    public void logout(String nortonAppName, String field1, String field2) {
        // The flag is cleared on every logout, so it only marks the one manualLogout call that set
        // it.
        if (manualLogoutRequested) {
            manualLogoutRequested = false;
        }
        // The local cache is purged only while an account is logged in; with NOT_LOGIN there is
        // nothing tied to an account.
        if (isNaAuthOK()) {
            IdscClientFactory.getIdscClient(appContext).purgeCache("0");
            loggedInAccount = "";
        }
        Utils.clearWebViewAppCache(appContext);
        // init() runs after the purge, so hasRefreshToken decides the new status once the cache is
        // gone.
        init();
        clearAuthCookie();
        // Runs last; it matches file names against the stored NA GUID, so that value must still be
        // readable at this point.
        deleteLocalCacheFiles();
    }


    /**
     * logout requested manually by the user; behaves like logout()
     * @param nortonAppName  name of the calling application
     * @param field1 a free text string for logging
     * @param field2 a free text string for logging
     */
    public void manualLogout(String nortonAppName, String field1, String field2) {
        // Set before logout(), which clears it again at its start.
        manualLogoutRequested = true;
        logout(nortonAppName, field1, field2);
    }

    /**
     * clear data
     */
    public void purgeData() {
        IdscClientFactory.getIdscClient(appContext).purgeCache("0");
    }

    /**
     * refresh cache
     */
    public synchronized void refreshCache() {
        // Helpers whose cache is still valid are left untouched; only stale ones reload.
        if (!isVaultAuthOK()) {
            return;
        }

        refreshStaleHelper(VaultsLoader.VaultDataType.LOGINS);
        refreshStaleHelper(VaultsLoader.VaultDataType.NOTES);
        refreshStaleHelper(VaultsLoader.VaultDataType.ADDRESSES);
        refreshStaleHelper(VaultsLoader.VaultDataType.WALLET_CREDIT_CARD);
        refreshStaleHelper(VaultsLoader.VaultDataType.WALLET_BANK);
        refreshStaleHelper(VaultsLoader.VaultDataType.ASSOCIATED_URL);
        refreshStaleHelper(VaultsLoader.VaultDataType.AUTHENTICATOR);
        refreshStaleHelper(VaultsLoader.VaultDataType.FILE);
        refreshStaleHelper(VaultsLoader.VaultDataType.DELETED_UNKNOWN_BREACH);
        refreshStaleHelper(VaultsLoader.VaultDataType.PASSWORD_BREACHES);
        // LOGIN_HISTORY and LOGIN_IGNORED_BREACHES are not in this list.
        refreshStaleHelper(VaultsLoader.VaultDataType.TAGS);
        refreshStaleHelper(VaultsLoader.VaultDataType.FAVORITES);
    }

    /**
     * remove all the invalid tag items.
     */
    public synchronized void removeInvalidTags() {
        // Without an unlocked vault there are no tags to check.
        if (tagHelper == null) return;

        try {
            // Orphan items are removed first, so a tag left with no items is then caught by
            // removeEmptyTags in the same pass.
            removeInvalidTagPairs();
            removeEmptyTags();
            // One reload after all changes, rather than one per removed item.
            VaultsLoader.getInstance().loadVaults(VaultsLoader.VaultDataType.TAGS);
       } catch (Exception e) {
            SentryLogcatAdapter.e(LOG_TAG, "Error while removing invalid tags", e);
        }
    }

    /**
     * remove the tag if tag is empty
     * @param tagId  tagged id
     * @return true means successfully delete the tag id; otherwise fasle
     * @throws VaultException vault exception
     * @throws InvalidVaultPasswordException invalid vault password exception
     */
    public boolean removeTagsIfRequired(String tagId) throws VaultException, InvalidVaultPasswordException {
        Set<String> tagItemGuids = tagHelper.getTagItemGuids(tagId);
        // A null set counts as empty, so an unknown tag id is also passed on for deletion.
        if (tagItemGuids == null || tagItemGuids.isEmpty()) {
            return removeTagIfEmpty(tagId);
        }

        return false;
    }

    /**
     * reset the vault password
     * @param vaultHint vault password hint
     * @param currentVaultPassword current vault password
     * @param newVaultPassword new vault password
     * @param newVaultPasswordConfirm confirmed new vault password(same as new vault password)
     * @param recoveryKitBackupData recovery kit backup data
     * @return  true means vault password is reset successfully; otherwise return false.
     */
    public boolean resetVaultPassword(SecureString vaultHint, String currentVaultPassword, SecureString newVaultPassword,
                                      SecureString newVaultPasswordConfirm, byte[] recoveryKitBackupData) throws Exception{
        return IdscClientFactory.getIdscClient(appContext).resetVaultPassword(vaultHint, currentVaultPassword, newVaultPassword,
                newVaultPasswordConfirm, recoveryKitBackupData);
    }

    /**
     * set encrypted vault password hash
     * @param encryptedVaultPasswordHash the encrypted vault password/hash
     * @throws Exception when setting the hash fails
     */
    public void setEncryptedVaultPasswordHash(SecureString encryptedVaultPasswordHash) throws Exception {
        IdscClientFactory.getIdscClient(appContext).setEncryptedVaultPasswordHash(encryptedVaultPasswordHash);
    }

    /**
     * Set the vault password hint which user defined.
     *
     * @param hint Vault password hint.
     */
    public void setVaultPasswordHint(String hint) {
       IdscClientFactory.getIdscClient(appContext).setVaultPasswordHint(hint);
    }

    /**
     * start sync
     */
    public void startSyncThread() {

        IdscClientFactory.getIdscClient(appContext).startSyncThread();
    }

    /**
     * unlock the vault
     * @param vaultPassword vault password
     * @return true means unlocking vault successfully; otherwise return false.
     * @throws VaultException vault exception
     * @throws InvalidVaultPasswordException invalid vault password exception
     * @throws IOException IO exception
     * @throws VaultNotFoundException vault not found exception
     * @throws AuthExpireException authentication token expiration error
     * @throws PINInCorrectException incorrect PIN number
     * @throws NAGUIDMismatchException account GUID does not match
     * @throws AccountNotExistException account not exist exception
     * @throws ServerSideException server side error
     * @throws PINInCorrectAttemptsExceededException incorrect attempts exceeds
     */
    public boolean unlockVault(SecureString vaultPassword) throws IdscException, VaultException,
            InvalidVaultPasswordException, IOException, VaultNotFoundException, AuthExpireException,
            PINInCorrectException, NAGUIDMismatchException, AccountNotExistException,
            ServerSideException, PINInCorrectAttemptsExceededException, UnableToRetrieveAccessTokenException {
        AuthStateHolder status = AuthStateHolder.CLIENT;
        // Opening the vault needs an account session first; without one the call returns false and
        // changes nothing.
        if (!status.isNaAuthOK()) {
            SentryLogcatAdapter.e(LOG_TAG, "Status error: " + status.getStatus().toString());
            return false;
        }

        // Helpers are built before the vault is opened; if openVault throws, they stay in place
        // while the status remains below VAULT_AUTH_OK, so the guarded getters still report
        // nothing.
        initHelperClasses();
        IdscClientFactory.getIdscClient(appContext).openVault(vaultPassword);

        // Each helper must load and decrypt its data; && stops at the first failure, and only full
        // success raises the status to VAULT_AUTH_OK.
        if (loginHelper.init() && noteHelper.init() && identityHelper.init()
                && creditCardHelper.init() && bankAccountHelper.init()
                && fileHelper.init() && authenticatorHelper.init() && associatedUrlHelper.init()
                && loginHistoryHelper.init() && tagHelper.init() && loginIgnoredBreachesHelper.init()
                && deletedUnknownBreachHelper.init() && passwordBreachHelper.init()) {
            status.setStatus(AuthStatus.VAULT_AUTH_OK);
            return true;
        }
        // The vault is closed again on failure, so a partly opened vault is never left behind with
        // the status still below VAULT_AUTH_OK.
        IdscClientFactory.getIdscClient(appContext).closeVault();
        // Any helper that fails to load is reported as a wrong password, since the data could not
        // be decrypted with it.
        throw new InvalidVaultPasswordException("Cannot decrypt Vault Data!");
    }

    /**
     * Unlock Vault by Keystore Service.
     * This is to open a Security Provider based Vault Session using Keystore Service
     * @throws VaultException vault exception
     * @throws IOException  IO exception
     * @throws VaultNotFoundException vault not found exception
     * @throws AuthExpireException authentication time out error
     * @throws NAGUIDMismatchException account GUID does not match
     * @throws AccountNotExistException account not exist exception
     * @throws ServerSideException server side error
     */
    public boolean unlockVaultUsingKeyStore() throws IdscException, VaultException, IOException, VaultNotFoundException,
            AuthExpireException, NAGUIDMismatchException, AccountNotExistException, ServerSideException {
        AuthStateHolder status = AuthStateHolder.CLIENT;
        if (!status.isNaAuthOK()) {
            SentryLogcatAdapter.e(LOG_TAG, "Status error: " + status.getStatus().toString());
            return false;
        }
        initHelperClasses();

        try {
            IdscClientFactory.getIdscClient(appContext).openVaultUsingKeyStore();
        } catch (KeyDataException keyEx) {
            return false;
        }

        if (loginHelper.init() && noteHelper.init() && identityHelper.init()
                && creditCardHelper.init() && bankAccountHelper.init()
                && fileHelper.init() && authenticatorHelper.init() && associatedUrlHelper.init()
                && loginHistoryHelper.init() && tagHelper.init() && loginIgnoredBreachesHelper.init()
                && deletedUnknownBreachHelper.init() && passwordBreachHelper.init()) {
            status.setStatus(AuthStatus.VAULT_AUTH_OK);
            return true;
        }
        IdscClientFactory.getIdscClient(appContext).closeVault();
        // Unlike the password path, a load failure here is a plain VaultException, because no
        // password was supplied.
        throw new VaultException("Cannot decrypt Vault Data!");
    }

    /**
     * unlock the vault using a pin.
     * @param pinNumber pin number
     * @return true means unlocking vault successfully; otherwise return false.
     * @throws PINInCorrectException incorrect PIN exception
     * @throws IOException   IO exception
     * @throws AuthExpireException authentication time out error
     * @throws NAGUIDMismatchException account GUID does not match
     * @throws AccountNotExistException account not exist
     * @throws ServerSideException server side error
     * @throws PINInCorrectAttemptsExceededException incorrect PIN exception excess
     * @throws VaultException vault exception
     * @throws IdscException idsc exception
     * @throws InvalidVaultPasswordException invalid vault password exception
     */
    public boolean unlockVaultUsingPin(SecureString pinNumber) throws PINInCorrectException,
            IOException, AuthExpireException, NAGUIDMismatchException, AccountNotExistException,
            ServerSideException, PINInCorrectAttemptsExceededException, VaultException,
            IdscException, InvalidVaultPasswordException, UnableToRetrieveAccessTokenException {
        AuthStateHolder status = AuthStateHolder.CLIENT;
        if (!status.isNaAuthOK()) {
            SentryLogcatAdapter.e(LOG_TAG, "Status error: " + status.getStatus().toString());
            return false;
        }

        // Checked before any helper is built, so a rate-limited attempt does not touch the vault.
        IdscUtils.isPinRateLimited();
        initHelperClasses();
        try {
            IdscClientFactory.getIdscClient(appContext).openVaultUsingPin(pinNumber);
        } catch (IOException ex) {
            throw ex;
        } catch (ServerSideException sssEx) {
            throw sssEx;
        }

        // Only these five helpers are loaded on this path before the status becomes VAULT_AUTH_OK.
        if (loginHelper.init() && noteHelper.init() && identityHelper.init()
                && creditCardHelper.init() && bankAccountHelper.init()) {
            status.setStatus(AuthStatus.VAULT_AUTH_OK);
            return true;
        }
        IdscClientFactory.getIdscClient(appContext).closeVault();
        throw new InvalidVaultPasswordException("Cannot decrypt Vault Data!");
    }

    /**
     * update bank account
     * @param bankAccountGuid  account guid
     * @param accountNumber account number
     * @param accountName account name
     * @param accountType account type
     * @param bankAddress bank address
     * @param bankName bank name
     * @param bankRoutingNum rounting number for bank
     * @param notes notes
     * @param isFavorite give the value of "isFavorite"
     * @param protectionOff "isProtectionOff" value
     * @return true if update bank account successfully, otherwise return false.
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException vault exception
     */
    public boolean updateBankAccount(String bankAccountGuid, SecureString accountNumber, SecureString accountName,
                                     SecureString accountType, SecureString bankAddress, SecureString bankName,
                                     SecureString bankRoutingNum, SecureString notes,
                                     Boolean isFavorite, Boolean protectionOff) throws InvalidVaultPasswordException, VaultException {
        boolean success = bankAccountHelper.updateAccount(bankAccountGuid, accountNumber, accountName,
                accountType, bankAddress, bankName,
                bankRoutingNum, notes, isFavorite, protectionOff);
        if (success) {
            // Stale helpers refresh first, then the bank list reloads.
            refreshCache();
            VaultsLoader.getInstance().loadVaults(VaultsLoader.VaultDataType.WALLET_BANK);
        }
        return success;
    }

    /**
     * update credit card
     * @param creditCardGuid card guid
     * @param issuerNumber issuer number
     * @param expirationDate expiration date
     * @param cardName card name
     * @param cardOnFile "card on file"
     * @param verificationValue verification value
     * @param billingAddressName billing address name
     * @param addressLine1 address line 1
     * @param addressLine2 address line 2
     * @param city city
     * @param state state
     * @param zip zip
     * @param isFavorite give the value of "isFavorite"
     * @param protectionOff "isProtectionOff" value
     * @return true if update credit card successfully, otherwise return false.
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException vault exception
     */
    public boolean updateCreditCard(String creditCardGuid, SecureString issuerNumber, SecureString expirationDate,
                                SecureString cardName, SecureString cardOnFile, SecureString verificationValue,
                                SecureString billingAddressName, SecureString addressLine1, SecureString addressLine2,
                                SecureString city, SecureString state, String zip,
                                Boolean isFavorite, Boolean protectionOff) throws InvalidVaultPasswordException, VaultException {
        boolean success = creditCardHelper.updateCard(creditCardGuid, issuerNumber, expirationDate, cardName,
                cardOnFile, verificationValue, billingAddressName, addressLine1, addressLine2,
                city, state, zip, isFavorite, protectionOff);
        if (success) {
            VaultsLoader.getInstance().loadVaults(VaultsLoader.VaultDataType.WALLET_CREDIT_CARD);
        }

        return success;
    }

    /**
     * update identity
     * @param identityGuid identity guid
     * @param firstName first name
     * @param lastName last name
     * @param middleName middle name
     * @param prefix prefix
     * @param suffix suffix
     * @param company company
     * @param workTitle work title
     * @param eMail eMail
     * @param primaryPhone primary phone
     * @param primaryAPN primary NAP
     * @param notes notes
     * @param isFavorite give the value of "isFavorite"
     * @param protectionOff "isProtectionOff" value
     * @return true if update identity successfully, otherwise return false.
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException vault exception
     */
    public boolean updateIdentity(String identityGuid, SecureString firstName, SecureString lastName,
                                  SecureString middleName, SecureString prefix,
                                  SecureString suffix, SecureString company,
                                  SecureString workTitle, SecureString eMail,
                                  SecureString primaryPhone, SecureString primaryAPN,
                                  SecureString notes, SecureString date, SecureString address1,
                                  SecureString address2, Boolean isFavorite, Boolean protectionOff,
                                  SecureString country,
                                  SecureString city, SecureString state,
                                  SecureString postalCode1, SecureString postalCode2,
                                  SecureString workPhone,SecureString homePhone,
                                  SecureString work2Phone, SecureString work3Phone, SecureString work4Phone,
                                  SecureString homeFaxPhone, SecureString workFaxPhone,
                                  SecureString pagerPhone, SecureString mobilePhone,
                                  SecureString mobilePhone2,
                                  Boolean protectAction,
                                  SecureString website, SecureString homeePhoneExt) throws InvalidVaultPasswordException, VaultException {
        boolean success = identityHelper.updateIdentity(identityGuid,
                firstName, lastName,
                middleName, prefix,
                suffix, company,
                workTitle, eMail,
                primaryPhone, primaryAPN,
                notes, date, address1,
                address2, isFavorite, protectionOff,
                country,
                city,state,
                postalCode1,postalCode2,
                workPhone,homePhone,
                work2Phone,work3Phone,
                work4Phone,homeFaxPhone,
                workFaxPhone,pagerPhone,
                mobilePhone,mobilePhone2,
                protectAction,
                website,homeePhoneExt);
        if (success) {
            // Identities and addresses are reloaded together, since an identity can show up under
            // both.
            VaultsLoader.getInstance().loadVaults(VaultsLoader.VaultDataType.IDENTITY);
            VaultsLoader.getInstance().loadVaults(VaultsLoader.VaultDataType.ADDRESSES);
        }
        return success;
    }

    /**
     * update login
     * @param loginGuid login guid
     * @param loginName login name
     * @param password password
     * @param uri login url
     * @param isFavorite give the value of "isFavorite"
     * @param protectionOff "isProtectionOff" value
     * @return true if updating login successfully, otherwise return false.
     * @throws InvalidVaultPasswordException invalid vault password
     * @throws VaultException vault exception
     */
    public boolean updateLogin(String loginGuid,SecureString loginName, SecureString password, SecureString uri,
                               SecureString localUri, Boolean applicationId,Boolean isFavorite, Boolean protectionOff, Boolean neverSave, byte[] icon,
                               SecureString title)
            throws InvalidVaultPasswordException, VaultException {
        boolean success = loginHelper.updateLogin(loginGuid,loginName, password, uri, localUri,
                applicationId, isFavorite, protectionOff, neverSave, icon, title);
        if (success) {
            VaultsLoader.getInstance().loadVaults(VaultsLoader.VaultDataType.LOGINS);
        }

        return success;
    }

    /**
     * Update note
     * @param guid note's unique id
     * @param title new note's title
     * @param content new note's content
     * @param isProtected is protected or not
     * @param isFavorite is favorite or not
     * @return true if update successfully
     * @throws InvalidVaultPasswordException throws the InvalidVaultPasswordException type exception when vault password is invalid.
     * @throws VaultException vault exception
     */
    public boolean updateNote(String guid, SecureString title, SecureString content, Boolean isProtected, Boolean isFavorite)
            throws InvalidVaultPasswordException, VaultException {
        boolean success = noteHelper.executeUpdateNote(guid, title, content, isProtected, isFavorite);
        if (success) {
            VaultsLoader.getInstance().loadVaults(VaultsLoader.VaultDataType.NOTES);
        }
        return success;
    }

    /**
     * validate vault password
     * @param vaultPassword vault password
     * @return true means vault password is valid, otherwise return false
     * @throws VaultException vault exception
     * @throws InvalidVaultPasswordException invalid vault password exception
     * @throws RatingThresholdException rating threshold error
     */
    public boolean validateVaultPassword(SecureString vaultPassword) throws VaultException, InvalidVaultPasswordException, RatingThresholdException {
        // Password checks share the PIN rate limit.
        IdscUtils.isPinRateLimited();
        return IdscClientFactory.getIdscClient(appContext).validateVaultPassword(vaultPassword);
    }

    /**
     * Get the data of vault item by position
     * @param vaultDataType vault data type
     * @param internalPosition position in cache
     * @param groupToFind element id in the group
     * @return the group data
     */
    public String getVaultDataByPos(int internalPosition, int groupToFind, VaultsLoader.VaultDataType vaultDataType) throws IllegalStateException {
        // Same lock rule as the id-based overload, but the caller passes the cache row directly.
        if (!isVaultAuthOK()) {
            throw new IllegalStateException();
        }
        switch (vaultDataType) {
            case LOGINS:
                if (loginHelper != null) {
                    return loginHelper.getDataByPos(internalPosition, groupToFind);
                }
                break;
            case ADDRESSES:
                if (identityHelper != null) {
                    return identityHelper.getDataByPos(internalPosition, groupToFind);
                }
                break;
            case NOTES:
                if (noteHelper != null) {
                    return noteHelper.getDataByPos(internalPosition, groupToFind);
                }
                break;
            case WALLET_CREDIT_CARD:
                if (creditCardHelper != null) {
                    return creditCardHelper.getDataByPos(internalPosition, groupToFind);
                }
                break;
            case WALLET_BANK:
                if (bankAccountHelper != null) {
                    return bankAccountHelper.getDataByPos(internalPosition, groupToFind);
                }
                break;
            case ASSOCIATED_URL:
            case AUTHENTICATOR:
            case FILE:
            case DELETED_UNKNOWN_BREACH:
            case PASSWORD_BREACHES:
            case LOGIN_HISTORY:
            case LOGIN_IGNORED_BREACHES:
                // These types hold no position data, so they always give "".
                return "";
            case TAGS:
                if(tagHelper != null) {
                    return tagHelper.getDataByPos(internalPosition, groupToFind);
                }
        }

        return "";
    }
}
