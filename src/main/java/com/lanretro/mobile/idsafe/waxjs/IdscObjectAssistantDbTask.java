/*
 * Runs reads and writes on a SQLite table of last-used records off the main thread, then hands the
 * outcome to the WaxManager on the main thread. Each record holds an item GUID, its type, a
 * timestamp, a base domain and a user GUID. doInBackground picks a path from the first string
 * argument: upsert a last-used row, look up rows for a list of GUIDs, or load the newest row per
 * domain for a user. Every path fills one result map with TYPE, RESULT and usually READ_LIST, and
 * onPostExecute acts on those keys only when RESULT is true. Helpers that receive the raw argument
 * array skip index 0, which holds the action type.
 */
package com.lanretro.mobile.idsafe.waxjs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.lanretro.mobile.idsafe.waxjs.IdscObjectAssistantEntryDbHelper.IdscObjectAssistantTableEntry;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance runs once through execute(action, ...), and the argument layout depends on the
 * action; for example, write expects type, timestamp, GUID, base domain and user GUID at indexes 1
 * to 5.
 */
public class IdscObjectAssistantDbTask extends AsyncTask<String, Void, Map<String, Object>> {

	/**
	 * These action names are also stored as TYPE values in the result map. onPostExecute compares
	 * them with equals, while doInBackground matches the incoming action ignoring case.
	 */
	public static final String TYPE_INSERT = "write";
	public static final String TYPE_UPDATE = "update";
	public static final String TYPE_DELETE = "delete";
	public static final String TYPE_READ = "read";
	public static final String TYPE_UPDATE_CACHE = "update_cache";
	/**
	 * Result map keys: TYPE holds the action of the last method that set it, RESULT a Boolean, and
	 * READ_LIST a List of entries.
	 */
	public static final String TYPE = "type";
	public static final String READ_LIST = "read_list";
	public static final String RESULT = "result";
	/**
	 * The context is used only to obtain the shared database helper; waxManager receives the
	 * callbacks from onPostExecute.
	 */
	private Context context;
	private WaxManager waxManager;

	public IdscObjectAssistantDbTask(Context applicationContext,
			WaxManager autofillManager) {
		this.context = applicationContext;
		this.waxManager = autofillManager;
	}

	/**
	 * Deletes any stale GUIDs for a domain
	 *
	 * @param objectAssistantEntry
	 *            SQLite helper
	 * @param guidList
	 *            the action type followed by the GUIDs to keep
	 * @return boolean value describing whether the operation succeeded or not
	 */
	private boolean deleteStaleEntries(IdscObjectAssistantEntryDbHelper objectAssistantEntry, String baseDomain,
			String userGuid, String... guidList) {

		boolean deleted = false;
		if ((objectAssistantEntry != null) && (guidList != null)
				&& (baseDomain != null)) {

			SQLiteDatabase db = objectAssistantEntry.getReadableDatabase();

			StringBuilder strbuilder = new StringBuilder();
			List<String> whereArgs = new ArrayList<String>();
			strbuilder.append(IdscObjectAssistantEntryDbHelper.IdscObjectAssistantTableEntry.COLUMN_NAME_OBJECT_GUID_ID + " NOT IN (");
			// Index 0 is the action type, so placeholders start at 1. For ["read","g1","g2"] the
			// clause becomes "object_guid NOT IN (?,?)" bound to g1 and g2.
			for (int i = 1; i < guidList.length; ++i) {
				strbuilder.append("?");
				whereArgs.add(guidList[i]);
				if (i != guidList.length - 1)
					strbuilder.append(",");
			}

			strbuilder.append(")");
			// Restricts the deletion to rows of the given domain and user, so GUIDs kept for other
			// domains or users are untouched. Domain and user are added after the GUIDs to match
			// the placeholder order.
			strbuilder.append(" AND ")
					.append(IdscObjectAssistantEntryDbHelper.IdscObjectAssistantTableEntry.COLUMN_NAME_BASE_DOMAIN)
					.append(" = ? AND ")
					.append(IdscObjectAssistantEntryDbHelper.IdscObjectAssistantTableEntry.COLUMN_NAME_USER)
					.append(" = ?");
			whereArgs.add(baseDomain);
			whereArgs.add(userGuid);
			long ret = db.delete(IdscObjectAssistantEntryDbHelper.IdscObjectAssistantTableEntry.TABLE_NAME,
					strbuilder.toString(), whereArgs.toArray(new String[whereArgs.size()]));

			if (ret != -1) {
				deleted = true;
			}
		}
		return deleted;
	}

