/*
 * Plain data holder for one vault item of any type, carrying the GUID, display name, summary, icon
 * and login URLs, favorite and secure flags, tags, extras and last-update time. Items sort by name
 * and then by summary, ignoring case.
 */
package com.lanretro.helper;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class VaultData implements Comparable<Object> {
    public String faviconUrl;
    public String loginUrl;
    public VaultsLoader.VaultDataType type;
    public String mGuid;
    private boolean favorite;
    private boolean secure = false;
    public String mItemName;
    public String mSummaryName;
    public Set<String> tags;
    private Map<String, String> extras;

    public long lastUpdated;

    public VaultData() {
        favorite = false;
        secure = false;
    }

    /**
     * Sets identity, display text, icon and favorite only. secure keeps its false initializer, and
     * type, tags, extras, loginUrl and lastUpdated stay at their defaults.
     */
    public VaultData(String guid, String name, String summary, String imagePath, boolean favorite) {
        mGuid = guid;
        mItemName = name;
        mSummaryName = summary;
        faviconUrl = imagePath;
        this.favorite = favorite;
    }

    /**
     * Returns 0 for null, for non-VaultData objects and when either name is missing, so those
     * items compare as equal. Otherwise names are compared ignoring case, and ties fall back to
     * summaries when both are present. For example, ("Bank","a") against ("bank","b") gives a
     * negative result.
     */
    @Override
    public int compareTo(Object ven) {
        if (ven == null || !(ven instanceof VaultData)) {
            return 0;
        }

        VaultData anotherVault = (VaultData) ven;
        String anotherItemName = anotherVault.mItemName;
        String anotherSummaryName = anotherVault.mSummaryName;
        if (mItemName == null || anotherItemName == null) {
            return 0;
        }

        int result = mItemName.compareToIgnoreCase(anotherItemName);
        if (result == 0) {
            if (mSummaryName == null || anotherSummaryName == null) {
                return result;
            }

            return mSummaryName.compareToIgnoreCase(anotherSummaryName);
        }

        return result;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public String getGuid() {
        return mGuid;
    }

    public void setGuid(String guid) {
        this.mGuid = guid;
    }

    public String getName() {
        return mItemName;
    }

    public void setName(String name) {
        this.mItemName = name;
    }

    public String getSummary() {
        return this.mSummaryName;
    }

    public void setSummary(String summary) {
        this.mSummaryName = summary;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * Null when tags were never set.
     */
    @Nullable
    public Set<String> getTags() {
        return tags;
    }

    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    public VaultsLoader.VaultDataType getType() {
        return type;
    }

    public void setType(VaultsLoader.VaultDataType type) {
        this.type = type;
    }
}
