package com.lanretro.helper;

import android.text.TextUtils;
import android.util.Log;

import com.lanretro.helper.Constants.CreditCardDataType;
import com.lanretro.idsc.IdscClient;
import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.util.FailureCallback;
import com.lanretro.util.SuccessCallback;
import com.lanretro.vault.data.CreditCard;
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Supplies the credit-card cache, its refresh and per-field decryption on top of BaseHelper;
 * mClient, mDataMap, mCacheVersion, mCacheSize and the other m-prefixed fields it uses are
 * inherited rather than declared here.
 */
public class CreditCardHelper extends BaseHelper {
    /**
     * Shared comparator that refreshCache uses to sort the cache by card name, ignoring case,
     * before positions are re-mapped; null cards or names are ordered by compareByCardName.
     */
    public Comparator<CachedCard> cardNameCompare = (first, second) -> compareByCardName(first, second);
    /**
     * Tag store used to look up a card's tag names and to clear a guid from every tag after a
     * successful delete; getCreditCardByGuid checks it for null before use.
     */
    private TagsHelper tagStore;
    /**
     * Decrypted entries in name order, replaced by a new list on each refresh that gets a non-null
     * fetch; it is null until then, which getCreditCardNum reports as 0 and getDataByPos as an
     * empty string.
     */
    protected ArrayList<CachedCard> mCacheData;

    CreditCardHelper(IdscClient client, VaultDataCache cache, TagsHelper tagStore) {
        mClient = client;
        setVaultDataCache(cache);
        this.tagStore = tagStore;
    }

    /**
     * Encrypted wallet items from the last non-null fetch, in the client's order; each cached
     * entry's sourcePos indexes into this list, and refreshCache replaces it just before
     * rebuilding mCacheData.
     */
    private List<Wallet> creditCards;

    /**
     * Builds the complete encrypted card for an update. Any argument left null is read back from
     * the currently stored value through getDataByPos, so a caller passes only the fields it
     * changes. Throws IllegalArgumentException with "vaultItemNotFound" when the guid has no
     * cached position; builder and cipher failures surface as the declared exceptions.
     */
    private CreditCard buildCard(String guid, SecureString cardName, SecureString cardType, SecureString cardNumber,
                                 SecureString nameOnCard, SecureString verificationCode,
                                 SecureString expirationMonth, SecureString expirationYear, SecureString comments,
                                 SecureString cvv, SecureString pin, String identity, Boolean favorite, Boolean secure)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, NoSuchProviderException,
            InvalidKeyException {
        CreditCard.CreditCardBuilder newCardBuilder = new CreditCard.CreditCardBuilder(getKey(), getObfuscationKey());
        // This is a position in the sorted cache, which is what getDataByPos expects, not an index
        // into creditCards.
        Integer pos = getDataPosition(guid);

        if (pos == null) {
            throw new IllegalArgumentException("vaultItemNotFound");
        }

        // Fields not supplied fall back to the values currently stored for this card
        cardName = cardName != null ? cardName : new SecureString(getDataByPos(pos, CreditCardDataType.CARDNAME));
        cardType = cardType != null ? cardType : new SecureString(getDataByPos(pos, CreditCardDataType.CARD_TYPE));
        cardNumber = cardNumber != null ? cardNumber : new SecureString(getDataByPos(pos, CreditCardDataType.CARD_NUMBER));
        nameOnCard = nameOnCard != null ? nameOnCard : new SecureString(getDataByPos(pos, CreditCardDataType.CREDIT_USER_NAME));
        verificationCode = verificationCode != null ? verificationCode : new SecureString(getDataByPos(pos, CreditCardDataType.VERIFICATION_CODE));
        expirationMonth = expirationMonth != null ? expirationMonth : new SecureString(getDataByPos(pos, CreditCardDataType.EXPIRATION_MONTH));
        expirationYear = expirationYear != null ? expirationYear : new SecureString(getDataByPos(pos, CreditCardDataType.EXPIRATION_YEAR));
        comments = comments != null ? comments : new SecureString(getDataByPos(pos, CreditCardDataType.CARD_COMMENTS));
        cvv = cvv != null ? cvv : new SecureString(getDataByPos(pos, CreditCardDataType.CVV_OR_CVC));
        pin = pin != null ? pin : new SecureString(getDataByPos(pos, CreditCardDataType.CARD_PIN));
        // Identity stays a plain string, and its fallback is the unencrypted identity value that
        // getDataByPos reads straight from the item.
        identity = identity != null ? identity : getDataByPos(pos, CreditCardDataType.IDENTITY);
        // Stored flags come back from getDataByPos as text. parseBoolean yields true only for a
        // case-insensitive "true", so "", null or an unreadable flag all fall back to false.
        boolean fav = favorite != null ? favorite : Boolean.parseBoolean(getDataByPos(pos, CreditCardDataType.DATA_TYPE_FAVORITE_ENABLED));
        boolean sec = secure != null ? secure : Boolean.parseBoolean(getDataByPos(pos, CreditCardDataType.SECURE));

        return newCardBuilder
                .setGuid(guid)
                .setCardName(cardName)
                .setCardType(cardType)
                .setCardNumber(cardNumber)
                .setCreditUserName(nameOnCard)
                .setVerificationCode(verificationCode)
                .setExpirationMonth(expirationMonth)
                .setExpirationYear(expirationYear)
                .setCardComments(comments)
                .setCVVOrCVC(cvv)
                .setCardPIN(pin)
                .setIdentity(identity)
                .setFavorite(fav)
                .setSecure(sec)
                .build();
    }

