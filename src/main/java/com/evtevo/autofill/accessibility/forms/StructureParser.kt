/*
 * Walks the accessibility tree below a root node depth-first at construction and collects each
 * visible form-element node that classifies as a field. When a password field appears, the most
 * recent earlier unclassified non-button field is relabelled USERNAME. After the walk, that guess
 * is added to the list only if no username or email field was found. getForm wraps the list in an
 * AuthForm and returns it only when viable.
 */
package com.evtevo.autofill.accessibility.forms

import android.view.accessibility.AccessibilityNodeInfo
import com.evtevo.autofill.accessibility.utils.NodeUtils
import com.evtevo.autofill.autofillservice.FieldType

class StructureParser(private val root : AccessibilityNodeInfo) {

    private val fields : MutableList<Field> = mutableListOf()
    private var lastField: Field? = null
    private var usernameField: Field? = null

    init {
        parseStructure()
    }

    private fun hasUsernameOrEmail() : Boolean {
        for (field in fields) {
            if (field.fieldType == FieldType.USERNAME || field.fieldType == FieldType.EMAIL) {
                return true
            }
        }
        return false
    }

    private fun parseStructure() {
        // The root node itself is never classified; only its descendants are.
        for (i in 0 until root.childCount) {                //  pass child NodeInfo elements for processing
            scanNode(root.getChild(i))
        }

        usernameField?.also {                               //  conditionally add username field, if needed
            if (!hasUsernameOrEmail()) {
                fields.add(it)
            }
        }
    }

    private fun scanNode(node: AccessibilityNodeInfo?) {
        if (node == null) {
            return
        }

        if (NodeUtils.isFormElement(node, false) && node.isVisibleToUser) {
            val field = Field(node)                         //  convert NodeInfo to Field instance

            if (field.isViable()) {
                fields.add(field)

                if (field.fieldType == FieldType.PASSWORD && lastField?.fieldType != FieldType.PASSWORD) {
                    // For example, an unclassified text box followed by a password box makes the
                    // text box the username; if no such field came before, this sets null.
                    usernameField = lastField               //  previous textfield element in the section form is likely the username
                    usernameField?.fieldType = FieldType.USERNAME
                }

            } else {
                if (node.className != null && !node.className.contains("Button")) {
                    // Buttons, and nodes whose class name is null, are recycled instead of kept as
                    // candidates.
                    lastField = field
                } else {
                    node.recycle()
                }
            }

        }

        for (i in 0 until node.childCount) {
            scanNode(node.getChild(i))
            // Stops after index 50, so at most 51 children of any node are scanned.
            if (i == 50) {
                break
            }
        }
    }

    fun getForm(): Form? {
        val form = AuthForm(fields)
        val viable = form.isViable()

        return if (viable) form else null
    }
}
