/*
 * Works out which domains an autofill request belongs to, and holds the small helpers the autofill
 * service shares. getDomain branches on the requesting package: for a browser it searches the view
 * tree for a web domain and hands it to getSubDomains; for an app it verifies the package with
 * PackageVerifier and looks up the domains mapped to its certificate. Results go back through
 * callbacks, sometimes later on the main dispatcher, so callers must not expect them before the
 * call returns. All lookups share one DomainMappingRepo, which is created and loaded the first
 * time the object is accessed.
 */
package com.evtevo.autofill.autofillservice

import android.annotation.TargetApi
import android.app.PendingIntent
import android.app.assist.AssistStructure
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Build
import android.util.Log
import android.view.View

import com.google.gson.Gson
import com.evtevo.autofill.AutofillSDK
import com.evtevo.autofill.data.datarepos.DomainMappingRepo
import com.evtevo.autofill.model.LoginItem
import com.evtevo.autofill.ping.AutoFillEventRecorder
import com.evtevo.autofill.room.PWMRoomDatabase
import com.evtevo.autofill.utils.DateUtil
import com.evtevo.autofill.utils.FormFillingUtils
import com.evtevo.autofill.utils.SharedPreferencesUtilities
import com.evtevo.autofill.utils.TopLevelDomainOrHostIP
import com.evtevo.autofill.utils.Util

import io.sentry.android.core.SentryLogcatAdapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@TargetApi(Build.VERSION_CODES.O)
object AutofillHelper {
    private val logTag = "PwmAutofillService"
    /**
     * This is built from AutofillSDK.appInstance while the object initialises, so that instance
     * must already be set before anything touches AutofillHelper.
     */
    private val domainMappingRepo =
        DomainMappingRepo(PWMRoomDatabase.getDatabase(AutofillSDK.appInstance).domainMappingDao())

    init {
        // Runs once, on first access of the object, so later lookups work against the loaded
        // mapping data.
        domainMappingRepo.loadDomainMappingDB()
    }

    /*
     * Gets the domains of the request: for a browser the web domain found in the structure,
     * otherwise the domains mapped to the verified package name.
     * */
    fun getDomain(
        structure: AssistStructure,
        eventRecorderId: String?,
        callback: (domainArray: List<String>?, isMultipleDomains: Boolean?) -> Unit
    ) {
        val packageName = structure.activityComponent.packageName
        Log.d(logTag, "Package:$packageName")
        if (FormFillingUtils.isBrowserPackage(packageName)) {
            AutoFillEventRecorder.setEventInfo(
                eventRecorderId,
                AutoFillEventRecorder.USED_IN,
                "Browser"
            )
            AutoFillEventRecorder.setEventInfo(
                eventRecorderId,
                AutoFillEventRecorder.MOBILE_BROWSER,
                packageName
            )


            // Holds the first non-blank web domain across all windows, or null if no view reports
            // one.
            var subDomain = getDomainFromStructure(structure)
            Log.d(logTag, "Browser Domain:$subDomain")

            AutoFillEventRecorder.setEventInfo(
                eventRecorderId,
                AutoFillEventRecorder.SUB_DOMAIN,
                subDomain
            )

            // The pair (null, null) is the "no domain" signal the callback receives on every
            // failure path.
            if (subDomain.isNullOrBlank()) {
                callback.invoke(null, null)
            } else {
                var domain = Util.getTld(subDomain)
                AutoFillEventRecorder.setEventInfo(
                    eventRecorderId,
                    AutoFillEventRecorder.DOMAIN,
                    domain
                )

                // The callback fires from a coroutine on the main dispatcher, so it runs after
                // getDomain has already returned.
                getSubDomains(domain, callback)
            }

        } else {
            AutoFillEventRecorder.setEventInfo(
                eventRecorderId,
                AutoFillEventRecorder.USED_IN,
                "App"
            )
            AutoFillEventRecorder.setEventInfo(
                eventRecorderId,
                AutoFillEventRecorder.DOMAIN,
                packageName
            )

            // The pair's first value says whether the package was verified, and its second holds
            // the certificate string used as the lookup key.
            val result = PackageVerifier.isValidPackage(AutofillSDK.appInstance, packageName)
            if (!result.first) {
                SentryLogcatAdapter.e(logTag, "The package name could not be verified: $packageName")
                callback.invoke(null, null)
                return
            } else {
                val certificate = result.second
                if (certificate.isNullOrBlank()) {
                    callback.invoke(null, null)
                } else {
                    // The repo resolves the domains mapped to this package and certificate pair,
                    // then reports them through the same callback.
                    domainMappingRepo.findDomainMappingsInLocalDb(
                        packageName,
                        certificate,
                        callback
                    )
                }
            }
        }
    }

