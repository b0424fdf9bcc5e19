package net.sqlcipher;

/**
 * Stand-in for SQLCipher's net.sqlcipher.Cursor (its native library runs on Android only): the
 * rows of Android's own SQLite cursor.
 */
public interface Cursor extends android.database.Cursor {
}
