/*
 * Runs a login fill driven by accessibility nodes. startFillProcess records an "Item Fill
 * Displayed" event and resolves the domain's subdomains. It then fetches matching vault logins on
 * the main thread and either shows a toast or shows an overlay confirmation dialog. Confirming
 * leads to showLogins, which fills a single login directly or opens a picker; both paths go
 * through authenticateThenFill, which may run a biometric prompt before useLogin. useLogin loads
 * the full item, records an "Item Used" event and writes username, email and password into the
 * form's nodes. Callers set currentFillingPackage before startFillProcess, because browser-or-app
 * tagging and every ping read it.
 */
package com.evtevo.autofill.accessibility.utils

import android.annotation.TargetApi
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.evtevo.autofill.AutofillSDK
import com.evtevo.autofill.R
import com.evtevo.autofill.accessibility.adapter.LoginListAdapter
import com.evtevo.autofill.accessibility.forms.Field
import com.evtevo.autofill.accessibility.forms.Form
import com.evtevo.autofill.autofillservice.AutofillHelper
import com.evtevo.autofill.autofillservice.auth.AutofillVaultInterface
import com.evtevo.autofill.model.IForm
import com.evtevo.autofill.ping.AutoFillEventRecorder
import com.evtevo.autofill.ping.PingManager
import com.evtevo.autofill.utils.FormFillingUtils
import com.evtevo.autofill.utils.Util
import com.lanretro.biometric.AuthenticationListener
import com.lanretro.biometric.AuthenticationResult
import com.lanretro.biometric.BiometricManager
import com.lanretro.biometric.exception.NoBiometricSupportedException
import com.lanretro.biometric.utils.Utils
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * vaultInterface supplies both the login lists matched by subdomain and the full item looked up by
 * guid.
 */
class AccessibilityFillManager(val vaultInterface: AutofillVaultInterface) {
    val TAG = "AccessibilityFillMgr"
    val context: Context = AutofillSDK.appInstance
    /**
     * Replaced on each prompt that authenticateThenFill starts; listeners remove themselves from
     * whichever manager is stored here at that moment.
     */
    var mBiometricManager: BiometricManager? = null
    /**
     * Holds the latest lookup coroutine so that a newer startFillProcess can cancel an older
     * lookup that is still running.
     */
    var launchJob: Job? = null
    /**
     * Set only when a lookup finds logins, so a lookup that finds nothing leaves the earlier form
     * in place.
     */
    private var currentForm: Form? = null
    /**
     * When null, all pings are skipped and events count the fill as "App".
     */
    var currentFillingPackage: String? = null

    /**
     * Carries the chosen login across the asynchronous biometric prompt so it can be filled once
     * the result arrives.
     */
    inner class LoginAuthenticationListener(val loginData: IForm) : AuthenticationListener {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            Log.d(TAG, "onAuthenticationError() $errString")
            mBiometricManager?.removeAuthenticationListener(this)
        }

