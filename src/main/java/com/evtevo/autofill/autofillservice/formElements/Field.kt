/*
 * Turns one view node into a classified input field. Autofill hints declared by the node are
 * applied first, and only when they yield no save bits does a heuristic pass read the input type,
 * id entry, hint, text, content description and HTML type attribute. Both paths fold their result
 * into the saveInfo and fillInfo bitmasks, and the heuristic path also sets fieldType. A field
 * counts as viable once either mask is non-zero. The parser can later force an unclassified field
 * to be a username through overrideAndMarkAsUserNameField.
 */
package com.evtevo.autofill.autofillservice.formElements

import android.app.assist.AssistStructure
import android.os.Build
import android.service.autofill.SaveInfo as AutofillSaveInfo
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.autofill.AutofillId

import androidx.annotation.RequiresApi

import com.evtevo.autofill.autofillservice.AutofillHelper
import com.evtevo.autofill.autofillservice.FieldType
import com.evtevo.autofill.autofillservice.FillInfo

import io.sentry.android.core.SentryLogcatAdapter

/**
 * Represents an input field on a page inside a web browser or Android app
 *
 * @constructor Parses [viewNode] to determine fill and save usages
 */
@RequiresApi(Build.VERSION_CODES.O)
class Field(val viewNode: AssistStructure.ViewNode) : FormElement {

    val TAG = Field::class.java.simpleName

    val autofillId: AutofillId? = viewNode.autofillId
    /**
     * Read from the node only on first access, then kept.
     */
    val text: CharSequence? by lazy { viewNode.text }

    var saveInfo: Int = 0
    var fillInfo: Int = 0
    /**
     * Set only by the heuristic path or by the username override; it stays null when declared
     * hints alone classify the field.
     */
    var fieldType: FieldType? = null
    /**
     * Stays 0 unless the heuristic branch runs, so a field classified from declared hints reports
     * input type 0 to isSupportedInputType.
     */
    var inputType: Int = 0

    init {
        Log.d(TAG, "-----------------------------------------")
        Log.d(
            TAG,
            "Found hints on field: " + viewNode.autofillHints?.joinToString()
        )
        // Only hints accepted by AutofillHelper.isValidHint are applied; a node with no hints
        // passes null and nothing is set.
        applyAutofillHints(viewNode.autofillHints?.filter { AutofillHelper.isValidHint(it) })

        Log.d(TAG, "ViewNode.idEntry = :" + viewNode.idEntry)
        Log.d(TAG, "ViewNode.hint = :" + viewNode.hint)
        Log.d(TAG, "ViewNode.autofillHints = :" + viewNode.autofillHints?.contentToString())
        Log.d(TAG, "ViewNode.autofillId = :" + viewNode.autofillId)
        Log.d(TAG, "ViewNode.contentDescription = :" + viewNode.contentDescription)

        // Heuristics
        if (saveInfo == 0) {

            // This pass runs only when declared hints set no save bit. A phone hint sets a generic
            // save bit, so a phone-hinted node skips it.
            inputType = viewNode.inputType

            // A focused node with no class name and no input type is treated as plain text so it
            // can still be classified.
            if (viewNode.className.isNullOrEmpty() &&
                viewNode.isFocused &&
                viewNode.inputType == 0
            ) {
                inputType = InputType.TYPE_CLASS_TEXT
                Log.d(TAG, "ViewNode not falling into any supported input types")
            }

            // Nodes with input type 0 and URL bars are left unclassified, so both masks stay zero
            // and isViable returns false.
            if (inputType != 0 && !AutofillHelper.isUrlBar(viewNode)) {
                // Insertion-ordered, so inferSaveAndFillInfo applies types in the order they were
                // added.
                val possibleFieldTypes = LinkedHashSet<FieldType>()
                // Collected in order: declared autofill hints, id entry, hint, text, then content
                // description; blank values are skipped.
                val hints = ArrayList<String>()

                viewNode.autofillHints?.filterNotNull()?.takeIf { it.isNotEmpty() }?.let {
                    hints.addAll(it)
                }
                viewNode.idEntry?.let {
                    if (it.isNotBlank()) {
                        hints.add(it)
                    }
                }
                viewNode.hint?.let {
                    if (it.isNotBlank()) {
                        hints.add(it)
                    }
                }
                viewNode.text?.let {
                    if (it.isNotBlank()) {
                        hints.add(it.toString())
                    }
                }
                viewNode.contentDescription?.let {
                    if (it.isNotBlank()) {
                        hints.add(it.toString())
                    }
                }

                // An HTML type of password or email is the first entry in the otherwise empty set.
                findHtmlFieldType(viewNode)?.let {
                    possibleFieldTypes.add(it)
                }

                determineFieldType(inputType, possibleFieldTypes, hints)

                inferSaveAndFillInfo(possibleFieldTypes)

            }
        }
    }

