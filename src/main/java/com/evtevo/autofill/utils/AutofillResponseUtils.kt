/*
 * Builds the Android autofill responses for login forms from a vault and an AutofillConfig, which
 * init must store first because every other method reads them from this object's shared state.
 * Logins fetched from the vault become datasets through the form objects, either as a plain
 * dropdown list or, from API 30, as inline IME suggestions followed by search and add-item
 * entries. When the account is signed out or the vault is locked, buildLockedFillResponse returns
 * a response guarded by an authentication intent and attaches the save rules from
 * generateSaveInfo. Along the way, analytics events and pings record how many items were shown.
 */
package com.evtevo.autofill.utils

import android.content.Context
import android.os.Build
import android.service.autofill.Dataset
import android.service.autofill.FillRequest
import android.service.autofill.FillResponse
import android.service.autofill.SaveInfo
import android.view.autofill.AutofillId
import android.widget.RemoteViews

import androidx.annotation.RequiresApi

import com.evtevo.autofill.AutofillSDK
import com.evtevo.autofill.R
import com.evtevo.autofill.autofillservice.AutofillHelper
import com.evtevo.autofill.autofillservice.auth.AutofillVaultInterface
import com.evtevo.autofill.autofillservice.forms.AuthForm
import com.evtevo.autofill.autofillservice.forms.Form
import com.evtevo.autofill.model.AutofillConfig
import com.evtevo.autofill.model.IForm
import com.evtevo.autofill.model.VaultStatus
import com.evtevo.autofill.ping.AutoFillEventRecorder
import com.evtevo.autofill.ping.PingManager

import java.net.URI

object AutofillResponseUtils {

    /**
     * Null until init runs; while it is null, every vault lookup below yields null, so the
     * builders return null or add no login datasets.
     */
    private var vaultInterface: AutofillVaultInterface? = null
    /**
     * Null until init runs; while it is null, authActivity is passed on as null and the IME
     * builder adds no login datasets.
     */
    private var autofillConfig: AutofillConfig? = null

    /**
     * Must be called before any builder, and a later call replaces both values for every caller
     * because they live in this shared object.
     */
    fun init(
        vaultInterface: AutofillVaultInterface,
        autofillConfig: AutofillConfig
    ) {
        this.vaultInterface = vaultInterface
        this.autofillConfig = autofillConfig
    }

