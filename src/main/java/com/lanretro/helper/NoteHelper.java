/*
 * Keeps a decrypted, title-sorted cache of the vault's notes, and builds, creates, updates and
 * deletes notes through the shared client. refreshCache pulls the encrypted notes and decrypts
 * each title, text and flag with the client's keys into NoteEntry rows. Rows with empty titles and
 * notes that fail to decrypt are dropped, and the rest are sorted and positioned. Each row points
 * back to its raw note through sourcePos, and getDataByPos reads a field by position and numeric
 * code, re-decrypting it from the raw note. getNoteByGuid turns a GUID into a caller-facing map.
 * The write methods shown leave mCacheData unchanged, and a successful delete also removes the
 * note from its tags.
 */
package com.lanretro.helper;

import android.text.TextUtils;
import android.util.Log;

import com.lanretro.idsc.IdscClient;
import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.util.FailureCallback;
import com.lanretro.util.SuccessCallback;
import com.lanretro.vault.data.Note;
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
 * Potential race condition: use result of getNoteNum to retrieve items can be problematic
 * as another thread may have refreshed the cache
 */
public class NoteHelper extends BaseHelper {
    /**
     * Raw encrypted notes from the last successful fetch. Rows in mCacheData index into this list
     * by sourcePos, so refreshCache replaces it together with the rows.
     */
    private List<Note> notes;
    /**
     * Decrypted rows sorted by title, and the positions that getDataByPos takes. It stays null
     * until the first successful refresh.
     */
    protected ArrayList<NoteEntry> mCacheData;
    /**
     * Orders rows by title ignoring case, so "beta" comes after "Alpha". Null rows or null titles
     * are ordered by CompareUtil.compareNull's result, and the case-insensitive comparison runs
     * only when that result is NOTNULL.
     */
    public Comparator<NoteEntry> titleCompare = new Comparator<NoteEntry>() {
        @Override
        public int compare(NoteEntry a, NoteEntry b) {
            CompareResult re = CompareUtil.compareNull(a, b);
            if (re == CompareResult.NOTNULL) {
                re = CompareUtil.compareNull(NoteEntry.titleOf(a), NoteEntry.titleOf(b));
                if (re == CompareResult.NOTNULL) {
                    return NoteEntry.titleOf(a).compareToIgnoreCase(NoteEntry.titleOf(b));
                }
            }
            return re.getValue();
        }
    };

    /**
     * Uses the same null handling as titleCompare but compares the decrypted info text instead of
     * the title.
     */
    public Comparator<NoteEntry> infoCompare = new Comparator<NoteEntry>() {
        @Override
        public int compare(NoteEntry a, NoteEntry b) {
            CompareResult re = CompareUtil.compareNull(a, b);
            if (re == CompareResult.NOTNULL) {
                re = CompareUtil.compareNull(NoteEntry.infoOf(a), NoteEntry.infoOf(b));
                if (re == CompareResult.NOTNULL) {
                    return NoteEntry.infoOf(a).compareToIgnoreCase(NoteEntry.infoOf(b));
                }
            }
            return re.getValue();
        }
    };
    /**
     * Used to strip a deleted note from every tag and to list a note's tag names. getNoteByGuid
     * checks it for null before use.
     */
    private TagsHelper tagStore;

    NoteHelper(IdscClient client, VaultDataCache vaultDataCache, TagsHelper tagsHelper) {
        mClient = client;
        setVaultDataCache(vaultDataCache);
        tagStore = tagsHelper;
    }

