/*
 * Keeps the browser's visit history in the history table reached through BrowserQuery. A visit to
 * a new URL inserts a row, and a visit to a URL already present updates that row with a fresh date
 * and a visit count raised by one. Cursors can be requested by date range, by visit count, or by a
 * substring of the URL and title. Rows with type 0 are plain history and type 1 rows are marked as
 * bookmarks. Deletions remove plain rows but only zero the visits and date of bookmark rows, and
 * each deletion notifies the listeners registered on the single History instance.
 */
package com.lanretro.mobile.safebrowser.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.util.Log;

import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.bookmark.Bookmarks;
import com.lanretro.mobile.safebrowser.db.BrowserQuery;

import io.sentry.android.core.SentryLogcatAdapter;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class History {

    public enum Search {
        RECENT,
        LAST_SEVEN_DAYS,
        LAST_THIRTY_DAYS,
        MOST_VISITED_SITES
    }

    public interface OnHistoryUpdatedListener {
        void onUpdated();
    }

    private static final String TAG = "History";
    /**
     * Value of the type column that marks a history row as a bookmark; plain visits are stored
     * with type 0.
     */
    private static final Integer BOOKMARK_TYPE_VALUE = 1;
    private static final String[] titleProjection = {"_id", "title", "url"};
    private static final String[] urlProjection = {"_id", "title", "url"};
    private static final String[] fullProjection = {"_id", "title", "url",
                                                    "date", "description", "type",
                                                    "favicon", "visits", "thumbnail"};
    /**
     * Only the id and the visit count, which is enough for existence checks and for reading the
     * current count.
     */
    private static final String[] visitsProjection = {"_id", "visits"} ;

    /**
     * Created lazily by getInstance; it holds the listener list that the static delete methods
     * notify.
     */
    private static History                instance;
    private List<OnHistoryUpdatedListener>  listeners = null;
    /**
     * Read by isMostVisitedHistoryUrl; while it is null, that check answers false for every URL.
     */
    private static ArrayList<String> mostVisitedUrls;

    private History() {
        listeners = new ArrayList<OnHistoryUpdatedListener>();
    }

    /**
     * Calls each listener in registration order on the calling thread, so a listener registered
     * twice is called twice.
     */
    private void notifyListeners() {
        if (listeners != null && !listeners.isEmpty()) {
            for (OnHistoryUpdatedListener listener : listeners) {
                listener.onUpdated();
            }
        }
    }

    /**
     * Marks every history row with exactly this URL as a bookmark by setting its type to 1, then
     * tells Bookmarks to refresh; Bookmarks is notified even when no row matched.
     */
    public static void addBookmarkFromHistory(String url) {
        BrowserQuery browserQueryApi = BrowserQuery.getInstance();
        ContentValues value = new ContentValues();
        value.put("type", BOOKMARK_TYPE_VALUE);
        browserQueryApi.updateHistoryTable(value, "url" + "=?", new String[]{url});

        Bookmarks.getInstance().notifyUpdated();
    }

    /**
     * Records one page visit and returns what the insert or update reports, or 0 when a
     * MalformedURLException stops the insert. A new URL gets a row with visits 1, type 0, an empty
     * description, and date and created both set to the current time.
     */
    public static long addHistory(Record record) {
        BrowserQuery browserQueryApi = BrowserQuery.getInstance();
        // if record is already in history table, then call update function to update it
        if (isHistoryURL(record.getURL())) {
            // A bookmarked URL keeps its stored history title, so the record title is cleared before the update.
            if (Bookmarks.isBookmarkURL(record.getURL())) {
                record.setTitle(null);
            }
            return updateHistory(record);
        }

        long _id = 0;
        try {
            ContentValues value = new ContentValues();
            value.put("title", record.getTitle());
            value.put("url", record.getURL());
            value.put("hostname", Utils.getHostName(record.getURL()));
            value.put("date", System.currentTimeMillis());
            value.put("description", "");
            value.put("type", 0);
            value.put("favicon", record.getmFavicon());
            value.put("thumbnail", record.getThumbnail());
            value.put("visits", 1);
            value.put("created", System.currentTimeMillis());
            _id = browserQueryApi.insertHistoryTable(value);
        } catch (MalformedURLException e) {
            SentryLogcatAdapter.e(TAG, "add records error! ", e);
        }
        return _id;
    }

    /**
     * Zeroes visits and date on all bookmark rows. They then drop out of the date-range queries,
     * which need a date greater than the begin time, and out of the most-visited query, which
     * needs visits above 0, while the rows themselves survive.
     */
    private static void resetBookmarkVisits() {
        BrowserQuery browserQueryApi = BrowserQuery.getInstance();
        ContentValues value = new ContentValues();
        value.put("visits", "0");
        value.put("date", "0");
        browserQueryApi.updateHistoryTable(value, "type"+"="+BOOKMARK_TYPE_VALUE, null);

        getInstance().notifyListeners();
    }

    public static void deleteAllHistory() {
        BrowserQuery browserQueryApi = BrowserQuery.getInstance();
        // Removes only plain visits; bookmark rows are reset by the next call instead of being
        // deleted.
        browserQueryApi.deleteHistory("type"+"=0", null);
        resetBookmarkVisits();

        getInstance().notifyListeners();
    }

    //delete selected URL from history
    public static void deleteSelectedHistory(String selectedURL) {
        Log.v(TAG, "the delete URL is :" + selectedURL);
        BrowserQuery browserQueryApi = BrowserQuery.getInstance();
        // A bookmarked URL keeps its row with visits and date zeroed, so only its history trace
        // disappears; any other URL has its rows deleted.
        if (Bookmarks.isBookmarkURL(selectedURL)) {
            ContentValues value = new ContentValues();
            value.put("visits", "0");
            value.put("date", "0");
            browserQueryApi.updateHistoryTable(value, "url" + "=?", new String[]{selectedURL});
        } else {
            browserQueryApi.deleteHistory("url" + " = ?", new String[]{String.valueOf(selectedURL)});
        }

        getInstance().notifyListeners();
    }

    /**
     * Returns every row, bookmark rows included, newest first.
     */
    public static Cursor getAllHistory(Context activityContext) {
        String orderBy = "date" + " DESC";
        BrowserQuery browserQueryApi = BrowserQuery.getInstance();
        Cursor historyCursor = browserQueryApi.queryHistoryTable(fullProjection, null, null, null, null, orderBy);
        return historyCursor;
    }

    /**
     * Maps a search kind to a query and returns null for a null type. With the current time at T,
     * RECENT covers T minus one day up to T. LAST_SEVEN_DAYS starts eight days (one plus seven)
     * before T, LAST_THIRTY_DAYS starts at 0, and MOST_VISITED_SITES returns at most 10 rows
     * ranked by visit count.
     */
    public static Cursor getHistory(Search type) {
        long endDate = System.currentTimeMillis(); // now in UTC
        if (Search.RECENT == type) {
            long beginDate = endDate - DateUtils.DAY_IN_MILLIS;
            return getHistoryByDate(beginDate, endDate);
        } else if (Search.LAST_SEVEN_DAYS == type) {
            long beginDate = endDate - DateUtils.DAY_IN_MILLIS - 7 * DateUtils.DAY_IN_MILLIS;
            return getHistoryByDate(beginDate, endDate);
        } else if (Search.LAST_THIRTY_DAYS == type) {
            long beginDate = 0;
            return getHistoryByDate(beginDate, endDate);
        } else if (Search.MOST_VISITED_SITES == type ) {
            String limitTOP = "10";
            return getMostVisitedHistory(limitTOP);
        }

        return null;
    }

    /**
     * Both bounds are exclusive, so a row dated exactly beginDate or endDate is left out. A reset
     * row with date 0 is also left out, even when beginDate is 0. Rows come newest first.
     */
    public static Cursor getHistoryByDate(long beginDate, long endDate) {
        BrowserQuery browserQueryApi = BrowserQuery.getInstance();
        Cursor historyCursor = browserQueryApi.queryHistoryTable(fullProjection, "date"+" > ? AND "+"date"+" < ?", new String[]{Long.toString(beginDate),Long.toString(endDate)},
        null, null, "date" + " DESC");
        return historyCursor;
    }

    /**
     * Returns a cursor of id and visits for exact URL matches; the caller must close it.
     */
    public static Cursor getHistoryByURL(String url) {
        BrowserQuery browserQueryApi = BrowserQuery.getInstance();
        Cursor historyCursor = browserQueryApi.queryHistoryTable(visitsProjection, "url"+"=?", new String[]{url},
        null, null, null);
        return historyCursor;
    }

    /**
     * Matches rows whose URL or title contains likeString; any % or _ inside likeString still acts
     * as a LIKE wildcard.
     */
    public static Cursor getHistoryLike(String likeString) {
        BrowserQuery browserQueryApi = BrowserQuery.getInstance();
        String pattern = "%" + likeString + "%";
        Cursor historyCursor = browserQueryApi.queryHistoryTable(urlProjection,
        "url" + " LIKE ? or "+"title"+" LIKE ?", new String[]{pattern, pattern}, null, null, null);
        return historyCursor;
    }

    public static Cursor getHistoryLikeTitle(String likeString) {
        BrowserQuery browserQueryApi = BrowserQuery.getInstance();
        Cursor historyCursor = browserQueryApi.queryHistoryTable(titleProjection,
                "title" + " LIKE ?", new String[]{"%" + likeString + "%"}, null, null, null);
        return historyCursor;
    }

    public static Cursor getHistoryLikeURL(String likeString) {
        BrowserQuery browserQueryApi = BrowserQuery.getInstance();
        Cursor historyCursor = browserQueryApi.queryHistoryTable(urlProjection, "url" + " LIKE ?", new String[]{"%" + likeString + "%"}, null, null, null);
        return historyCursor;
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized History getInstance() {
        if(instance == null) {
            instance = new History();
        }
        return instance;
    }

    /**
     * Returns only rows with at least one visit, highest count first; limitCount is passed through
     * as text, for example "10" from getHistory.
     */
    public static Cursor getMostVisitedHistory(String limitCount) {
        String orderBy = "visits" + " DESC";
        BrowserQuery browserQueryApi = BrowserQuery.getInstance();
        Cursor historyCursor = browserQueryApi.queryHistoryTable(fullProjection, "visits" + "> 0", null, null, null, orderBy, limitCount);
        return historyCursor;
    }

    /**
     * Searches only plain history rows (type 0) whose URL or title contains likeString. Results
     * come newest first, in the caller's projection, with at most limitTOP rows.
     */
    public static Cursor getRecentHistoryLikeTitleOrUrl(String likeString, String[] projection, String limitTOP, boolean distinct) {
        String orderBy = "date" + " DESC";
        BrowserQuery browserQueryApi = BrowserQuery.getInstance();
        String regx = "%" + likeString + "%";
        Cursor historyCursor = browserQueryApi.queryHistoryTable(projection,
                                                                "type" + "=0" + " AND (" +
                                                                "url" + " LIKE ?" + " OR " +
                                                                "title" + " LIKE ?)",
                                                                new String[]{regx, regx},
                                                                null, null, orderBy, limitTOP, true);
        return historyCursor;
    }

    /**
     * get the visit count of input url
     * @param url
     * @return 0 if the URL never visit
     * >0 if the URL visited before
     */
    public static int getURLVisit(String url) {
        int visit = 0;
        Cursor mCursor = getHistoryByURL(url);
        // Only the first matching row is read; if several rows share the URL, the rest are
        // ignored.
        if ( mCursor.moveToFirst() ) {
            visit = mCursor.getInt(mCursor.getColumnIndex("visits"));
        }
        mCursor.close();
        return visit;
    }

    /**
     * True when at least one row has exactly this URL; the cursor is closed before returning.
     */
    public static boolean isHistoryURL(String url) {
        boolean isHistoryURL = false;
        Cursor mCursor = getHistoryByURL(url);
        if (mCursor.moveToFirst()) {
            isHistoryURL = true;
        }
        mCursor.close();
        return isHistoryURL;
    }

    /**
     * Compares ignoring case, so a URL that differs from a stored most-visited URL only in letter
     * case still counts.
     */
    public  static boolean isMostVisitedHistoryUrl(String url) {
        if (mostVisitedUrls == null) {
            return false;
        }

        for (String mostVisitedUrl : mostVisitedUrls) {
            if (mostVisitedUrl.equalsIgnoreCase(url)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets date to now and visits to the stored count plus one for every row with this URL. Title,
     * favicon and thumbnail change only when the record supplies them. For example, a URL stored
     * with visits 4 is written with 5 and logged as visit:4.
     */
    public static long updateHistory(Record record) {
        BrowserQuery browserQueryApi = BrowserQuery.getInstance();
        ContentValues value = new ContentValues();
        // only update title if the title is not null, otherwise history will use the origin title
        if (record.getTitle() != null && record.getTitle().length() != 0) {
            value.put("title", record.getTitle());
        }
        if (record.getmFavicon() != null) {
            value.put("favicon", record.getmFavicon());
        }
        if (record.getThumbnail() != null) {
            value.put("thumbnail", record.getThumbnail());
        }

        value.put("date", System.currentTimeMillis());
        String url = record.getURL();
        int visit = getURLVisit(url);
        ++visit;
        value.put("visits", visit);

        long updated = browserQueryApi.updateHistoryTable(value, "url" + "=?", new String[]{url});
        Log.d(TAG, "url:" + url + " visit:" + (visit - 1) + " updated:" + updated);
        return updated;
    }

    /**
     * Adds without a duplicate check, so a listener added twice must be removed twice.
     */
    public void registerListener(OnHistoryUpdatedListener listener) {
        Log.v(TAG, "enter registerListener");
        listeners.add(listener);
        Log.v(TAG, "leave registerListener");
    }

    /**
     * Removes one occurrence and returns false if the listener was not registered.
     */
    public boolean unregisterListener(OnHistoryUpdatedListener listener) {
        Log.v(TAG, "enter unregisterListener");
        boolean ret = listeners.remove(listener);
        Log.v(TAG, "leave unregisterListener");
        return ret;
    }

    /**
     * Unlike the Context overload, which returns every row, this returns only plain history rows
     * (type 0), newest first.
     */
    public static Cursor getAllHistory() {
        BrowserQuery browserQueryApi = BrowserQuery.getInstance();
        Cursor historyCursor = browserQueryApi.queryHistoryTable(fullProjection, "type"+"=0", null,
                                                                null, null, "date" + " DESC");
        return historyCursor;
    }
}
