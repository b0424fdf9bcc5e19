/*
 * Shared base for helpers that cache a vault's object list and look entries up by ID. Subclasses
 * supply loadData and isDataReady. mDataMap maps each object GUID to its index in the cached list,
 * so getDataPosition can turn an ID into a list position. isCacheValid and isCacheValidUsingETag
 * compare mCacheVersion or mCacheVersionETag against the client's current vault version to decide
 * whether the cache is stale. updateCommonFields fills each CacheEntryInfo's GUID, timestamp and
 * position, and setPosition indexes a whole list. getDataPosition and refreshData are synchronized
 * on the helper instance, so they never run at the same time on one helper.
 */
package com.lanretro.mobile.idsafe.idsc;

import android.util.Log;

import com.lanretro.helper.VaultsLoader;
import com.lanretro.idsc.IdscClient;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.util.IdscUtils;
import com.lanretro.vault.data.IdscObject;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseHelper {
    /**
     * Charset getString uses to decode a SecureString's raw bytes as two-byte little-endian UTF-16
     * units.
     */
    protected static final String ENCODE = "UTF-16LE";
    protected String mCacheVersionETag;
    protected long mCacheVersion;
    protected int mCacheSize;
    /**
     * GUID-to-index map filled by setPosition and setGuidAtPosition and read by getDataPosition.
     */
    protected HashMap<String, Integer> mDataMap = new HashMap<String, Integer>();
    protected IdscClient mClient;
    private boolean running;

    /**
     * The base version loads nothing and returns true. getDataPosition, refreshData and
     * forceRefresh all call it, so a subclass override decides what loading means.
     */
    boolean loadData(){
        return true;
    }

    public abstract boolean executeDeleteObject(String id) throws InvalidVaultPasswordException,
            VaultException;

    protected abstract VaultsLoader.VaultDataType getVaultType();

    protected boolean isCacheValid(ArrayList<? extends CacheEntryInfo> list) {
        // The cache is valid only when a list exists and the stored version equals the client's
        // current one; for example, a stored 7 against a current 8 is stale.
        if (list != null && this.mCacheVersion == mClient.getVaultVersion()) {
            return true;
        }
        return false;
    }

    protected boolean isCacheValidUsingETag(ArrayList<? extends CacheEntryInfo> list) {
        // A null client ETag never matches, even when mCacheVersionETag is also null.
        if (list != null && mClient.getVaultVersionETag()!=null && mClient.getVaultVersionETag().equals(mCacheVersionETag)) {
            return true;
        }
        return false;
    }
    /**
     * Reloads the vault data.
     */
    public void forceRefresh() {
        // Unlike refreshData, this reloads without checking isDataReady and without taking the
        // instance lock.
        loadData();
    }

    protected boolean getBoolean(Boolean value) throws UnsupportedEncodingException {
        // A null flag counts as false.
        if (value == null) {
            return false;
        }
        return value;
    }

    /**
     * Return the arrayIndex according to the id in the vault data list. Loads the data list first
     * when it is not ready yet.
     */
    protected synchronized Integer getDataPosition(String id) {
        // Loading happens under this method's lock before the lookup. The result is null for an ID
        // that is not in the map.
        if (!isDataReady()) {
            loadData(); // load data list once
        }

        return (Integer) mDataMap.get(id);
    }

    protected int getFavNum(List<? extends IdscObject> list) {
        if (list == null) {
            return 0;
        }
        int ret = 0;
        // An object whose flag read throws is logged and left out, so the count covers only
        // readable favorites.
        for (IdscObject idscObj : list) {
            try {
                if (getBoolean(idscObj.getFavorite())) {
                    ret++;
                }
            } catch (UnsupportedEncodingException e) {
                SentryLogcatAdapter.e("BaseHelper","Error while decrypting Favorites ",e);
            }
        }
        return ret;
    }


    protected String getLastUpdatedInMs(IdscObject obj, CacheEntryInfo info) {
        // A missing last-update time gives 0, so info.lastUpdateMs becomes 0 and the result is
        // "0". The info object is updated as a side effect.
        long timeStamp = 0;

        if (obj.getLastUpdate() != null) {
            timeStamp = obj.getLastUpdate();
        }

        info.lastUpdateMs = timeStamp;
        return String.valueOf(timeStamp);
    }

    protected String getString(SecureString sensitiveWord) throws UnsupportedEncodingException {
        // A null SecureString yields an empty string rather than null.
        String ret = "";
        if (sensitiveWord != null) {
            // For example, the bytes 0x41, 0x00 decode to "A" under UTF-16LE.
            ret = new String(sensitiveWord.access(), ENCODE);
        }
        return ret;
    }

    /**
     * Add all the items in the vault list into hash map. The key is object ID which uniquely
     * identifies each vault object. The value is the index of the vault object within data list.
     */
    protected void setPosition(List<? extends CacheEntryInfo> list) {
        // mCacheSize is set first and bounds the loop; a null list throws NullPointerException
        // here.
        mCacheSize = list.size();
        CacheEntryInfo info;
        String guid;
        for (int i = 0; i < mCacheSize; i++) {
            info = list.get(i);
            guid = info.guid;
            // Entries without a GUID get no map key, so getDataPosition cannot find them by ID.
            if (guid != null) {
                mDataMap.put(guid, i);
            }
        }
    }



    abstract boolean isDataReady();

    /**
     * Loads only when the subclass reports that the data is not ready. The running flag is cleared
     * afterwards on both paths.
     */
    protected synchronized void refreshData() {
        if (!isDataReady()) {
            startRunningStatus();
            Log.v("BaseHelper", "refresh vault data cache");
            loadData(); // make sure that vault list is updated.
        }

        stopRunningStatus();
    }

    protected void startRunningStatus() {
        this.running = true;
    }

    protected void stopRunningStatus() {
        this.running = false;
    }

    /**
     * Set GUID for the cache entry info.
     */
    private void setGuidAtPosition(int index, CacheEntryInfo info, String guid) {
        // A null ID clears the entry's GUID and leaves the map untouched, so that index cannot be
        // reached by ID.
        if (guid != null) {
            info.guid = guid;
            mDataMap.put(guid, index);
        } else {
            info.guid = null;
            Log.v("BaseHelper", "Can not get guid from mLogins at index: " + index);
        }
    }

    /**
     * For one index, this sets the GUID and its map entry, then the formatted timestamp, then the
     * position.
     */
    protected void updateCommonFields(int position, IdscObject obj, CacheEntryInfo info) {
        setGuidAtPosition(position, info, obj.getId());
        updateTimeStamp(obj, info);
        setItemPosition(position, info);
    }

    protected String updateGUID(CacheEntryInfo info, IdscObject obj) {
        String guid = info.guid;
        // An existing GUID is kept; otherwise the object ID is copied, with "" standing in for a
        // null ID, so the result is never null.
        if(guid == null) {
            String id = obj.getId();
            guid = id == null ? "" : id;
            info.guid = guid;
        }
        return guid;
    }

    protected String updateTimeStamp(IdscObject obj, CacheEntryInfo info) {
        Long lastUpdate = obj.getLastUpdate();
        // A missing last-update time is formatted through the same helper as time 0, so this
        // method always sets timestamp.
        if (lastUpdate != null) {
            info.timestamp = IdscUtils.getLocalTimeString(lastUpdate);
        } else {
            info.timestamp = IdscUtils.getLocalTimeString(0L);
        }
        return info.timestamp;
    }

    private void setItemPosition(int index, CacheEntryInfo info) {
        info.position = index;
    }
}
