/*
 * Wraps an encrypted SQLCipher database that holds browsing history and bookmarks, a URL white
 * list, recent searches, block-page URLs and a URL ignore list. The constructor first loads or
 * creates a 128-byte random key through the secure storage service. It then converts an existing
 * plaintext database file into an encrypted one at the same path. DatabaseHelper creates and
 * upgrades the schema, whose table and column names come from the nested constant classes. Every
 * read and write method loads the native libraries and opens the database with the same key;
 * writes close it before returning, while queries leave the database open under the returned
 * cursor.
 */
package com.lanretro.mobile.safebrowser.db;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lanretro.mobile.safebrowser.util.SecureBinary;
import com.lanretro.secureenclave.KeyDataException;
import com.lanretro.secureenclave.KeyManager;
import com.lanretro.secureenclave.SecureStorage;

import io.sentry.android.core.SentryLogcatAdapter;
import io.sentry.instrumentation.file.SentryFileInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.SecureRandom;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Database adapter for history and bookmarks
 *
 */
public class BrowserDB {

    private static final String TAG = BrowserDB.class.getSimpleName();
    private static final String DATABASE_NAME = "nsb_db";
    /**
     * Passed to the helper and written into migrated databases, so a version-1 database only gains
     * the ignore-list table on upgrade.
     */
    private static final int DATABASE_VERSION = 2;
    private DatabaseHelper dbHelper;
    private Context context;
    /**
     * Key bytes used by every open call; assigned only in the constructor, from either the stored
     * key or a freshly generated one.
     */
    private SecureBinary secureBinary;
    private KeyManager keyManager;

    /**
     * Package-private: BrowserQuery builds the single instance, and the key must be ready before
     * any read or write method runs.
     */
    BrowserDB(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
        SQLiteDatabase.loadLibs(context);
        SecureStorage secureStorageService = SecureStorage.getInstance();
        try {
            keyManager = new KeyManager("AndroidKeyStore");
            // An existing key alias means a key was stored by an earlier run, so it is decrypted
            // and reused; otherwise a new key is made and the existing data could not be opened
            // with it.
            if (keyManager.isKeyExist("secureBrowserStorageKeyAlias")) {
                secureBinary = new SecureBinary(secureStorageService.decryptAndFetchItem("secureBrowserStorageKey", "secureBrowserStorageKeyAlias",
                        "secureBrowserStoragePreference").getData());
            } else {
                SecureRandom random = new SecureRandom();
                // 128 random bytes form the database key.
                byte[] randomBytes = new byte[128];
                random.nextBytes(randomBytes);
                // Cloned so the local wrapper and the one handed to secure storage hold separate
                // arrays.
                secureBinary = new SecureBinary(randomBytes.clone());
                com.lanretro.secureenclave.SecureBinary dbKey = new com.lanretro.secureenclave.SecureBinary(randomBytes);
                // Storing the key under the alias makes the next construction take the first
                // branch and reuse it.
                secureStorageService.encryptAndStoreItem(dbKey, "secureBrowserStorageKey", "secureBrowserStorageKeyAlias",
                        "secureBrowserStoragePreference");
            }
            // Runs after the key is known because the encrypted copy is keyed with it; an
            // exception from key loading or migration is only logged, and construction still
            // completes.
            migrateDatabase();
        } catch(KeyDataException ex) {
            Log.d(TAG, ex.getMessage());
        } catch(Exception ex) {
            Log.d(TAG, ex.getMessage());
        }
    }

