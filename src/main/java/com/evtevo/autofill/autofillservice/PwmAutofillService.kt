/*
 * Implements the platform autofill flow shared by subclasses, which supply the enabled check, the
 * vault status and the configuration. onCreate must run first, because it loads the config, the
 * vault interface and the ignored package set that later requests read. A fill request is screened
 * by package, parsed into a Form by StructureParser and resolved to domains through
 * AutofillHelper.getDomain. setFillResponse then answers it in a coroutine with a locked, inline
 * or drop-down response, and may attach save info. A save request reads password, email and
 * username values from the form's save fields, then either stores a LoginItem through the vault
 * interface or hands it to authentication.
 */
package com.evtevo.autofill.autofillservice

import android.annotation.TargetApi
import android.app.assist.AssistStructure
import android.os.Build
import android.os.CancellationSignal
import android.service.autofill.AutofillService
import android.service.autofill.FillCallback
import android.service.autofill.FillEventHistory
import android.service.autofill.FillRequest
import android.service.autofill.FillResponse
import android.service.autofill.SaveCallback
import android.service.autofill.SaveInfo
import android.service.autofill.SaveRequest
import android.util.Log
import android.util.Patterns
import android.view.autofill.AutofillId
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.evtevo.autofill.AutofillSDK
import com.evtevo.autofill.R
import com.evtevo.autofill.autofillservice.auth.AutofillVaultInterface
import com.evtevo.autofill.autofillservice.forms.AuthForm
import com.evtevo.autofill.autofillservice.forms.Form
import com.evtevo.autofill.model.AutofillConfig
import com.evtevo.autofill.model.LoginItem
import com.evtevo.autofill.model.VaultStatus
import com.evtevo.autofill.ping.AutoFillEventRecorder
import com.evtevo.autofill.ping.PingManager
import com.evtevo.autofill.utils.AutofillResponseUtils
import com.evtevo.autofill.utils.FormFillingUtils

import io.sentry.android.core.SentryLogcatAdapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Generic autofill service implementation.
 */
@TargetApi(Build.VERSION_CODES.P)
abstract class PwmAutofillService : AutofillService() {

    /**
     * Holds the coroutine building the latest fill response; a new request and onDisconnected both
     * cancel it while it is active, so an older build is stopped before a newer one starts.
     */
    var fillJob: Job? = null

    /**
     * Set in onCreate from getAutofillConfig and read again in onSaveRequest for the auth
     * activity; because it is lateinit, reading it before onCreate throws.
     */
    private lateinit var autofillConfig: AutofillConfig
    /**
     * Taken from the config in onCreate, where the !! throws NullPointerException if the config
     * has no vault interface, so service creation fails at once.
     */
    lateinit var vaultInterface: AutofillVaultInterface

    /**
     * Exact package names whose fill requests are answered with null; built in onCreate and
     * includes the host app's own package.
     */
    private lateinit var ignoredPackagesSet: Set<String>

    companion object {
        private const val TAG = "PwmAutofillService"
    }

    /**
     * Checks if service is enabled.
     *
     * @return true if service is enabled.
     */
    abstract fun isServiceEnabled(): Boolean

    /**
     * Checks if service is authorised.
     *
     * @return the current vault status.
     */
    abstract fun isAuthenticated(): VaultStatus

    /**
     * Gets autofill configuration for this service.
     *
     * @return AutofillConfig.
     */
    abstract fun getAutofillConfig(): AutofillConfig

    /**
     * Generic implementation of the `onCreate()` method. Attempts to load configuration, sets default package ids
     * to ignore.
     */
    override fun onCreate() {
        super.onCreate()
        // The config must be loaded before the vault interface and the response utils, since both
        // are read from it.
        autofillConfig = getAutofillConfig()
        vaultInterface = autofillConfig.vaultInterface!!

        // The service's own application package goes into the ignore set, so the app never offers
        // autofill into its own screens.
        val packageId = application.packageName
        //set ignore packages
        ignoredPackagesSet = setOf(
            packageId,
            "com.google.android.apps.googlevoice",
            "com.samsung.android.contacts",
            "com.google.android.contacts",
            "com.textra"
        )
        // Initialised here so the static builders that setFillResponse calls already hold the
        // vault interface and config when the first request arrives.
        AutofillResponseUtils.init(vaultInterface, autofillConfig)
    }

