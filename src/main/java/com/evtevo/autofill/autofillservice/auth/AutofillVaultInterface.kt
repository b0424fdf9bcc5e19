package com.evtevo.autofill.autofillservice.auth

import android.content.Context

import com.evtevo.autofill.model.IForm

/**
 * The interface that the auth provider needs to implement so the SDK can save and retrieve logins from the vault provider
 */

interface AutofillVaultInterface {

    /**
     * Defaults describe a failed save with no stored entry and no update.
     */
    class SaveResult (var success: Boolean = false, var guid: String? = null, var isUpdated: Boolean = false)

    /**
     * Returns the logins for the given url to populate the list of autofill options
     *
     * @param url the url of the website from which autofill is requested
     * @return the list of [IForm] to add to the autofill dataset
     */
    fun getLogins(url: String?) : List<IForm>

    /**
     * Returns the logins for several urls, such as the url and its parent domain
     *
     * @param urls the url and parent URL of the website from which autofill is requested eg (m.google.com and google.com)
     *
     * @return the list of [IForm]s to display in the autofill dataset
     */
    suspend fun getLogins(urls: List<String>?) : List<IForm>?

    /**
     * Retrieves the full details of the selected login
     *
     * @param guid the GUID of the selected login
     */

    fun getLogin(guid: String): IForm?

    /**
     * Saves [form] to the vault.
     *
     * @param updateLoginIfPossible true to update an existing login in the vault where possible
     */

    fun saveDataToVault(context: Context, form: IForm, updateLoginIfPossible: Boolean = true) : SaveResult
}