    private void migrateDatabase() throws Exception {
        SQLiteDatabase.loadLibs(context);
        File oldDatabase = context.getDatabasePath(DATABASE_NAME);
        // Migration only happens when the database file exists and still begins with the plain
        // SQLite header; a missing, unreadable or differently headed file is left as is.
        if (oldDatabase.isFile() && !isNotSqliteFile()) {
            // Temporary target in the cache directory; createNewFile just returns false if the
            // file is already there.
            File nsb_dp = new File(context.getCacheDir(),"SQlCipherTemp.db");
            nsb_dp.createNewFile();
            // Flags 0 opens read-write without the create flag, which is why the file is created
            // just above.
            SQLiteDatabase toNewDb =  SQLiteDatabase.openDatabase(nsb_dp.getAbsolutePath(), secureBinary.getData(), null,  0, null, null);
            // The old file path is bound as a parameter, so paths containing quotes need no
            // escaping.
            SQLiteStatement stmt = toNewDb.compileStatement("ATTACH DATABASE ? AS oldDB KEY''");
            stmt.bindString(1, oldDatabase.getAbsolutePath());
            stmt.execute();
            // sqlcipher_export copies the schema and all rows from oldDB into main, which is
            // encrypted with the key used to open it.
            toNewDb.rawExecSQL("SELECT sqlcipher_export('main', 'oldDB')");
            toNewDb.rawExecSQL("DETACH DATABASE oldDB;");
            // Setting the version to the current one makes the helper treat the copy as up to
            // date, instead of running onCreate for version 0 on tables that already exist.
            toNewDb.setVersion(DATABASE_VERSION);
            toNewDb.close();
            // The encrypted copy replaces the old file at the same path, so the helper opens it
            // under DATABASE_NAME.
            oldDatabase.delete();
            nsb_dp.renameTo(oldDatabase);
        }
    }