    /**
     * Generates a single Dataset for the specified login ID.
     *
     * @param guid Login ID for which the Dataset is to be generated.
     * @param form Form used to build the Dataset.
     * @return Dataset for the login, or null if no login was found.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun generateDataSetBuilder(
        context: Context,
        guid: String,
        form: Form
    ): Dataset? {

        // A null result, from an unknown guid or a missing vaultInterface, falls through to the
        // null return below.
        val iForm = vaultInterface?.getLogin(guid)

        iForm?.let { fillData ->

            try {
                // Event recording is best effort: a URL that URI cannot parse throws here and is
                // swallowed, so the dataset is still returned without the domain events.
                val host = URI(fillData.url).host
                val tld = Util.getTld(host)
                AutoFillEventRecorder.setEventInfo(
                    "Item Used",
                    AutoFillEventRecorder.SUB_DOMAIN,
                    host
                )
                AutoFillEventRecorder.setEventInfo(
                    "Item Used",
                    AutoFillEventRecorder.DOMAIN,
                    tld
                )
                AutoFillEventRecorder.setExtraEventInfo(
                    "Item Used",
                    AutoFillEventRecorder.ACTION,
                    "Autofill"
                )
            } catch (e: Exception) {
            }

            // Unlike generateResponseBuilder, this passes null in place of the config's
            // authActivity.
            return form.getDataset(context, fillData, null)
        }

        return null
    }

    @RequiresApi(Build.VERSION_CODES.R)
    suspend fun generateIMEResponseBuilder(
        fillRequest: FillRequest,
        context: Context,
        form: AuthForm,
        requestingDomains: List<String>
    ): FillResponse.Builder {

        val fillResponseBuilder = FillResponse.Builder()

        val webDomain = "https://" + requestingDomains[0]

        // All requesting domains are queried together; a null result, as when no vault interface
        // is set, skips both the event and every dataset and leaves an empty builder.
        val fillDataList = vaultInterface?.getLogins(requestingDomains)
        fillDataList?.let { list ->
            if (list.isEmpty()) {
                AutoFillEventRecorder.setEventInfo(
                    "Item Fill Displayed",
                    AutoFillEventRecorder.TYPE,
                    "No Matching Items"
                )
            } else if (list.size == 1) {
                AutoFillEventRecorder.setEventInfo(
                    "Item Fill Displayed",
                    AutoFillEventRecorder.TYPE,
                    "Single Item"
                )
            } else {
                AutoFillEventRecorder.setEventInfo(
                    "Item Fill Displayed",
                    AutoFillEventRecorder.TYPE,
                    "Multiple Items"
                )
            }
        }

        // The search and add-item entries are added even when the login list is empty, so the user
        // can still look up or create an item, and they always come after the logins.
        if (fillDataList != null) {
            // Null entries are skipped, and so is every login when autofillConfig is null, because
            // getDatasetForIME needs the config.
            fillDataList.forEach { fillData ->
                val dataset =
                    fillData?.let { autofillConfig?.let { config ->
                            form.getDatasetForIME(
                                fillRequest,
                                context, fillData, config
                            )
                        } }
                dataset?.let {
                    fillResponseBuilder.addDataset(it)
                }
            }

            fillResponseBuilder.addDataset(
                form.buildSearchIME(
                    fillRequest,
                    context, webDomain, autofillConfig?.authActivity
                )
            )

            fillResponseBuilder.addDataset(
                form.buildAddItemIME(
                    fillRequest,
                    context, webDomain, autofillConfig?.authActivity
                )
            )
        }

        return fillResponseBuilder

    }

    /**
     * Generates a fill response builder with a Dataset for each login found for the requesting information.
     *
     * @param requestingDomains Information of the host and package to query the saved vault for logins.
     * @return a FillResponse Builder, or null if no logins were found.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    suspend fun generateResponseBuilder(
        context: Context,
        form: AuthForm,
        requestingDomains: List<String>
    ): FillResponse.Builder? {

        val fillResponse = FillResponse.Builder()
        var fillDataList: List<IForm?>? = null
        fillDataList = vaultInterface?.getLogins(requestingDomains)


        // The displayed-count event is recorded before the empty check, so "No Matching Items" is
        // logged even though that case returns null.
        fillDataList?.let { list ->
            if (list.isEmpty()) {
                AutoFillEventRecorder.setEventInfo(
                    "Item Fill Displayed",
                    AutoFillEventRecorder.TYPE,
                    "No Matching Items"
                )
            } else if (list.size == 1) {
                AutoFillEventRecorder.setEventInfo(
                    "Item Fill Displayed",
                    AutoFillEventRecorder.TYPE,
                    "Single Item"
                )
            } else {
                AutoFillEventRecorder.setEventInfo(
                    "Item Fill Displayed",
                    AutoFillEventRecorder.TYPE,
                    "Multiple Items"
                )
                // Only this non-IME path sends the multiple-items ping.
                PingManager.getInstance().sendPing(
                    hashMapOf("autofill_event" to "tpa_accessibilty_mult_disp_count"),
                    false
                )
            }
        }

        // Returns null both when no vault interface is set and when no logins match.
        if (fillDataList.isNullOrEmpty()) {
            return null
        }


        // Adds one dataset per non-null login in vault order, so three matches give up to three
        // datasets; if the form returns null for every entry, the builder is still returned with
        // no datasets.
        fillDataList.forEach { fillData ->

            val dataset =
                fillData?.let { form.getDataset(context, it, autofillConfig?.authActivity) }

            dataset?.let {
                fillResponse.addDataset(it)
            }
        }

        return fillResponse
    }

    /**
     * Returns null when the form reports no save ids; otherwise the form's fill ids, not its save
     * ids, become the required ids of a SaveInfo of the form's targetedSaveInfo type.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun generateSaveInfo(
        form: Form,
        packageName: String
    ): SaveInfo? {
        val hints = form.getSaveIds()
        val fillIds = form.getFillIds()
        return if (hints.isNotEmpty()) {
            val saveInfoBuilder = SaveInfo.Builder(
                form.targetedSaveInfo,
                fillIds.map { it }.toTypedArray()
            )

            // Lets the framework offer to save once all tracked views become invisible, as when
            // the login screen is left.
            saveInfoBuilder.setFlags(SaveInfo.FLAG_SAVE_ON_ALL_VIEWS_INVISIBLE)

            form.ctaButton?.autofillId?.let {
                // setTriggerId exists only from API 28, so on API 26 and 27 saving relies on the
                // invisibility flag alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    saveInfoBuilder.setTriggerId(it)
                }
            }

            return saveInfoBuilder.build()
        } else null
    }

    /**
     * Generates a fill response that prompts the user to sign in or unlock the vault before autofill.
     *
     * @param addSaveInfo Whether to attach save info when the form is viable for saving.
     * @param locked login status information.
     * @param packageName Information of package to pass to response.
     * @param form information to use to build fill response.
     * @return a Fill Response with an authentication prompt.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun buildLockedFillResponse(
        addSaveInfo: Boolean = true,
        locked: VaultStatus,
        packageName: String,
        form: Form
    ): FillResponse {
        val responseBuilder = FillResponse.Builder()

        // Tapping the prompt launches this intent sender, which AutofillHelper builds from the
        // package and the configured auth activity (null if init never ran).
        val authentication = AutofillHelper.getAuthIntentSenderForResponse(
            AutofillSDK.appInstance,
            packageName,
            autofillConfig?.authActivity
        )

        // The prompt view is inflated from the SDK app's own package, with the app icon set as its
        // thumbnail.
        val signInPromptPres = RemoteViews(AutofillSDK.appInstance.packageName, R.layout.autofill_sign_in_prompt)
        val fillIds =  ArrayList<AutofillId>()
        fillIds.addAll(form.getFillIds())
        signInPromptPres.setImageViewResource(R.id.thumbnail, Util.getAppIcon(AutofillSDK.appInstance))

        // Only these two statuses set a message and record events; any other status shows the
        // layout's default text.
        if (locked == VaultStatus.NA_NOT_OK) {
            AutoFillEventRecorder.setEventInfo(
                "Item Fill Displayed",
                AutoFillEventRecorder.CONTEXT,
                "Input field drop-down"
            )
            AutoFillEventRecorder.setEventInfo(
                "Item Fill Displayed",
                AutoFillEventRecorder.TYPE,
                "Account Not Logged-in"
            )
            signInPromptPres.setTextViewText(
                R.id.sing_in_prompt_msg,
                AutofillSDK.appInstance.getString(R.string.autofill_sign_in_id_safe)
            )
        } else if (locked == VaultStatus.VAULT_AUTH_NOT_OK) {
            AutoFillEventRecorder.setEventInfo(
                "Item Fill Displayed",
                AutoFillEventRecorder.CONTEXT,
                "Input field drop-down"
            )
            AutoFillEventRecorder.setEventInfo(
                "Item Fill Displayed",
                AutoFillEventRecorder.TYPE,
                "Vault Locked"
            )
            signInPromptPres.setTextViewText(
                R.id.sing_in_prompt_msg,
                AutofillSDK.appInstance.getString(R.string.autofill_unlock_your_vault)
            )
            // The vault-closed ping is sent only for a locked vault, not for a signed-out account.
            PingManager.getInstance().sendPing(
                hashMapOf("autofill_event" to "accessibility_vault_closed_count"),
                false
            )
        }

        // Save info is attached only when the caller allows it, the form is viable and
        // generateSaveInfo finds save ids.
        if (addSaveInfo && form.isViableForSave()) {
            generateSaveInfo(form, packageName)?.let { responseBuilder.setSaveInfo(it) }
        }
        // Authentication covers every fill id of the form, so focusing any of those fields shows
        // the sign-in or unlock prompt instead of logins.
        responseBuilder.setAuthentication(fillIds.toTypedArray(), authentication, signInPromptPres)

        return responseBuilder.build()
    }
}