	/**
	 * Returns the first READ_LIST entry only when its type equals "login" ignoring case, otherwise
	 * null. A RESULT of true, checked before this is called, means at least one entry was stored.
	 * For a read, the list is newest first, so this is the most recently used matching login.
	 */
	private IdscObjectAssitantEntry findLoginEntry(Map<String, Object> resultMap) {

		if (resultMap.get(IdscObjectAssistantDbTask.READ_LIST) != null
				&& resultMap.get(IdscObjectAssistantDbTask.READ_LIST) instanceof List<?>) {

			@SuppressWarnings("unchecked")
			List<IdscObjectAssitantEntry> readList = (List<IdscObjectAssitantEntry>) resultMap
					.get(IdscObjectAssistantDbTask.READ_LIST);
			if (IdscObjectAssitantEntry.TYPE_LOGIN.equalsIgnoreCase(readList
					.get(0).getmType()))
				return readList.get(0);
		}

		return null;
	}

	/**
	 * Inserts a new entry in the database and stores whether the operation
	 * succeeded in the result map
	 *
	 * @param loginAssistantDbHelper
	 *            SQLite helper
	 * @param args
	 *            arguments to insert
	 */
	private void insertEntry(final Map<String, Object> resultMap,
			IdscObjectAssistantEntryDbHelper loginAssistantDbHelper, String... args) {

		// Needs six args: action, type, last-used timestamp, GUID, base domain and user GUID, with
		// index 0 ignored here. Shorter or null input records RESULT false without touching the
		// database.
		if ((resultMap != null) && (loginAssistantDbHelper != null)
				&& (args != null) && (args.length >= 6)) {

			// Replaces the TYPE "read" left by the existence check in doInBackground, so
			// onPostExecute treats the outcome as a write.
			resultMap.put(IdscObjectAssistantDbTask.TYPE,
					IdscObjectAssistantDbTask.TYPE_INSERT);
			SQLiteDatabase db = loginAssistantDbHelper.getWritableDatabase();
			ContentValues dataPair = new ContentValues();
			dataPair.put(IdscObjectAssistantTableEntry.COLUMN_NAME_TYPE, args[1]);
			dataPair.put(
					IdscObjectAssistantTableEntry.COLUMN_NAME_LAST_UPDATED,
					args[2]);
			dataPair.put(IdscObjectAssistantTableEntry.COLUMN_NAME_OBJECT_GUID_ID,
					args[3]);
			dataPair.put(IdscObjectAssistantTableEntry.COLUMN_NAME_BASE_DOMAIN,
					args[4]);
			dataPair.put(IdscObjectAssistantTableEntry.COLUMN_NAME_USER,
					args[5]);

			// SQLiteDatabase.insert returns -1 on failure, otherwise the new row id.
			long insertSuccess = db.insert(
					IdscObjectAssistantTableEntry.TABLE_NAME, null, dataPair);

			boolean result = insertSuccess != -1;
			resultMap.put(IdscObjectAssistantDbTask.RESULT, result);

		} else {
			resultMap.put(IdscObjectAssistantDbTask.RESULT, false);
		}

	}

