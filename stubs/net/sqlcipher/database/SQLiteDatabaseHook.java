package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's hook run before and after the key is applied to a connection.
 */
public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
