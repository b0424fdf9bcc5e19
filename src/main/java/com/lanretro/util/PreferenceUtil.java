/*
 * Static wrappers over Android SharedPreferences, all opened in private mode. Each getter opens a
 * preferences file and reads one key with a fixed default of false, 0 or "". Each setter writes
 * one key and commits it before returning. The forms without a file name all use one shared file
 * named by DEFAULT_PREFERENCE, while the prefFileName forms address any other file, so a value
 * written through one form is not visible through the other.
 */
package com.lanretro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <pre>
 *     <b>OVERVIEW</b>
 *     Utility class for operations related to SharedPrefereces.
 *     Every operation has a same parameter list except put. It basically comes 
 *     with two variations for every operation. One varation is inclined to use the 
 *     default prefrence file of application but the other helps to access custom 
 *     file name corresponding to that feature,which is added as an extra parameter.
 *     <b>USAGE</b>
 *     Usage of this class can be considered in following steps, 
 *     
 *     Save data inside preference
 *     ===============================
 *     PreferenceUtil.setString(context, KEY, VALUE);
 *     
 *     Retrieve data from preference
 *     ===============================
 *     String yourString = PreferenceUtil.getString(context, KEY);
 *     
 *     This creates a default preference file only if does not exists and
 *     use it accordingly.
 * 
 *     
 *     Sometime we require custom file to keep key-value pair for some purpose.
 *     This essentially follows previous steps with some changes. Below is a sample, 
 *     for example we wants to save user email address inside a separate file named UserData, 
 *     
 *     Save data inside preference
 *     ===============================
 *     PreferenceUtil.setString(context, "UserData", "UserEmailAddress", VALUE);
 *     
 *     Retrieve data from preference
 *     ===============================
 *     String yourString = PreferenceUtil.getString(context, "UserData", KEY);
 *     
 *     This must created a preference file named UserData inside the application directory
 *     if does not exists.
 *     
 * </pre>
 */
public final class PreferenceUtil {
	
	/**
	 * File name behind every short form; changing it leaves values already stored under the old
	 * name unread.
	 */
	private static final String DEFAULT_PREFERENCE = "default_preference";
	
