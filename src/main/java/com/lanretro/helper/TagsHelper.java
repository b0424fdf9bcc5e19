/*
 * Keeps a decrypted, indexed cache of vault tags and uses it to create tags and to add, remove or
 * delete tag-item links through the client. refreshCache fetches all tags and decrypts each name
 * with the vault key. It skips tags whose name is empty or whose processing throws, and rebuilds
 * lookups by tag ID, by tag name, and from item GUID to tag IDs and names. Many lookups and edits
 * call isCacheValid first and refresh when the cache is stale. Edits change at most the cached
 * Tags objects, never the item indexes, until the next refresh. The static enabled flag makes the
 * methods that test it return a neutral value without touching the client or the cache.
 */
package com.lanretro.helper;

import android.util.Log;

import com.lanretro.idsc.IdscClient;
import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.vault.data.BankAccountTagItem;
import com.lanretro.vault.data.CreditCardTagItem;
import com.lanretro.vault.data.IdentityTagItem;
import com.lanretro.vault.data.IdscObject;
import com.lanretro.vault.data.LoginTagItem;
import com.lanretro.vault.data.NoteTagItem;
import com.lanretro.vault.data.TagItem;
import com.lanretro.vault.data.Tags;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class TagsHelper extends BaseHelper {
    /**
     * Holds one entry per kept tag, in tagList order with skipped tags left out. It is null until
     * the first successful refresh.
     */
    protected ArrayList<TagCacheEntry> tagCacheEntries;
    /**
     * Raw tags from the last successful fetch. getDataByPos indexes this list by an entry's
     * sourcePos.
     */
    private List<Tags> tagList;
    private Map<String, Tags> tagsById = new HashMap<>();
    /**
     * Keyed by decrypted name. If two tags share a name, the one later in tagList overwrites the
     * earlier.
     */
    private Map<String, Tags> tagsByName = new HashMap<>();
    /**
     * Maps an item GUID to the IDs of every tag that lists it. It is built only by indexTagItem
     * during refresh.
     */
    private Map<String, Set<String>> tagIdsByItem = new HashMap<>();
    private Map<String, Set<String>> tagNamesByItem = new HashMap<>();
    /**
     * Static, so one switch covers every instance of this helper.
     */
    public static boolean enabled = true;
    TagsHelper(IdscClient mClient, VaultDataCache mCache) {
        this.mClient = mClient;
        setVaultDataCache(mCache);
    }

    @Override
    protected VaultsLoader.VaultDataType getVaultType() {
        return VaultsLoader.VaultDataType.TAGS;
    }

    @Override
    synchronized boolean isCacheValid() {
        // When disabled the cache is reported valid, so callers never trigger a refresh.
        if (!enabled) return true;

        return isCacheValidUsingETag(this.tagCacheEntries);
    }

    @Override
    synchronized boolean refreshCache() {
        if (!enabled) return true;
        tagList = mClient.getTags();
        // A null fetch returns false before anything is cleared, so the previous entries and maps
        // stay in use.
        if (tagList == null) return false;
        // The version and ETag are stored together with the list they describe, for later validity
        // checks.
        mCacheVersion = mClient.getVaultVersion();
        mCacheVersionETag = mClient.getVaultVersionETag();
        tagCacheEntries = new ArrayList<>();
        mDataMap = new HashMap<>();
        tagsById.clear();
        tagsByName.clear();
        tagIdsByItem.clear();
        tagNamesByItem.clear();
        // The key is fetched once for the whole loop. getKey returns null instead of throwing.
        SecureBinary key  = getKey();
        for (int i =0; i < tagList.size(); i++) {
            try {
                Tags tags = tagList.get(i);
                String name = getString(tags.decryptTagName(key));
                // A tag whose name decrypts to an empty string goes into no map and no entry.
                if (!name.isEmpty()) {
                    tagsById.put(tags.getId(), tags);
                    TagCacheEntry t = new TagCacheEntry();
                    t.name = name;
                    t.items = tags.getTagItem();
                    // The tagList index i is passed, not the entry's own position. If tag 0 is
                    // skipped, the first entry comes from index 1.
                    updateCommonFields(i, tags, t);
                    if (t.items != null) {
                        for (TagItem item : t.items) {
                            indexTagItem(tags.getId(), t.name, item);
                        }
                    }
                    tagCacheEntries.add(t);
                    tagsByName.put( t.name, tags);
                }
            } catch (Exception e) {
                // An exception thrown after tagsById.put leaves the tag in tagsById, and maybe in
                // the item maps. It is still missing from the entries list and from tagsByName.
                SentryLogcatAdapter.e("TagsHelper", String.format(
                        "Discard corrupted item: %s reason: %s",
                        tagList.get(i).getId(),
                        e.getMessage()));
            }
        }
        setPosition(tagCacheEntries);
        Log.d("TagsHelper", "TagsHelper - refreshing Cache finished");
        return true;
    }

    /**
     * Cache row for one kept tag: its decrypted name and its item groups as read at refresh.
     */
    static class TagCacheEntry extends BaseCacheData {
        private String name;
        private List<TagItem> items;
    }

    /**
     * Reads only what the last refresh left, with no validity check. Type 2 returns the entry's
     * GUID and type 1 decrypts the name again; other types return null. A position at or beyond
     * mCacheSize, or missing data, gives an empty string.
     */
    synchronized String getDataByPos(int pos, int type) {
        if (!enabled) return "";
        SecureBinary key;
        if(pos < mCacheSize) {
            if (tagCacheEntries != null && (tagList != null)) {
                TagCacheEntry tagCacheEntry = (TagCacheEntry) tagCacheEntries.get(pos);
                if (tagCacheEntry == null) {
                    return "";
                }
                // sourcePos points into tagList, not into tagCacheEntries, because skipped tags
                // make the two lists differ.
                Tags tag = tagList.get(tagCacheEntry.sourcePos);
                if (tag == null) {
                    return "";
                }
                key = getKey();
                switch (type){
                    case 2: // GUID of the entry
                        try {
                            return updateGUID(tagCacheEntry, tag);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A failure returns null, which callers can tell apart from the empty
                        // string used for missing data.
                        return null;

                    case 1: // decrypted tag name
                        try {
                            return getString(tag.decryptTagName(key));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;

                    default:
                        return null;
                }
            }
        }
        return "";
    }

    // Returns the vault key, or null if it cannot be obtained.
    public SecureBinary getKey () {
        try {
            return mClient.getKey();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected ArrayList<? extends BaseCacheData> getCacheData() {
        return tagCacheEntries;
    }

    /**
     * The builder encrypts with the current key, and any build failure returns false. The cache is
     * not updated, so the new tag appears in lookups only after a later refresh.
     */
    boolean createTag(SecureString name, String guid, VaultsLoader.VaultDataType type) {
        if (!enabled) return false;
        Tags.TagsBuilder data = new Tags.TagsBuilder(getKey());
        IdscObject myTag;
        try {
            myTag = data.setTagName(name).setTagItem(guid, type).build();
            Log.d("TagsHelper", "Tags ID : " + myTag.getId());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return mClient.create(myTag);
    }

    boolean deleteTag(String tagId) throws InvalidVaultPasswordException, VaultException {
        if (!enabled) return false;
        // The result of refreshCache is ignored. A failed fetch leaves the previous maps in use
        // for the lookup below.
        if (!isCacheValid()) {
            refreshCache();
        }
        if (!tagsById.containsKey(tagId)) {
            return false;
        }
        Tags tag = tagsById.get(tagId);
        return mClient.delete(tag);
    }

    @Override
    public boolean executeDeleteObject(String id) throws InvalidVaultPasswordException, VaultException {
        if (!enabled) return false;
        return deleteTag(id);
    }


    /**
     * Removes one item GUID from the cached tag object and sends the whole tag as an update. The
     * item-to-tag maps keep the old link until the next refresh.
     */
    boolean removeItemFromTag(String tagId, String item) throws InvalidVaultPasswordException, VaultException {
        if (!enabled) return false;
        if (item == null)
            return false;
        if (!isCacheValid()) {
            refreshCache();
        }
        if (!tagsById.containsKey(tagId)) {
            return false;
        }

        Tags tag;
        try {
            tag = tagsById.get(tagId);
            List<TagItem> items = tag != null ? tag.getTagItem() : null;
            // When the tag has no item list nothing is removed, but the update is still sent.
            if (items != null && tag.getTagItem() != null) {
                tag.removeTagItemGuid(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return mClient.update(tag);
    }

    /**
     * Groups item GUIDs by tag name, each name with five fixed lists: logins, "card", credit
     * cards, notes and bank accounts. Tags sharing a name merge into one inner map. For example,
     * two tags named Work, each tagging one login, give Work mapped to a logins list of two GUIDs.
     * Lists may repeat a GUID.
     */
    public HashMap<String, HashMap<String, List<String>>> getItemsGroupedByTag() {
        if (!enabled) return null;
        if (!isCacheValid()) {
            refreshCache();
        }
        if (tagCacheEntries == null) return null;
        HashMap<String, HashMap<String, List<String>>> result = new HashMap<>();
        HashMap<String, List<String>> itemMap;
        for (TagCacheEntry tag : tagCacheEntries) {
            itemMap = result.get(tag.name);
            if (itemMap == null) {
                itemMap = new HashMap<>();
                itemMap.put(VaultsLoader.VaultDataType.LOGINS.getValue(), new ArrayList<>());
                // collectItemGuids fills this "card" list with identity items.
                itemMap.put("card", new ArrayList<>());
                itemMap.put(VaultsLoader.VaultDataType.WALLET_CREDIT_CARD.getValue(), new ArrayList<>());
                itemMap.put(VaultsLoader.VaultDataType.NOTES.getValue(), new ArrayList<>());
                itemMap.put(VaultsLoader.VaultDataType.WALLET_BANK.getValue(), new ArrayList<>());
                result.put(tag.name, itemMap);
            }
            if (tag.items != null) {
                for (TagItem item : tag.items) {
                   collectItemGuids(itemMap, item);
                }
            }
        }
        return result;
    }

    // Adds an item to an existing tag in the vault.
    boolean addItemToTag(String tagId, String item, VaultsLoader.VaultDataType type) {
        if (!enabled) return false;
        if (!isCacheValid()) {
            refreshCache();
        }
        if (!tagsById.containsKey(tagId)) {
            return false;
        }
        Tags tag = tagsById.get(tagId);
        if (tag == null) {
            return false;
        }
        // Only the Tags object changes. The item-to-tag maps keep their old contents until
        // refreshCache rebuilds them.
        tag.addTagItem(item, type);
        // The tag is modified in the cached object before the update call, so a failed update
        // still leaves the local copy changed until the next refresh.
        return mClient.update(tag);
    }

    // Removes the item from all the tags; tags left empty are deleted.
    boolean removeItemFromAllTags(String guid) {
        if (!enabled) return false;
        if(guid == null) return false;

        if (!isCacheValid()) {
            refreshCache();
        }
        // Uses the index from the last refresh, so links added since then are not found here.
        Set<String> tagIds = tagIdsByItem.get(guid);
        if (tagIds != null) {
            Tags tag;
            for (String id : tagIds) {
                tag = tagsById.get(id);
                if(tag != null) {
                    tag.removeTagItemGuid(guid);
                    try {
                        // A tag with no items left is deleted, otherwise it is updated. A failure
                        // on one tag is printed and the loop moves on to the next.
                        if (tag.getTagItem().size() == 0) {
                            mClient.delete(tag);
                        } else {
                            mClient.update(tag);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Returns true even when no tag held the GUID or the client calls failed.
        return true;
    }

    /**
     * Returns the live internal map. refreshCache clears and refills this same instance, and the
     * enabled flag is not checked.
     */
    public Map<String, Tags> getTagsById() {
        return tagsById;
    }

    /**
     * Returns the union of GUIDs across all of the tag's item groups, for example groups {a,b} and
     * {b,c} give {a,b,c}. There is no cache refresh. The result is null for an unknown ID or a tag
     * with no item list.
     */
    public Set<String> getTagItemGuids(String id) {
        if (!enabled) return null;
        if (!tagsById.containsKey(id)) {
            return null;
        }

        Tags tag = tagsById.get(id);
        Set<String> result = new HashSet<>();
        if (tag != null && tag.getTagItem() != null) {
            for (TagItem item : tag.getTagItem()) {
                result.addAll(item.getTagItems());
            }
        } else {
            return null;
        }
        return result;
    }

    /**
     * Does a case-insensitive linear scan with Locale.ROOT, so "work" matches a tag named "Work".
     * If names differ only in case, HashMap iteration order decides which ID is returned.
     */
    synchronized String findTagIdByName(String name) {
        if (!enabled) return null;
        if (name == null)
            return null;
        if (!isCacheValid()) {
            refreshCache();
        }
        if (tagCacheEntries == null || tagList == null) return null;
        for(String tagName: tagsByName.keySet()) {
            if(name.toLowerCase(Locale.ROOT).equals(tagName.toLowerCase(Locale.ROOT))){
                return tagsByName.get(tagName).getId();
            }
        }
        return null;
    }

    /**
     * Decrypts the name again on each call. It returns an empty string when disabled, when the
     * cache is missing, or for a null or unknown ID, and null when decryption throws.
     */
    synchronized String getTagName(String id) {
        if (!enabled) return "";
        if (!isCacheValid()) {
            refreshCache();
        }
        if (tagCacheEntries == null || tagList == null) return "";
        if(id!= null && tagsById.containsKey(id)){
            try {
                return getString(tagsById.get(id).decryptTagName(getKey()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return "";
        }
        return null;
    }

    /**
     * Returns the live set from the index, or null when no tag lists the item. Changing the
     * returned set changes the cache.
     */
    synchronized Set<String> getTagNamesForItem(String itemGuid) {
        if (!enabled) return null;
        if(itemGuid == null) return null;

        if (!isCacheValid()) {
            refreshCache();
        }
        if (tagCacheEntries == null || tagList == null) return null;
        return tagNamesByItem.get(itemGuid);
    }

    /**
     * Counts distinct item GUIDs that carry at least one tag, as of the last refresh, with no
     * validity check.
     */
    public int getTaggedItemCount() {
        if (!enabled) return 0;
        return tagIdsByItem.size();
    }

    /**
     * The null GUID check comes after the refresh, so a null argument can still cause a fetch.
     */
    synchronized Set<String> getTagIdsForItem(String itemGuid) {
        if (!enabled) return null;
        if (!isCacheValid()) {
            refreshCache();
        }
        if (tagCacheEntries == null || tagList == null || itemGuid == null) return null;
        return tagIdsByItem.get(itemGuid);
    }

    synchronized int getCacheSize() {
        if (!enabled) return 0;
        if (!isCacheValid()) {
            refreshCache();
        }
        return tagCacheEntries != null?tagCacheEntries.size():0;
    }

    /**
     * For each GUID in one item group, records the tag ID and name in that GUID's sets, which are
     * created on first sight. The sets drop duplicates, so a GUID listed twice in one tag counts
     * once.
     */
    void indexTagItem(String tag, String name, TagItem items) {
        if (!enabled) return;
        if (tag == null || items == null || items.getTagItems() == null)
            return;
        for(String item: items.getTagItems()){
            tagIdsByItem.computeIfAbsent(item, TagsHelper::newTagIdSet);
            tagNamesByItem.computeIfAbsent(item, TagsHelper::newTagNameSet);
            tagNamesByItem.get(item).add(name);
            tagIdsByItem.get(item).add(tag);
        }
        return;
    }

    /**
     * Factory for computeIfAbsent. The key argument is ignored and a fresh empty set is returned.
     */
    private static Set newTagIdSet(String v){
        return new HashSet<String>();
    }

    private static Set newTagNameSet(String v){
        return new HashSet<String>();
    }

    /**
     *
     * @param itemMap The map object contains the data to be updated in the guid data structure.
     * @param item The tag item whose guids are added to the matching list.
     */
    private void collectItemGuids(HashMap<String, List<String>> itemMap, TagItem item){
        if (!enabled) return;
        // Login and identity items are exclusive through else-if. The other types are tested
        // separately, and an item of none of these types adds nothing.
        if(item instanceof LoginTagItem){
            itemMap.get(VaultsLoader.VaultDataType.LOGINS.getValue()).addAll(item.getTagItems());
        } else if (item instanceof IdentityTagItem) {
            itemMap.get("card").addAll(item.getTagItems());
        }
        if(item instanceof NoteTagItem){
            itemMap.get(VaultsLoader.VaultDataType.NOTES.getValue()).addAll(item.getTagItems());
        }
        if(item instanceof CreditCardTagItem){
            itemMap.get(VaultsLoader.VaultDataType.WALLET_CREDIT_CARD.getValue()).addAll(item.getTagItems());
        }
        if(item instanceof BankAccountTagItem){
            itemMap.get(VaultsLoader.VaultDataType.WALLET_BANK.getValue()).addAll(item.getTagItems());
        }
    }
}
