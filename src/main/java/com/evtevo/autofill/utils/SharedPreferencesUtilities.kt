/*
 * Wraps one app-private SharedPreferences file in static get and put helpers. Every call reopens
 * the file by name through getSharedPreferences. Every write takes a new editor, makes a single
 * change and applies it, so separate puts are never grouped into one atomic edit. Getters called
 * without a default fall back to 0, 0.0f, 0L, false or "".
 */
package com.evtevo.autofill.utils

import android.content.Context
import android.content.SharedPreferences

object SharedPreferencesUtilities {

    /**
     * The file name is the app's package name plus "_autofill_preferences", for example
     * "com.example.app_autofill_preferences". MODE_PRIVATE keeps the file readable only by this
     * app.
     */
    fun getSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(context.packageName + "_autofill_preferences", Context.MODE_PRIVATE)
    }

    private fun getEditor(context: Context): SharedPreferences.Editor {
        return SharedPreferencesUtilities.getSharedPreferences(context).edit()
    }

    /**
     * apply() updates the in-memory copy at once, so a get that follows sees the new value. The
     * write to disk happens in the background, and a failure there is not reported.
     */
    private fun applyChanges(editor: SharedPreferences.Editor) {
        editor.apply()
    }

    fun putInt(context: Context, key: String?, value: Int) {
        val editor = SharedPreferencesUtilities.getEditor(context).putInt(key, value)
        SharedPreferencesUtilities.applyChanges(editor)
    }

    /**
     * A null set removes the key rather than storing an empty set.
     */
    fun addStringSet(context: Context, key: String?, set: Set<String>?) {
        val editor = SharedPreferencesUtilities.getEditor(context).putStringSet(key, set)
        SharedPreferencesUtilities.applyChanges(editor)
    }

    /**
     * Unlike the other getters, this one accepts a null context. A null context and a missing key
     * both return an empty set.
     */
    fun getStringSet(context: Context?, key: String?): Set<String> {
        if (context == null) {
            return emptySet()
        }
        return SharedPreferencesUtilities.getSharedPreferences(context).getStringSet(key, emptySet()) ?: emptySet()
    }

    /**
     * If a value of another type is stored under this key, the typed getters throw
     * ClassCastException instead of returning the default.
     */
    fun getInt(context: Context, key: String?): Int {
        return SharedPreferencesUtilities.getInt(context, key, 0)
    }

    fun getInt(context: Context, key: String?, defValue: Int): Int {
        return SharedPreferencesUtilities.getSharedPreferences(context).getInt(key, defValue)
    }

    fun remove(context: Context, key: String?) {
        val editor = SharedPreferencesUtilities.getEditor(context).remove(key)
        SharedPreferencesUtilities.applyChanges(editor)
    }

    fun putBoolean(context: Context, key: String?, value: Boolean) {
        val editor = SharedPreferencesUtilities.getEditor(context).putBoolean(key, value)
        SharedPreferencesUtilities.applyChanges(editor)
    }

    fun putFloat(context: Context, key: String?, value: Float) {
        val editor = SharedPreferencesUtilities.getEditor(context).putFloat(key, value)
        SharedPreferencesUtilities.applyChanges(editor)
    }

    fun putLong(context: Context, key: String?, value: Long) {
        val editor = SharedPreferencesUtilities.getEditor(context).putLong(key, value)
        SharedPreferencesUtilities.applyChanges(editor)
    }

    fun putString(context: Context, key: String?, value: String?) {
        val editor = SharedPreferencesUtilities.getEditor(context).putString(key, value)
        SharedPreferencesUtilities.applyChanges(editor)
    }

    fun getBoolean(context: Context, key: String?): Boolean {
        return SharedPreferencesUtilities.getBoolean(context, key, false)
    }

    fun getBoolean(context: Context, key: String?, defValue: Boolean): Boolean {
        return SharedPreferencesUtilities.getSharedPreferences(context).getBoolean(key, defValue)
    }

    fun getFloat(context: Context, key: String?): Float {
        return SharedPreferencesUtilities.getFloat(context, key, 0.0f)
    }

    fun getFloat(context: Context, key: String?, defValue: Float): Float {
        return SharedPreferencesUtilities.getSharedPreferences(context).getFloat(key, defValue)
    }

    fun getLong(context: Context, key: String?): Long {
        return SharedPreferencesUtilities.getLong(context, key, 0L)
    }

    fun getLong(context: Context, key: String?, defValue: Long): Long {
        return SharedPreferencesUtilities.getSharedPreferences(context).getLong(key, defValue)
    }

    /**
     * An absent key and a stored "" both give "", so use containsField to tell them apart. Only
     * the three-argument form can return null.
     */
    fun getString(context: Context, key: String?): String? {
        return SharedPreferencesUtilities.getString(context, key, "")
    }

    fun getString(context: Context, key: String?, defValue: String?): String? {
        return SharedPreferencesUtilities.getSharedPreferences(context).getString(key, defValue)
    }

    /**
     * Removes every key in this preferences file, including keys written by other callers of this
     * object.
     */
    fun clear(context: Context) {
        val editor = SharedPreferencesUtilities.getEditor(context).clear()
        SharedPreferencesUtilities.applyChanges(editor)
    }

    fun containsField(context: Context, fieldKey: String?): Boolean {
        return SharedPreferencesUtilities.getSharedPreferences(context).contains(fieldKey)
    }

}
