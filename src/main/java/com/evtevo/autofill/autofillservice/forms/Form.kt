/*
 * Turns detected form fields into Android autofill datasets for one stored item, read through
 * IForm.getProperty. Subclasses pick which fields count through the FillInfo bitmasks
 * targetedFillInfo and targetedSaveInfo, and pick the call-to-action button. The base class
 * filters fields lazily and maps them to username or password values. It wraps those values in a
 * Dataset shown either as a dropdown row (RemoteViews) or as inline keyboard suggestions. When an
 * auth activity is given, choosing a dataset first launches that activity through a PendingIntent
 * that carries the item key. buildFillValues removes fields from fillFields, so a later getFillIds
 * call sees the reduced list.
 */
package com.evtevo.autofill.autofillservice.forms

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BlendMode
import android.graphics.drawable.Icon
import android.os.Build
import android.service.autofill.Dataset
import android.service.autofill.FillRequest
import android.service.autofill.InlinePresentation
import android.view.autofill.AutofillId
import android.view.autofill.AutofillValue
import android.widget.RemoteViews
import android.widget.inline.InlinePresentationSpec

import androidx.annotation.RequiresApi
import androidx.autofill.inline.v1.InlineSuggestionUi

import com.evtevo.autofill.AutofillSDK
import com.evtevo.autofill.R
import com.evtevo.autofill.autofillservice.FillInfo
import com.evtevo.autofill.autofillservice.formElements.Button
import com.evtevo.autofill.autofillservice.formElements.Field
import com.evtevo.autofill.model.AutofillConfig
import com.evtevo.autofill.model.IForm
import com.evtevo.autofill.utils.TopLevelDomainOrHostIP
import com.evtevo.autofill.utils.Util

import java.util.Random

/**
 * The fields and buttons parameters are not stored: fields are read only by the lazy initializers
 * below, and buttons only during construction.
 */