	/**
	 * Reterieve a boolean value using default preference file.
	 * @param context
	 * @param key
	 * @return loolean
	 */
    public static boolean getBoolean(Context context, String key) 
    {
    	 // A missing key gives false; a key stored with a different type makes SharedPreferences
    	 // throw ClassCastException.
    	 SharedPreferences settings = context.getSharedPreferences(DEFAULT_PREFERENCE, Context.MODE_PRIVATE);
    	 return settings.getBoolean(key, false);
    }
    
    
    /**
     * Reterieve a int value using default preference file.
     * @param context
     * @param key
     * @return int
     */
    public static int getInt(Context context, String key)
    {
   	   	 SharedPreferences settings = context.getSharedPreferences(DEFAULT_PREFERENCE, Context.MODE_PRIVATE);
   	 	// A missing key gives 0, so a stored 0 cannot be told apart from an absent key.
   	 	return settings.getInt(key, 0);
    }
    
    
    /**
     * Reterieve a long value using default preference file.
     * @param context
     * @param key
     * @return long
     */
    public static long getLong(Context context, String key)
    {
   	   	 SharedPreferences settings = context.getSharedPreferences(DEFAULT_PREFERENCE, Context.MODE_PRIVATE);
   	 	// A missing key gives 0L, the same as a stored zero.
   	 	return settings.getLong(key, 0);
    }
    
    
    /**
     * Reterieve a String value using default preference file.
     * @param context
     * @param key
     * @return String
     */
    public static String getString(Context context, String key) 
    {
       SharedPreferences settings = context.getSharedPreferences(DEFAULT_PREFERENCE, Context.MODE_PRIVATE);
       // A missing key gives "" rather than null, so callers cannot tell an empty value from an
       // absent one.
       return settings.getString(key, "");
    }
        
    
    /**
     * Set a boolean value using default preference file.
     * @param c
     * @param key
     * @param set
     */
    public static void setBoolean(Context c, String key, Boolean set) 
    {
   	   	 SharedPreferences settings = c.getSharedPreferences(DEFAULT_PREFERENCE, Context.MODE_PRIVATE);
   	     SharedPreferences.Editor editor = settings.edit();
   	     // The value is a boxed Boolean that is unboxed for putBoolean, so passing null throws
   	     // NullPointerException.
   	     editor.putBoolean(key, set);
   	     // commit writes to disk before returning, so a call on the main thread waits on file I/O;
   	     // its boolean result is not passed back to the caller.
   	     editor.commit();
	} 
    
    
    /**
     * Set a int value using default preference file.
     * @param c
     * @param key
     * @param set
     */
    public static void setInt(Context c, String key, int set) 
    {
   	   	 SharedPreferences settings = c.getSharedPreferences(DEFAULT_PREFERENCE, Context.MODE_PRIVATE);
   	     SharedPreferences.Editor editor = settings.edit();
   	     editor.putInt(key, set);
   	     editor.commit();
	}
    
    
    /**
     * Set a long value using default preference file.
     * @param c
     * @param key
     * @param set
     */
    public static void setLong(Context c, String key, long set) 
    {
   	   	 SharedPreferences settings = c.getSharedPreferences(DEFAULT_PREFERENCE, Context.MODE_PRIVATE);
   	     SharedPreferences.Editor editor = settings.edit();
   	     editor.putLong(key, set);
   	     editor.commit();
	}
    
    
    /**
     * Set a String value using default preference file.
     * @param c
     * @param key
     * @param value
     */
    public static void setString(Context c, String key, String value) 
    {
   	     SharedPreferences settings = c.getSharedPreferences(DEFAULT_PREFERENCE, Context.MODE_PRIVATE);
   	     SharedPreferences.Editor editor = settings.edit();
   	     // With SharedPreferences, putString with a null value removes the key, after which
   	     // getString returns "".
   	     editor.putString(key, value);
   	     editor.commit();
	} 
    
    
    /**
     * Reterieve a boolean value using custom preference file.
     * @param context
     * @param prefFileName
     * @param key
     * @return true/false
     */
    public static boolean getBoolean(Context context, String prefFileName, String key) 
    {
    	 // Android creates the named file on its first write; until then every getter returns its
    	 // default.
    	 SharedPreferences settings = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
    	 return settings.getBoolean(key, false);
    }
    
    
    /**
     * Reterieve a int value using custom preference file.
     * @param context
     * @param prefFileName
     * @param key
     * @return int
     */
    public static int getInt(Context context, String prefFileName, String key)
    {
   	   	 SharedPreferences settings = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
   	 	// Same default of 0 as the short form, read from the named file instead.
   	 	return settings.getInt(key, 0);
    }
    
    
    /**
     * Reterieve a long value using custom preference file.
     * @param context
     * @param prefFileName
     * @param key
     * @return long
     */
    public static long getLong(Context context, String prefFileName, String key)
    {
   	   	 SharedPreferences settings = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
   	 	// A missing key in the named file gives 0L.
   	 	return settings.getLong(key, 0);
    }
    
    
    /**
     * Reterieve a String value using custom preference file.
     * @param context
     * @param prefFileName
     * @param key
     * @return String
     */
    public static String getString(Context context, String prefFileName, String key) 
    {
       SharedPreferences settings = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
       // A missing key, or a file never written, gives "".
       return settings.getString(key, "");
    }
    
    
    /**
     * Set a boolean value using custom preference file.
     * @param c
     * @param prefFileName
     * @param key
     * @param set
     */
    public static void setBoolean(Context c, String prefFileName, String key, Boolean set) 
    {
   	   	 SharedPreferences settings = c.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
   	     SharedPreferences.Editor editor = settings.edit();
   	     // A null Boolean is unboxed here and throws NullPointerException.
   	     editor.putBoolean(key, set);
   	     editor.commit();
	} 
    
    
    /**
     * Set a int value using custom preference file.
     * @param c
     * @param prefFileName
     * @param key
     * @param set
     */
    public static void setInt(Context c, String prefFileName, String key, int set) 
    {
   	   	 SharedPreferences settings = c.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
   	     SharedPreferences.Editor editor = settings.edit();
   	     editor.putInt(key, set);
   	     // Commits synchronously to the named file, like the short-form setters.
   	     editor.commit();
	}
    
    
    /**
     * Set a long value using custom preference file.
     * @param c
     * @param prefFileName
     * @param key
     * @param set
     */
    public static void setLong(Context c, String prefFileName, String key, long set) 
    {
   	   	 SharedPreferences settings = c.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
   	     SharedPreferences.Editor editor = settings.edit();
   	     editor.putLong(key, set);
   	     // Commits synchronously; a failed write is not reported to the caller.
   	     editor.commit();
	}
    
    
    /**
     * Set a String value using custom preference file.
     * @param c
     * @param prefFileName
     * @param key
     * @param set
     */
    public static void setString(Context c, String prefFileName, String key, String set) 
    {
   	 SharedPreferences settings = c.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
   	     SharedPreferences.Editor editor = settings.edit();
   	     // A null value removes the key from the named file instead of storing null.
   	     editor.putString(key, set);
   	     editor.commit();
	}
}
