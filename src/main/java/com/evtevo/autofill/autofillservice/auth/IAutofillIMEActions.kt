/*
 * Declares two url-taking actions for an implementer to provide: adding a login and searching.
 */
package com.evtevo.autofill.autofillservice.auth

interface IAutofillIMEActions {
    fun showAddLoginDialog(url: String)
    fun showSearchDialog(url: String)
}
