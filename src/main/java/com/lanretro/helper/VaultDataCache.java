/*
 * Turns each helper's cached records into VaultDataObject entities and keeps them per
 * VaultDataType in an EnumMap, recomputing favourites after every update. Every public method
 * locks the instance. getAllVaultItems hands out copies, while getVaultDataObjectById returns the
 * stored entity. Identities are looked up under ADDRESSES when IDENTITY is asked for. FAVORITES is
 * derived and never stored in the map. A type's list is replaced whole on update, so a record gone
 * from the helper's list disappears here too.
 */
package com.lanretro.helper;

import com.lanretro.vault.data.VaultDataObject;
import com.lanretro.vault.data.VaultDataObjectEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The vault items as the UI lists them, one list per kind, rebuilt from a helper's cache entries
 * each time that helper refreshes. Favourites are gathered from the logins, notes, identities,
 * cards and bank accounts.
 */
public class VaultDataCache {
    private final Map<VaultsLoader.VaultDataType, List<VaultDataObjectEntity>> items =
            new EnumMap<>(VaultsLoader.VaultDataType.class);
    private List<VaultDataObjectEntity> favorites = Collections.emptyList();

    /**
     * Kinds without a cache of their own (null type or data) are ignored.
     */
    synchronized void updateCache(List<? extends BaseCacheData> cacheData, VaultsLoader.VaultDataType type) {
        if (cacheData == null || type == null) {
            return;
        }
        // Records of a class toEntity doesn't know give null and are dropped, so the list can be
        // shorter than cacheData.
        List<VaultDataObjectEntity> entities = new ArrayList<>();
        for (BaseCacheData data : cacheData) {
            VaultDataObjectEntity entity = toEntity(data);
            if (entity != null) {
                entities.add(entity);
            }
        }
        // Replaces the previous list for this type. Reads for IDENTITY go to ADDRESSES, so
        // identities are seen only when stored under ADDRESSES.
        items.put(type, entities);
        // Recomputed on every update so favourites never lag behind the lists.
        refreshFavorites();
    }

    /**
     * Chooses the entity by the record's runtime class, and the first match wins. A null guid
     * becomes "", so the guid passed to every entity is non-null.
     */
    private static VaultDataObjectEntity toEntity(BaseCacheData data) {
        String guid = data.guid == null ? "" : data.guid;
        if (data instanceof LoginHelper.CachedLogin) {
            LoginHelper.CachedLogin login = (LoginHelper.CachedLogin) data;
            // Argument order differs between constructors: Login takes favourite before secure,
            // Card takes secure before favourite.
            return new VaultDataObject.Login(guid, login.isFavoriteFlag(), login.getSiteNameValue(),
                    login.getLoginUrlValue(), login.getFavIconUrlValue(), login.isSecureFlag(),
                    login.getUsernameValue(), login.isPasswordEmpty(), data.timeStampLong);
        } else if (data instanceof NoteHelper.NoteEntry) {
            NoteHelper.NoteEntry note = (NoteHelper.NoteEntry) data;
            return new VaultDataObject.Note(guid, note.getTitle(), note.getInfo(), isTrue(note.getFavorite()),
                    isTrue(note.getSecure()), data.timeStampLong);
        } else if (data instanceof IdentityHelper.IdentityEntry) {
            IdentityHelper.IdentityEntry identity = (IdentityHelper.IdentityEntry) data;
            String addressGuid = identity.getAddressGuid() == null ? "" : identity.getAddressGuid();
            return new VaultDataObject.Identity(guid, identity.getCardName(), identity.getFirstName(),
                    identity.getLastName(), isTrue(identity.getFavorite()), isTrue(identity.getSecure()),
                    data.timeStampLong,
                    new VaultDataObject.Identity.Address(addressGuid, identity.getStreet(), identity.getCity()));
        } else if (data instanceof CreditCardHelper.CachedCard) {
            CreditCardHelper.CachedCard card = (CreditCardHelper.CachedCard) data;
            return new VaultDataObject.Card(guid, card.getCardName(), card.getCardNumber(), card.getNameOnCard(),
                    isTrue(card.getSecure()), isTrue(card.getFavorite()), card.getExpirationMonth(),
                    card.getExpirationYear(), 0L, 0L, data.timeStampLong);
        } else if (data instanceof BankAccountHelper.AccountData) {
            BankAccountHelper.AccountData account = (BankAccountHelper.AccountData) data;
            return new VaultDataObject.BankAccount(guid, account.getName(), account.getBankName(),
                    account.getAccountNumber(), account.getIban(), isTrue(account.getFavorite()),
                    isTrue(account.getSecure()), data.timeStampLong);
        } else if (data instanceof TagsHelper.TagCacheEntry) {
            return new VaultDataObject.Tag(guid);
        }
        return null;
    }