	/**
	 * Builds data for the in-memory recently-used cache: one entry per base domain for the given
	 * user, taken from the row with the largest last_updated. Returns true only when at least one
	 * row was found and every row was read.
	 */
	private boolean loadLatestUpdates(final Map<String, Object> resultMap,
			IdscObjectAssistantEntryDbHelper loginAssistantDbHelper, String userGuid) {

		boolean result = false;
		if ((resultMap != null) && (loginAssistantDbHelper != null)
				&& (userGuid != null)) {

			// TYPE update_cache makes onPostExecute pass the whole READ_LIST to
			// updateCacheWitLatestData instead of filling a login.
			resultMap.put(IdscObjectAssistantDbTask.TYPE,
					IdscObjectAssistantDbTask.TYPE_UPDATE_CACHE);
			SQLiteDatabase db = loginAssistantDbHelper.getReadableDatabase();
			// Column 2 is the aggregate MAX(last_updated). With a single MAX aggregate, SQLite
			// takes the bare GUID and type columns from the row holding that maximum, so each
			// result row is the newest item for its domain.
			String[] columns = { IdscObjectAssistantTableEntry.COLUMN_NAME_OBJECT_GUID_ID,
					IdscObjectAssistantTableEntry.COLUMN_NAME_TYPE, "MAX(last_updated)",
					IdscObjectAssistantTableEntry.COLUMN_NAME_BASE_DOMAIN };
			String group_by = IdscObjectAssistantTableEntry.COLUMN_NAME_BASE_DOMAIN;
			String selection = IdscObjectAssistantTableEntry.COLUMN_NAME_USER
					+ " = ?";
			String selectionArgs[] = { userGuid };

			Cursor cursor = db.query(
					IdscObjectAssistantTableEntry.TABLE_NAME, columns,
					selection, selectionArgs, group_by, null, null);

			// When the user has no rows, RESULT stays false and READ_LIST is not set.
			if ((cursor != null) && (cursor.getCount() > 0)) {
				cursor.moveToFirst();
				List<IdscObjectAssitantEntry> readList = new ArrayList<IdscObjectAssitantEntry>();

				while (!cursor.isAfterLast()) {
					if (isCancelled()) {
						break;
					}

					// Null GUIDs and domains become empty strings, while the type may stay null.
					String guid = cursor.getString(0) == null ? ""
							: cursor.getString(0);
					String type = cursor.getString(1);
					long timestamp = cursor.getLong(2);

					String baseDomain = cursor.getString(3) == null ? ""
							: cursor.getString(3);
					readList.add(new IdscObjectAssitantEntry(guid, type, timestamp,
							baseDomain));
					cursor.moveToNext();
				}
				// READ_LIST is stored even after cancellation, holding only the rows read so far.
				resultMap.put(IdscObjectAssistantDbTask.READ_LIST, readList);
				// Only a fully read cursor counts as success
				result = cursor.isAfterLast();
			}
			if (cursor != null) {
				cursor.close();
			}
			resultMap.put(IdscObjectAssistantDbTask.RESULT, result);
		}
		return result;
	}

