/*
 * Stores values through encryptAndStore and reads them back through decryptAndFetch, all under
 * alias rnAlias and preference rnSecure, with secureStorageKey telling entries apart. A store
 * answers true; a fetch answers the value Base64-encoded, URL-safe and without line breaks, so the
 * test decodes it before comparing with the plain text sent.
 */
package com.lanretro.mobile.idsafe.wrapper;

import com.lanretro.mobile.idsafe.AppRunner;
import android.util.Base64;


import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

@RunWith(AppRunner.class)
public class SecureStorageWrapperTest {

    private static String message(String type, String value) {
        return message(type, value, "token");
    }

    /**
     * Value and key go into the JSON unescaped, so they must not contain quotes or backslashes.
     */
    private static String message(String type, String value, String key) {
        return "{\"eventType\":\"secureStorageValue\",\"secureStorageEventType\":\"" + type + "\",\"secureStorageKey\":\"" + key + "\","
                + "\"secureStorageValue\":\"" + value + "\",\"secureStorageAlias\":\"rnAlias\",\"secureStoragePreference\":\"rnSecure\"}";
    }

    @Test
    public void storedValueComesBack() throws Exception {
        JsSide js = new JsSide();
        assertEquals(true, js.send(message("encryptAndStore", "s3cret value")).value());
        // The fetch carries an empty value; key, alias and preference select the entry.
        String fetched = (String) js.send(message("decryptAndFetch", "")).value();
        assertEquals("s3cret value", new String(Base64.decode(fetched, Base64.NO_WRAP | Base64.URL_SAFE)));
    }

    @Test
    public void twoValuesUnderOneAliasBothComeBack() throws Exception {
        JsSide js = new JsSide();
        // Two keys under one alias: storing the second must leave the first readable, which the
        // two fetches check in turn.
        assertEquals(true, js.send(message("encryptAndStore", "first value", "first")).value());
        assertEquals(true, js.send(message("encryptAndStore", "second value", "second")).value());
        String first = (String) js.send(message("decryptAndFetch", "", "first")).value();
        assertEquals("first value", new String(Base64.decode(first, Base64.NO_WRAP | Base64.URL_SAFE)));
        String second = (String) js.send(message("decryptAndFetch", "", "second")).value();
        assertEquals("second value", new String(Base64.decode(second, Base64.NO_WRAP | Base64.URL_SAFE)));
    }
}