    /**
     * null counts as false, so a record whose getFavorite() is null is not a favourite.
     */
    private static boolean isTrue(Boolean value) {
        return value != null && value;
    }

    /**
     * Rebuilds the favourites from the item lists as they are now.
     */
    public synchronized void refreshFavorites() {
        // Favourites come in a fixed order: logins, notes, identities, cards, then bank accounts,
        // each in its list's order.
        List<VaultDataObjectEntity> result = new ArrayList<>();
        for (VaultDataObjectEntity entity : all(VaultsLoader.VaultDataType.LOGINS)) {
            // Each cast assumes the list for that type holds only that entity class; a LOGINS list
            // built from notes would throw ClassCastException.
            if (((VaultDataObject.Login) entity).isFavorite()) result.add(entity);
        }
        for (VaultDataObjectEntity entity : all(VaultsLoader.VaultDataType.NOTES)) {
            if (((VaultDataObject.Note) entity).isFavorite()) result.add(entity);
        }
        for (VaultDataObjectEntity entity : all(VaultsLoader.VaultDataType.IDENTITY)) {
            if (((VaultDataObject.Identity) entity).isFavorite()) result.add(entity);
        }
        for (VaultDataObjectEntity entity : all(VaultsLoader.VaultDataType.WALLET_CREDIT_CARD)) {
            if (((VaultDataObject.Card) entity).isFavorite()) result.add(entity);
        }
        for (VaultDataObjectEntity entity : all(VaultsLoader.VaultDataType.WALLET_BANK)) {
            if (((VaultDataObject.BankAccount) entity).isFavorite()) result.add(entity);
        }
        // A new list is swapped in, so copies handed out earlier are unaffected.
        favorites = result;
    }

    /**
     * Takes no lock itself; every caller already holds the instance lock. It returns the stored
     * list, not a copy.
     */
    private List<VaultDataObjectEntity> all(VaultsLoader.VaultDataType type) {
        if (type == VaultsLoader.VaultDataType.FAVORITES) {
            return favorites;
        }
        // IdentityHelper keeps the identities under ADDRESSES; they are read under either name
        if (type == VaultsLoader.VaultDataType.IDENTITY) {
            type = VaultsLoader.VaultDataType.ADDRESSES;
        }
        List<VaultDataObjectEntity> list = items.get(type);
        // A type never updated gives an empty immutable list.
        return list == null ? Collections.<VaultDataObjectEntity>emptyList() : list;
    }

    public synchronized int getTotalCount(VaultsLoader.VaultDataType type) {
        return all(type).size();
    }

    /**
     * Null when no item of that kind has the guid.
     */
    public synchronized VaultDataObjectEntity getVaultDataObjectById(VaultsLoader.VaultDataType type, String guid) {
        for (VaultDataObjectEntity entity : all(type)) {
            // A null guid argument never matches, because equals returns false for null.
            if (entity.getGuid().equals(guid)) {
                return entity;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> listOf(VaultsLoader.VaultDataType type) {
        // The unchecked cast relies on each type's list holding one entity class; the copy lets
        // callers change the result freely.
        return new ArrayList<>((List<T>) (List<?>) all(type));
    }

    public synchronized VaultItems getAllVaultItems() {
        // Kinds this cache doesn't keep are passed as empty lists.
        return new VaultItems(
                this.<VaultDataObject.Login>listOf(VaultsLoader.VaultDataType.LOGINS),
                this.<VaultDataObject.Note>listOf(VaultsLoader.VaultDataType.NOTES),
                this.<VaultDataObject.Identity>listOf(VaultsLoader.VaultDataType.IDENTITY),
                this.<VaultDataObject.Card>listOf(VaultsLoader.VaultDataType.WALLET_CREDIT_CARD),
                this.<VaultDataObject.BankAccount>listOf(VaultsLoader.VaultDataType.WALLET_BANK),
                Collections.<VaultDataObject.LoginHistory>emptyList(),
                Collections.<VaultDataObject.Authenticator>emptyList(),
                Collections.<VaultDataObject.File>emptyList(),
                Collections.<VaultDataObject.PasswordBreach>emptyList(),
                Collections.<VaultDataObject.DeletedUnknownBreach>emptyList(),
                Collections.<VaultDataObject.LoginIgnoredBreach>emptyList(),
                Collections.<VaultDataObject.AssociatedUrl>emptyList(),
                this.<VaultDataObject.Tag>listOf(VaultsLoader.VaultDataType.TAGS),
                new ArrayList<>(favorites));
    }
}
