/*
 * Builds a FieldRule from a JSON object whose "Data" array lists alternative expressions, merged
 * into one case-insensitive pattern in the id slot.
 */
package com.evtevo.autofill.autofillservice.models

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type
import java.util.regex.Pattern

class LocalizedFieldRulesDeserializer : JsonDeserializer<FieldRule> {

    companion object {
        const val SOURCE_KEY_LOGIN_NAME = "LoginName"
        const val SOURCE_KEY_PASSWORD = "Password"
        const val SOURCE_KEY_EMAIL = "Email"
        const val SOURCE_KEY_COUNTRY = "@country"
        const val SOURCE_KEY_DATA = "Data"
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): FieldRule {
        val jsonObject = json?.asJsonObject
        // Elements are joined with "|", so ["user", "login"] becomes "user|login" and matches
        // either word. An absent key gives a FieldRule with all fields null, and only this key is
        // read.
        val dataPattern = if (jsonObject?.has(SOURCE_KEY_DATA) == true) {
            Pattern.compile(jsonObject.getAsJsonArray(SOURCE_KEY_DATA).joinToString("|") { it.asString }, Pattern.CASE_INSENSITIVE)
        } else null
        return FieldRule(dataPattern)
    }
}
