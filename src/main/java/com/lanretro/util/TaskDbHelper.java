/*
 * Keeps task strings in Ping.db, a SQLite database with one table, task, whose rows hold an
 * autoincrement _id and a content text. Each method gets the database from SQLiteOpenHelper, which
 * creates the table through onCreate on first use. Callers can therefore insert, list, count and
 * delete rows without any setup.
 */
package com.lanretro.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class TaskDbHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;

    private static final String DATABASE_NAME = "Ping.db";

    private static final String DATABASE_TABLE = "task";

    private static final String DATABASE_CREATE = "Create table " + DATABASE_TABLE + "(_id integer primary key autoincrement,content TEXT) ";

    public TaskDbHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    public void deleteTask(int taskId) {
        SQLiteDatabase database = getWritableDatabase();
        // The id is bound as a string argument, and an unknown id deletes nothing.
        database.delete(DATABASE_TABLE, "_id=?", new String[] {Integer.toString(taskId)});
    }

    public long insertTask(String content) {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues initialValues = new ContentValues();
        initialValues.put("content", content);
        // insert returns the new row's _id, or -1 if the insert fails.
        return database.insert(DATABASE_TABLE, null, initialValues);
    }

    public Cursor queryTasks() {
        SQLiteDatabase database = getReadableDatabase();
        // Rows come newest first by _id, and the caller must close the returned cursor.
        return database.query(DATABASE_TABLE, null, null, null, null, null, " _id desc");
    }

    public int getCount() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query(DATABASE_TABLE, null, null, null, null, null, " _id desc");
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table and all its rows, then recreates it empty.
        db.execSQL(" DROP TABLE IF EXISTS " + DATABASE_TABLE);
        onCreate(db);
    }
}
