package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's SQLiteException: what the stand-in's SQLiteDatabase throws when
 * Android's SQLite fails.
 */
public class SQLiteException extends RuntimeException {
    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
