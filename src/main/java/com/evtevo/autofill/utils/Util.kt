/*
 * Collects Android helper routines for the autofill code: character spacing, id generation,
 * view-tree walking, device, locale and date lookups, domain shortening, email checks, and
 * launching settings or store screens with fallbacks. The init block fills two private package
 * lists once, when the object is first used; no shown method reads them. Every public method works
 * only from its arguments, platform services and Build constants, so calls can be made in any
 * order.
 */
package com.evtevo.autofill.utils

import android.annotation.TargetApi
import android.app.AppOpsManager
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import io.sentry.android.core.SentryLogcatAdapter
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import org.json.JSONArray

object Util {
    private val loggedPackageList: ArrayList<String> = ArrayList()
    private val logTag: String = Util::class.java.simpleName
    /**
     * Built as a new ArrayList from another class's list, so the entry added in init does not
     * change that source list.
     */
    private var packageWhitelist: ArrayList<String>
    private val excludedPackages = JSONArray()

    init {
        packageWhitelist = ArrayList(NortonApps.WHITELIST)
        excludedPackages.put("jp.ne.hardyinfinity.bluelightfilter.free")
        excludedPackages.put("com.urbandroid.lux")

        packageWhitelist.add("com.google.android.gms")
    }

    fun addSpaceBetweenChars(value: String, noOfChar: Int): String {
        // Appends a space after each full run of noOfChar characters, so "12345678" with 4 becomes
        // "1234 5678 " before trimming.
        val updatedString = value.replace(("(.{" + noOfChar + "})").toRegex(), "$1 ")
        var startIndex = 0
        var endIndex = updatedString.length - 1
        var startFound = false
        // trims leading and trailing whitespace
        while (startIndex <= endIndex) {
            // One loop does both trims: it first advances startIndex past leading characters up to
            // ' ' (which includes control characters), then switches to stepping endIndex back.
            // For an empty or all-space string startIndex passes endIndex and the result is "".
            val startIndexChar = if (startFound) endIndex else startIndex
            val isSpace = updatedString[startIndexChar] <= ' '
            if (!startFound) {
                if (!isSpace) {
                    startFound = true
                } else {
                    startIndex++
                }
            } else {
                if (!isSpace) {
                    break
                }
                endIndex--
            }
        }
        return updatedString.subSequence(startIndex, endIndex + 1).toString()
    }

    @Synchronized
    fun generateUniqueId(): String {
        // Drops the four hyphens of the random UUID, leaving 32 uppercase hex characters.
        return UUID.randomUUID().toString().replace("-".toRegex(), "").toUpperCase()
    }

    /**
     * Breadth-first walk: the result starts with v itself, followed by its descendants level by
     * level in child order; non-ViewGroup views add no children.
     */
    fun getAllChildren(v: View): List<View> {
        val result = ArrayList<View>()
        val queue = ArrayList<View>()
        queue.add(v)
        while (!queue.isEmpty()) {
            val child = queue.removeAt(0)

            result.add(child)
            if (child is ViewGroup) {
                val c = child.childCount
                for (i in 0 until c) {
                    val cc = child.getChildAt(i)
                    queue.add(cc)
                }
            }
        }
        return result
    }