    // The last matching "type" attribute wins
    private fun findHtmlFieldType(viewNode: AssistStructure.ViewNode): FieldType? {
        // Any other type value, or a node without HTML info, leaves this null.
        var type: FieldType? = null
        viewNode.htmlInfo?.let { htmlInfo ->
            Log.d(TAG, "PARSING HTML")
            htmlInfo.attributes?.let { pairs ->
                for (pair in pairs) {
                    Log.d(TAG, "PAIR " + pair.first)
                    if (pair.first == "type" && pair.second == "password") {
                        type = FieldType.PASSWORD
                    } else if (pair.first == "type" && pair.second == "email") {
                        type = FieldType.EMAIL
                    }
                }
            }

        }
        return type
    }

    private fun inferSaveAndFillInfo(possibleFieldTypes: LinkedHashSet<FieldType>) {
        // Types are applied in set order, so the last one decides fieldType while the bits
        // accumulate. For {EMAIL, PASSWORD}, the email bits are set first, then password sets its
        // bit and clears the email and username bits, ending as PASSWORD with only the password
        // bit.
        for (fieldType in possibleFieldTypes) {
            Log.d(TAG, "inferSaveAndFillInfo: " + possibleFieldTypes)
            when (fieldType) {
                FieldType.PASSWORD -> {
                    // Infix or and and share one precedence and group left to right, so this is
                    // ((saveInfo or PASSWORD) and not EMAIL) and not USERNAME; the fillInfo line
                    // has the same shape and also clears the one-time-code bit.
                    saveInfo =
                        saveInfo or AutofillSaveInfo.SAVE_DATA_TYPE_PASSWORD and AutofillSaveInfo.SAVE_DATA_TYPE_EMAIL_ADDRESS.inv() and AutofillSaveInfo.SAVE_DATA_TYPE_USERNAME.inv()
                    fillInfo =
                        fillInfo or FillInfo.FILL_DATA_TYPE_PASSWORD and FillInfo.FILL_DATA_TYPE_EMAIL_ADDRESS.inv() and FillInfo.FILL_DATA_TYPE_USERNAME.inv() and FillInfo.FILL_DATA_TYPE_OTP.inv()

                    this.fieldType = FieldType.PASSWORD

                }
               // A username after a password adds the username bit back: {PASSWORD, USERNAME} ends
               // as USERNAME with both the password and username bits set.
               FieldType.USERNAME -> {
                    saveInfo =
                        saveInfo or AutofillSaveInfo.SAVE_DATA_TYPE_USERNAME
                    fillInfo = fillInfo or FillInfo.FILL_DATA_TYPE_USERNAME

                    this.fieldType = FieldType.USERNAME
                }
                FieldType.OTP -> {
                    // Sets only a fill bit, so a one-time-code field gets no save usage.
                    fillInfo = fillInfo or FillInfo.FILL_DATA_TYPE_OTP

                    this.fieldType = FieldType.OTP
                }
                FieldType.EMAIL -> {
                    saveInfo =
                        saveInfo or AutofillSaveInfo.SAVE_DATA_TYPE_EMAIL_ADDRESS
                    fillInfo =
                        fillInfo or FillInfo.FILL_DATA_TYPE_EMAIL_ADDRESS

                    this.fieldType = FieldType.EMAIL
                }
                else -> SentryLogcatAdapter.e(
                    TAG,
                    "Unknown field type: $fieldType"
                )
            }
        }
    }