    /**
     * Orders by name only when compareNull reports NOTNULL for both the cards and their names;
     * otherwise the CompareResult's value decides. Example: names "Visa" and "amex" compare
     * ignoring case as 'v' against 'a', giving a positive result, so "amex" sorts first.
     */
    private static int compareByCardName(CachedCard first, CachedCard second) {
        CompareResult cmpRes = CompareUtil.compareNull(first, second);

        if (cmpRes == CompareResult.NOTNULL) {
            cmpRes = CompareUtil.compareNull(CachedCard.getCardName(first), CachedCard.getCardName(second));
            if (cmpRes == CompareResult.NOTNULL) {
                return CachedCard.getCardName(first).compareToIgnoreCase(CachedCard.getCardName(second));
            }
        }

        return cmpRes.getValue();
    }

    /**
     * Rebuilds the decrypted cache from a fresh fetch. When the client returns null it returns
     * false at once, so the previous cache, source list and version stay untouched; otherwise the
     * result comes from BaseHelper.refreshCache, after sorting and position re-mapping.
     */
    @Override
    synchronized boolean refreshCache() {
        // execute get
        List<Wallet> fetched = mClient.getCreditCards();
        // collect ids of corrupted items
        List<String> corruptedIds = new LinkedList<>();

        if (fetched == null)
            return false;
        creditCards = fetched;

        // The version and ETag are recorded together with the new cache; isCacheValid later passes
        // mCacheData to BaseHelper's ETag-based check.
        mCacheVersion = mClient.getVaultVersion();
        mCacheVersionETag = mClient.getVaultVersionETag();

        mCacheData = new ArrayList<>(); //update cache
        mDataMap = new HashMap<>();
        // Both keys are fetched once here and reused for every item in the loop.
        SecureBinary key = getKey();
        SecureBinary obfuscationKey = getObfuscationKey();

        for (int i = 0; i < creditCards.size(); i++) {
            CreditCard creditCard = (CreditCard) creditCards.get(i);

            try {
                CachedCard card = new CachedCard();
                CachedCard.setCardName(card, getString(creditCard.decryptCardName(key)));
                CachedCard.setCardType(card, getString(creditCard.decryptCardType(key, obfuscationKey)));
                CachedCard.setCardNumber(card, getString(creditCard.decryptCardNumber(key, obfuscationKey)));
                CachedCard.setNameOnCard(card, getString(creditCard.decryptCreditUserName(key, obfuscationKey)));
                CachedCard.setVerificationCode(card, getString(creditCard.decryptVerificationCode(key, obfuscationKey)));
                CachedCard.setExpirationMonth(card, getString(creditCard.decryptExpirationMonth(key, obfuscationKey)));
                CachedCard.setExpirationYear(card, getString(creditCard.decryptExpirationYear(key, obfuscationKey)));
                CachedCard.setComments(card, getString(creditCard.decryptCardComments(key, obfuscationKey)));
                CachedCard.setCvv(card, getString(creditCard.decryptCVVOrCVC(key, obfuscationKey)));
                CachedCard.setPin(card, getString(creditCard.decryptCardPIN(key, obfuscationKey)));
                CachedCard.setSecure(card, getBoolean(creditCard.decryptSecure(key)));
                // Identity and favorite are copied from the item as they are, without decryption.
                CachedCard.setIdentity(card, creditCard.getIdentity());
                CachedCard.setFavorite(card, creditCard.getFavorite());
                // An item is cached only if at least one of these nine decrypted fields is
                // non-empty. Verification code, identity, favorite and secure are not tested, so
                // an item whose only content is, say, a verification code is left out of
                // mCacheData and skipped by counts and name checks.
                if (!(TextUtils.isEmpty(CachedCard.getCardName(card)) &&
                        TextUtils.isEmpty(CachedCard.getCardType(card)) &&
                        TextUtils.isEmpty(CachedCard.getCardNumber(card)) &&
                        TextUtils.isEmpty(CachedCard.getNameOnCard(card)) &&
                        TextUtils.isEmpty(CachedCard.getExpirationMonth(card)) &&
                        TextUtils.isEmpty(CachedCard.getExpirationYear(card)) &&
                        TextUtils.isEmpty(CachedCard.getComments(card)) &&
                        TextUtils.isEmpty(CachedCard.getCvv(card)) &&
                        TextUtils.isEmpty(CachedCard.getPin(card)))) {
                    // Passes i, the item's index in creditCards, along with the item; getDataByPos
                    // later reaches the source through the entry's sourcePos, which has to equal
                    // that index.
                    updateCommonFields(i, creditCard, card);
                    mCacheData.add(card);
                }
            } catch (Exception e) {
                // Any exception while decrypting drops only this item: its id is collected, an
                // error is logged with the exception message, and the loop continues with the next
                // item.
                corruptedIds.add(creditCard.getId());
                SentryLogcatAdapter.e("CreditCardHelper", String.format("Discard corrupted item: %s reason: %s",
                        creditCards.get(i).getId(), e.getMessage()));
            }
        }
        //sort
        mCacheData.sort(cardNameCompare);

        //After sorting, re-mapping cards' sequence into mCacheData.
        setPosition(mCacheData);
        Log.d("CreditCardHelper", "sort saved account list");

        // BaseHelper.refreshCache supplies the final result once the cache is sorted and
        // positioned.
        return super.refreshCache();
    }

