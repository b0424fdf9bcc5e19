package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseErrorHandler;

import net.sqlcipher.Cursor;
import net.sqlcipher.CursorWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for SQLCipher's SQLiteDatabase. SQLCipher's native library runs on Android only, so
 * every call hands on to Android's own SQLite database: keys are accepted and not applied, and
 * SQLCipher's sqlcipher_export(target, source) is done here by copying each table, index and
 * trigger of the source schema into the target schema.
 */
public class SQLiteDatabase {
    /**
     * Only the two-argument form matches. SQLCipher also takes sqlcipher_export('target') with
     * main as the source; that form falls to the SELECT branch, where Android's SQLite has no such
     * function.
     */
    private static final Pattern EXPORT = Pattern.compile(
            "\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'(\\w+)'\\s*,\\s*'(\\w+)'\\s*\\)\\s*;?\\s*",
            Pattern.CASE_INSENSITIVE);

    /** Stand-in for SQLCipher's cursor factory; the stand-in always makes its own cursors. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native library here; Android's SQLite needs nothing loaded. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openDatabase(String path, byte[] password, CursorFactory factory, int flags,
                                              SQLiteDatabaseHook hook, DatabaseErrorHandler errorHandler) {
        try {
            SQLiteDatabase database = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(
                    path, null, flags, errorHandler));
            // SQLCipher calls preKey before applying the key and postKey after it. Here both run
            // back to back and no key is set between them.
            if (hook != null) {
                hook.preKey(database);
                hook.postKey(database);
            }
            return database;
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public SQLiteStatement compileStatement(String sql) {
        try {
            return new SQLiteStatement(db.compileStatement(sql));
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    /**
     * Runs a statement whose rows, if any, are not wanted.
     */
    public void rawExecSQL(String sql) {
        try {
            Matcher export = EXPORT.matcher(sql);
            if (export.matches()) {
                export(export.group(1), export.group(2));
            } else if (sql.trim().regionMatches(true, 0, "SELECT", 0, 6)) {
                android.database.Cursor cursor = db.rawQuery(sql, null);
                cursor.moveToFirst();
                cursor.close();
            } else {
                db.execSQL(sql);
            }
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    private void export(String target, String source) {
        List<String[]> entries = new ArrayList<>();
        // Skipping every sqlite_ name also drops sqlite_sequence, whose rows SQLCipher's export
        // copies, so the source's AUTOINCREMENT counters do not reach the target.
        android.database.Cursor cursor = db.rawQuery("SELECT type, name, sql FROM \"" + source
                + "\".sqlite_master WHERE sql NOT NULL AND name NOT LIKE 'sqlite_%' ORDER BY type = 'table' DESC", null);
        while (cursor.moveToNext()) {
            entries.add(new String[] {cursor.getString(0), cursor.getString(1), cursor.getString(2)});
        }
        cursor.close();
        db.beginTransaction();
        try {
            for (String[] entry : entries) {
                android.database.Cursor exists = db.rawQuery("SELECT 1 FROM \"" + target
                        + "\".sqlite_master WHERE name = ?", new String[] {entry[1]});
                boolean present = exists.moveToFirst();
                exists.close();
                if (!present) {
                    db.execSQL(entry[2].replaceFirst("(?i)^(CREATE\\s+(UNIQUE\\s+)?(TABLE|INDEX|TRIGGER|VIEW)\\s+)",
                            "$1\"" + target + "\"."));
                }
                if ("table".equals(entry[0])) {
                    if (present) {
                        db.execSQL("DELETE FROM \"" + target + "\".\"" + entry[1] + "\"");
                    }
                    db.execSQL("INSERT INTO \"" + target + "\".\"" + entry[1] + "\" SELECT * FROM \""
                            + source + "\".\"" + entry[1] + "\"");
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return db.delete(table, whereClause, whereArgs);
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return db.update(table, values, whereClause, whereArgs);
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        try {
            return new CursorWrapper(db.query(distinct, table, columns, selection, selectionArgs,
                    groupBy, having, orderBy, limit));
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void close() {
        db.close();
    }
}