@RequiresApi(Build.VERSION_CODES.O)
abstract class Form(
    fields: List<Field>,
    buttons: List<Button>
) {

    companion object{
        /**
         * Number of inline suggestion slots held back for the entries that buildAddItemIME and
         * buildSearchIME create.
         */
        const val OTHER_IME_OPTIONS_SIZE = 2
    }

    abstract fun isViable() : Boolean

    abstract fun isViableForSave() : Boolean

    /**
     * FillInfo bitmask; a field joins fillFields when any of its bits overlaps this mask, not only
     * when all of them do.
     */
    abstract val targetedFillInfo : Int

    abstract val targetedSaveInfo : Int

    var ctaButton: Button? = null

    /**
     * Computed on first access and mutable because pruneUnfocusedFields removes entries; those
     * removals last for the life of this Form.
     */
    val fillFields : MutableList<Field> by lazy {
        fields.filter { (it.fillInfo and targetedFillInfo) != 0 }.toMutableList()
    }

    /**
     * Never pruned, so save IDs keep every matching field even after a fill has narrowed
     * fillFields.
     */
    val saveFields : List<Field> by lazy {
        fields.filter { (it.fillInfo and targetedSaveInfo) != 0 }.toMutableList()
    }

    init {
        selectCtaButton(buttons)
    }

    /**
     * The first button that isCtaButton accepts wins; if none matches, ctaButton stays null.
     */
    private fun selectCtaButton(buttons: List<Button>) {
        for (btn in buttons) {
            if (isCtaButton(btn)) {
                ctaButton = btn
                return
            }
        }
    }

    abstract fun isCtaButton(button: Button): Boolean

    /**
     * Branch order decides the value. A field flagged both USERNAME and PASSWORD gets the username
     * because the first branch matches first. A field flagged USERNAME|OTP skips the first three
     * branches and gets no entry unless it also carries PHONE_AS_USERNAME, which has no OTP check.
     * If two fields share an autofillId, the later one overwrites the earlier entry.
     */
    private fun buildFillValues(iForm: IForm): HashMap<AutofillId, AutofillValue> {
        val map = HashMap<AutofillId, AutofillValue>()
        pruneUnfocusedFields()
        fillFields.forEach { field ->
            when {
                // Fields that also carry the OTP fill flag are not filled with username, email or password
                (field.fillInfo and FillInfo.FILL_DATA_TYPE_USERNAME == FillInfo.FILL_DATA_TYPE_USERNAME) && (field.fillInfo and FillInfo.FILL_DATA_TYPE_OTP == 0) -> {
                    if (iForm.getProperty("username") != null && field.autofillId != null) {
                        map[field.autofillId] = AutofillValue.forText(iForm.getProperty("username"))
                    }
                }
                (field.fillInfo and FillInfo.FILL_DATA_TYPE_EMAIL_ADDRESS == FillInfo.FILL_DATA_TYPE_EMAIL_ADDRESS && (field.fillInfo and FillInfo.FILL_DATA_TYPE_OTP == 0))-> {
                    if (iForm.getProperty("username") != null && field.autofillId != null) {
                        map[field.autofillId] = AutofillValue.forText(iForm.getProperty("username"))
                    }
                }
                (field.fillInfo and FillInfo.FILL_DATA_TYPE_PASSWORD == FillInfo.FILL_DATA_TYPE_PASSWORD && (field.fillInfo and FillInfo.FILL_DATA_TYPE_OTP == 0)) -> {
                    if (field.autofillId != null) {
                        map[field.autofillId] = AutofillValue.forText(iForm.getProperty("password"))
                    }
                }
                (field.fillInfo and FillInfo.FILL_DATA_TYPE_PHONE_AS_USERNAME == FillInfo.FILL_DATA_TYPE_PHONE_AS_USERNAME) -> {
                    if (iForm.getProperty("username") != null && field.autofillId != null) {
                        map[field.autofillId] = AutofillValue.forText(iForm.getProperty("username"))
                    }
                }
                else -> {
                    //no-op
                }
            }
        }
        // Empty when no field matched or every matching field lacks an autofillId; getDataset and
        // getDatasetForIME then return null.
        return map
    }

    // With more than one username or password field and one of them focused, only focused fields are kept
    private fun pruneUnfocusedFields() {
        var hasFocused = false
        var usernameFieldCount = 0
        var passwordFieldCount = 0

        fillFields.let {
            for (field in it) {
                // A field flagged both username and password is counted only as a username field
                // because of the else branch.
                if (field.fillInfo and FillInfo.FILL_DATA_TYPE_USERNAME == FillInfo.FILL_DATA_TYPE_USERNAME || field.fillInfo and FillInfo.FILL_DATA_TYPE_EMAIL_ADDRESS == FillInfo.FILL_DATA_TYPE_EMAIL_ADDRESS) {
                    usernameFieldCount++
                } else if (field.fillInfo and FillInfo.FILL_DATA_TYPE_PASSWORD == FillInfo.FILL_DATA_TYPE_PASSWORD) {
                    passwordFieldCount++
                }

                if (!hasFocused && field.viewNode.isFocused) {
                    hasFocused = true
                }
            }
            // Example: with two password fields and focus on the second, only the second remains.
            // With one username and one password field, neither count exceeds 1, so nothing is
            // removed even if one field is focused.
            if (hasFocused && (usernameFieldCount > 1 || passwordFieldCount > 1)) {
                // Removes through the iterator so the list can shrink during traversal without a
                // ConcurrentModificationException.
                val iterator = fillFields.iterator()
                while (iterator.hasNext()) {
                    if (!iterator.next().viewNode.isFocused) {
                        iterator.remove()
                    }
                }
            }
        }
    }

    /**
     * Packs the item key, an IME marker and an optional URL into extras for the auth activity.
     */
    private fun createPendingIntent(context : Context, authActivity: Class<*>?, key: String, otpUrl: String?, isForIME: Boolean = false): PendingIntent {
        val intent = Intent(context, authActivity).apply {
            putExtra("data_auth_type", "auth_type_user")
            putExtra("data_item_id", key)
            putExtra("is_ime", isForIME)
            putExtra("data_call_from", "from_autofill")
            otpUrl?.let {
                putExtra("data_url", it)
            }
        }

        // Android 12 and later require an explicit mutability flag; mutable lets the system add
        // its autofill extras when it launches the intent.
        val flags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_CANCEL_CURRENT
        }

        // A random request code gives each call its own PendingIntent instead of reusing a
        // matching one, apart from chance collisions.
        val random = Random()
        return PendingIntent.getActivity(context, random.nextInt(), intent, flags)
    }

    /**
     * Null when the request has no inline suggestions request, in which case callers build no
     * inline presentation.
     */
    private fun getInlineSpecs(fillRequest: FillRequest): MutableList<InlinePresentationSpec>? {
        return fillRequest.inlineSuggestionsRequest?.inlinePresentationSpecs
    }

    /**
     * Dropdown row showing the username, the top-level domain of the item URL and the app icon.
     */
    private fun buildRemoteViews(iForm: IForm): RemoteViews {
        val remoteViews = RemoteViews(AutofillSDK.appInstance.packageName, R.layout.autofill_service_list_item)
        remoteViews.setTextViewText(R.id.login_username, iForm.getProperty("username"))
        remoteViews.setTextViewText(R.id.login_domain_name, TopLevelDomainOrHostIP.getTopLevelDomain(iForm.url))
        remoteViews.setImageViewResource(R.id.imgViewLogo, Util.getAppIcon(AutofillSDK.appInstance))
        return remoteViews
    }

    /**
     * Builds a pinned inline "add" entry. Selecting it opens authActivity with key
     * "add_option_ime_autofill" and the page URL. It returns null when no fill field has an ID.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    open fun buildAddItemIME(
        fillRequest: FillRequest,
        context : Context,
        url : String,
        authActivity: Class<*>?
    ) : Dataset? {

        val fillIds : List<AutofillId> = getFillIds()
        if (fillIds.isEmpty()) return null

        val inlinePresentationSpecs: MutableList<InlinePresentationSpec>? = getInlineSpecs(fillRequest)
        var inlinePresentation : InlinePresentation? = null

        val datasetBuilder = Dataset.Builder()
        val itemImeAutofillTAG = "add_option_ime_autofill"

        val addItemAutofillPendingIntent = createPendingIntent(context, authActivity, itemImeAutofillTAG, url, true)

        val addItemSliceContentBuilder = InlineSuggestionUi.newContentBuilder(addItemAutofillPendingIntent)
        val bmAdd = Icon.createWithResource(context, R.drawable.rounded_add_icon).apply {
            setTintBlendMode(BlendMode.DST)
        }
        addItemSliceContentBuilder.setStartIcon(bmAdd)

        
        val slice = addItemSliceContentBuilder.build()
        // Uses the first presentation spec; with no inline request the dataset has no inline
        // presentation.
        inlinePresentationSpecs?.get(0)?.let { inlinePresentationSpec ->
            inlinePresentation = InlinePresentation(slice.slice, inlinePresentationSpec, true)
        }

        // A dataset needs at least one ID. A null value means choosing it runs the authentication
        // intent instead of filling anything.
        datasetBuilder.setValue(fillIds[0] , null)
        datasetBuilder.setId(itemImeAutofillTAG)
        inlinePresentation?.let {
            datasetBuilder.setInlinePresentation(it)
        }

        datasetBuilder.setAuthentication(addItemAutofillPendingIntent.intentSender)
        return datasetBuilder.build()
    }

    /**
     * Same as buildAddItemIME but for a titled, unpinned "search" entry with key
     * "search_option_ime_autofill".
     */
    @RequiresApi(Build.VERSION_CODES.R)
    open fun buildSearchIME(
        fillRequest: FillRequest,
        context : Context,
        url : String,
        authActivity: Class<*>?
    ) : Dataset? {

        val fillIds : List<AutofillId> = getFillIds()
        if (fillIds.isEmpty()) return null

        val inlinePresentationSpecs: MutableList<InlinePresentationSpec>? = getInlineSpecs(fillRequest)
        var inlinePresentation : InlinePresentation? = null

        val datasetBuilder = Dataset.Builder()
        val itemImeAutofillTAG = "search_option_ime_autofill"

        val searchItemLabel = context.getString(R.string.search_account)

        val searchItemAutofillPendingIntent = createPendingIntent(context, authActivity, itemImeAutofillTAG, url, true)

        val searchItemSliceContentBuilder = InlineSuggestionUi.newContentBuilder(searchItemAutofillPendingIntent)
        searchItemSliceContentBuilder.setTitle(context.getString(R.string.search_account))

        val bmSearch = Icon.createWithResource(context, R.drawable.search_icon_ime)
        searchItemSliceContentBuilder.setStartIcon(bmSearch)

        searchItemSliceContentBuilder.setTitle(searchItemLabel)

        val slice = searchItemSliceContentBuilder.build()
        inlinePresentationSpecs?.get(0)?.let { inlinePresentationSpec ->
            inlinePresentation = InlinePresentation(slice.slice, inlinePresentationSpec, false)
        }

        datasetBuilder.setValue(fillIds[0] , null)
        datasetBuilder.setId(itemImeAutofillTAG)
        inlinePresentation?.let {
            datasetBuilder.setInlinePresentation(it)
        }

        datasetBuilder.setAuthentication(searchItemAutofillPendingIntent.intentSender)
        return datasetBuilder.build()
    }

    /**
     * Builds the dropdown dataset. Without authActivity it fills directly. With authActivity it
     * needs the itemGuid property as key and returns null when that is missing.
     */
    open fun getDataset(context: Context, iForm: IForm, authActivity: Class<*>?): Dataset? {
        val values = buildFillValues(iForm)
        if(values.isEmpty()){
            return null
        }

        val key : String? = iForm.getProperty("itemGuid")
        val remoteViews = buildRemoteViews(iForm)
        val datasetBuilder = Dataset.Builder(remoteViews)

        values.forEach { (id, value) ->
            datasetBuilder.setValue(id, value)
        }

        datasetBuilder.setId(key)

        if (authActivity != null) {
            if (key == null) return null
            val pendingIntent = createPendingIntent(context, authActivity, key, null) ?: return null
            datasetBuilder.setAuthentication(pendingIntent.intentSender)
        }

        return datasetBuilder.build()
    }

    /**
     * Builds the inline keyboard dataset for one item. Each fill value is set on the same builder,
     * and an inline slice is made per value until the slots reserved for the add and search
     * entries are reached.
     */
    @SuppressLint("RestrictedApi")
    @RequiresApi(Build.VERSION_CODES.R)
    open fun getDatasetForIME(
        fillRequest: FillRequest,
        context : Context,
        iForm: IForm,
        autofillConfig: AutofillConfig
    ) : Dataset? {

        val inlinePresentationSpecs: MutableList<InlinePresentationSpec>? = getInlineSpecs(fillRequest)
        var inlinePresentation : InlinePresentation? = null

        val fillValues = buildFillValues(iForm)
        val authActivity = autofillConfig.authActivity
        if (fillValues.isEmpty()) return null

        val remoteViews = buildRemoteViews(iForm)


        val datasetBuilder = Dataset.Builder(remoteViews)
        // Without authActivity no value is ever set, so build throws IllegalStateException and the
        // method returns null below.
        if (authActivity != null) {
            val key = iForm.getProperty("itemGuid")
            val bm = Icon.createWithResource(context, autofillConfig.imeIconID).apply {
                setTintBlendMode(BlendMode.DST)
            }

            if (key == null) return null
            val authPendingIntent = createPendingIntent(context, authActivity, key, null, true) ?: return null
            val sliceContentBuilder = InlineSuggestionUi.newContentBuilder(authPendingIntent)
            // Counts the inline entries added and doubles as the index into the presentation
            // specs.
            var x = 0
            // Leaves room in the inline suggestions for the other IME options
            properties@ for ((id, f) in fillValues) {
                // Stops adding inline entries once x reaches the spec count minus
                // OTHER_IME_OPTIONS_SIZE. With 5 specs, at most 3 values get an entry, so spec
                // slots 3 and 4 stay free for the add and search items. With fewer than 2 specs,
                // x never equals the negative limit; values past the last spec keep the previous
                // inline presentation.
                if ((inlinePresentationSpecs != null && x == inlinePresentationSpecs.size - OTHER_IME_OPTIONS_SIZE)) {
                    break@properties
                } else {
                    sliceContentBuilder.setStartIcon(bm)
                    // Titles the slice with the field's text value, falling back to the username
                    // property when the value is null.
                    if ((f == null || sliceContentBuilder.setTitle(f.textValue) == null)) {
                        iForm.getProperty("username")?.let {
                            sliceContentBuilder.setTitle(it)
                        }
                    }
                    datasetBuilder.setValue(id, f)
                    val slice = sliceContentBuilder.build()
                    // getOrNull keeps x past the end of the spec list from throwing.
                    inlinePresentationSpecs?.getOrNull(x)?.let { inlinePresentationSpec ->
                        inlinePresentation = InlinePresentation(slice.slice, inlinePresentationSpec, false)
                    }
                    datasetBuilder.setId(key)
                    // Each call replaces the previous inline presentation, so the dataset keeps
                    // the slice built in the last iteration, titled with the last value.
                    inlinePresentation?.let {
                        datasetBuilder.setInlinePresentation(it)
                    }
                    x++
                }
            }

            datasetBuilder.setAuthentication(authPendingIntent.intentSender)
        }

        // Dataset.Builder.build throws IllegalStateException when no value was set; that case is
        // turned into a null dataset.
        return try{
            datasetBuilder.build()
        } catch (ex : IllegalStateException){
            null
        }
    }

    /**
     * Only fields with a non-null autofillId are included, in fillFields order; after
     * buildFillValues has pruned, only the focused fields remain.
     */
    fun getFillIds(): MutableList<AutofillId> {
        val foundFillIds = mutableListOf<AutofillId>()
        fillFields.forEach { formField ->
            formField.autofillId?.let {
                foundFillIds.add(it)
            }
        }
        return foundFillIds
    }

    /**
     * Collects the IDs of saveFields, skipping fields without an autofillId.
     */
    fun getSaveIds(): List<AutofillId> {
        val foundSaveIds = mutableListOf<AutofillId>()
        saveFields.forEach { formField ->
            formField.autofillId?.let {
                foundSaveIds.add(it)
            }
        }
        return foundSaveIds
    }
}
