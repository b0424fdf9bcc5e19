/*
 * Builds, on first use of the object, a table from input-type keys to lists of field-matching
 * rules, and answers which field types a view has by matching its property text against them. The
 * init block parses the base rule file, then WaxFieldRuleMerger appends login name, email and
 * password rules from each country file to the same lists. matchFieldTypes filters one list and
 * fieldTypeFromRule turns each hit's dataType into a FieldType, while
 * determineFieldBasedOnInputType uses only Android InputType bits.
 */
package com.evtevo.autofill.autofillservice

import android.text.InputType
import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.evtevo.autofill.R
import com.evtevo.autofill.autofillservice.models.FieldRule
import com.evtevo.autofill.autofillservice.models.FieldRulesDeserializer
import com.evtevo.autofill.autofillservice.models.LocalizedFieldRulesDeserializer
import com.evtevo.autofill.utils.Store
import org.json.JSONObject

object FieldRules {
    private val rulesByInputType: HashMap<String, ArrayList<FieldRule>>

    init {
        rulesByInputType = HashMap()

        val builder = GsonBuilder()

        // Base and country files go through different adapters: FieldRulesDeserializer here and
        // LocalizedFieldRulesDeserializer in the merger.
        builder.registerTypeAdapter(FieldRule::class.java, FieldRulesDeserializer())

        val parser = builder.create()

        val fields = Store.readFile(R.raw.form_rules)
        // Malformed JSON or a missing FieldRules key throws here, which fails the object's
        // initialization and so every later use of FieldRules.
        val wrapper = JSONObject(fields)
        val rules = wrapper.getJSONObject("FieldRules")

        val fieldNames = rules.keys()

        while (fieldNames.hasNext()) {
            val fieldName = fieldNames.next()

            // Each FieldRules value is a JSON array: getString yields its text, and the TypeToken
            // keeps the list's element type for Gson.
            val type = object : TypeToken<ArrayList<FieldRule>>() {}.type
            val fieldRules: ArrayList<FieldRule> = parser.fromJson<ArrayList<FieldRule>>(rules.getString(fieldName), type)

            rulesByInputType[fieldName] = fieldRules
        }

        // Taken after base parsing, so the logged time covers only the twelve country merges,
        // whose rules are appended in this order.
        var startTime = System.currentTimeMillis()
        WaxFieldRuleMerger.mergeLocalizedFieldRule(R.raw.wax_form_rules_us, rulesByInputType)
        WaxFieldRuleMerger.mergeLocalizedFieldRule(R.raw.wax_form_rules_dk, rulesByInputType)
        WaxFieldRuleMerger.mergeLocalizedFieldRule(R.raw.wax_form_rules_de, rulesByInputType)
        WaxFieldRuleMerger.mergeLocalizedFieldRule(R.raw.wax_form_rules_es, rulesByInputType)
        WaxFieldRuleMerger.mergeLocalizedFieldRule(R.raw.wax_form_rules_fr, rulesByInputType)
        WaxFieldRuleMerger.mergeLocalizedFieldRule(R.raw.wax_form_rules_it, rulesByInputType)
        WaxFieldRuleMerger.mergeLocalizedFieldRule(R.raw.wax_form_rules_jp, rulesByInputType)
        WaxFieldRuleMerger.mergeLocalizedFieldRule(R.raw.wax_form_rules_nl, rulesByInputType)
        WaxFieldRuleMerger.mergeLocalizedFieldRule(R.raw.wax_form_rules_pl, rulesByInputType)
        WaxFieldRuleMerger.mergeLocalizedFieldRule(R.raw.wax_form_rules_br, rulesByInputType)
        WaxFieldRuleMerger.mergeLocalizedFieldRule(R.raw.wax_form_rules_se, rulesByInputType)
        WaxFieldRuleMerger.mergeLocalizedFieldRule(R.raw.wax_form_rules_tw, rulesByInputType)

        Log.d("FieldRules", "Time taken to parse field rules : " + (System.currentTimeMillis() - startTime) + "ms")
    }

    object WaxFieldRuleMerger {

        fun mergeLocalizedFieldRule(file: Int, fieldRules: HashMap<String, ArrayList<FieldRule>>) {

            val fields = Store.readFile(file)
            val wrapper = JSONObject(fields)
            val translation = wrapper.getJSONObject("Translation")
            val dataType = translation.getString("@country")

            val builder = GsonBuilder()

            builder.registerTypeAdapter(FieldRule::class.java, LocalizedFieldRulesDeserializer())

            val parser = builder.create()

            val fieldNames = translation.keys()

            var currentRule: FieldRule

            while (fieldNames.hasNext()) {
                val fieldName = fieldNames.next()

                // Qualified because the local iterator named fieldNames shadows this private array
                // inside the method.
                if (WaxFieldRuleMerger.fieldNames.contains(fieldName)) {
                    val type = object : TypeToken<FieldRule>() {}.type
                    currentRule = parser.fromJson<FieldRule>(translation.getJSONObject(fieldName).toString(), type)
                    // Example: LoginName gets "<country>/nameperson/friendly". fieldTypeFromRule
                    // finds no "password" or "email" in it but finds "friendly", giving USERNAME.
                    currentRule.dataType = dataType + "/" + dataTypeConverter[fieldName]

                    val fieldRuleInputTypes = fieldInputTypeMappings[fieldName]
                    if (null != fieldRuleInputTypes) {
                        // LoginName and Email map to both text and email, so one FieldRule object
                        // sits in two lists and a change to it shows in both.
                        for (inputType in fieldRuleInputTypes) {
                            val existingRules = fieldRules[inputType]
                            if (existingRules != null) {
                                existingRules.add(currentRule)
                            } else {
                                fieldRules[inputType] = arrayListOf(currentRule)
                            }
                        }
                    }
                }
            }
        }