    /**
     * There are three outcomes. If getTopLevelDomain returns null, the callback gets
     * (listOf(domain), false). If the repo has no subdomains for the top-level domain, it gets
     * (listOf(topLevelDomain), false). Otherwise it gets the repo's list with the top-level domain
     * moved first, plus true.
     */
    fun getSubDomains(
        domain: String,
        callback: (domainArray: List<String>, isMultipleDomains: Boolean) -> Unit
    ) {
        GlobalScope.launch(Dispatchers.Main) {

            var topLevelDomain = TopLevelDomainOrHostIP.getTopLevelDomain(domain)
            if (topLevelDomain == null) {
                callback.invoke(listOf(domain), false)
            } else {
                val subDomains = domainMappingRepo.getSubDomains(topLevelDomain)
                if (subDomains.isEmpty()) {
                    callback.invoke(listOf(topLevelDomain), false)
                } else {
                    // The top level domain is offered first
                    if (subDomains is ArrayList) {
                        // Only an ArrayList is reordered, because moveToFirst needs one; any other
                        // list type is passed on in the repo's order.
                        moveToFirst(subDomains, topLevelDomain)
                    }

                    callback.invoke(subDomains, true)
                }
            }
        }
    }

    /**
     * Windows are scanned in index order, and the scan stops at the first one whose tree yields a
     * non-blank domain.
     */
    private fun getDomainFromStructure(structure: AssistStructure): String? {
        var retDomain: String? = null

        var nodes = structure.windowNodeCount
        for (i in 0 until nodes) {
            val windowNode = structure.getWindowNodeAt(i)
            val viewNode = windowNode.rootViewNode

            retDomain = findWebDomain(viewNode)

            if (!retDomain.isNullOrBlank()) {
                break
            }
        }

        // A blank result is turned into null, so callers only have to test for one case.
        if (retDomain.isNullOrBlank()) {
            SentryLogcatAdapter.e(
                getTAG(),
                "Could not retrieve domain from website ${structure.activityComponent.packageName}"
            )
            return null
        }
        return retDomain
    }

    /**
     * Searches depth-first in pre-order: a node's own non-blank webDomain wins over its children,
     * and earlier children are searched before later ones.
     */
    private fun findWebDomain(viewNode: AssistStructure.ViewNode): String? {
        var webDomain: String? = null
        if (viewNode.webDomain.isNullOrBlank().not()) {
            webDomain = viewNode.webDomain
            return webDomain
        } else {
            val nodes = viewNode.childCount
            for (i in 0 until nodes) {
                val child = findWebDomain(viewNode.getChildAt(i))

                if (!child.isNullOrBlank()) {
                    return child
                }
            }
        }
        // Reached only when nothing in this subtree has a non-blank webDomain, so the result is
        // null.
        return webDomain
    }


    /**
     * Reports true only for a non-empty, non-browser package that is verified, has a non-blank
     * certificate and maps to at least one domain; only that last case answers asynchronously.
     */
    fun hasPackageNameInLocalDB(packageName: String, callback: (Boolean) -> Unit) {
        if (packageName.isNotEmpty() && !FormFillingUtils.isBrowserPackage(packageName)) {
            val result = PackageVerifier.isValidPackage(AutofillSDK.appInstance, packageName)
            if (!result.first) {
                SentryLogcatAdapter.e(logTag, "The package name could not be verified: $packageName")
                callback.invoke(false)
                return
            } else {
                val certificate = result.second
                if (certificate.isNullOrBlank()) {
                    callback.invoke(false)
                } else {
                    GlobalScope.launch(Dispatchers.Main) {
                        val domains = domainMappingRepo.getMappingDomains(packageName, certificate)
                        callback.invoke(domains.isNullOrEmpty().not())
                    }
                }
            }
        } else {
            callback.invoke(false)
        }
    }

    fun clearLastRequestStatus(context: Context) {
        // Passing "" explicitly overrides the default timestamp, so the reset stores an empty
        // list, an empty package, 0 matches and an empty time.
        saveFillRequestStatus(context, ArrayList(), "", 0, "")
    }