        override fun onAuthenticationResult(result: AuthenticationResult) {
            Log.d(TAG, "onAuthenticationResult() $result")
            when (result) {
                // SUCCESS and NO_BIOMETRIC are both taken as permission to fill.
                AuthenticationResult.SUCCESS, AuthenticationResult.NO_BIOMETRIC -> {
                    Log.d(TAG, "onAuthenticationResult() AUTHENTICATION_SUCCESS || AUTHENTICATION_NO_BIOMETRIC")
                    mBiometricManager?.removeAuthenticationListener(this)
                    // The fill waits 500 ms and reads currentForm when it runs, not when the
                    // prompt started.
                    GlobalScope.launch(Dispatchers.Main) {
                        delay(500)
                        useLogin(currentForm, loginData)
                    }
                }
                // The listener stays registered here, so a later result from the same prompt can
                // still fill.
                AuthenticationResult.FAILED -> {
                    Log.d(TAG, "onAuthenticationResult() AUTHENTICATION_FAILED")
                }
                AuthenticationResult.CANCELLED -> {
                    Log.d(TAG, "onAuthenticationResult() AUTHENTICATION_CANCELLED")
                    mBiometricManager?.removeAuthenticationListener(this)
                }
                else -> {
                }
            }
        }
    }

    /**
     * url only feeds the SUB_DOMAIN host; domain drives the subdomain lookup and is recorded as
     * DOMAIN only for browsers.
     */
    fun startFillProcess(form: Form, url: String?, domain: String) {
        AutoFillEventRecorder.reset("Item Fill Displayed")
        AutoFillEventRecorder.setEventInfo("Item Fill Displayed",AutoFillEventRecorder.CONTEXT, "Infield Icon")
        AutoFillEventRecorder.setEventInfo("Item Fill Displayed",AutoFillEventRecorder.SUB_DOMAIN, UrlsMapping.getHost(url))
        val fillingPackage = this.currentFillingPackage
        // For example, a browser package is tagged "Browser" with the real domain, while a null or
        // non-browser package is tagged "App" and DOMAIN holds the package name instead.
        if (fillingPackage != null && FormFillingUtils.isBrowserPackage(fillingPackage)) {
            AutoFillEventRecorder.setEventInfo("Item Fill Displayed",AutoFillEventRecorder.MOBILE_BROWSER, currentFillingPackage)
            AutoFillEventRecorder.setEventInfo("Item Fill Displayed",AutoFillEventRecorder.DOMAIN, domain)
            AutoFillEventRecorder.setEventInfo("Item Fill Displayed",AutoFillEventRecorder.USED_IN, "Browser")
        } else {
            AutoFillEventRecorder.setEventInfo("Item Fill Displayed",AutoFillEventRecorder.DOMAIN,this.currentFillingPackage)
            AutoFillEventRecorder.setEventInfo("Item Fill Displayed",AutoFillEventRecorder.USED_IN, "App")
        }
        AutofillHelper.getSubDomains(domain) { subDomains, _ ->
            //cancel a still running login lookup.
            this.launchJob?.let { if (it.isActive) it.cancel() }
            this.launchJob = GlobalScope.launch(Dispatchers.Main) {
                //fetch the logins matching the sub domains.
                val logins = vaultInterface.getLogins(subDomains)
                // Null and empty results are handled alike, and the form is not stored.
                if (logins.isNullOrEmpty()) {
                    AutoFillEventRecorder.setEventInfo("Item Fill Displayed",AutoFillEventRecorder.TYPE, "No Matching Items")
                    Toast.makeText(context, R.string.no_logins_found, Toast.LENGTH_SHORT).show()
                } else {
                    this@AccessibilityFillManager.currentForm = form
                    showConfirmDialog(logins)
                }
            }
        }
    }

    /**
     * Prompt Device authentication to the user
     */
    private fun authenticateThenFill(selectedLogin: IForm) {
        // The prompt is shown only once the stored validity has expired; otherwise the fill
        // happens at once.
        val expired = Utils.isBiometricAuthValidityExpired(context)
        if (expired) {
            try {
                mBiometricManager = BiometricManager.getInstance(context)
                mBiometricManager?.authenticate(LoginAuthenticationListener(selectedLogin), null)
            } catch (e: NoBiometricSupportedException) {
                useLogin(currentForm, selectedLogin)
            }
        } else {
            useLogin(currentForm, selectedLogin)
        }
    }

    /**
     *  Asks the user to confirm autofilling the current app
     */
    internal fun showConfirmDialog(logins: List<IForm?>) {
        // The dialog is built on the application context, and the TYPE_APPLICATION_OVERLAY window
        // type set below lets it appear over another app.
        val builder =
            AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog)
        builder.setTitle(AccessibilityHelper.getMyAppName(context))
        builder.setIcon(AccessibilityHelper.getMyAppIcon(context))
        builder.setMessage(context.getString(R.string.autofill_confirmation_message, AccessibilityHelper.getMyAppName(context)))
        // "Yes" sends a ping and then hands the same list to showLogins; "No" only sends a ping.
        builder.setPositiveButton(R.string.yes) { dialog, _ ->
            dialog.dismiss();
            currentFillingPackage?.let {
                PingManager.getInstance().sendPing(hashMapOf(Pair("autofill_event", "tpa_accessibility_yes_count")), FormFillingUtils.isBrowserPackage(it))
            }
            showLogins(logins)
        }
        builder.setNegativeButton(R.string.no) { dialog, _ ->
            dialog.cancel();
            currentFillingPackage?.let {
                PingManager.getInstance().sendPing(hashMapOf(Pair("autofill_event", "tpa_accessibility_no_count")), FormFillingUtils.isBrowserPackage(it))
            }
        }
        val dialog = builder.create()

        dialog.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        dialog.show()
    }

    /**
     * Fill a specified field value.
     */
    private fun fillField(field: Field, value: String?) {
        // Null or blank values are skipped, so an empty stored value never clears what the user
        // typed.
        if (value.isNullOrBlank()) return
        var node = field.node
        // If refreshing the node throws, the field is left untouched without any error.
        try {
            node.refresh()
        } catch (e: Exception) {
            return
        }

        val nodeValue = NodeUtils.getProperty(node.text)

        // Text that already matches is not written again.
        if (nodeValue != value)
            setNodeText(node, value)
    }

    /**
     * Fill in the form details with stored values.
     */
    private fun fillFormFields(form: Form, login: IForm) {
        // Fields are filled in a fixed order: username, email, then password. The email field also
        // receives the stored "username" value and sends the same username ping.
        GlobalScope.launch(Dispatchers.Main) {
            form.getUserNameField()?.let { field ->
                if (!login.getProperty("username").isNullOrBlank()) {
                    fillField(field, login.getProperty("username"))
                    currentFillingPackage?.let {
                        PingManager.getInstance().sendPing(hashMapOf(
                                Pair("autofill_event", "tpa_accessibility_username_success_count"),
                                Pair("browser_package", it)), FormFillingUtils.isBrowserPackage(it))
                    }
                }
            }
            form.getEmailField()?.let { field ->
                if (!login.getProperty("username").isNullOrBlank()) {
                    fillField(field, login.getProperty("username"))
                    currentFillingPackage?.let {
                        PingManager.getInstance().sendPing(hashMapOf(
                            Pair("autofill_event", "tpa_accessibility_username_success_count"),
                            Pair("browser_package", it)), FormFillingUtils.isBrowserPackage(it))
                    }
                }
            }
            form.getPasswordField()?.let { field ->
                if (!login.getProperty("password").isNullOrBlank()) {
                    fillField(field, login.getProperty("password"))
                    currentFillingPackage?.let {
                        PingManager.getInstance().sendPing(hashMapOf(
                                Pair("autofill_event", "tpa_accessibility_password_success_count")),
                                FormFillingUtils.isBrowserPackage(it))
                    }
                }
            }
        }
    }

    /**
     * Sets the node text, cut to the node's maximum text length.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setNodeText(node: AccessibilityNodeInfo, value: String) {
        // The node is refreshed here so that maxTextLength reflects the current node.
        node.refresh()
        val maxlen = node.maxTextLength
        var text = value
        // For example, maxlen 8 and value "abcdefghij" give "abcdefgh"; a maxlen of zero or less
        // means no limit, so the full text is set.
        if (maxlen > 0 && text.length > maxlen) {
            text = text.substring(0, maxlen)
        }
        val bundle = Bundle()
        bundle.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text)
        node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, bundle)
    }

    /**
     * For a selected vault item to use, fetch the details from the vault and fill them into the form.
     */
    internal fun useLogin(currentForm: Form?, item: IForm) {
        // item is the entry from the list; the full login is fetched by its "itemGuid". A missing
        // guid or an item that is not found means nothing is filled.
        val service = vaultInterface

        val loginItem = item.getProperty("itemGuid")?.let {
            service.getLogin(it)
        }

            if (currentForm != null && loginItem != null) {
                try {
                    AutoFillEventRecorder.reset("Item Used")
                    // If parsing the URL or recording the event throws, only the event is dropped;
                    // fillFormFields sits outside the try, so the fill still runs.
                    val host = URI(loginItem.url).host
                    val domain = Util.getTld(host)
                    AutoFillEventRecorder.setEventInfo("Item Used",AutoFillEventRecorder.SUB_DOMAIN, host)
                    AutoFillEventRecorder.setEventInfo("Item Used",AutoFillEventRecorder.DOMAIN, domain)
                    AutoFillEventRecorder.setEventInfo("Item Used",AutoFillEventRecorder.CONTEXT, "Infield Icon")
                    AutoFillEventRecorder.setExtraEventInfo(  "Item Used", AutoFillEventRecorder.ACTION, "Autofill")
                    AutoFillEventRecorder.setExtraEventInfo(  "Item Used", AutoFillEventRecorder.AUTOFILL_SUCCESS, "true")
                    // The comparison with true makes a null package count as "App".
                    val currentBrowser = currentFillingPackage?.let { FormFillingUtils.isBrowserPackage(it) } == true
                    AutoFillEventRecorder.setEventInfo(  "Item Used", AutoFillEventRecorder.USED_IN, if (currentBrowser) "Browser" else "App")
                    if (currentBrowser)
                        AutoFillEventRecorder.setEventInfo(  "Item Used",AutoFillEventRecorder.MOBILE_BROWSER, currentFillingPackage)
                    AutoFillEventRecorder.flush("Item Used")

                } catch (t: Exception) {
                }
                fillFormFields(currentForm, loginItem)
            }
        // This ping goes out on every call, even when nothing was filled.
        currentFillingPackage?.let {
            PingManager.getInstance().sendPing(hashMapOf(Pair("autofill_event", "tpa_accessibilty_multi_select_count")), FormFillingUtils.isBrowserPackage(it))
        }

    }

    /**
     * Fills a single login directly, otherwise lets the user pick one.
     */
    private fun showLogins(logins: List<IForm?>) {
        // Exactly one login skips the picker, but it still passes through authentication; a null
        // entry does nothing.
        if (logins.size == 1) {
            AutoFillEventRecorder.setEventInfo("Item Fill Displayed",AutoFillEventRecorder.TYPE, "Single Item")
            logins[0]?.let { authenticateThenFill(it) }
        } else {
            AutoFillEventRecorder.setEventInfo("Item Fill Displayed",AutoFillEventRecorder.TYPE, "Multiple Items")
            showLoginPicker(logins)
            currentFillingPackage?.let {
                PingManager.getInstance().sendPing(hashMapOf(Pair("autofill_event", "tpa_accessibilty_mult_disp_count")), FormFillingUtils.isBrowserPackage(it))
            }
        }
        // The event is flushed after TYPE is set, while the fill itself may still be waiting on
        // authentication or on the picker.
        AutoFillEventRecorder.flush("Item Fill Displayed")
    }

    /**
     * Prompt the user to select a login if multiple valid items are present
     * for the current form being accessed
     */
    private fun showLoginPicker(logins: List<IForm?>) {
        val ctx = context
        val builder = AlertDialog.Builder(ctx, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog)
        builder.setTitle(R.string.select_login)
        builder.setIcon(AccessibilityHelper.getMyAppIcon(context))
        val adapter = LoginListAdapter(context, logins)
        // The tapped index maps straight into logins, so the adapter's rows need to follow the
        // list's order; tapping a null entry does nothing.
        builder.setAdapter(adapter) { dialog, i ->
            logins[i]?.let { authenticateThenFill(it) }
        }

        builder.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.cancel()
            currentFillingPackage?.let {
                PingManager.getInstance().sendPing(hashMapOf(Pair("autofill_event", "tpa_accessibilty_multi_cancel_count")), FormFillingUtils.isBrowserPackage(it))
            }
        }
        val dialog = builder.create()

        // The list view is taken from the created dialog to set its divider before the dialog is
        // shown.
        val list: ListView = dialog.listView
        val colorDrawable = ColorDrawable(-0x1000000)
        list.divider = colorDrawable
        list.dividerHeight = 1
        dialog.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        dialog.show()

    }
}