    /**
     * Deletes by guid alone, sending the client a CreditCard made from just the id. If that
     * constructor throws, it returns false and the client is never called; exceptions thrown by
     * delete itself are not caught here.
     */
    public boolean executeDeleteCreditCard(String guid) throws InvalidVaultPasswordException, VaultException {
        CreditCard deletecard = null;
        try {
            deletecard = new CreditCard(guid);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        boolean ok = mClient.delete(deletecard);
        // Tags are cleared only after the client reports success, so a failed delete leaves the
        // item's tag memberships intact.
        if (ok)
            tagStore.removeItemFromAllTags(guid);
        return ok;
    }

    @Override
    public boolean executeDeleteObject(String guid) throws InvalidVaultPasswordException, VaultException {
        // BaseHelper's type-independent delete entry point routes to the card delete.
        return executeDeleteCreditCard(guid);
    }

    /**
     * Builds an encrypted card from explicit values without reading the cache or contacting the
     * client, and also sets bank name, timestamps, start month and year, and guid. Unlike
     * buildCard, null arguments reach the builder as they are, not filled from stored data. Any
     * exception while building returns null.
     */
    CreditCard buildNewCard(SecureString cardName, SecureString cardType, SecureString cardNumber,
                            SecureString nameOnCard, SecureString verificationCode,
                            SecureString expirationMonth, SecureString expirationYear,
                            SecureString cardComments, SecureString cvv, SecureString cardPin, String identity,
                            Boolean favorite, Boolean secure, SecureString bankName,
                            SecureString pin, long createdAt, long lastUsedAt,
                            SecureString startMonth, SecureString startYear, String guid)
            throws InvalidVaultPasswordException, VaultException {
        CreditCard.CreditCardBuilder newCardBuilder = new CreditCard.CreditCardBuilder(getKey(), getObfuscationKey());
        try {
            return newCardBuilder
                    .setCardName(cardName)
                    .setCardType(cardType)
                    .setCardNumber(cardNumber)
                    .setCreditUserName(nameOnCard)
                    .setVerificationCode(verificationCode)
                    .setExpirationMonth(expirationMonth)
                    .setExpirationYear(expirationYear)
                    .setCardComments(cardComments)
                    .setCVVOrCVC(cvv)
                    .setCardPIN(cardPin)
                    .setIdentity(identity)
                    .setFavorite(favorite)
                    .setSecure(secure)
                    .setBankName(bankName)
                    // pin stands in only when no card PIN was given, so it never clears one.
                    .setCardPIN(cardPin != null ? cardPin : pin)
                    .setCreatedAt(createdAt)
                    .setLastUsedAt(lastUsedAt)
                    .setStartMonth(startMonth)
                    .setStartYear(startYear)
                    .setGuid(guid)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a new card from the given values and returns the client's create result. A build
     * failure returns false before the client is called, while client exceptions propagate. It
     * takes no lock, unlike addCard, which also hands back the built card.
     */
    boolean createCard(SecureString cardName, SecureString cardType, SecureString cardNumber, SecureString nameOnCard,
                       SecureString verificationCode, SecureString expirationMonth, SecureString expirationYear,
                       SecureString cardComments, SecureString cvv, SecureString cardPin, String identity, Boolean favorite, Boolean secure)
            throws InvalidVaultPasswordException, VaultException {
        CreditCard.CreditCardBuilder newCardBuilder = new CreditCard.CreditCardBuilder(getKey(), getObfuscationKey());
        CreditCard retCard = null;
        try {
            retCard = newCardBuilder
                    .setCardName(cardName)
                    .setCardType(cardType)
                    .setCardNumber(cardNumber)
                    .setCreditUserName(nameOnCard)
                    .setVerificationCode(verificationCode)
                    .setExpirationMonth(expirationMonth)
                    .setExpirationYear(expirationYear)
                    .setCardComments(cardComments)
                    .setCVVOrCVC(cvv)
                    .setCardPIN(cardPin)
                    .setIdentity(identity)
                    .setFavorite(favorite)
                    .setSecure(secure)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return mClient.create(retCard);
    }

    @Override
    protected ArrayList<? extends BaseCacheData> getCacheData() {
        return mCacheData;
    }

    /**
     * Callback form of the map lookup. Any exception goes to failureCallback instead of the
     * caller: an unknown guid, a timestamp that fails to parse, or a throw from successCallback
     * itself, since the invoke sits inside the try.
     */
    public void getCreditCardByGuid(String guid, SuccessCallback successCallback, FailureCallback failureCallback)
    {
        try {
            successCallback.invoke(getCreditCardByGuid(guid));
        } catch (Exception e) {
            failureCallback.invoke(e);
        }
    }

    /**
     * Plaintext copy of one card's decrypted fields. refreshCache fills it, and getDataByPos
     * overwrites single fields each time it decrypts them again. Most access goes through static
     * helpers that take the card; only some fields also have public instance getters.
     */
    static class CachedCard extends BaseCacheData {
        private String cardName;
        private String cardType;
        private String cardNumber;
        private String nameOnCard;
        private String verificationCode;
        private String expirationMonth;
        private String expirationYear;
        private Boolean favorite;
        private Boolean secure;
        private String cvv;
        private String pin;
        private String identity;
        private String comments;

        static String getComments(CachedCard card) {
            return card.comments;
        }

        static String getCardName(CachedCard card) {
            return card.cardName;
        }

        static String getCardNumber(CachedCard card) {
            return card.cardNumber;
        }

        static String getPin(CachedCard card) {
            return card.pin;
        }

        static String getCardType(CachedCard card) {
            return card.cardType;
        }

        static String getNameOnCard(CachedCard card) {
            return card.nameOnCard;
        }

        static String getCvv(CachedCard card) {
            return card.cvv;
        }

        static String getExpirationMonth(CachedCard card) {
            return card.expirationMonth;
        }

        static String getExpirationYear(CachedCard card) {
            return card.expirationYear;
        }

        static Boolean getFavorite(CachedCard card) {
            return card.favorite;
        }

        static Boolean getSecure(CachedCard card) {
            return card.secure;
        }

        static void setComments(CachedCard card, String comments) {
            card.comments = comments;
        }

        static void setCardName(CachedCard card, String cardName) {
            card.cardName = cardName;
        }

        static void setCardNumber(CachedCard card, String cardNumber) {
            card.cardNumber = cardNumber;
        }

        static void setPin(CachedCard card, String pin) {
            card.pin = pin;
        }

        static void setCardType(CachedCard card, String cardType) {
            card.cardType = cardType;
        }

        static void setNameOnCard(CachedCard card, String nameOnCard) {
            card.nameOnCard = nameOnCard;
        }

        static void setCvv(CachedCard card, String cvv) {
            card.cvv = cvv;
        }

        static void setExpirationMonth(CachedCard card, String expirationMonth) {
            card.expirationMonth = expirationMonth;
        }

        static void setExpirationYear(CachedCard card, String expirationYear) {
            card.expirationYear = expirationYear;
        }

        static void setFavorite(CachedCard card, Boolean favorite) {
            card.favorite = favorite;
        }

        static void setIdentity(CachedCard card, String identity) {
            card.identity = identity;
        }

        static void setSecure(CachedCard card, Boolean secure) {
            card.secure = secure;
        }

        static void setVerificationCode(CachedCard card, String verificationCode) {
            card.verificationCode = verificationCode;
        }

        public String getCardName() {
            return cardName;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        public String getNameOnCard() {
            return nameOnCard;
        }

        public String getExpirationMonth() {
            return expirationMonth;
        }

        public String getExpirationYear() {
            return expirationYear;
        }

        public Boolean getFavorite() {
            return favorite;
        }

        public Boolean getSecure() {
            return secure;
        }
    }

    /**
     * Counts cached entries, which leaves out items that refreshCache dropped as blank or
     * corrupted; it is 0 before any refresh.
     */
    public synchronized int getCreditCardNum() {
        if (mCacheData == null) {
            return 0;
        }

        return mCacheData.size();
    }

    /**
     * Decrypts one field of the card at sorted position pos from its encrypted source item, stores
     * the value back into the cached entry and returns it as text. Returns "" when pos is at or
     * beyond mCacheSize, when the cache or source list is missing, or when the entry or item is
     * null. Returns null when decryption throws or when dataIndex matches no branch.
     */
    public synchronized String getDataByPos(int pos, int dataIndex) {
        if (pos >= mCacheSize || mCacheData == null || creditCards == null) {
            return "";
        }
        CachedCard card = mCacheData.get(pos);
        if (card == null) {
            return "";
        }
        // sourcePos links the sorted entry back to its item in the unsorted creditCards list.
        CreditCard creditCard = (CreditCard) creditCards.get(card.sourcePos);

        if (creditCard == null) {
            return "";
        }
        // The keys are requested from the client again on every call, so reading a whole card asks
        // for them once per field.
        SecureBinary key = getKey();
        SecureBinary obfuscationKey = getObfuscationKey();

        try {
            if (dataIndex == CreditCardDataType.CARD_TYPE) {
                CachedCard.setCardType(card, getString(creditCard.decryptCardType(key, obfuscationKey)));

                return CachedCard.getCardType(card);
            } else if (dataIndex == CreditCardDataType.CARD_NUMBER) {
                CachedCard.setCardNumber(card, getString(creditCard.decryptCardNumber(key, obfuscationKey)));

                return CachedCard.getCardNumber(card);
            } else if (dataIndex == CreditCardDataType.CREDIT_USER_NAME) {
                CachedCard.setNameOnCard(card, getString(creditCard.decryptCreditUserName(key, obfuscationKey)));

                return CachedCard.getNameOnCard(card);
            } else if (dataIndex == CreditCardDataType.VERIFICATION_CODE) {
                // Returns the local value directly, where the other branches read back the field
                // just stored; the result is the same.
                String verificationCode = getString(creditCard.decryptVerificationCode(key, obfuscationKey));
                CachedCard.setVerificationCode(card, verificationCode);

                return verificationCode;
            } else if (dataIndex == CreditCardDataType.EXPIRATION_MONTH) {
                CachedCard.setExpirationMonth(card, getString(creditCard.decryptExpirationMonth(key, obfuscationKey)));

                return CachedCard.getExpirationMonth(card);
            } else if (dataIndex == CreditCardDataType.EXPIRATION_YEAR) {
                CachedCard.setExpirationYear(card, getString(creditCard.decryptExpirationYear(key, obfuscationKey)));

                return CachedCard.getExpirationYear(card);
            } else if (dataIndex == CreditCardDataType.CARD_COMMENTS) {
                CachedCard.setComments(card, getString(creditCard.decryptCardComments(key, obfuscationKey)));

                return CachedCard.getComments(card);
            } else if (dataIndex == CreditCardDataType.CVV_OR_CVC) {
                CachedCard.setCvv(card, getString(creditCard.decryptCVVOrCVC(key, obfuscationKey)));

                return CachedCard.getCvv(card);
            } else if (dataIndex == CreditCardDataType.CARD_PIN) {
                CachedCard.setPin(card, getString(creditCard.decryptCardPIN(key, obfuscationKey)));

                return CachedCard.getPin(card);
            } else if (dataIndex == CreditCardDataType.SECURE) {
                CachedCard.setSecure(card, getBoolean(creditCard.decryptSecure(key)));

                // Flags are returned as "true" or "false" so that every branch yields a string;
                // callers turn them back with Boolean.parseBoolean.
                return Boolean.toString(CachedCard.getSecure(card));
            } else if (dataIndex == CreditCardDataType.CARDNAME) {
                CachedCard.setCardName(card, getString(creditCard.decryptCardName(key)));

                return CachedCard.getCardName(card);
            } else if (dataIndex == CreditCardDataType.IDENTITY) {
                String identity = creditCard.getIdentity();
                CachedCard.setIdentity(card, identity);

                return identity;
            } else if (dataIndex == CreditCardDataType.CARD_TYPE) {
                CachedCard.setCardType(card, getString(creditCard.decryptCardType(key, obfuscationKey)));

                return CachedCard.getCardType(card);
            } else if (dataIndex == CreditCardDataType.DATA_TYPE_GUID) {
                // GUID and last-update values come from BaseHelper methods that receive both the
                // cached entry and its source item.
                return updateGUID(card, creditCard);
            } else if (dataIndex == CreditCardDataType.DATA_TYPE_LASTUPDATE) {
                return updateTimeStamp(creditCard, card);
            } else if (dataIndex == CreditCardDataType.DATA_TYPE_FAVORITE_ENABLED) {
                // Favorite is read unencrypted from the item and normalised through getBoolean
                // before caching.
                CachedCard.setFavorite(card, getBoolean(creditCard.getFavorite()));

                return Boolean.toString(CachedCard.getFavorite(card));
            } else if (dataIndex == CreditCardDataType.DATA_TYPE_LASTUPDATE_LONG) {
                return getLastUpdatedInMs(creditCard, card);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * Collects every field of one card into a map under the keys callers read. The verification
     * code goes under "issueNumber" and identity under "identityCard"; flags and last update are
     * converted from text. Throws IllegalArgumentException for an unknown guid. Each field is read
     * through its own synchronized getDataByPos call, and this method holds no lock across them.
     */
    public HashMap<String, Object> getCreditCardByGuid(String guid) {
        Integer pos = getDataPosition(guid);

        if (pos == null) {
            throw new IllegalArgumentException("vaultItemNotFound");
        }

        HashMap<String, Object> row = new HashMap<>();
        row.put("cardType", getDataByPos(pos, CreditCardDataType.CARD_TYPE));
        row.put("cardNumber", getDataByPos(pos, CreditCardDataType.CARD_NUMBER));
        row.put("nameOnCard", getDataByPos(pos, CreditCardDataType.CREDIT_USER_NAME));
        row.put("issueNumber", getDataByPos(pos, CreditCardDataType.VERIFICATION_CODE));
        row.put("expMonth", getDataByPos(pos, CreditCardDataType.EXPIRATION_MONTH));
        row.put("expYear", getDataByPos(pos, CreditCardDataType.EXPIRATION_YEAR));
        row.put("cardComments", getDataByPos(pos, CreditCardDataType.CARD_COMMENTS));
        row.put("cardCVV", getDataByPos(pos, CreditCardDataType.CVV_OR_CVC));
        row.put("cardPIN", getDataByPos(pos, CreditCardDataType.CARD_PIN));
        row.put("secure", Boolean.parseBoolean(getDataByPos(pos, CreditCardDataType.SECURE)));
        row.put("cardName", getDataByPos(pos, CreditCardDataType.CARDNAME));
        row.put("identityCard", getDataByPos(pos, CreditCardDataType.IDENTITY));
        row.put("guid", getDataByPos(pos, CreditCardDataType.DATA_TYPE_GUID));
        // parseDouble throws if getDataByPos returns "" or null here, for instance when pos is
        // past mCacheSize, whereas the flag fields above simply become false.
        row.put("lastUpdate", Double.parseDouble(getDataByPos(pos, CreditCardDataType.DATA_TYPE_LASTUPDATE_LONG)));
        row.put("favorite", Boolean.parseBoolean(getDataByPos(pos, CreditCardDataType.DATA_TYPE_FAVORITE_ENABLED)));
        // The "tags" key is absent when there is no tag store, and it maps to null when the store
        // returns no set for this guid.
        if (tagStore != null) {
            Set<String> set = tagStore.getTagNamesForItem(guid);
            Object[] tagsList = set != null ? set.toArray() : null;
            row.put("tags", tagsList);
        }

        return row;
    }

    @Override
    protected VaultsLoader.VaultDataType getVaultType() {
        return VaultsLoader.VaultDataType.WALLET_CREDIT_CARD;
    }

    /**
     * Does the same build-and-create as createCard, but under this helper's lock. Returns the
     * built card when the client reports success, and null on a build failure or a false create
     * result.
     */
    synchronized CreditCard addCard(SecureString cardName, SecureString cardType, SecureString cardNumber,
                                    SecureString nameOnCard, SecureString verificationCode,
                                    SecureString expirationMonth, SecureString expirationYear,
                                    SecureString cardComments, SecureString cvv, SecureString cardPin, String identity,
                                    Boolean favorite, Boolean secure)
            throws InvalidVaultPasswordException, VaultException {
        CreditCard.CreditCardBuilder newCardBuilder = new CreditCard.CreditCardBuilder(getKey(), getObfuscationKey());
        CreditCard retCard = null;
        try {
            retCard = newCardBuilder
                    .setCardName(cardName)
                    .setCardType(cardType)
                    .setCardNumber(cardNumber)
                    .setCreditUserName(nameOnCard)
                    .setVerificationCode(verificationCode)
                    .setExpirationMonth(expirationMonth)
                    .setExpirationYear(expirationYear)
                    .setCardComments(cardComments)
                    .setCVVOrCVC(cvv)
                    .setCardPIN(cardPin)
                    .setIdentity(identity)
                    .setFavorite(favorite)
                    .setSecure(secure)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        boolean ok = mClient.create(retCard);
        return ok ? retCard : null;
    }

    /**
     * Builds the updated card through buildCard, so null fields keep their stored values, then
     * returns the client's update result. Any exception while building, including the
     * IllegalArgumentException for an unknown guid, returns false before the client is called.
     */
    boolean updateCard(String guid, SecureString cardName, SecureString cardType,
                       SecureString cardNumber, SecureString nameOnCard,
                       SecureString verificationCode, SecureString expirationMonth,
                       SecureString expirationYear, SecureString cardComments, SecureString cvv,
                       SecureString cardPin, String identity, Boolean favorite, Boolean secure)
            throws InvalidVaultPasswordException, VaultException {
        CreditCard.CreditCardBuilder newCardBuilder = new CreditCard.CreditCardBuilder(getKey(), getObfuscationKey());
        CreditCard retCard = null;
        try {
            retCard = buildCard(guid, cardName, cardType, cardNumber, nameOnCard, verificationCode,
                    expirationMonth, expirationYear, cardComments, cvv, cardPin, identity, favorite, secure);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return mClient.update(retCard);
    }

    @Override
    public synchronized boolean isCacheValid() {
        // Validity is decided by BaseHelper's ETag check, applied to the current cache under this
        // helper's lock.
        return isCacheValidUsingETag(mCacheData);
    }

    public int getFavNum() {
        // Counts favorites over the fetched source list, creditCards, rather than the filtered
        // mCacheData.
        return super.getFavNum(creditCards);
    }

    /**
     * Case-insensitive duplicate-name check against the cache; for example, "My Visa" matches a
     * cached "my visa". Returns false when the name is null or empty, or before the cache exists.
     */
    public boolean isCreditAlreadyExist(String cardName, String guid) {
        if (mCacheData != null && !TextUtils.isEmpty(cardName)) {

            for (CachedCard card : mCacheData) {
                //在保存的时候，需要过滤掉本身GUID，不然在修改时，银行卡名字不变的话，会自己和自己对比
                if (!TextUtils.equals(card.guid, guid)) {
                    if (CachedCard.getCardName(card) != null && CachedCard.getCardName(card).equalsIgnoreCase(cardName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any exception from the client becomes null, so builders and decryption calls receive a null
     * key rather than an exception.
     */
    public SecureBinary getKey() {
        try {
            return mClient.getKey();
        } catch (Exception e) {
            return null;
        }
    }

    public SecureBinary getObfuscationKey() {
        try {
            return mClient.getObfuscationKey(getKey());
        } catch (VaultException ve) {
            return null;
        }
    }

    /**
     * Same check as the two-argument form, but no guid is excluded, so every cached entry is
     * compared.
     */
    public boolean isCreditAlreadyExist(String cardName) {
        if (mCacheData != null && !TextUtils.isEmpty(cardName)) {

            for (CachedCard card : mCacheData) {
                if (CachedCard.getCardName(card) != null && CachedCard.getCardName(card).equalsIgnoreCase(cardName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
