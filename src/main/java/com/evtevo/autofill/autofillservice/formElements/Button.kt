/*
 * Wraps a view node that looks like a pressable control, meaning it takes no text input and is
 * both clickable and focusable, and keeps its non-empty text, id entry and content description. A
 * button is viable when any such text was found. matches lets a caller test those texts against a
 * pattern, such as a login or sign-up label.
 */
package com.evtevo.autofill.autofillservice.formElements

import android.app.assist.AssistStructure
import android.os.Build
import android.util.Log
import android.view.autofill.AutofillId
import android.view.inputmethod.EditorInfo

import androidx.annotation.RequiresApi

import java.util.regex.Pattern

/**
 * Represents an input button on the activity
 *
 * @constructor Parses [viewNode] to check if it is a clickable button and collects its texts
 */
@RequiresApi(Build.VERSION_CODES.O)
class Button(val viewNode: AssistStructure.ViewNode) : FormElement {

    private val tag = Button::class.java.simpleName

    val autofillId: AutofillId? = viewNode.autofillId
    /**
     * Filled only in init, in the order text, id entry, content description.
     */
    private val texts = ArrayList<CharSequence>()

    init {
        // Nodes that fail any of the three checks collect no texts and so are never viable.
        if (viewNode.inputType == EditorInfo.TYPE_NULL &&
                viewNode.isClickable &&
                viewNode.isFocusable
        ) {
            Log.d(tag, "ViewNode.text = :" + viewNode.text)
            Log.d(tag, "ViewNode.idEntry = :" + viewNode.idEntry)
            Log.d(tag, "ViewNode.hint = :" + viewNode.hint)
            Log.d(tag, "ViewNode.autofillHints = :" + viewNode.autofillHints)
            Log.d(tag, "ViewNode.autofillId = :" + viewNode.autofillId)
            Log.d(tag, "ViewNode.contentDescription = :" + viewNode.contentDescription)


            viewNode.text?.let {
                if(it.isNotEmpty())
                    texts.add(it)
            }
            viewNode.idEntry?.let {
                if(it.isNotEmpty())
                    texts.add(it)
            }

            viewNode.contentDescription?.let {
                if(it.isNotEmpty())
                    texts.add(it)
            }
        }
    }

    fun isViable(): Boolean {
        return texts.isNotEmpty()
    }

    /**
     * Uses find, so a match anywhere in any one text is enough: a pattern login matches an id
     * entry of btn_login.
     */
    fun matches(pattern: Pattern): Boolean {
        for (item in texts) {
            if (pattern.matcher(item).find()) {
                return true
            }
        }
        return false
    }


}
