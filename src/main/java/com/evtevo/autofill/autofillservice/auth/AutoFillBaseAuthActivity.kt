/*
 * Turns an authenticated vault session into the answer the caller is waiting for. The subclass
 * starts the flow with onInitCompleted and prompts the user if needed. onSuccess then picks one
 * action from the intent extras in a fixed order: auto-save, accessibility, the add or search
 * option, a single item, or all matching logins. Every path ends in finishWith, which sets the
 * result and closes the activity, except the add and search dialogs, which leave the activity
 * open.
 */
package com.evtevo.autofill.autofillservice.auth

import android.app.Activity
import android.app.assist.AssistStructure
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import android.view.autofill.AutofillManager
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import com.evtevo.autofill.autofillservice.AutofillHelper
import com.evtevo.autofill.autofillservice.StructureParser
import com.evtevo.autofill.autofillservice.forms.AuthForm
import com.evtevo.autofill.model.LoginItem
import com.evtevo.autofill.model.VaultStatus
import com.evtevo.autofill.utils.AutofillResponseUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Base of the vault application's authentication activity, which the autofill service opens when
 * the vault must be unlocked first: for a locked fill response ("data_auth_type" is
 * "auth_type_vault"), for a dataset of one login ("data_item_id" holds its GUID, or one of the
 * inline add and search options), for an auto-save ("data_call_from" is "from_auto_save", the
 * login under "data_auto_save_login") and for the accessibility service ("from_accessibility").
 *
 * The subclass calls [onInitCompleted] once it can take the request, [onSuccess] once the user
 * is authenticated and [onCancelled] when the user gives up. The fill result goes back to the
 * autofill framework under [AutofillManager.EXTRA_AUTHENTICATION_RESULT].
 */
@RequiresApi(Build.VERSION_CODES.O)
abstract class AutoFillBaseAuthActivity : AppCompatActivity() {

    /**
     * Asks the user to sign in or unlock the vault; calls [onSuccess] when that is done.
     */
    abstract fun authenticate()

    abstract fun getVaultInterface(): AutofillVaultInterface

    abstract fun isAuthenticated(): VaultStatus

    abstract fun showAddLoginDialog(url: String)

    abstract fun showError(errorCode: Int)

    abstract fun showSearchDialog(url: String)

    /**
     * These are read from the current intent on every access, so a later setIntent changes them.
     */
    private val itemId: String?
        get() = intent.getStringExtra("data_item_id")

    private val url: String
        get() = intent.getStringExtra("data_url") ?: ""

    private val assistStructure: AssistStructure?
        get() = intent.getParcelableExtra(AutofillManager.EXTRA_ASSIST_STRUCTURE)

    /**
     * Starts handling the request: an authenticated user goes straight on, any other is asked to
     * authenticate.
     */
    open fun onInitCompleted() {
        // Only VAULT_AUTH_OK skips the prompt. Every other VaultStatus asks the user to
        // authenticate.
        if (isAuthenticated() == VaultStatus.VAULT_AUTH_OK) {
            onSuccess()
        } else {
            authenticate()
        }
    }

    /**
     * The user is authenticated: carries out the request this activity was opened for.
     */
    open fun onSuccess() {
        when {
            // data_call_from is checked before data_item_id, so an auto-save or accessibility call
            // ignores any item id that is also present.
            intent.getStringExtra("data_call_from") == "from_auto_save" -> saveLogin()
            intent.getStringExtra("data_call_from") == "from_accessibility" -> finishWith(Activity.RESULT_OK, null)
            itemId == ADD_OPTION -> showAddLoginDialog(url)
            itemId == SEARCH_OPTION -> showSearchDialog(url)
            // Any other non-null id is taken to be a login GUID. With no id at all, the locked
            // response is filled with every matching login.
            itemId != null -> autofillFields(itemId)
            else -> fillWithAllLogins()
        }
    }

    open fun onCancelled() {
        finishWith(Activity.RESULT_CANCELED, null)
    }

    /**
     * Answers the fill request with the dataset of the login [guid].
     */
    fun autofillFields(guid: String?) {
        // A missing assist structure, a form that cannot be parsed or a null guid leaves nothing
        // to fill, so the request is cancelled.
        val form = assistStructure?.let { StructureParser(it).getForm() }
        val dataset = if (guid != null && form != null) {
            AutofillResponseUtils.generateDataSetBuilder(this, guid, form)
        } else null
        if (dataset == null) {
            onCancelled()
            return
        }
        finishWith(Activity.RESULT_OK, dataset)
    }

    /**
     * Answers a locked fill response, now unlocked, with the datasets of the matching logins.
     */
    private fun fillWithAllLogins() {
        val structure = assistStructure
        val form = structure?.let { StructureParser(it).getForm() }
        // A missing structure gives a null form, which also fails this check and cancels.
        if (form !is AuthForm) {
            onCancelled()
            return
        }
        // The domains arrive in a callback. A null or empty list means no login can match, so the
        // request is cancelled there.
        AutofillHelper.getDomain(structure, "Item Fill Displayed") { domains, _ ->
            if (domains.isNullOrEmpty()) {
                onCancelled()
                return@getDomain
            }
            // The response is built on the main dispatcher, and the activity is finished from
            // there.
            GlobalScope.launch(Dispatchers.Main) {
                val response = AutofillResponseUtils.generateResponseBuilder(this@AutoFillBaseAuthActivity, form, domains)
                if (response == null) {
                    onCancelled()
                } else {
                    finishWith(Activity.RESULT_OK, response.build())
                }
            }
        }
    }

    private fun saveLogin() {
        // as? turns a missing or differently typed extra into null instead of throwing.
        val login = intent.getSerializableExtra("data_auto_save_login") as? LoginItem
        if (login == null) {
            onCancelled()
            return
        }
        val result = getVaultInterface().saveDataToVault(this, login)
        // A failed save finishes with RESULT_CANCELED. Neither outcome returns a fill result to
        // the framework.
        finishWith(if (result.success) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
    }

    private fun finishWith(resultCode: Int, result: Parcelable?) {
        // A null result sets no data intent, so the framework gets only the code.
        setResult(resultCode, result?.let { Intent().putExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, it) })
        finish()
    }

    companion object {
        /**
         * Sentinel item ids that select the add or search dialog instead of a login GUID.
         */
        private const val ADD_OPTION = "add_option_ime_autofill"
        private const val SEARCH_OPTION = "search_option_ime_autofill"
    }
}
