/*
 * Wraps Android's compiled statement, with only bindString and execute, unlike SQLCipher's fuller
 * class.
 */
package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's SQLiteStatement: a compiled statement of Android's SQLite.
 */
public class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void execute() {
        try {
            statement.execute();
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }
}
