/*
 * Abstract base for helpers that keep a cached list of vault records plus an index from record
 * guid to list position. Subclasses supply the list through getCacheData and the validity rule
 * through isCacheValid. refreshCache fetches the list and passes it to the optional
 * VaultDataCache. Each record is filled through updateCommonFields, which stores its guid,
 * timestamps and source position. init, refreshData, getDataPosition and forceRefresh all lock on
 * this instance, so refreshes and lookups do not interleave.
 */
package com.lanretro.helper;

import android.util.Log;

import com.lanretro.idsc.IdscClient;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.idsc.exception.IdscException;
import com.lanretro.util.IdscUtils;
import com.lanretro.vault.data.IdscObject;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class BaseHelper {

    /**
     * Charset that getString uses to turn SecureString bytes into text.
     */
    protected static final String ENCODE = "UTF-16LE";
    private VaultDataCache vaultDataCache;
    /**
     * Maps a guid to its index in the cached list. Nothing in this class removes entries.
     */
    protected HashMap<String,Integer> mDataMap = new HashMap<String,Integer>();
    protected int mCacheSize;
    
    protected IdscClient mClient;
    
    private boolean running = false;
    
    protected long mCacheVersion;
    protected String mCacheVersionETag;
    
    /**
     * A null guid clears the record's guid and logs the fact, but leaves any older map entry for
     * that position in place.
     */
    private void putGuidPosition(int position, BaseCacheData mData, String guid) {
        if (guid != null) {
        	mData.guid = guid;
            mDataMap.put(guid, Integer.valueOf(position));
        } else {
        	mData.guid = null;
            Log.v("BaseHelper", "Can not get guid from mLogins at index: "
                    + position);
        }
        return;
    }

    private void setSourcePosition (int position, BaseCacheData mData) {
    	mData.sourcePos = position;
    }
    
    private void updateVaultCache(List<? extends BaseCacheData> cacheData) {
        if (vaultDataCache != null) {
            vaultDataCache.updateCache(cacheData, getVaultType());
        }
    }
    
    /**
     * The vault cache is updated only when one was set through setVaultDataCache. The result is
     * always true.
     */
    boolean refreshCache() {
        boolean result = false;
        ArrayList<? extends BaseCacheData> cacheData = getCacheData();
        updateVaultCache(cacheData);
        result = true;
        return result;
    }
    
    /**
     * Parses a JSON array and wraps each element's string in a SecureString, so ["a","b"] gives
     * two entries. Malformed JSON or an encoding failure returns an empty array, which callers
     * cannot tell apart from an empty input array.
     */
    protected SecureString[] convertJSONToSecureStringArray(
            String jsonArrayString) {
        try {
            JSONArray jArrays = new JSONArray(jsonArrayString);
            SecureString[] output = new SecureString[jArrays.length()];
            for (int i = 0; i < jArrays.length(); i++) {
                String jsonString = jArrays.getString(i);
                output[i] = new SecureString(jsonString);
            }
            return output;
        } catch (JSONException | UnsupportedEncodingException e) {
            return new SecureString[0];
        }
    }

    protected abstract ArrayList<? extends BaseCacheData> getCacheData();

    protected abstract VaultsLoader.VaultDataType getVaultType();
    
    public void forceRefresh() {
        // Locks the same monitor as the synchronized methods, so a forced refresh waits for any
        // running lookup or refresh.
        synchronized (this) {
            refreshCache();
        }
    }
    
    protected boolean getBoolean(final Boolean value)
            throws UnsupportedEncodingException {
        // A null Boolean counts as false.
        if (value == null)
            return false;/* don't return null */
        return value.booleanValue();
    }

    /**
     * Refreshes first if the cache is invalid. Returns null when the guid has no entry.
     */
    public synchronized Integer getDataPosition(String key) {
        if (!isCacheValid()) {
            refreshCache();
        }
        Integer value = mDataMap.get(key);
        return value;
    }
    
    /**
     * Counts the records whose favourite flag is TRUE. A null flag counts as not favourite, and a
     * null list gives 0.
     */
    protected int getFavNum(final List<? extends IdscObject> datas) {
        int favCount = 0;
        if (datas == null) {
            return 0;
        }
        for (IdscObject data : datas) {
            try {
                Boolean favorites = data.getFavorite();
                if (getBoolean(favorites) == true) {
                    favCount++;
                }
            } catch (UnsupportedEncodingException e) {
                SentryLogcatAdapter.e("BaseHelper", "Error while decrypting Favorites ", e);
            }
        }

        return favCount;
    }
    
    /**
     * Stores the last-update value on mData, or 0 when it is missing, and returns it in decimal.
     * For example, 1500 gives "1500".
     */
    protected String getLastUpdatedInMs(final IdscObject data,
    		BaseCacheData mData) {
        Long lastUpdatedInMs = Long.valueOf(0);
        if (data.getLastUpdate() != null) {
        	lastUpdatedInMs = data.getLastUpdate();
        }
        mData.timeStampLong = lastUpdatedInMs;
        return String.valueOf(lastUpdatedInMs);
    }
    
    protected String getString(final SecureString secureString)
            throws UnsupportedEncodingException {
        if (secureString == null) {
            return "";
        }
        // Decodes as UTF-16LE, so the bytes {0x41, 0x00} become "A".
        return new String(secureString.access(), ENCODE);
    }
    
    /**
     * Refreshes without checking validity.
     */
    public synchronized boolean init() throws IdscException {
        boolean result = refreshCache();
        return result;
    }

    /**
     * Valid only when the list exists and mCacheVersion equals the client's current vault version.
     */
    protected boolean isCacheValid(ArrayList<? extends BaseCacheData> mCacheData) {
        return (mCacheData != null
                && mCacheVersion == mClient.getVaultVersion());
    }

    /**
     * A null stored ETag always makes the cache invalid.
     */
    protected boolean isCacheValidUsingETag(ArrayList<? extends BaseCacheData> mCacheData) {
        return (mCacheData != null && mCacheVersionETag != null &&
                mCacheVersionETag.equals(mClient.getVaultVersionETag()));
    }
    
    abstract boolean isCacheValid();
    
    /**
     * running is true only while a refresh is in progress and is reset afterwards in every case.
     */
    public synchronized void refreshData() {
        if (!isCacheValid()) {
            startRunningStatus();
            Log.v("BaseHelper", "refresh vault data cache");
            refreshCache();
        }
        stopRunningStatus();
        return;
    }

    /**
     * Rebuilds the size and the guid index from the list order, skipping null guids. For the guids
     * [a, null, a], the size is 3 and a maps to 2, because later duplicates overwrite earlier
     * ones.
     */
    protected void setPosition(List<? extends BaseCacheData> mCacheData) {
        mCacheSize = mCacheData.size();
        for (int position = 0; position < mCacheSize; position++) {
            String guid = mCacheData.get(position).guid;
            if (guid != null) {
                mDataMap.put(guid, Integer.valueOf(position));
            }
        }
        return;
    }
    
    public void setVaultDataCache(VaultDataCache vaultDataCache) {
        this.vaultDataCache = vaultDataCache;
    }
    
    protected void startRunningStatus() {
        running = true;
    }
    
    protected void stopRunningStatus() {
        running = false;
    }
    
    protected void updateCommonFields(int sourcePosition, IdscObject data,
    		BaseCacheData mData) {
        // The guid index is updated first, then the timestamps, then the source position.
        putGuidPosition(sourcePosition, mData, data.getId());
        updateTimeStamp(data, mData);
        setSourcePosition(sourcePosition, mData);
    }
    
    /**
     * Keeps an existing guid, otherwise takes the object's id, using "" when that id is null.
     */
    protected String updateGUID(BaseCacheData mData,IdscObject data) {
        if (mData.guid == null) {
            String guid = data.getId();
            if (guid == null) {
                guid = "";
            }
            mData.guid = guid;
        }
        return mData.guid;
    }
    
    /**
     * A missing update time is formatted as 0. getLastUpdatedInMs then sets timeStampLong from the
     * same value.
     */
    protected String updateTimeStamp(final IdscObject data,
            BaseCacheData mData) {
        String timeStamp;
        Long lastUpdateInSec = data.getLastUpdate();
        if (lastUpdateInSec != null) {
            timeStamp = IdscUtils.getLocalTimeString(lastUpdateInSec);
        } else {
            timeStamp = IdscUtils.getLocalTimeString(0L);
        }
        mData.timestamp = timeStamp;
        getLastUpdatedInMs(data, mData);
        return mData.timestamp;
    }

    public abstract boolean executeDeleteObject(String guid)
            throws InvalidVaultPasswordException, VaultException;
}
