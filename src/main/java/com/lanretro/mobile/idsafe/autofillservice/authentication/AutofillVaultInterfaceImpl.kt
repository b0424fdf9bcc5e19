/*
 * Connects an autofill library's vault interface to the app's vault. Lookups go through
 * IdscWaxInterface, and each result is copied into a LoginItem form. Saves go through
 * VaultManager. saveDataToVault calls getLogins to find an entry with the same username, then
 * calls getLogin to compare passwords, and then decides between doing nothing, updating or adding.
 * Nearly every return path restarts the AutoLogoutManager vault logout timer; the exception is
 * getLogins with a null url. User feedback is sent as toasts through showToast.
 */
package com.lanretro.mobile.idsafe.autofillservice.authentication

import android.content.Context
import android.widget.Toast
import com.evtevo.autofill.autofillservice.auth.AutofillVaultInterface
import com.evtevo.autofill.model.IForm
import com.evtevo.autofill.model.LoginItem
import com.evtevo.autofill.utils.UrlsMapping
import com.lanretro.idsc.data.type.SecureString
import com.lanretro.mobile.idsafe.R
import com.lanretro.mobile.idsafe.ping.PingImplement
import com.lanretro.mobile.idsafe.util.AutoLogoutManager
import com.lanretro.mobile.idsafe.waxjs.IdscWaxInterface
import com.lanretro.vault.VaultManager
import java.io.UnsupportedEncodingException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AutofillVaultInterfaceImpl : AutofillVaultInterface {
    /**
     * get login based on guid
     */
    override fun getLogin(guid: String): IForm? {
        // This is the only lookup here that copies the password. List results carry only username,
        // item name and guid. A null result from the wax lookup makes this method return null.
        val itemWax = IdscWaxInterface().getLoginBasedOnGuid(guid)
        if (itemWax != null) {
            val loginItem = LoginItem()
            loginItem.setProperty("username", itemWax.userName)
            loginItem.setProperty("password", itemWax.password)
            loginItem.setProperty("itemName", itemWax.itemName)
            loginItem.setProperty("itemGuid", itemWax.guid)
            loginItem.url = itemWax.url
            // The logout timer is restarted both when a login is found and when it is not.
            AutoLogoutManager.getInstance().startVaultLogoutTimer()
            return loginItem
        }
        AutoLogoutManager.getInstance().startVaultLogoutTimer()
        return null
    }

    /**
     *  get login list based on url
     */
    override fun getLogins(urlParam: String?): List<IForm> {
        var url = urlParam
        // A null url returns an empty list right away, without restarting the logout timer.
        if (url == null) {
            return ArrayList()
        }
        if (!UrlsMapping.hasProtocol(url)) {
            url = "https://$url"
        }
        val idscWaxInterface = IdscWaxInterface()
        val formList = ArrayList<IForm>()
        val loginItems = idscWaxInterface.getLoginItemsForApps(url)
        // These entries have no password. A caller that needs one must pass the itemGuid to
        // getLogin.
        for (v in loginItems) {
            val loginItem = LoginItem()
            loginItem.setProperty("username", v.userName)
            loginItem.setProperty("itemName", v.itemName)
            loginItem.setProperty("itemGuid", v.guid)
            // Each entry gets the normalized request url rather than the stored url, unlike the
            // list overload, which uses v.url.
            loginItem.url = url
            formList.add(loginItem)
        }
        AutoLogoutManager.getInstance().startVaultLogoutTimer()
        return formList
    }

    /**
     *  get login list based on list of url
     */
    override suspend fun getLogins(urls: List<String>?): List<IForm> {
        // The work runs on the Default dispatcher, so the caller suspends instead of blocking its
        // own thread.
        return withContext(Dispatchers.Default) {
            // The map is keyed by guid, so a login matched by several urls appears only once. A
            // LinkedHashMap keeps the position of its first insertion, while later matches replace
            // the value.
            val formHashMap = LinkedHashMap<String, LoginItem>()
            // A null or empty list returns an empty result, but unlike the single-url overload it
            // still restarts the timer.
            if (urls == null || urls.isEmpty()) {
                AutoLogoutManager.getInstance().startVaultLogoutTimer()
                return@withContext ArrayList(formHashMap.values)
            }

            val urlListWithProtocol = ArrayList<String>()
            for (url in urls) {
                if (url == null) {
                    continue
                }

                var urlWithProtocol = url
                if (!UrlsMapping.hasProtocol(url)) {
                    urlWithProtocol = "https://$url"
                }
                urlListWithProtocol.add(urlWithProtocol)
            }

            val idscWaxInterface = IdscWaxInterface()
            // One lookup is made with all the normalized urls together.
            val loginItems = idscWaxInterface.getLoginItemsForApps(urlListWithProtocol)
            for (v in loginItems) {
                val loginItem = LoginItem()
                loginItem.setProperty("username", v.userName)
                loginItem.setProperty("itemName", v.itemName)
                loginItem.setProperty("itemGuid", v.guid)
                loginItem.url = v.url
                formHashMap[v.guid] = loginItem
            }
            AutoLogoutManager.getInstance().startVaultLogoutTimer()
            ArrayList(formHashMap.values)
        }
    }

    /**
     * save new entry to vault
     */
    override fun saveDataToVault(
            context: Context,
            form: IForm,
            updateLoginIfPossible: Boolean
    ): AutofillVaultInterface.SaveResult {
        val vaultManager = VaultManager.getInstance()
        // This uses the single-url overload. A null form url gives an empty list, which leads
        // straight to the add path.
        val allLogins = getLogins(form.url)
        var existingLogin: IForm? = null
        var guidToUpdate: String? = null
        var nameToUpdate: String? = null
        // Only an existing login with the same username can be updated
        var updateLogin = false

        // The first login whose username equals the form's non-null username wins, and the loop
        // stops at it.
        for (login in allLogins) {
            val formUsername = form.getProperty("username")
            val loginUsername = login?.getProperty("username")

            if (formUsername != null && formUsername == loginUsername) {
                // When username matches with one of the login's username's in vault, the existingLogin would be set
                // guidToUpdate attribute will be used later to update existing login
                val item = if (login != null) login.getProperty("itemGuid") else null
                // The full item is fetched because list entries carry no password.
                existingLogin = if (item != null) getLogin(item) else null
                if (existingLogin != null) {
                    val passwordEnteredByUser = form.getProperty("password")
                    val passwordStoredInVault = existingLogin.getProperty("password")

                    // If the same password is already stored, nothing is written. The method
                    // returns success with that guid and updateLogin true, whatever
                    // updateLoginIfPossible says. This return happens before the required-field
                    // check below.
                    if (passwordEnteredByUser != null && (passwordEnteredByUser == passwordStoredInVault)) {
                        val toastMsg = context.getString(R.string.login_update_success)
                        showToast(context, toastMsg)
                        AutoLogoutManager.getInstance().startVaultLogoutTimer()
                        return AutofillVaultInterface.SaveResult(true, login?.getProperty("itemGuid"), true)
                    }
                }
                // The username matched but the password differs, or the full item was not found.
                // The guid and name are kept for an update, which happens only if the caller
                // allowed it. Otherwise the add path creates a second entry with the same
                // username.
                guidToUpdate = login?.getProperty("itemGuid")
                nameToUpdate = login?.getProperty("itemName")
                updateLogin = updateLoginIfPossible
                break
            }

        }

        // All three fields are required before anything is written. A missing field gives a
        // failure toast and SaveResult(false).
        if (form.getProperty("itemName") == null ||
                form.getProperty("username") == null ||
                form.getProperty("password") == null
        ) {
            val toastMsg = context.getString(R.string.login_saved_failure)
            showToast(context, toastMsg)
            AutoLogoutManager.getInstance().startVaultLogoutTimer()
            return AutofillVaultInterface.SaveResult(false)
        }
        // When updating, the vault's current name is kept over the form's. For example, a stored
        // "Mail" stays "Mail" even if the form says "mail.example". The form name is used only if
        // the stored name is null.
        val itemName: String? = if (updateLogin) {
            nameToUpdate ?: form.getProperty("itemName")
        } else {
            form.getProperty("itemName")
        }
        val website: SecureString
        val itemNameSecureStr: SecureString
        val userName: SecureString
        val password: SecureString
        // Building SecureString values can throw UnsupportedEncodingException, which is reported
        // as a failed save.
        try {
            website = SecureString(form.url)
            itemNameSecureStr = SecureString(itemName)
            userName = SecureString(form.getProperty("username"))
            password = SecureString(form.getProperty("password"))
        } catch (e: UnsupportedEncodingException) {
            AutoLogoutManager.getInstance().startVaultLogoutTimer()
            val toastMsg = context.getString(R.string.login_saved_failure)
            showToast(context, toastMsg)
            return AutofillVaultInterface.SaveResult(false)
        }
        val categoryGuid: ByteArray? = null
        val succeed: Boolean

        var guidRet: String? = null
        try {
            if (updateLogin) {
                // An update with no guid counts as a failure without calling the vault.
                succeed = if (guidToUpdate != null) {
                    vaultManager.updateLogin(
                            guidToUpdate, itemNameSecureStr, website, userName, password, false, true, false,
                            false, categoryGuid, null)
                } else {
                    false
                }
                if (succeed) {
                    val toastMsg = context.getString(R.string.login_update_success)
                    showToast(context, toastMsg)
                } else {
                    val toastMsg = context.getString(R.string.login_saved_failure)
                    showToast(context, toastMsg)
                }
            } else {
                // A non-null response means success, and its id becomes the guid that is returned.
                val idObject = vaultManager.addLoginWithResponse(itemNameSecureStr, website, userName, password, false, true, false, false, categoryGuid, null)
                succeed = idObject != null
                if (succeed) {
                    val toastMsg = context.getString(R.string.login_saved_success)
                    showToast(context, toastMsg)
                    // The new-login capture is counted only after a successful add.
                    PingImplement.getInstance().sumUpNewLoginCaptured(context)
                } else {
                    val toastMsg = context.getString(R.string.login_saved_failure)
                    showToast(context, toastMsg)
                }
                AutoLogoutManager.getInstance().startVaultLogoutTimer()
                // guidRet is set only on the add path. An update returns a null guid with
                // updateLogin true.
                guidRet = idObject?.id
            }
        } catch (e: Exception) {
            val toastMsg = context.getString(R.string.login_saved_failure)
            showToast(context, toastMsg)
            AutoLogoutManager.getInstance().startVaultLogoutTimer()
            return AutofillVaultInterface.SaveResult(false)
        }

        AutoLogoutManager.getInstance().startVaultLogoutTimer()
        return AutofillVaultInterface.SaveResult(succeed, guidRet, updateLogin)
    }

    /**
     * @param context
     * @param msg: Toast message
     * function to showToast message
     */
    fun showToast(context: Context, msg: String) {
        // The toast is posted to the main dispatcher, so it can be requested from any thread. It
        // appears asynchronously, possibly after the calling method has returned.
        GlobalScope.launch(Dispatchers.Main) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT)
                    .show()
        }
    }
}