    override fun onDisconnected() {
        super.onDisconnected()
        // When the system unbinds, an active fill coroutine is cancelled so it stops building a
        // response for a connection that has ended.
        if (fillJob?.isActive == true) {
            fillJob?.cancel()
        }
    }

    /**
     * Handles a fill request from the Android system and answers it with a [FillResponse]
     * for the detected form, or with null when nothing can be filled.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    override fun onFillRequest(
        request: FillRequest,
        cancellationSignal: CancellationSignal,
        fillCallback: FillCallback
    ) {
        Log.d(TAG, "onFillRequest: ")
        val fillEventHistory: FillEventHistory? = getFillEventHistory()
        Log.d(TAG, "event history: ${fillEventHistory?.toString()}")

        // A disabled service still answers the callback, with null, so the request is completed
        // rather than left open.
        if (!isServiceEnabled()) {
            return fillCallback.onSuccess(null)
        }
        // Resets the recorder entry for this event name so that data left from an earlier request
        // is not flushed with this one.
        AutoFillEventRecorder.reset("Item Fill Displayed")
        // The last fill context holds the screen that triggered this request; earlier contexts
        // belong to previous requests in the same session.
        val context = request.fillContexts.last()
        val structure: AssistStructure? = context.structure
        // A null structure skips this block and falls through to the run block below, which also
        // answers null.
        structure?.let { nonNullStructure ->
            val packageId = structure.activityComponent.packageName
            //Ignore our own and ignored packages
            if (
                ignoredPackagesSet
                    .contains(nonNullStructure.activityComponent.packageName)
            ) {
                // Matching is exact on the package name; for example, the app's own package or
                // com.textra gets null here before any parsing.
                Log.d(TAG, "Ignored package: = $packageId")
                return@let fillCallback.onSuccess(null)
            }

            // A browser is served only if FormFillingUtils also marks it as an autofill browser;
            // any other browser gets null, while non-browser apps go on to parsing.
            if (FormFillingUtils.isBrowserPackage(packageId)) {
                if (!FormFillingUtils.isAutofillBrowser(packageId)) {
                    return@let fillCallback.onSuccess(null)
                }
            }

            // The cancel listener only logs; the coroutine itself is cancelled through fillJob on
            // a later request or on disconnect.
            cancellationSignal.setOnCancelListener(::onFillCancelled)
            val formParser = StructureParser(nonNullStructure)
            val form = formParser.getForm()
            if (form != null) {
                // getDomain reports through this lambda, so the callback is answered inside it:
                // with null when no domains are found, otherwise by setFillResponse in a
                // coroutine.
                AutofillHelper.getDomain(
                    nonNullStructure,
                    "Item Fill Displayed"
                ) { domains, isDomainMapFromDB ->
                    Log.d(TAG, "Detected domains: $domains")
                    if (domains.isNullOrEmpty()) {
                        fillCallback.onSuccess(null)
                        Log.d(TAG, "fillCallback.onSuccess() - null")
                        logFillSkip("Domain could not be verified or is empty")
                    } else {
                        if (fillJob?.isActive == true) {
                            fillJob?.cancel()
                        }
                        // Runs on the main dispatcher so the suspend function and the callback run
                        // on the main thread; the event history is read again when the coroutine
                        // starts.
                        fillJob = GlobalScope.launch(Dispatchers.Main) {
                            setFillResponse(
                                request,
                                fillCallback,
                                form,
                                domains,
                                nonNullStructure.activityComponent.packageName,
                                isDomainMapFromDB,
                                getFillEventHistory()?.events
                            )
                        }
                    }
                }
            } else {
                fillCallback.onSuccess(null)
                logFillSkip("No Form detected")
                Log.d(TAG, "fillCallback.onSuccess() - null")
            }
        } ?: kotlin.run {
            // In this branch the structure is null, so the logged package is null as well.
            Log.d(TAG, "Ignored package: = ${structure?.activityComponent?.packageName}")
            fillCallback.onSuccess(null)
        }
    }

    /**
     * Handles creating fill responses for VAULT_AUTH_OK and non VAULT_AUTH_OK state.
     *
     * @param fillRequest: [FillRequest] received from [android.view.autofill.AutofillManager]
     * @param fillCallback: [FillCallback] This is used to respond back  to first parameter ([fillRequest])
     * @param form: [Form] autofill form information from [StructureParser]
     * @param requestingDomains: [List] list of domains, detected for [fillRequest]
     * @param requestingPackageName: [String] raw package name requesting autofill.
     * @param isDomainMapFromDB: [Boolean] is true if domain detection came from db,
     * @param eventsHistory: [FillEventHistory.Event] events received from [FillEventHistory]
     */
    @RequiresApi(Build.VERSION_CODES.R)
    private suspend fun setFillResponse(
        fillRequest: FillRequest,
        fillCallback: FillCallback,
        form: Form,
        requestingDomains: List<String>,
        requestingPackageName: String,
        isDomainMapFromDB: Boolean?,
        eventsHistory: List<FillEventHistory.Event>?
    ) {
        Log.d(TAG, "setFillResponse")

        // Stays null when there is nothing to fill and no save info, and a null builder means the
        // callback receives null.
        var fillResponseBuilder: FillResponse.Builder? //if not null callback.onSuccess()
        val isEligibleForIME =
            PwmInlineSuggestionUtils.isEligibleForInlineSuggestionFlow(fillRequest)
        val isBrowserPackage = FormFillingUtils.isBrowserPackage(requestingPackageName)
        // Any vault status other than VAULT_AUTH_OK leads to a locked response instead of
        // credential suggestions.
        val isTrusted = isAuthenticated()
        // Fill ids and save ids are gathered separately, so a form with only save ids can still
        // get a response that carries save info.
        val fillIds = buildAutofillIds(form, true)
        val saveIds = buildAutofillIds(form, false)

        // With neither kind of id the request is answered with null and nothing else is built.
        if (fillIds.isEmpty() && saveIds.isEmpty()) {
            return fillCallback.onSuccess(null)
                .also {
                    logFillSkip("No autofillIds found")
                }
        }

        if (fillIds.isNotEmpty()) {
            //handle if user not trusted:
            if (isTrusted != VaultStatus.VAULT_AUTH_OK) {
                Log.d(TAG, "setFillResponse - VAULT_AUTH_OK not OK")
                // The locked response takes the vault status and whether the domains came from the
                // database; for example, a locked vault on an app with a database-mapped domain
                // passes true and that status.
                val lockedFillResponse = AutofillResponseUtils
                    .buildLockedFillResponse(
                        isDomainMapFromDB == true,
                        isTrusted,
                        requestingPackageName,
                        form
                    )
                // runCatching swallows any exception from flushing or from the callback, and the
                // early return means the locked response never gets save info attached.
                runCatching {
                    AutoFillEventRecorder.flush("Item Fill Displayed")
                    fillCallback.onSuccess(lockedFillResponse)
                }
                return
            } else { //handle if user is authenticated
                Log.d(TAG, "setFillResponse - VAULT_AUTH_OK")

                // Only an AuthForm gets credential suggestions; other form types leave the builder
                // null but can still receive save info below.
                if (form is AuthForm) {
                    // Inline suggestions are used when the request qualifies for them, otherwise
                    // the drop-down builder, and the choice is recorded as the event context.
                    fillResponseBuilder = if (isEligibleForIME) {
                        AutoFillEventRecorder.setEventInfo(
                            "Item Fill Displayed",
                            AutoFillEventRecorder.CONTEXT,
                            "IME"
                        )
                        AutofillResponseUtils
                            .generateIMEResponseBuilder(
                                fillRequest,
                                this,
                                form,
                                requestingDomains
                            )
                    } else {
                        AutoFillEventRecorder.setEventInfo(
                            "Item Fill Displayed",
                            AutoFillEventRecorder.CONTEXT,
                            "Input field drop-down"
                        )
                        AutofillResponseUtils
                            .generateResponseBuilder(
                                this,
                                form,
                                requestingDomains
                            )
                    }
                } else {
                    fillResponseBuilder = null
                }
            }
        } else {
            fillResponseBuilder = null
            logFillSkip("No fields to fill")
        }

        // Save info is offered only when the domains came from the database or the requester is a
        // browser, and the form reports itself viable for saving; for example, a non-browser app
        // with a domain not taken from the database gets no save prompt.
        if ((isDomainMapFromDB == true || isBrowserPackage)
            && form.isViableForSave()
        ) {
            AutofillResponseUtils.generateSaveInfo(form, requestingPackageName)
                ?.let { saveInfo ->
                    if (fillResponseBuilder == null) {
                        fillResponseBuilder = FillResponse.Builder()
                    }
                    fillResponseBuilder?.setSaveInfo(saveInfo)
                }
        }
        //creates fill response, if not null
        try {
            // Building and answering sit inside the try because either can throw
            // IllegalStateException, which is reported to Sentry instead of crashing the service.
            fillResponseBuilder?.let { nonNullFillResponse ->
                fillCallback.onSuccess(nonNullFillResponse.build())
                Log.d(TAG, "fillCallback.onSuccess()")
            } ?: kotlin.run {
                fillCallback.onSuccess(null)
                Log.d(TAG, "fillCallback.onSuccess() - null")
                logFillSkip("No Login found")
            }
            // The display event is flushed only after the callback is answered, so it is not
            // flushed if an exception is thrown first.
            AutoFillEventRecorder.flush("Item Fill Displayed")
        } catch (e: IllegalStateException) {
            SentryLogcatAdapter.e(TAG, e.toString())
        }
    }

