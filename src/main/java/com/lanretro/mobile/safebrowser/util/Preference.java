/*
 * Reads and writes single boolean, int, long and String values in one private SharedPreferences
 * file named "preference", with every accessor taking the Context to open it. Each method checks
 * the Context first: when it is null, a getter logs a warning under the "preference" tag and
 * returns the type's zero value (false, 0, 0L or ""), and a setter logs the key and value and
 * stores nothing. Getters return the same zero values when the key is absent, so a stored zero and
 * a missing key look the same to callers.
 */
package com.lanretro.mobile.safebrowser.util;

import android.content.Context;
import android.content.SharedPreferences;

import io.sentry.android.core.SentryLogcatAdapter;

public final class Preference {
   /**
    * The methods below pass the literal "preference" rather than this constant, so a change here
    * does not move the stored data.
    */
   public static final String PREFERENCE = "preference";

   public static boolean getBoolean(Context context, String key) {
      if (context == null) {
         SentryLogcatAdapter.w("preference", "Unable to get the value of :" + key);
         return false;
      } else {
         // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
         SharedPreferences preference = context.getSharedPreferences("preference", 0);
         return preference.getBoolean(key, false);
      }
   }

   public static int getInt(Context context, String key) {
      if (context == null) {
         SentryLogcatAdapter.w("preference", "Unable to get the value of :" + key);
         return 0;
      } else {
         SharedPreferences preference = context.getSharedPreferences("preference", 0);
         return preference.getInt(key, 0);
      }
   }

   public static long getLong(Context context, String key) {
      if (context == null) {
         SentryLogcatAdapter.w("preference", "Unable to get the value of :" + key);
         return 0L;
      } else {
         SharedPreferences preference = context.getSharedPreferences("preference", 0);
         return preference.getLong(key, 0L);
      }
   }

   public static String getString(Context context, String key) {
      if (context == null) {
         SentryLogcatAdapter.w("preference", "Unable to get the value of :" + key);
         return "";
      } else {
         SharedPreferences preference = context.getSharedPreferences("preference", 0);
         return preference.getString(key, "");
      }
   }

   public static void setBoolean(Context context, String key, Boolean value) {
      if (context == null) {
         SentryLogcatAdapter.w("preference", "Unable to set the value of :" + key + " =" + value);
      } else {
         // Each setter opens its own editor and applies one key.
         SharedPreferences.Editor editor = context.getSharedPreferences("preference", 0).edit();
         editor.putBoolean(key, value);
         // apply() updates the in-memory values at once and writes to disk in the background, so a
         // get right after a set sees the new value, but the method reports no write failure.
         editor.apply();
      }
   }

   public static void setInt(Context context, String key, int value) {
      if (context == null) {
         SentryLogcatAdapter.w("preference", "Unable to set the value of :" + key + " =" + value);
      } else {
         SharedPreferences.Editor editor = context.getSharedPreferences("preference", 0).edit();
         editor.putInt(key, value);
         editor.apply();
      }
   }

   public static void setLong(Context context, String key, long value) {
      if (context == null) {
         SentryLogcatAdapter.w("preference", "Unable to set the value of :" + key + " =" + value);
      } else {
         SharedPreferences.Editor editor = context.getSharedPreferences("preference", 0).edit();
         editor.putLong(key, value);
         editor.apply();
      }
   }

   public static void setString(Context context, String key, String value) {
      if (context == null) {
         SentryLogcatAdapter.w("preference", "Unable to set the value of :" + key + " =" + value);
      } else {
         SharedPreferences.Editor editor = context.getSharedPreferences("preference", 0).edit();
         editor.putString(key, value);
         editor.apply();
      }
   }
}
