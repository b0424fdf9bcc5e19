/*
 * Turns a JSON object into a FieldRule for Gson. The "name", "label" and "negative" values become
 * case-insensitive patterns, and "data_type" is copied as text.
 */
package com.evtevo.autofill.autofillservice.models

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type
import java.util.regex.Pattern

class FieldRulesDeserializer : JsonDeserializer<FieldRule> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): FieldRule {
        val jsonObject = json?.asJsonObject

        // A missing key leaves that pattern null, and a null json gives a FieldRule with every
        // field null. A malformed expression makes Pattern.compile throw PatternSyntaxException,
        // which leaves deserialize.
        val idPattern = if (jsonObject?.has("name") == true) {
            Pattern.compile(jsonObject["name"]?.asString, Pattern.CASE_INSENSITIVE)
        } else null

        val labelPattern = if (jsonObject?.has("label") == true) {
            Pattern.compile(jsonObject["label"]?.asString, Pattern.CASE_INSENSITIVE)
        } else null

        val negativePattern = if (jsonObject?.has("negative") == true) {
            Pattern.compile(jsonObject["negative"]?.asString, Pattern.CASE_INSENSITIVE)
        } else null

        val dataType = jsonObject?.get("data_type")?.asString

        return FieldRule(idPattern, labelPattern, negativePattern, dataType)
    }
}