    private fun applyAutofillHints(hints : List<String>?){
       // Null means the node declared no valid hints; hints that match no case below are ignored.
       if(hints == null)
           return
       for (hint in hints) {

            when (hint) {

                View.AUTOFILL_HINT_USERNAME -> {
                    saveInfo = saveInfo or AutofillSaveInfo.SAVE_DATA_TYPE_USERNAME
                    fillInfo = fillInfo or FillInfo.FILL_DATA_TYPE_USERNAME
                }

                View.AUTOFILL_HINT_PASSWORD -> {
                    // Clears any email or username bits set by an earlier hint, but a later
                    // username or email hint adds them back, so hint order matters.
                    saveInfo =
                        saveInfo or AutofillSaveInfo.SAVE_DATA_TYPE_PASSWORD and AutofillSaveInfo.SAVE_DATA_TYPE_EMAIL_ADDRESS.inv() and AutofillSaveInfo.SAVE_DATA_TYPE_USERNAME.inv()
                    fillInfo =
                        fillInfo or FillInfo.FILL_DATA_TYPE_PASSWORD and FillInfo.FILL_DATA_TYPE_EMAIL_ADDRESS.inv() and FillInfo.FILL_DATA_TYPE_USERNAME.inv()

                }

                View.AUTOFILL_HINT_EMAIL_ADDRESS -> {
                    saveInfo = saveInfo or AutofillSaveInfo.SAVE_DATA_TYPE_EMAIL_ADDRESS
                    fillInfo = fillInfo or FillInfo.FILL_DATA_TYPE_EMAIL_ADDRESS
                }

                View.AUTOFILL_HINT_CREDIT_CARD_NUMBER,
                View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_DATE,
                View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_MONTH,
                View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_YEAR,
                View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_DAY,
                View.AUTOFILL_HINT_CREDIT_CARD_SECURITY_CODE -> {
                    // Every card hint maps to the same bits, so a node with several card hints
                    // ends with the same masks as a node with one.
                    saveInfo = saveInfo or AutofillSaveInfo.SAVE_DATA_TYPE_CREDIT_CARD
                    fillInfo = fillInfo or FillInfo.FILL_DATA_TYPE_CREDIT_CARD
                }

                View.AUTOFILL_HINT_NAME -> {
                    saveInfo = saveInfo or AutofillSaveInfo.SAVE_DATA_TYPE_GENERIC
                    fillInfo = fillInfo or FillInfo.FILL_DATA_TYPE_GENERIC
                }

                View.AUTOFILL_HINT_PHONE -> {
                    saveInfo = saveInfo or AutofillSaveInfo.SAVE_DATA_TYPE_GENERIC
                    // A phone hint is saved as generic data but filled as a username-like value.
                    fillInfo = fillInfo or FillInfo.FILL_DATA_TYPE_PHONE_AS_USERNAME
                }


                View.AUTOFILL_HINT_POSTAL_CODE,
                View.AUTOFILL_HINT_POSTAL_ADDRESS -> {
                    saveInfo = saveInfo or AutofillSaveInfo.SAVE_DATA_TYPE_ADDRESS
                    fillInfo = fillInfo or FillInfo.FILL_DATA_TYPE_ADDRESS
                }
                else -> {
                }
            }
        }
    }


    fun isViable(): Boolean {
        // Either mask suffices, so a one-time-code field with only a fill bit counts as viable.
        return saveInfo != 0 || fillInfo != 0
    }

    /**
     * Helper method to mark a potential field as a username field
     */

    fun overrideAndMarkAsUserNameField() {
        // Adds the username bits to whatever is already set rather than replacing them.
        saveInfo =
            saveInfo or AutofillSaveInfo.SAVE_DATA_TYPE_USERNAME
        fillInfo = fillInfo or FillInfo.FILL_DATA_TYPE_USERNAME
        this.fieldType = FieldType.USERNAME
    }

    /**
     * Called during structure parsing; determines whether field is a potential candidate for username field or not
     * Set as the latest candidateField
     */
    fun isSupportedInputType(): Boolean {
        // Tests the inputType captured by the heuristic pass, which is 0 for fields classified
        // from declared hints.
        return isSupportedInputType(inputType) ||
                isPhoneInputType(inputType)
    }
}