    /**
     * Returns true unless exactly 15 bytes were read and they spell the plain SQLite header.
     * Example: a plaintext database reads 15 matching bytes and returns false, so migration runs;
     * a 10-byte file gives readBytes 10 and returns true; a missing file throws, leaves readBytes
     * at 0 and returns true.
     */
    private Boolean isNotSqliteFile() {
        int readBytes = 0;
        byte[] bytesOfHeader = new byte[15];
        try {
            File oldDatabase = context.getDatabasePath(DATABASE_NAME);
            // The stream is wrapped with Sentry's file instrumentation; reading works as with a
            // normal FileInputStream.
            FileInputStream fin = SentryFileInputStream.Factory.create(new FileInputStream(oldDatabase),oldDatabase);
            readBytes = fin.read(bytesOfHeader);
            fin.close();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
        return  !(readBytes == 15 && "SQLite format 3".equals(new String(bytesOfHeader))) ;

    }

    void deleteDatabase() {
        context.getDatabasePath(DATABASE_NAME).delete();
    }

    /**
     * Initialization
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * onCreate or onUpgrade is triggered by the first keyed getReadableDatabase or
         * getWritableDatabase call, not by construction.
         */
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // History and bookmarks share one table, with the type column holding TYPE_NONE or
            // TYPE_BOOKMARK. Columns declared LONG get SQLite's NUMERIC affinity.
            String createCmd = "CREATE TABLE " + HistoryTable.TABLE_NAME + " (" +
                    HistoryTable.COLUMN_ID + " INTEGER PRIMARY KEY," +
                    HistoryTable.COLUMN_TITLE + " TEXT," +
                    HistoryTable.COLUMN_URL + " TEXT NOT NULL," +
                    HistoryTable.COLUMN_HOSTNAME + " TEXT NOT NULL," +
                    HistoryTable.COLUMN_VISITS + " INTEGER," +
                    HistoryTable.COLUMN_DATE + " LONG," +
                    HistoryTable.COLUMN_CREATED + " LONG," +
                    HistoryTable.COLUMN_DESCRIPTION + " TEXT," +
                    HistoryTable.COLUMN_TYPE + " INTEGER," +
                    HistoryTable.COLUMN_FAVICON + " BLOB DEFAULT NULL," +
                    HistoryTable.COLUMN_THUMBNAIL + " BLOB DEFAULT NULL" +
                    ");";
            db.execSQL(createCmd);

            // Holds the white-list entries; BrowserQuery.check uses each entry as a regular
            // expression for String.matches.
            createCmd = "CREATE TABLE " + WhiteListTable.TABLE_NAME + " (" +
                    WhiteListTable.COLUMN_ID + " INTEGER PRIMARY KEY," +
                    WhiteListTable.COLUMN_WHITE_URL + " TEXT" +
                    ");";
            db.execSQL(createCmd);

            // Search query
            createCmd = "CREATE TABLE " + RecentSearchTable.TABLE_NAME + " (" +
                    RecentSearchTable.COLUMN_ID + " INTEGER PRIMARY KEY, " +
                    RecentSearchTable.COLUMN_SEARCH_CONTENT + " TEXT NOT NULL, " +
                    RecentSearchTable.COLUMN_SEARCH_TIME + " LONG" +
                    ");";
            db.execSQL(createCmd);

            //Block page table to store the block page URL
            createCmd = "CREATE TABLE " + BlockPageTable.TABLE_NAME + " (" +
                    BlockPageTable.COLUMN_ID + " INTEGER PRIMARY KEY, " +
                    BlockPageTable.COLUMN_BLOCK_PAGE_URL + " TEXT NOT NULL, " +
                    BlockPageTable.R_1 + " TEXT DEFAULT NULL, " +
                    BlockPageTable.R_2 + " TEXT DEFAULT NULL, " +
                    BlockPageTable.R_3 + " TEXT DEFAULT NULL, " +
                    BlockPageTable.R_4 + " TEXT DEFAULT NULL, " +
                    BlockPageTable.R_5 + " TEXT DEFAULT NULL, " +
                    BlockPageTable.R_6 + " TEXT DEFAULT NULL, " +
                    BlockPageTable.R_7 + " TEXT DEFAULT NULL, " +
                    BlockPageTable.R_8 + " TEXT DEFAULT NULL, " +
                    BlockPageTable.R_9 + " TEXT DEFAULT NULL, " +
                    BlockPageTable.R_10 + " TEXT DEFAULT NULL " +
                    ");";
            db.execSQL(createCmd);

            // Same definition as the one in onUpgrade, so a change to this table must be made in
            // both places.
            createCmd = "CREATE TABLE " + IgnoreListTable.TABLE_NAME + " (" +
                    IgnoreListTable.COLUMN_ID + " INTEGER PRIMARY KEY," +
                    IgnoreListTable.COLUMN_USER_ID + " LONG," +
                    IgnoreListTable.COLUMN_IGNORE_URL + " TEXT NOT NULL" +
                    ");";
            db.execSQL(createCmd);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only the exact step from 1 to DATABASE_VERSION keeps existing data; any other pair
            // of versions goes to the branch that drops the listed tables.
            if (oldVersion == 1 && newVersion == DATABASE_VERSION) {
                // In DATABASE_VERSION 2, added table `url_ignore_list`, so upgrade
                // database need to add this table when need.
                String createCmd = "CREATE TABLE " + IgnoreListTable.TABLE_NAME + " (" +
                        IgnoreListTable.COLUMN_ID + " INTEGER PRIMARY KEY," +
                        IgnoreListTable.COLUMN_USER_ID + " LONG," +
                        IgnoreListTable.COLUMN_IGNORE_URL + " TEXT NOT NULL" +
                        ");";
                db.execSQL(createCmd);
            } else {
                // Any other version change: drop the tables and recreate them
                db.execSQL("DROP TABLE IF EXISTS " + HistoryTable.TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + WhiteListTable.TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + RecentSearchTable.TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + BlockPageTable.TABLE_NAME);
                onCreate(db);
            }
        }
    }

    /**
     * Closes the helper's cached database; a later call reopens it through the helper with the
     * key.
     */
    void close() {
        dbHelper.close();
    }

    /**
     * The returned database is discarded; the call opens it with the key, creates or upgrades the
     * schema if needed, and leaves it cached in the helper.
     */
    void open() {
        SQLiteDatabase.loadLibs(context);
        dbHelper.getReadableDatabase(secureBinary.getData());
    }

    /**
     * Returns the number of rows removed, or 0 when nothing matched or a SQLite error was logged.
     * A null whereClause removes every row, so deleteAllWhiteList on an empty table reports false.
     */
    int delete2(String tableName, String whereClause, String[] whereArgs) {
        int ret = 0;
        SQLiteDatabase db = null;
        SQLiteDatabase.loadLibs(context);
        try {
            db = dbHelper.getWritableDatabase(secureBinary.getData());
            if (db != null) {
                ret = db.delete(tableName, whereClause, whereArgs);
            }
        } catch (SQLiteException e) {
            SentryLogcatAdapter.e(TAG, "Error : " + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return ret;
    }

    /**
     * Returns the new row id, or -1 when the insert failed or threw a SQLiteException; the
     * database is closed in both cases.
     */
    long insert(String tableName, ContentValues values) {
        long ret = -1;
        SQLiteDatabase db = null;
        SQLiteDatabase.loadLibs(context);
        try {
            db = dbHelper.getWritableDatabase(secureBinary.getData());
            if (db != null) {
                ret = db.insert(tableName, null, values);
            }
        } catch (SQLiteException e) {
            SentryLogcatAdapter.e(TAG, "Error : " + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return ret;
    }

    /**
     * Inserts rows one by one without a transaction and stops at the first failure. Example: with
     * three values where the second insert returns -1, the first row stays stored, the third is
     * never tried, and false is returned. An empty array returns true.
     */
    boolean insertAll(String tableName, ContentValues[] values) {
        SQLiteDatabase db = null;
        SQLiteDatabase.loadLibs(context);
        try {
            db = dbHelper.getWritableDatabase(secureBinary.getData());
            if (db != null) {
                for (int i = 0; i < values.length; i++) {
                    long ret = db.insert(tableName, null, values[i]);
                    if (ret >= 0) {
                        Log.i(TAG, "insert to "
                                + tableName
                                + ", value = "
                                + values[i]);
                    } else {
                        SentryLogcatAdapter.e(TAG, "insert to "
                                + tableName
                                + ", value = "
                                + values[i]
                                + " failed!");
                        return false;
                    }
                }
            } else {
                return false;
            }
        } catch (SQLiteException e) {
            SentryLogcatAdapter.e(TAG, "Error : " + e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    /**
     * Returns the number of rows changed, or 0 on a logged SQLite error.
     */
    int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        int ret = 0;
        SQLiteDatabase.loadLibs(context);
        try {
            db = dbHelper.getWritableDatabase(secureBinary.getData());
            if (db != null) {
                ret = db.update(tableName, values, whereClause, whereArgs);
            }
        } catch (SQLiteException e) {
            SentryLogcatAdapter.e(TAG, "Error : " + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return ret;
    }

    /**
     * The database is not closed here because the returned cursor reads through it; the caller
     * must close the cursor.
     */
    Cursor query2(String tableName, String[] columns, String selection,
                             String[] selectionArgs, String groupBy, String having, String orderBy) {
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase(secureBinary.getData());
        return db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * limit is the raw text of a SQLite LIMIT clause, such as "10" or "5,10" for ten rows after
     * skipping five.
     */
    Cursor queryWithLimit(String tableName, String[] columns, String selection,
                          String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase(secureBinary.getData());
        return db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * With distinct true, the query keeps only one of each set of identical result rows before the
     * limit is applied.
     */
    Cursor queryDistinct(String tableName, String[] columns, String selection,
                          String[] selectionArgs, String groupBy, String having, String orderBy, String limit, boolean distinct) {
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase(secureBinary.getData());
        return db.query(distinct, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public static class HistoryTable {
        public static final String TABLE_NAME = "visit_history";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_URL = "url";
        public static final String COLUMN_HOSTNAME = "hostname";
        public static final String COLUMN_VISITS = "visits";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_CREATED = "created";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_FAVICON = "favicon";
        public static final String COLUMN_THUMBNAIL = "thumbnail";

        /**
         * Values stored in COLUMN_TYPE to tell plain history rows from bookmarks in the shared
         * table.
         */
        public static final int TYPE_NONE = 0;
        public static final int TYPE_BOOKMARK = 1;

    }

    public static class WhiteListTable {
        public static final String TABLE_NAME = "url_white_list";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_WHITE_URL = "white_url";
    }

    public static class RecentSearchTable {
        public static final String TABLE_NAME = "recent_search";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_SEARCH_CONTENT = "search_content";
        public static final String COLUMN_SEARCH_TIME = "search_time";
    }

    public static class BlockPageTable {
        public static final String TABLE_NAME = "block_page_table";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_BLOCK_PAGE_URL = "block_url";
        public static final String R_1 = "r_1";
        public static final String R_2 = "r_2";
        public static final String R_3 = "r_3";
        public static final String R_4 = "r_4";
        public static final String R_5 = "r_5";
        public static final String R_6 = "r_6";
        public static final String R_7 = "r_7";
        public static final String R_8 = "r_8";
        public static final String R_9 = "r_9";
        public static final String R_10 = "r_10";
    }

    public static class IgnoreListTable {
        public static final String TABLE_NAME = "url_ignore_list";

        public static final String COLUMN_ID = "_id";
        /**
         * This constant names the column "user_name", whose schema type is declared LONG.
         */
        public static final String COLUMN_USER_ID = "user_name";
        public static final String COLUMN_IGNORE_URL = "ignore_url";
    }
}
