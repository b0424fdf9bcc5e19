package com.lanretro.ping;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.lanretro.symlog.SymLog;

import java.util.ArrayList;
import java.util.List;

class PingDatabase {

    /**
     * SQLiteOpenHelper is a helper class to manage database creation and version
     * management.
     */

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(@NonNull Context context) {
            // Version 3; raising it triggers onUpgrade on existing installs.
            super(context, "Ping.db", null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            SymLog.d("PingDatabase", "Creating new table");
            db.execSQL("CREATE TABLE task(_id INTEGER PRIMARY KEY AUTOINCREMENT,content TEXT,urgency_type INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int current, int updated) {
            // Only the 2 to 3 path keeps data; every other version change drops all stored tasks.
            if (current == 2 && updated == 3) {
                SymLog.d("PingDatabase", "Starting migration from version 2 to 3");
                SymLog.d("PingDatabase", "Renaming original table");
                db.execSQL("ALTER TABLE task RENAME TO task_temp");
                onCreate(db);
                SymLog.d("PingDatabase", "Inserting values from old table to new table");
                // old ping tasks always marked as urgent
                db.execSQL("INSERT INTO task SELECT _id, content, 1 FROM task_temp");
                SymLog.d("PingDatabase", "Dropping old table");
                db.execSQL("DROP TABLE task_temp");
                SymLog.d("PingDatabase", "Migration from version 2 to 3 was successful!");
            } else {
                SymLog.d("PingDatabase", "Dropping existing table");
                db.execSQL(" DROP TABLE IF EXISTS task");
                onCreate(db);
            }
        }
    }

    /**
     * Represents a ping task which has to be uploaded.
     */
    static class PingTask {
        /**
         * ID of the ping task.
         */
        int id;
        /**
         * Ping data.
         */
        String content;
    }

    private DatabaseHelper helper;

    PingDatabase(@NonNull Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Copy new ping task to database.
     *
     * @param content   data of the new task
     *
     * @return row ID of the newly inserted row, or -1 if an error occurred
     */
    private long insertTask(@NonNull String content, boolean isUrgentType) {
        SQLiteDatabase db = null;
        long rowId = -1;
        try {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("content", content);
            // Stored as "1"/"0"; the INTEGER column affinity turns these into 1/0, which the
            // urgency_type=1 query depends on.
            values.put("urgency_type", isUrgentType ? "1" : "0");
            rowId = db.insert("task", null, values);
        } catch (SQLiteException e) {
            SymLog.e("PingDatabase", "An exception was thrown: " + e.getMessage(), e);
        } finally {
            // Each call opens and closes the database itself, so no connection outlives a method.
            if (db != null)
                db.close();
        }
        return rowId;
    }

    /**
     * Delete one ping task from the queue.
     *
     * @param id  ID of the ping task to delete
     *
     * @return number of rows deleted
     */
    int deleteTask(int id) {
        SQLiteDatabase db = null;
        int rowAffected = 0;
        try {
            db = helper.getWritableDatabase();
            rowAffected =
                    db.delete(
                            "task",
                            "_id=?",
                            new String[] {Integer.toString(id)});
            SymLog.d("PingDatabase", "Ping(s) deleted- " + rowAffected);
        } catch (SQLiteException e) {
            SymLog.e("PingDatabase", "An exception was thrown: " + e.getMessage(), e);
        } finally {
            if (db != null)
                db.close();
        }
        return rowAffected;
    }

    /**
     * Checks whether a ping task with high priority exists in the ping tasks queue.
     *
     * @return true if there is a high priority task in the queue; otherwise, false
     */
    boolean hasUrgentTask() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Stays -1 if the query fails, so a failed check reports no urgent task.
        short exists = -1;
        try {
            db = helper.getReadableDatabase();
            String query = "SELECT EXISTS(SELECT 1 FROM task WHERE urgency_type=1)";
            cursor = db.rawQuery(query, null);
            cursor.moveToNext();
            exists = cursor.getShort(0);
        } catch (SQLiteException e) {
            SymLog.e("PingDatabase", "An exception was thrown: " + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        // The query yields 1 or 0, so this is true only when at least one urgent row exists.
        return String.valueOf(exists).equals("1");
    }

    /**
     * Retrieve all ping tasks from the queue.
     *
     * @return list of the ping tasks, newest first
     */
    @NonNull
    List<PingTask> getAllTasks() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<PingTask> tasks = new ArrayList<>();
        try {
            db = helper.getReadableDatabase();
            String[] columns = {
                "_id",
                "content"
            };
            cursor =
                    db.query(
                            "task",
                            columns,
                            null,
                            null,
                            null,
                            null,
                            " _id desc");
            while (cursor.moveToNext()) {
                PingTask task = new PingTask();
                task.id = cursor.getInt(0);
                task.content = cursor.getString(1);
                tasks.add(task);
            }
        } catch (SQLiteException e) {
            SymLog.e("PingDatabase", "An exception was thrown: " + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return tasks;
    }

    /**
     * Enqueue a ping task in the database.
     *
     * @param data           data associated with the task
     * @param isUrgentType   whether this ping task is to be uploaded ASAP
     *
     * @return ID of the pending task in the database, or -1 if it could not be inserted
     */
    long enqueueTask(@NonNull String data, boolean isUrgentType) {
        long id = insertTask(data, isUrgentType);
        // insertTask turns a SQLiteException into -1 as well, so callers check only this value.
        if (id == -1) {
            SymLog.e("PingDatabase", "Could not insert pending ping task");
        } else {
            SymLog.d("PingDatabase", "A ping task inserted: " + id);
        }
        return id;
    }

    /**
     * Checks whether the ping task queue is empty.
     *
     * @return true if empty or the check failed; otherwise, false
     */
    boolean isEmpty() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        short exists = -1;
        try {
            db = helper.getReadableDatabase();
            String query = "SELECT EXISTS(SELECT 1 FROM task)";
            cursor = db.rawQuery(query, null);
            cursor.moveToNext();
            exists = cursor.getShort(0);
        } catch (SQLiteException e) {
            SymLog.e("PingDatabase", "An exception was thrown: " + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        // On failure exists stays -1, so a failed check reports the queue as empty.
        return exists != 1;
    }
}
