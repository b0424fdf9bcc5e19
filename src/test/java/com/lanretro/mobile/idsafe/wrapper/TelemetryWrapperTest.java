/*
 * Sends a trackEvent message for the Mixpanel service through the bridge, then confirms the event
 * reached Mixpanel's local SQLite store. It polls the store until the event name appears, then
 * checks that the event's Screen property was stored too.
 */
package com.lanretro.mobile.idsafe.wrapper;

import com.evtevo.autofill.testing.Wait;
import com.lanretro.mobile.idsafe.AppRunner;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class TelemetryWrapperTest {

    @Test
    public void trackedEventReachesMixpanel() throws Exception {
        JsSide js = new JsSide();
        js.send("{\"eventType\":\"trackEvent\",\"telemetryEvent\":\"Bridge Test Event\",\"telemetryInfo\":[{\"serviceName\":\"MixPanel\"}],"
                + "\"eventProperties\":{\"Screen\":\"Home\"},\"nativeProperties\":null,\"nativeDependency\":null,"
                + "\"trackEvent\":null,\"userProperties\":null}");
        // Mixpanel's library keeps each event it is given in its database until it sends them
        File db = RuntimeEnvironment.getApplication().getDatabasePath("mixpanel");
        // Wait.until polls the store, so the test does not depend on how quickly the library
        // writes the event.
        Wait.until(() -> stored(db).contains("Bridge Test Event"));
        assertTrue(stored(db), stored(db).contains("Home"));
    }

    /**
     * Joins the data column of every row of the events table into one string, so a plain contains
     * check finds text in any stored event. Until the library has created its database the file is
     * absent, and the empty answer keeps Wait.until polling instead of failing on open.
     */
    private static String stored(File db) {
        if (!db.exists()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = d.rawQuery("SELECT data FROM events", null)) {
            while (c.moveToNext()) {
                sb.append(c.getString(0));
            }
        }
        return sb.toString();
    }
}
