// Stand-in for @react-native-async-storage/async-storage's AsyncStorageModule (an npm package, not served by any
// Maven registry): JavaScript's key-value store, kept as the library keeps it, in the SQLite database "RKStorage",
// table catalystLocalStorage. Only multiGet, the member the code calls, is here; it answers on a background thread
// with callback(error, [[key, value or null], ...]).
package com.reactnativecommunity.asyncstorage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@ReactModule(name = AsyncStorageModule.NAME)
public final class AsyncStorageModule extends ReactContextBaseJavaModule {

    public static final String NAME = "RNCAsyncStorage";

    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "AsyncStorage");
        thread.setDaemon(true);
        return thread;
    });
    private final SQLiteOpenHelper database;

    public AsyncStorageModule(ReactApplicationContext reactContext) {
        super(reactContext);
        database = new SQLiteOpenHelper(reactContext, "RKStorage", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE catalystLocalStorage (key TEXT PRIMARY KEY, value TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void multiGet(final ReadableArray keys, final Callback callback) {
        if (keys == null) {
            callback.invoke(error("Invalid key"), null);
            return;
        }
        executor.execute(() -> {
            WritableArray data = Arguments.createArray();
            try {
                Map<String, String> found = new HashMap<>();
                String[] args = new String[keys.size()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = keys.getString(i);
                }
                // Every key goes into one IN list. The library instead queries in chunks of 999
                // keys to stay under SQLite's limit on bound parameters, so a very long key list
                // may fail here where the library's would not.
                if (args.length > 0) {
                    String placeholders = String.join(",", Collections.nCopies(args.length, "?"));
                    try (Cursor cursor = database.getReadableDatabase().rawQuery(
                            "SELECT key, value FROM catalystLocalStorage WHERE key IN (" + placeholders + ")", args)) {
                        while (cursor.moveToNext()) {
                            found.put(cursor.getString(0), cursor.getString(1));
                        }
                    }
                }
                for (String key : args) {
                    WritableArray row = Arguments.createArray();
                    row.pushString(key);
                    row.pushString(found.get(key));
                    data.pushArray(row);
                }
            } catch (RuntimeException e) {
                callback.invoke(error(e.getMessage()), null);
                return;
            }
            callback.invoke(null, data);
        });
    }

    private static WritableMap error(String message) {
        WritableMap errorMap = Arguments.createMap();
        errorMap.putString("message", message);
        return errorMap;
    }
}