    /**
     * Assembles the Note for an update, filling each null argument from the cached row so callers
     * pass only the fields they change. For example, a new title with null info, favorite and
     * secure keeps the cached info and both flags. Flag strings go through Boolean.valueOf, so
     * anything other than "true" (ignoring case), including null, becomes false.
     */
    private Note buildNoteFromCache(String guid, SecureString title, SecureString info,
                                    Boolean favorite, Boolean secure) throws
            UnsupportedEncodingException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException,
            NoSuchPaddingException,
            NoSuchAlgorithmException,
            BadPaddingException,
            NoSuchProviderException,
            InvalidKeyException {
        Note.NoteBuilder noteBuilder;
        // A null position means the GUID is not in the current cache. executeUpdateNote catches
        // this IllegalArgumentException and returns false.
        Integer pos = getDataPosition(guid);
        if (pos == null) {
            throw new IllegalArgumentException("vaultItemNotFound");
        }

        if (title == null) {
            title = new SecureString(getDataByPos(pos, 1));
        }

        if (info == null) {
            info = new SecureString(getDataByPos(pos, 2));
        }

        if (favorite == null) {
            favorite = Boolean.valueOf(getDataByPos(pos, 5));
        }
        if (secure == null) {
            secure = Boolean.valueOf(getDataByPos(pos, 6));
        }

        SecureBinary encKey = getKey();
        SecureBinary obfuscationKey = getObfuscationKey();

        // The GUID is set on the built note so that the client's update refers to the existing
        // note.
        noteBuilder = new Note.NoteBuilder(encKey, obfuscationKey)
                .setGuid(guid)
                .setTitle(new SecureString(title))
                .setInfo(new SecureString(info))
                .setFavirote(favorite)
                .setSecure(secure);

        return noteBuilder.build();
    }

    /**
     * Returns false and keeps the previous notes and rows when the fetch yields null. Otherwise it
     * rebuilds everything, then sorts and positions the rows before handing over to the base
     * refresh.
     */
    @Override
    synchronized boolean refreshCache() {
        List<Note> fetchedNotes = mClient.getNotes();
        List<Object> corruptedItems = new LinkedList<>();
        if (fetchedNotes == null) {
            return false;
        }
        notes = fetchedNotes;
        // Version and ETag are recorded alongside the rows for the ETag-based check in
        // isCacheValid.
        mCacheVersion = mClient.getVaultVersion();
        mCacheVersionETag = mClient.getVaultVersionETag();
        // New collections replace the old ones rather than being cleared, so every refresh
        // rebuilds rows from scratch.
        mCacheData = new ArrayList<>();
        mDataMap = new HashMap<>();
        NoteEntry entry;

        // Both keys are fetched once for the whole loop rather than once per note.
        SecureBinary encKey = getKey();
        SecureBinary obfuscationKey = getObfuscationKey();

        for (int i = 0; i < notes.size(); i++) {
            Note accountNote = notes.get(i);
            try {
                entry = new NoteEntry();
                NoteEntry.setTitleOf(entry, getString(accountNote.decryptTitle(encKey, obfuscationKey)));
                // Notes whose decrypted title is null or empty are skipped entirely, so they never
                // get a row or a position.
                if (!TextUtils.isEmpty(NoteEntry.titleOf(entry))) {
                    NoteEntry.setInfoOf(entry, getString(accountNote.decryptInformation(encKey, obfuscationKey)));
                    NoteEntry.setFavoriteOf(entry, accountNote.getFavorite());
                    // A missing favorite flag is stored as FALSE so the row never holds null here.
                    if (NoteEntry.favoriteOf(entry) == null) {
                        NoteEntry.setFavoriteOf(entry, Boolean.FALSE);
                    }
                    NoteEntry.setSecureOf(entry, accountNote.decryptSecure(encKey));
                    // Receives the loop index i, which is the note's position in notes.
                    // getDataByPos later reaches the raw note again through the row's sourcePos.
                    updateCommonFields(i, accountNote, entry);
                    mCacheData.add(entry);
                }
            } catch (Exception e) {
                corruptedItems.add(accountNote.getId());
                SentryLogcatAdapter.e("NoteHelper", String.format("Discard corrupted item: %s reason: %s", notes.get(i).getId(), e.getMessage()));
            }
        }
        // The sort runs after all rows exist, and setPosition receives the already sorted list.
        mCacheData.sort(titleCompare);
        setPosition(mCacheData);
        Log.d("NoteHelper", "sort saved account list");
        return super.refreshCache();
    }