	/**
	 * Queries the database for a given entry
	 *
	 * @param loginAssistantDbHelper
	 *            SQLite helper
	 * @param loadCache
	 *            whether the matching entries should be read into the result map
	 * @param args
	 *            the action type followed by the GUIDs to look up
	 * @return boolean value describing whether the operation succeeded or not
	 */
	private boolean queryEntries(final Map<String, Object> resultMap,
			IdscObjectAssistantEntryDbHelper loginAssistantDbHelper,
			boolean loadCache, String... args) {

		// With loadCache false only existence matters: RESULT is true when any row carries one of
		// the GUIDs, whatever its domain or user. doInBackground uses this to choose between
		// update and insert.
		boolean result = false;
		if ((resultMap != null) && (loginAssistantDbHelper != null)
				&& (args != null)) {

			// The write path depends on updateEntry or insertEntry replacing this TYPE after the
			// check.
			resultMap.put(IdscObjectAssistantDbTask.TYPE,
					IdscObjectAssistantDbTask.TYPE_READ);
			SQLiteDatabase db = loginAssistantDbHelper.getReadableDatabase();
			String[] cols = { IdscObjectAssistantTableEntry.COLUMN_NAME_OBJECT_GUID_ID,
					IdscObjectAssistantTableEntry.COLUMN_NAME_TYPE,
					IdscObjectAssistantTableEntry.COLUMN_NAME_LAST_UPDATED,
					IdscObjectAssistantTableEntry.COLUMN_NAME_BASE_DOMAIN,
					IdscObjectAssistantTableEntry.COLUMN_NAME_USER };
			StringBuilder strbuilder = new StringBuilder();
			List<String> selectionArgs = new ArrayList<String>();
			strbuilder.append(IdscObjectAssistantEntryDbHelper.IdscObjectAssistantTableEntry.COLUMN_NAME_OBJECT_GUID_ID + " IN (");
			// The placeholders are built as in deleteStaleEntries; ["write","g1"] gives
			// "object_guid IN (?)" bound to g1.
			for (int i = 1; i < args.length; ++i) {
				strbuilder.append("?");
				selectionArgs.add(args[i]);
				if (i != args.length - 1)
					strbuilder.append(",");
			}

			strbuilder.append(")");

			// Newest first, so the first row read is the most recently used of the requested
			// GUIDs, which findLoginEntry later picks.
			final String order_by = IdscObjectAssistantEntryDbHelper.IdscObjectAssistantTableEntry.COLUMN_NAME_LAST_UPDATED
					+ " DESC";
			Cursor cursor = db.query(
					IdscObjectAssistantTableEntry.TABLE_NAME, cols,
					strbuilder.toString(), selectionArgs.toArray(new String[selectionArgs.size()]),
					null, null, order_by);

			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					// Rows are read, and stale rows purged, only when loadCache is set.
					if (loadCache) {
						String firstBaseDomain = null;
						cursor.moveToFirst();
						List<IdscObjectAssitantEntry> readList = new ArrayList<IdscObjectAssitantEntry>();

						while (!cursor.isAfterLast()) {
							if (isCancelled()) {
								break;
							}

							String guid = cursor.getString(0) == null ? ""
									: cursor.getString(0);
							String type = cursor.getString(1);
							long timestamp = cursor.getLong(2);

							String baseDomain = cursor.getString(3) == null ? ""
									: cursor.getString(3);

							String userId = cursor.getString(4) == null ? ""
									: cursor.getString(4);

							// This runs only for the first, newest row; firstBaseDomain is set
							// afterwards, so later rows skip it.
							if (firstBaseDomain == null) {
								// clean up stale data for the domain of the
								// most recent entry
								int cachedEntriesCount = countEntries(loginAssistantDbHelper,baseDomain,userId);

								// Example: if the domain and user hold 3 rows but only 2 requested
								// GUIDs matched, the counts differ. The rows of that domain and
								// user whose GUIDs are not in args are then deleted.
								if (cachedEntriesCount != count) {
									deleteStaleEntries(loginAssistantDbHelper,
											baseDomain,userId, args);
								}
								firstBaseDomain = baseDomain;
							} else {
								firstBaseDomain.equals(baseDomain);
							}

							// Entries built here carry no domain, so a read result gives
							// onPostExecute only GUID, type and timestamp.
							readList.add(new IdscObjectAssitantEntry(guid, type,
									timestamp));
							cursor.moveToNext();

						}
						resultMap.put(IdscObjectAssistantDbTask.READ_LIST, readList);
						// Only a fully read cursor counts as success
						result = cursor.isAfterLast();
					} else {
						// The existence check succeeds without reading any row, so READ_LIST stays
						// unset.
						result = true;
					}
				}
				cursor.close();
			}
			resultMap.put(IdscObjectAssistantDbTask.RESULT, result);
		}
		return result;
	}

	/**
	 * Counts the entries stored for a domain and user
	 *
	 * @param loginAssistantDbHelper
	 *            SQLite helper
	 * @return the count of matching rows in the database
	 */
	private int countEntries(
			IdscObjectAssistantEntryDbHelper loginAssistantDbHelper,
			String baseDomain,
			String user) {

		// Counts rows for exactly this domain and user from the size of the returned cursor.
		// Returns 0 when the helper or the domain is null.
		int count = 0;
		if ((loginAssistantDbHelper != null) &&
				(baseDomain != null)) {
			SQLiteDatabase db = loginAssistantDbHelper.getReadableDatabase();
			String[] projection = {
					IdscObjectAssistantTableEntry.COLUMN_NAME_OBJECT_GUID_ID,
					IdscObjectAssistantTableEntry.COLUMN_NAME_BASE_DOMAIN };
			String selection = IdscObjectAssistantTableEntry.COLUMN_NAME_BASE_DOMAIN
					+ " = ?"
					+ " AND "
					+ IdscObjectAssistantTableEntry.COLUMN_NAME_USER + " = ?";
			String selectionArgs[] = { baseDomain, user };

			Cursor cursor = db.query(
					IdscObjectAssistantTableEntry.TABLE_NAME, projection,
					selection, selectionArgs, null, null, null);

			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
		}

		return count;
	}

	/**
	 * Updates an existing entry in the database and stores whether the
	 * operation succeeded in the result map
	 *
	 * @param loginAssistantDbHelper
	 *            SQLite helper
	 * @param args
	 *            arguments to update
	 */
	private void updateEntry(final Map<String, Object> resultMap,
			IdscObjectAssistantEntryDbHelper loginAssistantDbHelper, String... args) {

		// Uses the same six-argument layout as insertEntry, but writes only the timestamp at index
		// 2. The type, domain and user already in the row are left as they were.
		if ((resultMap != null) && (loginAssistantDbHelper != null)
				&& (args != null) && (args.length >= 6)) {

			resultMap.put(IdscObjectAssistantDbTask.TYPE,
					IdscObjectAssistantDbTask.TYPE_UPDATE);
			SQLiteDatabase db = loginAssistantDbHelper.getReadableDatabase();
			ContentValues dataPair = new ContentValues();
			String guid_arg = args[3];
			dataPair.put(
					IdscObjectAssistantEntryDbHelper.IdscObjectAssistantTableEntry.COLUMN_NAME_LAST_UPDATED,
					args[2]);

			// Which row to update, based on the GUID
			String selection = IdscObjectAssistantEntryDbHelper.IdscObjectAssistantTableEntry.COLUMN_NAME_OBJECT_GUID_ID
					+ " = ?";
			// Rows are matched by GUID alone, across all domains and users.
			String[] selectionArgs = { guid_arg };

			int count = db.update(
					IdscObjectAssistantEntryDbHelper.IdscObjectAssistantTableEntry.TABLE_NAME, dataPair,
					selection, selectionArgs);

			// Success requires exactly one changed row; a GUID stored in two rows updates both and
			// records RESULT false.
			boolean result = count == 1;
			resultMap.put(IdscObjectAssistantDbTask.RESULT, result);
		} else {
			resultMap.put(IdscObjectAssistantDbTask.RESULT, false);
		}
	}

	/**
	 * Returns null for fewer than two args. Otherwise it returns the result map, partly filled if
	 * an exception stopped a path, since the exception is logged and swallowed. An unknown action,
	 * or a write or update_cache with too few args, gives an empty map, which onPostExecute
	 * ignores because RESULT is missing.
	 */
	@Override
	protected Map<String, Object> doInBackground(String... args)
	{
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if (args.length < 2)
		{
			return null;
		}
		try
		{
			String activity = args[0];
			// One helper instance, built from the application context, is shared across tasks.
			IdscObjectAssistantEntryDbHelper mDbHelper = IdscObjectAssistantEntryDbHelper.getInstance(context);
			// Passing only args[0] and args[3] makes the existence check an IN list of one GUID.
			// loadCache false means no rows are read or purged.
			if (activity.equalsIgnoreCase(TYPE_INSERT)&&args.length>=6)
			{
				// Update if an entry exists, insert otherwise
				if (queryEntries(resultMap, mDbHelper, false, args[0], args[3]))
				{
					updateEntry(resultMap, mDbHelper, args);
				}
				else
				{
					insertEntry(resultMap, mDbHelper, args);
				}

				// The write branch always sets RESULT before this point. On success, READ_LIST
				// gets one entry built from the arguments, including the domain, so onPostExecute
				// can refresh the cache for args[4]. A non-numeric timestamp makes Long.parseLong
				// throw after the row is written, and the catch below logs it.
				if (((boolean) resultMap.get(RESULT)) == true)
				{
					List<IdscObjectAssitantEntry> readList = Arrays.asList(new IdscObjectAssitantEntry(args[3], args[1], Long.parseLong(args[2]), args[4]));
					resultMap.put(READ_LIST, readList);
				}
			}
			else if (activity.equalsIgnoreCase(TYPE_READ))
			{
				// The whole array is passed, and index 0 is skipped inside.
				queryEntries(resultMap, mDbHelper, true, args);
			}
			else if (activity.equalsIgnoreCase(TYPE_UPDATE_CACHE) && args.length >= 3)
			{
				// Only args[2], the user GUID, is used; args[1] is not read on this path.
				loadLatestUpdates(resultMap, mDbHelper, args[2]);
			}

		}
		catch (Exception e)
		{
			Log.d("LoginAssistantDbTask",
			        "Error while inserting data into LoginAssistantEntry Table", e);
		}
		return resultMap;
	}

	@Override
	protected void onPostExecute(Map<String, Object> resultMap)
	{
		// Runs on the main thread. It does nothing when the task was cancelled, when
		// doInBackground returned null, or when RESULT is missing or false.
		if (!isCancelled() && (resultMap != null) && (resultMap.get(RESULT) != null)
		        && (boolean) resultMap.get(RESULT))
		{

			try
			{
				if (resultMap.get(TYPE) != null)
				{
					// For update_cache an entry may also be found here, but neither branch below
					// matches that TYPE.
					IdscObjectAssitantEntry readEntry = findLoginEntry(resultMap);
					if (readEntry != null)
					{
						// A read fills the page with the newest stored login, using its GUID and
						// timestamp.
						if (TYPE_READ.equals((String) resultMap.get(TYPE)))
						{
							waxManager.fillSelectedLoginItem(readEntry.getmGuid(), readEntry.getmTimeStamp());
						}
						else if (TYPE_INSERT.equals((String) resultMap.get(TYPE)) || TYPE_UPDATE.equals((String) resultMap.get(TYPE)))
						{
							// A write or update stores the just-used GUID as the cache entry for
							// its domain.
							waxManager.updateLoginCache(readEntry.getmDomain(), readEntry.getmGuid(), readEntry.getmTimeStamp());
						}
					}
					if (TYPE_UPDATE_CACHE.equals((String) resultMap.get(TYPE)) && (resultMap.get(READ_LIST) != null)
					        && (resultMap.get(READ_LIST) instanceof List<?>))
					{
						@SuppressWarnings("unchecked")
						List<IdscObjectAssitantEntry> readList = (List<IdscObjectAssitantEntry>) resultMap.get(READ_LIST);
						// Each entry replaces the cache value for its own domain.
						waxManager.updateCacheWitLatestData(readList);
					}
				}

			}
			catch (Exception e)
			{
				// Errors from the callbacks are logged and not rethrown, so the task ends quietly.
				SentryLogcatAdapter.e("LoginAssistantDbTask", "Exception while retrieving data from GUID List", e);
			}
		}
	}

}
