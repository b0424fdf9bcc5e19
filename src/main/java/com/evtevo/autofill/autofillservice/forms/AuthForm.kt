/*
 * Decides whether a set of form fields looks like a login form, whether it can be saved, and which
 * buttons submit it. Both checks scan fillFields, inherited from Form, and read each field's
 * fillInfo bits. Each check caches its result in a nullable Boolean on first use, so later calls
 * never rescan. isViable and isViableForSave expose those cached results. isCtaButton also reads
 * the login result to decide whether generic labels count.
 */
package com.evtevo.autofill.autofillservice.forms

import android.annotation.TargetApi
import android.os.Build
import android.service.autofill.SaveInfo

import com.evtevo.autofill.autofillservice.FillInfo
import com.evtevo.autofill.autofillservice.formElements.Button
import com.evtevo.autofill.autofillservice.formElements.Field

@TargetApi(Build.VERSION_CODES.P)
class AuthForm constructor(
    fields: List<Field>,
    buttons: List<Button>
): Form(fields, buttons) {

    /**
     * Null means not yet computed; once set, it is never cleared.
     */
    private var loginViable: Boolean? = null
    private var saveViable: Boolean? = null

    private fun checkLoginViable(): Boolean? {
        return if (this.loginViable == null) {
            var hasPassword = false
            var hasUsername = false
            var hasEmail = false
            var hasPhonePassword = false
            // Each field counts only for the first flag it carries in this order, so a field
            // flagged both username and password sets only hasUsername.
            for (f in fillFields) {
                if (f.fillInfo and FillInfo.FILL_DATA_TYPE_USERNAME == FillInfo.FILL_DATA_TYPE_USERNAME) {
                    hasUsername = true
                } else if (f.fillInfo and FillInfo.FILL_DATA_TYPE_EMAIL_ADDRESS == FillInfo.FILL_DATA_TYPE_EMAIL_ADDRESS) {
                    hasEmail = true
                } else if (f.fillInfo and FillInfo.FILL_DATA_TYPE_PASSWORD == FillInfo.FILL_DATA_TYPE_PASSWORD) {
                    hasPassword = true
                } else if (f.fillInfo and FillInfo.FILL_DATA_TYPE_PHONE_AS_USERNAME == FillInfo.FILL_DATA_TYPE_PHONE_AS_USERNAME) {
                    hasPhonePassword = true
                }
            }

            // True if any field is a username, email or password field; a phone-as-username field
            // on its own yields false.
            loginViable = hasPassword || hasEmail || hasUsername || (hasPassword && hasPhonePassword)

            loginViable
        } else {
            this.loginViable
        }
    }

    private fun checkSaveViable(): Boolean? {
        return if (saveViable == null) {
            var hasPassword = false
            var hasUsername = false
            var hasEmail = false
            var hasPhonePassword = false
            for (f in fillFields) {
                if (f.fillInfo and FillInfo.FILL_DATA_TYPE_USERNAME == FillInfo.FILL_DATA_TYPE_USERNAME) {
                    hasUsername = true
                } else if (f.fillInfo and FillInfo.FILL_DATA_TYPE_EMAIL_ADDRESS == FillInfo.FILL_DATA_TYPE_EMAIL_ADDRESS) {
                    hasEmail = true
                } else if (f.fillInfo and FillInfo.FILL_DATA_TYPE_PASSWORD == FillInfo.FILL_DATA_TYPE_PASSWORD) {
                    hasPassword = true
                } else if (f.fillInfo and FillInfo.FILL_DATA_TYPE_PHONE_AS_USERNAME == FillInfo.FILL_DATA_TYPE_PHONE_AS_USERNAME) {
                    hasPhonePassword = true
                }
            }

            // Needs a password plus an identifier field; for example, one email and one password
            // field give true, while a lone password field gives false.
            saveViable = (hasUsername && hasPassword) || (hasEmail && hasPassword) || (hasPhonePassword && hasPassword)
            saveViable
        } else {
            this.saveViable
        }
    }

    /**
     * A login-pattern label always counts, but a generic label such as continue counts only when
     * the form is login-viable.
     */
    override fun isCtaButton(button: Button): Boolean {
        return if (button.matches(loginButtonPattern)) {
            true
        } else if (checkLoginViable() == true) {
            if (button.matches(genericButtonPattern)) {
                true
            } else {
                return false
            }
        } else {
            return false
        }
    }

    override fun isViable(): Boolean {
        return checkLoginViable() ?: false
    }

    override fun isViableForSave(): Boolean {
        return checkSaveViable() ?: false
    }

    override val targetedFillInfo: Int get() {
        return FillInfo.FILL_DATA_TYPE_USERNAME or FillInfo.FILL_DATA_TYPE_EMAIL_ADDRESS or FillInfo.FILL_DATA_TYPE_PASSWORD or FillInfo.FILL_DATA_TYPE_PHONE_AS_USERNAME
    }

    override val targetedSaveInfo: Int get() {
        // Phone-as-username is targeted for fill but has no matching save type here.
        return SaveInfo.SAVE_DATA_TYPE_USERNAME or SaveInfo.SAVE_DATA_TYPE_EMAIL_ADDRESS or SaveInfo.SAVE_DATA_TYPE_PASSWORD
    }

}