    /**
     * Builds a Note from every field, including color and timestamps, without sending it to the
     * client. If the builder throws, the trace is printed and null is returned.
     */
    Note buildNote(SecureString title, SecureString info, Boolean favorite,
                   Boolean secure, SecureString color, long createdAt, long lastUsedAt, String guid)
            throws InvalidVaultPasswordException, VaultException {
        Note note;
        Note.NoteBuilder noteBuilder;

        SecureBinary encKey = getKey();
        SecureBinary obfuscationKey = getObfuscationKey();

        noteBuilder = new Note.NoteBuilder(encKey, obfuscationKey);
        try {
            note = noteBuilder
                    .setTitle(title)
                    .setInfo(info)
                    .setFavirote(favorite)
                    .setSecure(secure)
                    .setColor(color)
                    .setCreatedAt(createdAt)
                    .setLastUsedAt(lastUsedAt)
                    .setGuid(guid)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return note;
    }

    /**
     * Encrypts the new note with the current keys and returns the result of the client's create. A
     * builder failure returns false without calling the client.
     */
    public boolean executeAddNote(SecureString title, SecureString info, Boolean favorite,
                                  Boolean secure) throws InvalidVaultPasswordException, VaultException {
        Note creatingNote;
        Note.NoteBuilder noteBuilder;

        SecureBinary encKey = getKey();
        SecureBinary obfuscationKey = getObfuscationKey();

        noteBuilder = new Note.NoteBuilder(encKey, obfuscationKey);
        try {
            creatingNote = noteBuilder.setTitle(title)
                    .setInfo(info)
                    .setFavirote(favorite)
                    .setSecure(secure)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return mClient.create(creatingNote);

    }

    /**
     * Works like executeAddNote but returns the built Note when create succeeds. It returns null
     * on a builder failure or when create reports false, and unlike executeAddNote it is
     * synchronized.
     */
    public synchronized Note executeAddNoteWithResponse(SecureString title, SecureString info, Boolean favorite,
                                                        Boolean secure) throws InvalidVaultPasswordException, VaultException {
        Note creatingNote;
        Note.NoteBuilder noteBuilder;

        SecureBinary encKey = getKey();
        SecureBinary obfuscationKey = getObfuscationKey();

        noteBuilder = new Note.NoteBuilder(encKey, obfuscationKey);
        try {
            creatingNote = noteBuilder.setTitle(title)
                    .setInfo(info)
                    .setFavirote(favorite)
                    .setSecure(secure)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (mClient.create(creatingNote)) {
            return creatingNote;
        }

        return null;
    }

    /**
     * Deletes by GUID alone. Tags are stripped only after the client reports success, so a failed
     * delete leaves the note's tag links in place.
     */
    public boolean executeDeleteNote(String guid) throws InvalidVaultPasswordException, VaultException {
        Note noteToDel;
        try {
            noteToDel = new Note(guid);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        boolean success = mClient.delete(noteToDel);
        if (success) {
            tagStore.removeItemFromAllTags(guid);
        }
        return success;
    }

    @Override
    public boolean executeDeleteObject(String guid) throws InvalidVaultPasswordException, VaultException {
        return executeDeleteNote(guid);
    }

    /**
     * Merges the given fields with the cached ones through buildNoteFromCache and sends the result
     * to the client's update. An unknown GUID or a build failure returns false.
     */
    public boolean executeUpdateNote(String guid, SecureString title, SecureString info, Boolean favorite,
                                     Boolean secure) throws InvalidVaultPasswordException, VaultException {
        Note updateNote;
        Note.NoteBuilder noteBuilder;

        SecureBinary encKey = getKey();
        SecureBinary obfuscationKey = getObfuscationKey();
        noteBuilder = new Note.NoteBuilder(encKey, obfuscationKey);
        try {
            updateNote = buildNoteFromCache(guid, title, info, favorite, secure);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return mClient.update(updateNote);
    }

    @Override
    protected ArrayList<? extends BaseCacheData> getCacheData() {
        return mCacheData;
    }

    /**
     * Returns one field of the row at pos as a string, re-decrypting title and info from the raw
     * note and writing the result back into the row. Field codes are 1 title, 2 info, 3 GUID, 4
     * timestamp, 5 favorite, 6 secure and 7 last update in ms. Any other code returns null, and so
     * does any exception in the try block.
     */
    public synchronized String getDataByPos(int pos, int field) {
        // mCacheSize is inherited. A pos at or beyond it yields "" rather than an exception, as do
        // a cache that is not built and a missing row or note.
        if (pos >= mCacheSize) {
            return "";
        }

        if (mCacheData == null || notes == null) {
            return "";
        }

        NoteEntry accountCache = mCacheData.get(pos);
        if (accountCache == null) {
            return "";
        }
        // sourcePos maps the sorted row back to its entry in the unsorted notes list.
        Note accountNote = notes.get(accountCache.sourcePos);

        if (accountNote == null) {
            return "";
        }
        //decrypt the attribute looking for
        SecureBinary encKey = getKey();
        SecureBinary obfuscationKey = getObfuscationKey();

        try {
            if (field == 1) {
                //decrypted title for current note
                NoteEntry.setTitleOf(accountCache, getString(accountNote.decryptTitle(encKey, obfuscationKey)));

                return NoteEntry.titleOf(accountCache);
            }

            if (field == 2) {
                NoteEntry.setInfoOf(accountCache, getString(accountNote.decryptInformation(encKey, obfuscationKey)));
                return NoteEntry.infoOf(accountCache);
            }

            if (field == 3) {
                return updateGUID(accountCache, accountNote);
            }

            if (field == 4) {
                return updateTimeStamp(accountNote, accountCache);
            }

            if (field == 5) { // Favorite attribute
                // A cached true is returned as is. Null or false is re-read from the raw note, and
                // a null result becomes FALSE, so the returned string is "true" or "false".
                if (NoteEntry.favoriteOf(accountCache) == null || NoteEntry.favoriteOf(accountCache).equals(false)) {
                    NoteEntry.setFavoriteOf(accountCache, accountNote.getFavorite());
                    if (NoteEntry.favoriteOf(accountCache) == null) {
                        NoteEntry.setFavoriteOf(accountCache, Boolean.FALSE);
                    }
                }
                return Boolean.toString(NoteEntry.favoriteOf(accountCache));
            }

            if (field == 6) {
                // Follows the same rule as field 5, except that the secure flag is decrypted with
                // the key rather than read directly.
                if (NoteEntry.secureOf(accountCache) == null || NoteEntry.secureOf(accountCache).equals(false)) {
                    NoteEntry.setSecureOf(accountCache, (accountNote.decryptSecure(encKey)));
                    if (NoteEntry.secureOf(accountCache) == null) {
                        NoteEntry.setSecureOf(accountCache, Boolean.FALSE);
                    }
                }
                return Boolean.toString(NoteEntry.secureOf(accountCache));
            }

            if (field == 7) {
                return getLastUpdatedInMs(accountNote, accountCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Passes the raw notes list, which includes the notes that refresh skipped, to the base class
     * count.
     */
    public int getFavNum() {
        return super.getFavNum(notes);
    }

    public SecureBinary getKey() {
        SecureBinary encKey = null;
        try {
            encKey = mClient.getKey();
        } catch (Exception e) {
            // no key available; callers receive null
        }
        return encKey;
    }

    /**
     * Callback form of getNoteByGuid: any exception goes to reject, including an unknown GUID or a
     * lastUpdate that cannot be parsed. Otherwise resolve receives the map.
     */
    public void getNoteByGuid(String guid, SuccessCallback resolve, FailureCallback reject) {
        try {
            HashMap<String, Object> jsNote = getNoteByGuid(guid);
            resolve.invoke(jsNote);
        } catch (Exception e) {
            reject.invoke(e);
        }
    }

    /**
     * Returns zero before the first successful refresh, and the count leaves out notes dropped
     * during refresh.
     */
    public synchronized int getNoteNum() {
        return mCacheData == null ? 0 : mCacheData.size();
    }

    /**
     * Only VaultException is absorbed here; other exceptions from the client propagate to the
     * caller.
     */
    public SecureBinary getObfuscationKey() {
        SecureBinary obfuscationKey = null;
        try {
            obfuscationKey = mClient.getObfuscationKey(getKey());
        } catch (VaultException e) {
            // no obfuscation key available; callers receive null
        }

        return obfuscationKey;
    }

    @Override
    protected VaultsLoader.VaultDataType getVaultType() {
        return VaultsLoader.VaultDataType.NOTES;
    }

    @Override
    public synchronized boolean isCacheValid() {
        // Validity is decided by the base class from the stored ETag and the current rows.
        return isCacheValidUsingETag(mCacheData);
    }

    /**
     * Duplicate-title check that ignores the note with the given guid, so a note may keep its own
     * title. If note A is titled "Shop", ("Shop", A's guid) gives false but ("Shop", B's guid)
     * gives true. Matching is exact and case-sensitive against the cached decrypted titles, and a
     * null or empty title or a missing cache gives false.
     */
    public boolean isNoteAlreadyExist(String title, String guid) {
        if (mCacheData != null && !TextUtils.isEmpty(title)) {
            for (NoteEntry entry : mCacheData) {
                if (!TextUtils.equals(entry.guid, guid) && TextUtils.equals(NoteEntry.titleOf(entry), title)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the map handed to callers, resolving the GUID to a position first. Double.parseDouble
     * throws if field 7 comes back null or empty.
     */
    public HashMap<String, Object> getNoteByGuid(String guid) {
        Integer pos = getDataPosition(guid);
        if (pos == null) {
            throw new IllegalArgumentException("vaultItemNotFound");
        }
        HashMap<String, Object> re = new HashMap<>();
        re.put("guid", guid);
        re.put("title", getDataByPos(pos, 1));
        re.put("description", getDataByPos(pos, 2));
        re.put("favorite", Boolean.valueOf(getDataByPos(pos, 5)));
        re.put("secure", Boolean.valueOf(getDataByPos(pos, 6)));
        re.put("lastUpdate", Double.parseDouble(getDataByPos(pos, 7)));
        // Without a tag store the "tags" key is left out; with one, a null set is stored as a null
        // value.
        if (tagStore != null) {
            Set<String> tags = tagStore.getTagNamesForItem(guid);
            re.put("tags", tags != null ? tags.toArray() : null);
        }

        return re;
    }

    /**
     * Same exact, case-sensitive title match, but without excluding any GUID.
     */
    public boolean isNoteAlreadyExist(String title) {
        if (mCacheData != null && !TextUtils.isEmpty(title)) {
            for (NoteEntry entry : mCacheData) {
                if (TextUtils.equals(NoteEntry.titleOf(entry), title)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Cache row holding one note's decrypted title, info and flags. It extends BaseCacheData,
     * which supplies guid and sourcePos.
     */
    static class NoteEntry extends BaseCacheData {
        private String title;
        private String info;
        private Boolean favorite;
        private Boolean secure;

        static String infoOf(NoteEntry entry) {
            return entry.info;
        }

        static Boolean favoriteOf(NoteEntry entry) {
            return entry.favorite;
        }

        static Boolean secureOf(NoteEntry entry) {
            return entry.secure;
        }

        static String titleOf(NoteEntry entry) {
            return entry.title;
        }

        static void setInfoOf(NoteEntry entry, String info) {
            entry.info = info;
        }

        static void setFavoriteOf(NoteEntry entry, Boolean favorite) {
            entry.favorite = favorite;
        }

        static void setSecureOf(NoteEntry entry, Boolean secure) {
            entry.secure = secure;
        }

        static void setTitleOf(NoteEntry entry, String title) {
            entry.title = title;
        }

        public Boolean getFavorite() {
            return favorite;
        }

        public String getInfo() {
            return info;
        }

        public Boolean getSecure() {
            return secure;
        }

        public String getTitle() {
            return title;
        }
    }
}
