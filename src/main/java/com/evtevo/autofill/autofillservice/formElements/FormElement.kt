/*
 * Classifies a form input into autofill field types from its Android input-type bits and
 * FieldRules matches on each textual property of the field. determineFieldType first derives one
 * type from the input type. It then lets every non-null property add rule matches into the
 * caller's set. It falls back to email or password only when nothing matched. The other helpers
 * test input-type class and variation bits.
 */
package com.evtevo.autofill.autofillservice.formElements

import android.text.InputType
import com.evtevo.autofill.autofillservice.FieldRules
import com.evtevo.autofill.autofillservice.FieldType

interface FormElement {

    /**
     * Writes into the caller's set instead of returning a result, so a set that is already
     * non-empty on entry suppresses both fallbacks below.
     */
    fun determineFieldType(inputType: Int, fieldTypes: MutableSet<FieldType>, properties: List<String?>) {
        val searchableMatchers = properties.filterNotNull()
        // An input type equal to the bare phone class fails the supported check, so it reaches the
        // phone branch and becomes USERNAME.
        val inputTypeField = if (isSupportedInputType(inputType)) {
            FieldRules.determineFieldBasedOnInputType(inputType)
        } else if (isPhoneInputType(inputType)) {
            FieldType.USERNAME // Phone numbers are treated as usernames
        } else {
            null
        }
        // A null mapping type is passed here when the input type gave no field type.
        for (searchableMatcher in searchableMatchers) {
            val matchedFieldTypes =
                FieldRules.determineFieldTypes(inputTypeField?.mappingInputType, searchableMatcher)
            if (matchedFieldTypes.isNotEmpty()) {
                fieldTypes.addAll(matchedFieldTypes)
            }
        }
        if (fieldTypes.isEmpty() && inputTypeField == FieldType.EMAIL) {
            fieldTypes.add(inputTypeField)
        }
        if (fieldTypes.isEmpty() && isPasswordField(inputType)) {
            fieldTypes.add(FieldType.PASSWORD)
        }
    }

    private fun isEmailInputType(inputType: Int) = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS == inputType
    private fun isPasswordVariationInputType(inputType: Int) =
        InputType.TYPE_TEXT_VARIATION_PASSWORD == inputType || (InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == inputType

    fun isTextInputType(inputType: Int) = inputType and InputType.TYPE_CLASS_TEXT != 0

    fun isSupportedInputType(inputType: Int): Boolean {
        return inputType != InputType.TYPE_CLASS_PHONE && inputType != InputType.TYPE_CLASS_DATETIME && (isTextInputType(
            inputType
        ) || isNumberInputType(inputType) || isPasswordVariationInputType(inputType) || isEmailInputType(inputType))
    }

    fun isNumberInputType(inputType: Int) = inputType and InputType.TYPE_CLASS_NUMBER != 0

    fun isPhoneInputType(inputType: Int) = inputType and InputType.TYPE_CLASS_PHONE == InputType.TYPE_CLASS_PHONE

    /**
     * Only these exact class-and-variation values qualify, so any extra flag bit, such as
     * no-suggestions, makes the result false.
     */
    fun isPasswordField(inputType: Int) = inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) ||
            inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) ||
            inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) ||
            inputType == (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
}