        private val fieldNames = arrayOf("LoginName", "Email", "Password")

        private val fieldInputTypeMappings: Map<String, Array<String>> = mapOf("LoginName" to arrayOf(FieldType.TEXT.mappingInputType, FieldType.EMAIL.mappingInputType),
                "Email" to arrayOf(FieldType.TEXT.mappingInputType, FieldType.EMAIL.mappingInputType),
                "Password" to arrayOf(FieldType.PASSWORD.mappingInputType))

        val dataTypeConverter: Map<String, String> = mapOf(
                "LoginName" to "nameperson/friendly",
                "Email" to "email",
                "Password" to "password")

    }

    /**
     * Keeps rule-list order without duplicates. An unknown input type, or no matching rule, gives
     * an empty set.
     */
    private fun matchFieldTypes(mappingInputType: String, property: String): Set<FieldType> {
        val fieldTypes = LinkedHashSet<FieldType>()
        val fieldRules = rulesByInputType[mappingInputType]

        if (fieldRules != null) {
            for (fieldRule in fieldRules) {
                // A rule matches when its id or label pattern finds the property text anywhere and
                // its negative pattern does not. Because elvis binds tighter than ||, a null
                // pattern counts as no match for id or label and as no veto for negative.
                if ((fieldRule.id?.matcher(property)?.find() ?: false ||
                                (fieldRule.label?.matcher(property)?.find() ?: false)) &&
                        !(fieldRule.negative?.matcher(property)?.find() ?: false)) {
                    // IGNORE is dropped, so such a rule adds no type, though it does not remove
                    // types added by other rules.
                    fieldTypeFromRule(fieldRule).apply {
                        if (this != FieldType.IGNORE) {
                            fieldTypes.add(this)
                        }
                    }
                }
            }
        }

        return fieldTypes
    }

    /**
     * Tests dataType for each dataTypeMapping substring in a fixed order and returns the first
     * hit, so a dataType holding both "password" and "email" gives PASSWORD. A null dataType, or
     * one with none of the five strings, gives IGNORE.
     */
    private fun fieldTypeFromRule(fieldRule: FieldRule): FieldType {
        FieldType.PASSWORD.apply {
            dataTypeMapping?.let {
                if (fieldRule.dataType?.contains(it) == true) {
                    return this
                }
            }
        }
        FieldType.EMAIL.apply {
            dataTypeMapping?.let {
                if (fieldRule.dataType?.contains(it) == true) {
                    return this
                }
            }
        }
        FieldType.USERNAME.apply {
            dataTypeMapping?.let {
                if (fieldRule.dataType?.contains(it) == true) {
                    return this
                }
            }
        }
        FieldType.ADDRESS.apply {
            dataTypeMapping?.let {
                if (fieldRule.dataType?.contains(it) == true) {
                    return this
                }
            }
        }
        FieldType.OTP.apply {
            dataTypeMapping?.let {
                if (fieldRule.dataType?.contains(it) == true) {
                    return this
                }
            }
        }
        return FieldType.IGNORE
    }

    /**
     * The earlier tests pass only when all their bits are present, so their order matters. Text
     * password 0x81 (class 0x1, variation 0x80) fails each of them; for example, 0x81 and 0xD1 is
     * 0x81, not 0xD1. Its masked variation 0x80 then returns PASSWORD.
     */
    fun determineFieldBasedOnInputType(inputType: Int): FieldType? {
        if (includesAny(inputType, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)) {
            return FieldType.PASSWORD
        }
        if (includesAny(inputType, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS)) {
            return FieldType.EMAIL
        }
        if (includesAny(inputType, InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS)) {
            return FieldType.EMAIL
        }
        if (includesAny(inputType, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)) {
            return FieldType.PASSWORD
        }
        if (includesAny(inputType, InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)) {
            return FieldType.PASSWORD
        }
        if (includesAny(inputType, InputType.TYPE_TEXT_VARIATION_FILTER)) {
            return FieldType.TEXT
        }
        // From here the variation is compared exactly after masking. Email address 0x21 fails all
        // earlier tests and matches the check below.
        if ((inputType and InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || (inputType and InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            return FieldType.PASSWORD
        }
        if ((inputType and InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
            return FieldType.EMAIL
        }
        if ((inputType and InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_URI) {
            return FieldType.URI
        }
        if (includesAny(inputType, InputType.TYPE_CLASS_TEXT)) {
            return FieldType.TEXT
        }
        // Null when neither the text nor the number class bit is set, for example 0 or datetime
        // class 4.
        return if (includesAny(inputType, InputType.TYPE_CLASS_NUMBER)) {
            FieldType.NUMBER
        } else null
    }

    // True when every bit of flags is set in inputType
    private fun includesAny( inputType: Int, flags: Int): Boolean {
        return (inputType and flags) == flags
    }

    /**
     * A null inputType gives an empty set, not null. Otherwise it keys the rule table, as in
     * "text" or "password".
     */
    fun determineFieldTypes(inputType: String?, property: String): Set<FieldType> {
        val fieldTypes = LinkedHashSet<FieldType>()

        if (inputType != null) {
           fieldTypes.addAll(matchFieldTypes(inputType, property))
        }

        return fieldTypes
    }
}
