/*
 * Keeps a map from tag item guid to a state code: 1 for guids added through addTagItemGuid, 0 for
 * guids marked removed, and 2 for guids taken from another copy. Only guids whose code is not 0
 * are visible through getTagItems. The builder collects a guid set for concrete subclasses to
 * build from. resolveConflicts merges another copy's guids into this map.
 */
package com.lanretro.vault.data;

import com.lanretro.vault.data.annotations.ColumnKey;
import com.lanretro.vault.data.annotations.Entity;
import com.lanretro.vault.data.type.VaultObjectType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@Entity
public abstract class TagItem extends IdscObject {

	private static final long serialVersionUID = 5766209442253111317L;
	
	/**
	 * Concrete subclasses implement build() from the collected enabled flag, guid and guid set.
	 */
	public static abstract class TagItemBuilder {
		TagItem tagItem = null;
    	boolean enabled;
    	String guid = "";
    	Set<String> tagItems;
    	
    	public TagItemBuilder() {}
    	public TagItemBuilder(boolean enabled) {
    		this.enabled = enabled;
    	}
    	
    	public TagItemBuilder setGuid(String guid) {
    		this.guid = guid;
    		return this;
    	}
    	public TagItemBuilder setTagItemGuid(Set<String> tagItems) {
    		this.tagItems = tagItems;
    		return this;
    	}
    	/**
    	 * Creates the set on first use, so repeated calls accumulate guids and a duplicate
    	 * collapses into one entry.
    	 */
    	public TagItemBuilder setTagItemGuid(String guid) {
    		if (tagItems == null) {
    			tagItems = new HashSet<>();
    		}
			tagItems.add(guid);
    		return this;
    	}
    	
    	public abstract TagItem build();
	}
	
	// Maps each tag item guid to its state; 0 marks a removed guid.
	private Map<String, Integer> tagItemGuids;
	
	public TagItem() {
		super();
		type = VaultObjectType.TAG_ITEM;
	}
	
	public TagItem(String id) {
		super(id);
		type = VaultObjectType.TAG_ITEM;
	}
	
	/**
	 * Re-adding a guid that was marked removed sets it back to 1, so it becomes visible again.
	 */
	public void addTagItemGuid(String tagItemGuid) {
		if (tagItemGuids == null) {
			tagItemGuids = new HashMap<>();
		}
		tagItemGuids.put(tagItemGuid, 1);
	}
	
	/**
	 * Builds a new set on each call, so callers cannot change the map through it; with no map yet,
	 * the set is empty.
	 */
	@ColumnKey
	public Set<String> getTagItems() {
		Set<String> ret = new HashSet<>();
		if (tagItemGuids == null) return ret;
		for (String k : tagItemGuids.keySet()) {
			if (tagItemGuids.get(k) != 0) {
				ret.add(k);
			}
		}
		return ret;
	}
	
	/**
	 * The entry is kept with code 0 rather than deleted; an unknown guid returns false and adds no
	 * entry.
	 */
	public boolean removeTagItemGuid(String tagItemGuid) {
		if (tagItemGuids == null) return false;
		if (tagItemGuids.containsKey(tagItemGuid)) {
			tagItemGuids.put(tagItemGuid, 0);
			return true;
		}
		return false;
	}
	
	/**
	 * Does nothing when the other object is null or this object has no map yet.
	 */
	@Override
	public synchronized <T extends IdscObject> void resolveConflicts(T newObj) {
		TagItem obj = (TagItem)newObj;
		if (obj == null || tagItemGuids == null) return;
		boolean ignore = false;
		if (obj.getTagItems() == null) {
			ignore = true;
		} else {
			super.resolveConflicts(obj);
		}
		// Example: local {a:1, b:2, c:0} and incoming {b, d}; b survives because the incoming copy
		// still has it, a and c are untouched, then d is added as 2, so getTagItems gives {a, b,
		// d}.
		for (Iterator<Map.Entry<String, Integer>> iterator = tagItemGuids.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, Integer> entry = iterator.next();
			String key = entry.getKey();
			if (entry.getValue() == 2) {
				if (!ignore && obj.getTagItems().contains(key)) continue;
				iterator.remove();
			}
		}
		if (obj.getTagItems() == null) return;
		for (String key : obj.getTagItems()) {
			if (!tagItemGuids.containsKey(key)) {
				tagItemGuids.put(key, 2);
			}
		}
	}
	
	/**
	 * Replaces the whole map; the flag chooses code 2 when true and 1 when false.
	 */
	public void setTagItemGuid(Set<String> tagItemGuids, boolean removed) {
		this.tagItemGuids = new HashMap<>();
		for (String guid : tagItemGuids) {
			this.tagItemGuids.put(guid, removed ? 2 : 1);
		}
	}
}
