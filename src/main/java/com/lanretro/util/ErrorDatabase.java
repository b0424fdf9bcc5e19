/*
 * Keeps reported errors in one SQLite table named error, with one row per distinct failure and a
 * HITS counter. init creates the shared helper, which other classes reach through getInstance.
 * Writers call indexOfErrorRecord to find a matching row, then call insertError or updateError.
 * Readers use select or getErrorList, both ranked by HITS descending. The write methods and
 * getCount each open the database, run one statement and close it again, logging SQLite failures
 * instead of throwing them.
 */
package com.lanretro.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErrorDatabase extends SQLiteOpenHelper {

    public static final String ID = "_id";
    private static final String TAG = "ErrorDatabase";
    public static final String DATABASE_NAME = "Error.db";
    private static ErrorDatabase instance = null;
    /**
     * Columns of the error table, in declaration order. Each name is also the SQL column name and
     * the key in result maps. Every constant is TEXT except HITS. Changing the constants changes
     * the schema, which existing installs only get through onUpgrade once the version in the
     * constructor is raised.
     */
    enum Column2 {
        VERSION,
        PRODUCT,
        LANGUAGE,
        ERROR,

        A, // serverComponent
        B, // urlString
        C, // httpStatusCode
        D, // delegateClassName
        E, // responseHandlerMethodName
        F, // applicationLevelError
        G, // detailStatusCode
        H, // applicationErrorDescription
        I, // exceptionTrace1
        J, // exceptionTrace2
        K, // exceptionTrace3

        UPGRADE,
        BUILD,
        MID,
        OS,
        SKU,
        HITS {
            @Override
            public String getType() {
                return "NUMERIC";
            }
        };


        /**
         * Builds the column list for CREATE TABLE, for example "VERSION TEXT,PRODUCT TEXT,...,HITS
         * NUMERIC". Column2 is never empty, so the loop always leaves one trailing comma for the
         * next step to delete.
         */
        public static String getCreateColumn() {
            StringBuilder sb = new StringBuilder();
            for (Column2 col : Column2.values()) {
                sb.append(col.name()).append(" ").append(col.getType());
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            return  sb.toString();
        }

        public String getType() {
            return "TEXT";
        }
    }

    public ErrorDatabase(Context ctx) {
        // Schema version 2; a stored database with a lower version triggers onUpgrade.
        super(ctx, DATABASE_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "Create table error(_id integer primary key autoincrement,"
                + Column2.getCreateColumn() + ") ";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored error and recreates the table empty from the current
        // Column2 list.
        db.execSQL(" DROP TABLE IF EXISTS error");
        onCreate(db);
    }

    /**
     * Creates the helper once; later calls keep the first instance and ignore their context.
     */
    public static void init(Context ctx) {
        if (instance == null) {
            instance = new ErrorDatabase(ctx);
        }
    }

    public static ErrorDatabase getInstance() {
        return instance;
    }

    public void delete(int id) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            String[] whereArgs = {
                    Integer.toString(id)
            };
            if (db != null) {
                db.delete("error", "_id=?", whereArgs);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            SentryLogcatAdapter.e(TAG, "Error : " + e.getMessage());
        } catch (SQLiteException e) {
            SentryLogcatAdapter.e(TAG, "Error : " + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }

    }

    public void deleteAll() {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            if (db != null) {
                db.delete("error", null, null);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            SentryLogcatAdapter.e(TAG, "Error : " + e.getMessage());
        } catch (SQLiteException e) {
            SentryLogcatAdapter.e(TAG, "Error : " + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }

    }

    public int getCount() {
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = this.getReadableDatabase();
            if (db != null) {
                Cursor cursor = db.query("error", null, null,
                        null, null, null, " _id desc");
                count = cursor.getCount();
                cursor.close();
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            SentryLogcatAdapter.e(TAG, "Error : " + e.getMessage());
        } catch (SQLiteException e) {
            SentryLogcatAdapter.e(TAG, "Error : " + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return count;
    }

    public List<Map<Column2,String>> getErrorList() {
        return getErrorList(-1);
    }

    /**
     * Reads up to size rows in select order. A negative size, as passed by getErrorList(), reads
     * every row. Any failure, including a null cursor from select, returns the rows read so far.
     */
    public List<Map<Column2,String>> getErrorList(int size) {
        List<Map<Column2,String>> errorList = new ArrayList<>();
        try {
            Cursor cursor = select();
            // The check runs after moveToNext and counts down. With size 10 it passes at 10
            // through 1 and stops at 0, giving ten maps. Starting at -1 it never reaches 0.
            while(cursor.moveToNext() && size-- != 0) {
                Map<Column2,String> error = new HashMap<>();
                for (Column2 id: Column2.values()) {
                    // Every map holds every Column2 key, and SQL NULL columns give null values.
                    error.put(id, cursor.getString(cursor.getColumnIndex(id.name())));
                }
                errorList.add(error);
            }
            cursor.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return errorList;
    }

    public int getHitCount(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Reads only HITS for that _id. The loop returns on the first row, and 0 is returned when
        // no row matches.
        Cursor cursor = db.query("error", new String[]{Column2.HITS.name()}, "_ID = " + id, null,
                null, null, " _id desc");
        try {
            while (cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndex(Column2.HITS.name()));
            }
        } finally {
            cursor.close();
        }
        return 0;
    }

    /**
     * Scans all rows in HITS order and compares four columns in Java, so the first match found is
     * the most-hit one. Returns -1 when nothing matches or reading fails.
     */
    public synchronized int indexOfErrorRecord(String urlString, String delegateClassName,
                                               String exceptionTrace, String httpStatusCode){
        Cursor cursor = select();
        int id = -1;
        try {
            while (cursor.moveToNext()) {
                int i = cursor.getColumnIndex(Column2.B.name());
                String urlString2 = cursor.getString(i);
                i = cursor.getColumnIndex(Column2.C.name());
                String httpStatusCode2 = cursor.getString(i);
                i = cursor.getColumnIndex(Column2.D.name());
                String delegateClassName2 = cursor.getString(i);
                i = cursor.getColumnIndex(Column2.I.name());
                String exceptionTrace2 = cursor.getString(i);
                if (equals(urlString2,urlString) && equals(httpStatusCode2, httpStatusCode) &&
                     equals(delegateClassName2, delegateClassName) && equals(exceptionTrace2,exceptionTrace)) {
                    id = cursor.getInt(cursor.getColumnIndex(ID));
                    break;
                }

            }
        } catch ( Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return id;
    }
    /**
     * Null-aware comparison: two nulls are equal, and null never equals a non-null value.
     */
    public static boolean equals(Object obj1, Object obj2) {
        return obj1 == obj2 || (obj1 != null && obj1.equals(obj2));
    }

    public void updateError(int id)  {
        // The new count is the stored count plus one. For an id with no row, getHitCount gives 0
        // and the update changes no row.
        updateCount(id, getHitCount(id) + 1);
    }

    public synchronized long insertError(Map<Column2,String> error) {
        SQLiteDatabase db = null;
        long id = -1;
        try {
            db = this.getReadableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                // A new record counts its first occurrence; updateError adds one per repeat.
                values.put(Column2.HITS.name(), "1");
                for (Map.Entry<Column2,String> entry: error.entrySet()) {
                    // Map entries are put after the starting count, so a HITS key in the map would
                    // replace it.
                    values.put(entry.getKey().name(), entry.getValue());
                }
                // Yields the new row id, or -1 when insert fails or the database could not be
                // opened.
                id = db.insert("error", null, values);
            }
        }  catch (SQLiteCantOpenDatabaseException e) {
            SentryLogcatAdapter.e(TAG, "Error : " + e.getMessage());
        } catch (SQLiteException e) {
            SentryLogcatAdapter.e(TAG, "Error : " + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return id;
     }

    public void updateCount(int id, int count) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            if (db != null) {
                String[] whereArgs = {
                        Integer.toString(id)
                };
                ContentValues values = new ContentValues();
                // The count is written as text, but the NUMERIC affinity of HITS stores it as a
                // number, so ordering by HITS is numeric.
                values.put(Column2.HITS.name(), Integer.toString(count));
                db.update("error", values, "_id=?", whereArgs);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            SentryLogcatAdapter.e(TAG, "Error : " + e.getMessage());
        } catch (SQLiteException e) {
            SentryLogcatAdapter.e(TAG, "Error : " + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * Returns an open cursor over all rows with the most hits first, and the caller must close it.
     * Returns null if no database could be obtained.
     */
    public Cursor select() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (null == db) {
            return null;
        }
        Cursor cursor = db.query("error",
                null, null, null, null, null, (Column2.HITS.name() + "  desc") );
        return cursor;
    }
}