    fun getAppIcon(context: Context): Int {

        val packageManager = context.packageManager
        var applicationInfo: ApplicationInfo? = null

        try {
            applicationInfo = packageManager
                    .getApplicationInfo(context.applicationInfo.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
        }

        // Gives the icon resource id of this app, or 0 when the package lookup fails.
        return applicationInfo?.icon ?: 0
    }

    fun getCurrentLocale(context: Context): Locale {

        val locale: Locale
        val res = context.resources
        val config = res.configuration

        // Takes the first entry of the configuration's locale list, the highest-ranked locale.
        locale = config.locales[0]
        return locale
    }

    fun getDate(time: Long): String {

        val cal = Calendar.getInstance(Locale.ENGLISH)
        cal.timeInMillis = time
        // Formats in the default time zone as day-month-year with a 12-hour clock and an AM/PM
        // marker.
        val date = DateFormat.format("dd-MM-yyyy hh:mm a", cal).toString()
        return date
    }

    fun getDeviceManufacturer(): String {
        val manufactureName = Build.MANUFACTURER
        return manufactureName.toLowerCase()
    }

    fun getDeviceName(): String {
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Uses the Bluetooth adapter's name when the device has an adapter, otherwise the model
        // string.
        var deviceName = if(mBluetoothAdapter !== null) mBluetoothAdapter.name else Build.MODEL
        return deviceName;
    }

    fun getTld(website: String): String {
        val topLevelDomain = TopLevelDomainOrHostIP.getTopLevelDomain(website)

        // Both a null and an empty domain fall back to returning the input unchanged.
        if(!TextUtils.isEmpty(topLevelDomain))
            return topLevelDomain!!

        return website
    }

    /**
     * If the security screen has no handler or is refused, opens the general settings screen
     * instead.
     */
    fun gotoSecuritySettings(context: Context) {
        try {
            val intent = Intent("android.settings.SECURITY_SETTINGS")
            context.startActivity(intent)
        } catch (exp: ActivityNotFoundException) {
            gotoSettings(context)
        } catch (e: SecurityException) {
            gotoSettings(context)
        }

    }

    /**
     * Both failure types are only logged, so callers never see them.
     */
    fun gotoSettings(context: Context) {
        try {
            val intent = Intent("android.settings.SETTINGS")
            context.startActivity(intent)
        } catch (exp: ActivityNotFoundException) {
            SentryLogcatAdapter.e(logTag, "Unable to open settings: ", exp)
        } catch (e: SecurityException) {
            SentryLogcatAdapter.e(logTag, "Unable to open settings: ", e)
        }

    }

    fun gotoStore(context: Context) {
        val appPackageName = context.packageName
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))
        val packageManager = context.packageManager
        // Checks whether the Play Store package is among the handlers of the market link before
        // aiming the intent at it explicitly.
        val activities = packageManager.queryIntentActivities(intent, 0)
        var playStorePackageFound = false
        for (info in activities) {
            if (info.activityInfo.applicationInfo.packageName == "com.android.vending") {
                val activityInfo = info.activityInfo
                val componentName = ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name)

                playStorePackageFound = true
                // NEW_TASK lets the launch work from a non-Activity context; the other two flags
                // bring up an existing store task cleanly.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.component = componentName
                context.startActivity(intent)
                break
            }
        }
        if (!playStorePackageFound)
            // Without the store app, the web listing for the same package id is opened by any
            // browser that handles it.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
    }

    fun hasNetworkConnectivity(context: Context): Boolean {
        val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connManager.activeNetworkInfo
        // Check for network connections
        return if (networkInfo != null && networkInfo.isConnected) {
            true
        } else {
            false
        }
    }

    @TargetApi(19)
    fun hasUsageAccessEnabled(context: Context): Boolean {
        var hasAccess = false
        val pkgMgr = context.packageManager
        try {
            val mode: Int
            val appInfo = pkgMgr.getApplicationInfo(context.packageName, 0)
            val appOpsMgr = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            // Reads the usage-stats app-op for this app's uid. Only MODE_ALLOWED counts as access,
            // so MODE_DEFAULT yields false.
            mode = appOpsMgr.checkOpNoThrow("android:get_usage_stats",
                    appInfo.uid, appInfo.packageName)
            hasAccess = mode == AppOpsManager.MODE_ALLOWED
        } catch (e: PackageManager.NameNotFoundException) {
            hasAccess = false
        }

        return hasAccess
    }

    fun isEmailAddress(email: String?): Boolean {
        // Null or empty input returns false without running the pattern. Otherwise the whole
        // string must match the email pattern.
        return if (TextUtils.isEmpty(email)) {
            false
        } else Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }


}
