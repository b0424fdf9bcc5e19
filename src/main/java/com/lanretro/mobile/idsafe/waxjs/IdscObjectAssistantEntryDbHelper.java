/*
 * Creates and opens the SQLite database holding one table of last-used records, each pairing an
 * item GUID with its base domain, type, timestamp and user GUID. A single lazily built instance,
 * bound to the application context, is returned to every caller of getInstance. Any version
 * change, up or down, drops the table and recreates it empty, so stored rows do not survive a
 * schema change.
 */
package com.lanretro.mobile.idsafe.waxjs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class IdscObjectAssistantEntryDbHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "LoginAssistantEntry.db";
	public static final int DATABASE_VERSION = 1;

	/**
	 * These column names are shared with the task's queries; _ID comes from BaseColumns.
	 */
	public static abstract class IdscObjectAssistantTableEntry implements
	        BaseColumns {
		public static final String TABLE_NAME = "last_updated_table";
		public static final String COLUMN_NAME_OBJECT_GUID_ID = "object_guid";
		public static final String COLUMN_NAME_BASE_DOMAIN = "base_domain";
		public static final String COLUMN_NAME_TYPE = "type";
		public static final String COLUMN_NAME_LAST_UPDATED = "last_updated";
		public static final String COLUMN_NAME_USER = "user_guid";
	}

	private static final String TEXT_TYPE = " TEXT";
	private static final String NOT_NULL = " NOT NULL";
	/**
	 * "LONG" is not a SQLite storage class; under SQLite's affinity rules it gets NUMERIC
	 * affinity, so a numeric timestamp string is stored as an integer.
	 */
	private static final String LONG_TYPE = " LONG";
	private static final String COMMA_SEP = ",";

	/**
	 * object_guid has no uniqueness constraint, so one GUID can appear in several rows; the task
	 * checks for it before inserting. base_domain is the only nullable data column.
	 */
	private static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
	        + IdscObjectAssistantEntryDbHelper.IdscObjectAssistantTableEntry.TABLE_NAME
	        + " ("
	        + IdscObjectAssistantTableEntry._ID
	        + " INTEGER PRIMARY KEY"
	        + COMMA_SEP
	        + IdscObjectAssistantTableEntry.COLUMN_NAME_OBJECT_GUID_ID
	        + TEXT_TYPE
	        + NOT_NULL
	        + COMMA_SEP
	        + IdscObjectAssistantTableEntry.COLUMN_NAME_BASE_DOMAIN
	        + TEXT_TYPE
	        + COMMA_SEP
	        + IdscObjectAssistantTableEntry.COLUMN_NAME_TYPE
	        + TEXT_TYPE
	        + NOT_NULL
	        + COMMA_SEP
	        + IdscObjectAssistantTableEntry.COLUMN_NAME_LAST_UPDATED
	        + LONG_TYPE
	        + NOT_NULL
	        + COMMA_SEP
	        + IdscObjectAssistantTableEntry.COLUMN_NAME_USER
	        + TEXT_TYPE
	        + NOT_NULL + " )";

	private static final String SQL_DELETE_ENTRIES =
	        "DROP TABLE IF EXISTS "
	                + IdscObjectAssistantTableEntry.TABLE_NAME;

	/**
	 * Held statically for the life of the process.
	 */
	private static IdscObjectAssistantEntryDbHelper instance;

	private IdscObjectAssistantEntryDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static IdscObjectAssistantEntryDbHelper getInstance(Context context) {
		if (instance == null) {
			// Using the application context keeps the stored instance from holding on to an
			// Activity.
			instance = new IdscObjectAssistantEntryDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(SQL_CREATE_ENTRIES);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A downgrade reuses the upgrade path, so it wipes the table instead of failing.
		onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop must come first, because onCreate's CREATE TABLE has no IF NOT EXISTS and would
		// fail on an existing table.
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}

}
