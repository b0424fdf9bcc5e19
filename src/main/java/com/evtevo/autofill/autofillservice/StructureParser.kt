/*
 * Walks every window of an assist structure depth-first and turns each view node into a Field and
 * a Button, keeping the viable ones in traversal order. While walking, it remembers the last
 * unclassified input it saw, and when a password field follows, that input is promoted to a
 * username field. The promoted field joins the field list only after the walk, and only if nothing
 * else was classified as username or email. getForm then wraps the collected fields and buttons in
 * an AuthForm.
 */
package com.evtevo.autofill.autofillservice

import android.app.assist.AssistStructure
import android.service.autofill.FillContext

import com.evtevo.autofill.autofillservice.formElements.Button
import com.evtevo.autofill.autofillservice.formElements.Field
import com.evtevo.autofill.autofillservice.forms.AuthForm
import com.evtevo.autofill.autofillservice.forms.Form

/**
 * Parses an [AssistStructure] representing a view structure (like an app or web page).
 */
class StructureParser {
    /**
     * Parsing runs here, after the property initializers, so the field and button lists already
     * exist; structure must be assigned before parseStructure reads it.
     */
    constructor(assistStructure: AssistStructure) {
        structure = assistStructure
        parseStructure()
    }

    constructor(fillContext: FillContext) : this(fillContext.structure)

    companion object {
        @JvmStatic
        val TAG: String = "StructureParser"
    }

    private val structure: AssistStructure
    private val fields = ArrayList<Field>()
    private val buttons = ArrayList<Button>()
    /**
     * Set only when a password field follows a candidate. It reaches fields only at the end of
     * parsing, and only when no other field is USERNAME or EMAIL.
     */
    private var usernameField: Field? = null
    /**
     * The most recent non-viable field with a supported input type, in depth-first order. It is
     * never cleared, so later password fields see the same candidate.
     */
    private var candidateField: Field? = null
    var url: String? = null

    private fun hasUsernameOrEmailField(): Boolean {
        for (field in fields) {
            if (field.fieldType == FieldType.USERNAME || field.fieldType == FieldType.EMAIL) {
                return true
            }
        }
        return false
    }

    private fun parseStructure() {
        val nodes: Int = structure.windowNodeCount
        // Each window's root is walked in window order, so fields and buttons keep that order
        // across windows.
        for (i in 0 until nodes) {
            val node: AssistStructure.ViewNode = structure.getWindowNodeAt(i).rootViewNode
            parseViewNode(node)
        }
        // No username or email field found... use the candidate username field as is
        if(usernameField != null && !hasUsernameOrEmailField()) {
            fields.add(usernameField as Field)
        }
    }

    private fun parseViewNode(viewNode: AssistStructure.ViewNode) {
        val field = Field(viewNode)

        if(field.isViable()){
            fields.add(field)

            if(field.fieldType == FieldType.PASSWORD) {
                // The candidate is the closest unclassified input before this password field. For
                // example, an unlabeled text box followed by a password box makes the text box the
                // username. With no candidate yet, usernameField becomes null.
                if(candidateField?.fieldType != FieldType.PASSWORD) {
                    usernameField = candidateField
                    usernameField?.overrideAndMarkAsUserNameField()
                }
            }
          // Keep track of this form element in case it turns out to be a username field
        } else if(field.isSupportedInputType()){
            candidateField = field
        }

        // look for navigation buttons like login/register/create account etc..
        val button = Button(viewNode)
        if (button.isViable()) {
            buttons.add(button)
        }

        // Children are visited after the node itself, giving a depth-first pre-order walk.
        for (i in 0 until viewNode.childCount) {
            parseViewNode(viewNode.getChildAt(i))
        }
    }

    fun getForm(): Form? {
        // A new form is built from the current lists on each call; null is returned when it is not
        // viable.
        val form = AuthForm(fields, buttons)
        return if (form.isViable()) {
            form
        } else {
            null
        }
    }
}
