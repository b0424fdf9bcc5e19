/*
 * SQLiteOpenHelper used to delete the "Ping.db" database through its stored Context; its schema
 * callbacks do nothing. The one-argument constructor names the helper's own database
 * "DummyPingRemove.db" at version 1.
 */
package com.lanretro.mobile.idsafe.ping;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RemovePingDatabase extends SQLiteOpenHelper {
    Context context;
    public RemovePingDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }
    /**
     * Deletes the old ping database.
     */
    public boolean deleteDatabaseOnce()
    {
        // Returns true only when Ping.db is actually deleted; if no such database exists, it
        // returns false.
        return context.deleteDatabase("Ping.db");
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public RemovePingDatabase(Context context) {
        super(context, "DummyPingRemove.db", null, 1);
        this.context = context;
    }

}
