/*
 * Treats a form as usable for sign-in when at least one field is a username, email or password
 * field, computes this once and caches it.
 */
package com.evtevo.autofill.accessibility.forms

import com.evtevo.autofill.autofillservice.FieldType

class AuthForm : Form {

    /**
     * Null until the first check; after that the cached answer ignores later changes to the
     * fields' types.
     */
    private var viable: Boolean? = null

    constructor(fields: List<Field>) : super(fields)

    private fun hasCredentialFields(): Boolean? {
        if (viable == null) {
            var contains = false
            for (field in fields) {
                if (field.fieldType == FieldType.USERNAME || field.fieldType == FieldType.EMAIL || field.fieldType == FieldType.PASSWORD) {
                    contains = true
                }
            }
            viable = contains
        }
        return viable
    }

    override fun isViable(): Boolean {
        val viable = this.hasCredentialFields()
        return viable == true
    }
}
