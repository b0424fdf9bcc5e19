/*
 * Base for forms built over a fixed list of fields; each getter returns the first field of that
 * type, or null.
 */
package com.evtevo.autofill.accessibility.forms

import com.evtevo.autofill.autofillservice.FieldType

abstract class Form (val fields: List<Field>) {

    fun getEmailField(): Field? {
        return fields.firstOrNull { it.fieldType == FieldType.EMAIL }
    }

    fun getOtpField(): Field? {
        return fields.firstOrNull { it.fieldType == FieldType.OTP }
    }

    fun getPasswordField(): Field? {
        return fields.firstOrNull { it.fieldType == FieldType.PASSWORD }
    }

    fun getUserNameField(): Field? {
        return fields.firstOrNull { it.fieldType == FieldType.USERNAME }
    }

    /**
     * Swallows the IllegalStateException that recycle throws for an already recycled node, so one
     * such node does not stop the rest from being released.
     */
    fun recycleAll() {
        fields.forEach {
            try {
                it.node.recycle()
            } catch (ignored: IllegalStateException) {
            }
        }
    }

    abstract fun isViable(): Boolean
}
