/*
 * Wraps one accessibility node and classifies it. Password nodes are marked directly. Other nodes
 * gather their description, text, stripped view id and non-blank hint as identifiers, which
 * determineFieldType uses with the input type to fill a set that inferFieldTypes then reduces to a
 * single type.
 */
package com.evtevo.autofill.accessibility.forms

import android.util.Log
import android.view.accessibility.AccessibilityNodeInfo
import com.evtevo.autofill.autofillservice.FieldType
import com.evtevo.autofill.autofillservice.formElements.FormElement

class Field(val node: AccessibilityNodeInfo) : FormElement {
    val TAG = Field::class.java.simpleName

    var fieldType: FieldType? = null

    init {
        if (node.isPassword) {
            fieldType = FieldType.PASSWORD
        } else {
            val fieldTypes = mutableSetOf<FieldType>()
            val identifiers = mutableListOf<String>()

            if (node.contentDescription != null) {
                identifiers.add(node.contentDescription.toString())
            }

            if (node.text != null) {
                identifiers.add(node.text.toString())
            }

            if (node.viewIdResourceName != null) {
                // Removes the package's id prefix, so for example com.example.app:id/email becomes
                // email.
                identifiers.add(node.viewIdResourceName.replace(node.packageName.toString() + ":id/", ""))
            }

            if (node.hintText != null && !node.hintText.isBlank()) {
                identifiers.add(node.hintText.toString())
            }

            determineFieldType(node.inputType, fieldTypes, identifiers)
            inferFieldTypes(fieldTypes)
        }
    }

    /**
     * Each recognised type overwrites fieldType, and the set keeps insertion order, so the last
     * one added wins: a set holding EMAIL then USERNAME leaves USERNAME.
     */
    private fun inferFieldTypes(fieldTypes: MutableSet<FieldType>) {
        fieldTypes.forEach {  type ->
            Log.d(TAG, "inferSaveAndFillInfo: $fieldTypes")
            when (type) {
                FieldType.PASSWORD -> {
                    fieldType = FieldType.PASSWORD
                }
                FieldType.EMAIL -> {
                    fieldType = FieldType.EMAIL
                }
                FieldType.USERNAME -> {
                    fieldType = FieldType.USERNAME
                }
                FieldType.OTP -> {
                    fieldType = FieldType.OTP
                }
                else -> {
                    Log.d(TAG, "Unknown field type: $type")
                }
            }
        }
    }

    /**
     * A field keeps a null type, and so is not viable, when no recognised type was found.
     */
    fun isViable() : Boolean {
        return fieldType != null
    }
}