    /**
     * Called when the user clicks on the Save icon.
     */
    override fun onSaveRequest(request: SaveRequest, callback: SaveCallback) {
        // A ping is sent for every save request, before any domain is known.
        PingManager.getInstance().sendPing(
            hashMapOf("autofill_event" to "tpa_auto_save_request"),
            false
        )
        AutoFillEventRecorder.reset(
            "Autofill Save Used"
        )

        Log.d(TAG, "onSaveRequest: ")
        // Only the last fill context is parsed, so the saved values come from the most recent
        // screen.
        val lastContext = request.fillContexts.last()
        val parser = StructureParser(lastContext)
        val structure: AssistStructure = lastContext.structure

        // All saving happens inside the getDomain callback, and when no domains are found nothing
        // is saved.
        AutofillHelper.getDomain(
            structure,
            "Autofill Save Used"
        ) { domains, _ ->
            if (domains.isNullOrEmpty()) {
                return@getDomain
            }

            val form = parser.getForm()
            if (form is AuthForm) {
                var passwordValue: String? = null
                var emailValue: String? = null
                var nicknameValue: String? = null

                // Each save field is classified by its save data type bits, checked in the order
                // password, email, username; a later field of the same type overwrites an earlier
                // value.
                for (inx in form.saveFields) {
                    if (inx.saveInfo and SaveInfo.SAVE_DATA_TYPE_PASSWORD != 0) {
                        passwordValue = inx.text.toString()
                        // A masked password is not saved: the user sees a toast and the password
                        // becomes null, while the other fields may still be saved.
                        if (AutofillHelper.isPasswordHidden(passwordValue)) {
                            Toast.makeText(
                                this,
                                R.string.cant_save_password,
                                Toast.LENGTH_SHORT
                            ).show()
                            passwordValue = null
                        }
                    } else if (inx.saveInfo and SaveInfo.SAVE_DATA_TYPE_EMAIL_ADDRESS != 0) {
                        emailValue = inx.text.toString()
                        // Non-empty email text that is not a valid address moves to the username;
                        // for example, "jdoe" sets nicknameValue and clears emailValue, while
                        // empty text stays as the email.
                        if (emailValue.isNotEmpty()
                            && !Patterns.EMAIL_ADDRESS
                                .matcher(
                                    emailValue
                                ).matches()
                        ) {
                            // Not a valid e-mail address, keep it as the user name instead
                            nicknameValue = emailValue
                            emailValue = null
                        }
                    } else if (inx.saveInfo and SaveInfo.SAVE_DATA_TYPE_USERNAME != 0) {
                        nicknameValue = inx.text.toString()
                    }
                }

                // Values containing a line break are not saved, but the system is still told the
                // save succeeded.
                if (passwordValue?.contains("\n") == true) {
                    // Skip saving if the password contains a line break
                    callback.onSuccess()
                    return@getDomain
                }
                if ((emailValue?.contains("\n") == true)
                    || nicknameValue?.contains("\n") == true
                ) {
                    // Skip saving if any field contains a line break
                    callback.onSuccess()
                    return@getDomain
                }

                // If all three values are null or empty there is nothing to store, so no item is
                // built.
                if ((emailValue.isNullOrEmpty()
                        && nicknameValue.isNullOrEmpty()
                        && passwordValue.isNullOrEmpty())
                ) {
                    return@getDomain
                }

                // The first detected domain becomes both the https URL and the item name, and the
                // username prefers the nickname, falling back to the email.
                val loginItem = LoginItem().apply {
                    url = "https://${domains[0]}"
                    setProperty(
                        "username",
                        if (nicknameValue.isNullOrEmpty()) {
                            emailValue
                        } else {
                            nicknameValue
                        }
                    )
                    setProperty("password", passwordValue)
                    setProperty("itemName", domains[0])
                }
                // Without VAULT_AUTH_OK the item and the configured auth activity go to
                // startAuthForAutoSave instead of being written to the vault here.
                if (isAuthenticated() != VaultStatus.VAULT_AUTH_OK) {
                    AutofillHelper.startAuthForAutoSave(
                        AutofillSDK.appInstance,
                        loginItem,
                        autofillConfig.authActivity
                    )
                } else {
                    val result = vaultInterface.saveDataToVault(
                        this,
                        loginItem
                    )
                    // On success the event type records whether an existing item was updated or a
                    // new one saved, and the recorder is flushed; a failure only sends a ping.
                    if (result.success) {
                        AutoFillEventRecorder.setEventInfo(
                            "Autofill Save Used",
                            AutoFillEventRecorder.TYPE,
                            if (result.isUpdated) {
                                "Update"
                            } else {
                                "Save"
                            }
                        )
                        AutoFillEventRecorder.flush(
                            "Autofill Save Used"
                        )
                        PingManager.getInstance().sendPing(
                            hashMapOf(
                                "autofill_event" to "auto_save_success"
                            ),
                            false
                        )
                    } else {
                        PingManager.getInstance().sendPing(
                            hashMapOf(
                                "autofill_event" to "auto_save_failure"
                            ),
                            false
                        )
                    }
                }
                // The system callback is answered after either branch, including when
                // authentication was started.
                callback.onSuccess()
            }
        }
    }

    /**
     * Builds a list of AutofillIds for this Form.
     *
     * @param form The Form for which to create the AutofillId list.
     * @param isForFill true for the fill ids, false for the save ids.
     * @return A List of AutofillIds.
     */
    private fun buildAutofillIds(form: Form, isForFill: Boolean): List<AutofillId> {
        // Returns a new list filled from the form's fill ids or save ids, depending on isForFill.
        val autofillIds = ArrayList<AutofillId>()
        if (isForFill) {
            autofillIds += form.getFillIds()
        } else {
            autofillIds += form.getSaveIds()
        }
        return autofillIds
    }

    /**
     * Called when a fill response is skipped; currently does nothing.
     * @param detail message that defines reason for skip.
     */
    private fun logFillSkip(detail: String) {}

    /**
     * Logs when form filling has been canceled.
     */
    private fun onFillCancelled() {
        Log.i(TAG, "Form filling cancelled")
    }
}