    /**
     * The default lastUsed is evaluated on each call, so each save records the time of that call.
     */
    fun saveFillRequestStatus(
        context: Context,
        requestingDomains: List<String>,
        requestingPackageName: String,
        matchingAccountsNo: Int,
        lastUsed: String = DateUtil.getCurrentUtcDate()
    ) {
        // Domains are stored as a JSON array string; for example ["a.com","b.com"], or "[]" for an
        // empty list.
        SharedPreferencesUtilities.putString(
            context,
            "last_associated_website_fill_request",
            Gson().toJson(requestingDomains)
        )
        SharedPreferencesUtilities.putString(
            context,
            "last_package_fill_request",
            requestingPackageName
        )
        SharedPreferencesUtilities.putInt(
            context,
            "last_matching_accounts_no",
            matchingAccountsNo
        )
        SharedPreferencesUtilities.putString(
            context,
            "last_fill_request_ts",
            lastUsed
        )
    }

    fun getTAG(): String {
        return AutofillHelper::class.java.simpleName
    }

    /**
     * Accepts only the listed View autofill hints; null and any other string give false.
     */
    fun isValidHint(hint: String?): Boolean {
        return when (hint) {
            View.AUTOFILL_HINT_CREDIT_CARD_SECURITY_CODE,
            View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_DATE,
            View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_DAY,
            View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_MONTH,
            View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_YEAR,
            View.AUTOFILL_HINT_CREDIT_CARD_NUMBER,
            View.AUTOFILL_HINT_EMAIL_ADDRESS,
            View.AUTOFILL_HINT_NAME,
            View.AUTOFILL_HINT_PHONE,
            View.AUTOFILL_HINT_POSTAL_ADDRESS,
            View.AUTOFILL_HINT_POSTAL_CODE,
            View.AUTOFILL_HINT_USERNAME,
            View.AUTOFILL_HINT_PASSWORD -> {
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Removes the item's first occurrence and reinserts it at index 0, so [b, a, c] with a becomes
     * [a, b, c]; an absent item leaves the list unchanged.
     */
    fun <T> moveToFirst(list: ArrayList<T>, item: T) {
        if (list.contains(item)) {
            list.remove(item)
            list.add(0, item)
        }
    }

    fun isUrlBar(viewNode: AssistStructure.ViewNode): Boolean {
        // Any node that reports a non-empty web domain counts as a URL bar here.
        return viewNode.webDomain.isNullOrEmpty().not()
    }

    fun getAuthIntentSenderForResponse(
        context: Context?,
        packageName: String?,
        cls: Class<*>?
    ): IntentSender? {
        // Because the request code is always 0 and FLAG_CANCEL_CURRENT is set, a previous matching
        // PendingIntent is replaced, so the extras carry the latest package name. On Android S and
        // later a mutability flag is required, so FLAG_IMMUTABLE is added there.
        return PendingIntent.getActivity(
            context,
            0,
            Intent(
                context,
                cls
            ).putExtra("data_auth_type", "auth_type_vault")
                .putExtra("data_call_from", "from_autofill")
                .putExtra("data_packagename", packageName),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else
                PendingIntent.FLAG_CANCEL_CURRENT
        ).intentSender
    }

    fun startAuthForAutoSave(context: Context, loginForm: LoginItem, cls: Class<*>?) {
        val intent = Intent(context, cls).apply {
            putExtra("data_auth_type", "auth_type_vault")
            putExtra("data_call_from", "from_auto_save")
            putExtra("data_auto_save_login", loginForm)
            // NEW_TASK is needed because startActivity may be called from a non-activity context,
            // such as the autofill service.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    fun percentOf(percent: Int, no: Int): Double {
        // The multiplication is done in Int before dividing by 100.0; for example, percentOf(50,
        // 7) = 350 / 100.0 = 3.5.
        return percent * no / 100.0
    }

    /**
     * Counts bullet characters at indices 0 through length - 2 against half the length. For
     * "••ab", indices 0 to 2 give a count of 2, which meets the 2.0 threshold, so the result is
     * true. An empty string gives 0 >= 0.0, which is also true.
     */
    fun isPasswordHidden(password: String): Boolean {
        var count = 0
        for (i in 0 until password.length - 1) {
            if ('\u2022' == password[i]) {
                count++
            }
        }

        return count >= percentOf(50, password.length)
    }
}
