/*
 * Keeps bookmarks as rows of the browser history table reached through BrowserQuery, where type=1
 * marks a bookmark. deleteBookmark sets type back to 0 instead of removing the row. addBookmark
 * and isBookmarkURL strip one trailing slash from the URL first. After a write, the static methods
 * notify the listeners held by the lazily created singleton, and the update methods do so only
 * when a row changed.
 */
package com.lanretro.mobile.safebrowser.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.db.BrowserQuery;

import io.sentry.android.core.SentryLogcatAdapter;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class Bookmarks {
	public interface OnBookmarkUpdatedListener {
		public void onUpdated();
	}

	private static Bookmarks instance;

	// bookmark columns queried without the thumbnail
	private static final String[] BOOKMARK_COLUMNS = { "_id", "title", "url", "favicon", "hostname" };

	/**
	 * Listeners are called in registration order; one added twice is called twice, and each
	 * unregister removes only the first match.
	 */
	private List<OnBookmarkUpdatedListener> listeners = new ArrayList<OnBookmarkUpdatedListener>();

	private Bookmarks() {
	}

	public static long addBookmark(String url, String name, byte[] bitmap, byte[] touchIcon, long createTime) {
		Log.d("Bookmarks", "add bookmark ! " + url);
		BrowserQuery query = BrowserQuery.getInstance();
		// removing the last '/' in the url
		String trimmedUrl = url.replaceAll("/$", "");
		if (isBookmarkURL(trimmedUrl)) {
			return updateBookmark(trimmedUrl, name, bitmap, touchIcon);
		} else {
			ContentValues contentValue = new ContentValues();
			contentValue.put("title", name);
			contentValue.put("url", trimmedUrl);
			// add host name
			try {
				// A malformed URL only drops the hostname column; the row is still inserted.
				String hostName = Utils.getHostName(trimmedUrl);
				contentValue.put("hostname", hostName);
			} catch (MalformedURLException e) {
				SentryLogcatAdapter.e("Bookmarks", "add bookmark,get hostname error! ", e);
			}
			contentValue.put("date", 0);
			contentValue.put("description", "");
			contentValue.put("type", 1);
			if (bitmap != null) {
				contentValue.put("favicon", bitmap);
			}
			if (touchIcon != null) {
				contentValue.put("thumbnail", touchIcon);
			}
			contentValue.put("visits", 0);
			contentValue.put("created", createTime);
			long retVal = query.insertHistoryTable(contentValue);
			getInstance().notifyUpdated();
			return retVal;
		}
	}

	public static void deleteAllBookmark() {
		BrowserQuery query = BrowserQuery.getInstance();
		String where = "type=1";
		query.deleteBookmarks(where, null);
		getInstance().notifyUpdated();
	}

	public static void deleteBookmark(String url) {
		BrowserQuery query = BrowserQuery.getInstance();
		ContentValues contentValue = new ContentValues();
		contentValue.put("type", 0);

		String where = "url=? OR url=?";
		query.updateHistoryTable(contentValue, where, new String[] { url, url.replaceAll("/$", "") });
		getInstance().notifyUpdated();
	}

	/**
	 * Results come newest first by created time; the caller owns the returned cursor and must
	 * close it.
	 */
	public static Cursor getAllBookmarks() {
		return BrowserQuery.getInstance().queryHistoryTable(BOOKMARK_COLUMNS,
				"type=1", null, null, null, "created DESC");
	}

	public static synchronized Bookmarks getInstance() {
		if (instance == null) {
			instance = new Bookmarks();
		}
		return instance;
	}

	/**
	 * Does a substring match on URL or title, so "news" becomes "%news%", and any % or _ in the
	 * input also acts as a LIKE wildcard. Only type=1 rows are returned, newest first, capped by
	 * limit.
	 */
	public static Cursor getRecentBookmarksLikeTitleOrUrl(String title, String[] cols, String limit,
			boolean googleSearch) {
		BrowserQuery query = BrowserQuery.getInstance();

		String whereClause = "type=1 AND (url LIKE ? OR title LIKE ?)";
		String searchTerm = "%" + title + "%";
		return query.queryHistoryTable(cols, whereClause, new String[] { searchTerm, searchTerm }, null, null,
				"created DESC", limit, true);
	}

	/**
	 * Returns true when at least one type=1 row has the URL with one trailing slash removed, and
	 * returns false for null without querying. The cursor is closed in finally even if moveToFirst
	 * throws.
	 */
	public static boolean isBookmarkURL(String url) {
		if (url == null) {
			SentryLogcatAdapter.e("Bookmarks", "check bookmark but url is null");
			return false;
		}
		// removing the last '/' in the url
		String orginalUrl = url.replaceAll("/$", "");
		BrowserQuery query = BrowserQuery.getInstance();
		Log.d("Bookmarks", "is bookmark url: " + orginalUrl);
		String whereClause = "type=1 AND url=?";

		Cursor cursor = query.queryHistoryTable(BOOKMARK_COLUMNS, whereClause,
				new String[] { orginalUrl }, null, null, null);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}

	}

	/**
	 * Changes only rows already marked type=1 whose URL equals url exactly, with no slash trimming
	 * here. Returns the changed-row count and notifies only when it is above zero.
	 */
	public static long updateBookmark(String url, String title, byte[] bitmap, byte[] touchIcon) {
		BrowserQuery query = BrowserQuery.getInstance();
		Log.d("Bookmarks", "update bookmark ! " + url);
		ContentValues contentValue = new ContentValues();
		contentValue.put("type", 1);
		contentValue.put("title", title);
		try {
			String hostName = Utils.getHostName(url);
			contentValue.put("hostname", hostName);
		} catch (MalformedURLException e) {
			SentryLogcatAdapter.e("Bookmarks", "update bookmark ,get hostname error ! ", e);
		}
		if (bitmap != null) {
			contentValue.put("favicon", bitmap);
		}
		if (touchIcon != null) {
			contentValue.put("thumbnail", touchIcon);
		}
		String where = "type=1 AND url=?";
		long retVal = query.updateHistoryTable(contentValue, where, new String[] { url });
		if (retVal > 0) {
			getInstance().notifyUpdated();
		}
		return retVal;
	}

	/**
	 * Matches url=oldUrl regardless of type, so plain history rows with that URL change too;
	 * newUrl is stored without trailing-slash trimming.
	 */
	public static long updateBookmarkTitleUrl(Context context, String oldUrl, String newUrl, String newTitle) {
		BrowserQuery query = BrowserQuery.getInstance();
		ContentValues contentValue = new ContentValues();
		contentValue.put("title", newTitle);
		contentValue.put("url", newUrl);
		try {
			String hostName = Utils.getHostName(newUrl);
			contentValue.put("hostname", hostName);
		} catch (MalformedURLException e) {
			SentryLogcatAdapter.e("Bookmarks", "update bookmark ,get hostname error ! ", e);
		}
		long retVal = query.updateHistoryTable(contentValue, "url=?", new String[] { oldUrl });
		if (retVal > 0) {
			Bookmarks.getInstance().notifyUpdated();
		}
		return retVal;
	}

	/**
	 * Unlike the other writers, null icons are put as null rather than skipped, and rows are
	 * matched by URL regardless of type.
	 */
	public static long updateThumbnail(String url, byte[] bitmap, byte[] touchIcon) {
		BrowserQuery query = BrowserQuery.getInstance();
		Log.d("Bookmarks", "update bookmark ! " + url);
		ContentValues contentValue = new ContentValues();
		contentValue.put("favicon", bitmap);
		contentValue.put("thumbnail", touchIcon);
		try {
			String hostName = Utils.getHostName(url);
			contentValue.put("hostname", hostName);
		} catch (MalformedURLException e) {
			SentryLogcatAdapter.e("Bookmarks", "update bookmark ,get hostname error ! ", e);
		}
		long retVal = query.updateHistoryTable(contentValue, "url=?", new String[] { url });
		if (retVal > 0) {
			getInstance().notifyUpdated();
		}
		return retVal;
	}

	/**
	 * Runs each listener synchronously on the thread that performed the write.
	 */
	public void notifyUpdated() {
		for (OnBookmarkUpdatedListener listener : listeners) {
			listener.onUpdated();
		}
	}

	public void registerListener(OnBookmarkUpdatedListener listener) {
		Log.v("Bookmarks", "enter registerListener");
		listeners.add(listener);
		Log.v("Bookmarks", "leave registerListener");
	}

	public boolean unregisterListener(OnBookmarkUpdatedListener listener) {
		Log.v("Bookmarks", "enter unregisterListener");
		boolean retVal = listeners.remove(listener);
		Log.v("Bookmarks", "leave unregisterListener");
		return retVal;
	}

}
