package com.lanretro.mobile.idsafe.wrapper;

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
        String stored = "";
        for (long end = System.currentTimeMillis() + 5000; !stored.contains("Bridge Test Event") && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            JsSide.idle();
            if (db.exists()) {
                try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                     Cursor c = d.rawQuery("SELECT data FROM events", null)) {
                    StringBuilder sb = new StringBuilder();
                    while (c.moveToNext()) {
                        sb.append(c.getString(0));
                    }
                    stored = sb.toString();
                }
            }
        }
        assertTrue(stored, stored.contains("Bridge Test Event") && stored.contains("Home"));
    }
}
