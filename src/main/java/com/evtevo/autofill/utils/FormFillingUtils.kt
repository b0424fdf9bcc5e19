/*
 * Sorts Android package names into categories for autofill by matching them against fixed,
 * case-insensitive regex lists. It also maps browser packages to the view resource id of their
 * address bar. Each list is joined with "|" into one Pattern, compiled once when the object is
 * first used. Each predicate calls matches(), so an entry must cover the whole package name. The
 * lists overlap: every no-fallback entry is also an autofill-browser entry, and
 * "com.duckduckgo.mobile.android" is both a browser and an ignored package, so it tests true for
 * isBrowserPackage and isIgnorePackage alike.
 */
package com.evtevo.autofill.utils

import java.util.regex.Pattern

object FormFillingUtils {
    /**
     * Same text as the "com.android.systemui" entry of ignorePackagePattern, so
     * isIgnorePackage(androidSystemUi) returns true.
     */
    const val androidSystemUi = "com.android.systemui"

    /**
     * Entries are regex alternatives, so each unescaped "." matches any single character. With
     * matches(), "com.android.chrome" matches "COM.ANDROID.CHROME" but not
     * "com.android.chrome.extra".
     */
    private val browserPackagePattern = Pattern.compile(
            listOf(
                    "com.android.browser",
                    "com.android.chrome",
                    "com.brave.browser",
                    "com.brave.browser_beta",
                    "com.brave.browser_default",
                    "com.brave.browser_dev",
                    "com.brave.browser_nightly",
                    "com.chrome.beta",
                    "com.chrome.canary",
                    "com.chrome.dev",
                    "com.duckduckgo.mobile.android",
                    "com.google.android.apps.chrome",
                    "com.google.android.apps.chrome_dev",
                    "com.kiwibrowser.browser",
                    "com.microsoft.emmx",
                    "com.opera.android.browser",
                    "com.opera.android",
                    "com.opera.browser",
                    "com.opera.browser.beta",
                    "com.opera.mini.native",
                    "com.opera.mini.native.beta",
                    "com.opera.touch",
                    "com.sec.android.app.sbrowser",
                    "com.sec.android.app.sbrowser.beta",
                    "com.vivaldi.browser",
                    "com.vivaldi.browser.snapshot",
                    "com.vivaldi.browser.sopranos",
                    "com.yandex.browser",
                    "org.chromium.chrome",
                    "org.mozilla.fennec_aurora",
                    "org.mozilla.firefox",
                    "org.mozilla.firefox_beta",
                    "org.mozilla.fenix",
                    "org.mozilla.fenix.nightly",
                    "org.mozilla.focus"
            ).joinToString("|"),
            Pattern.CASE_INSENSITIVE)

    /**
     * The ".*word.*" entries match any package containing that word, so
     * "com.google.android.dialer" is ignored through ".*dialer.*". The other entries must equal
     * the whole name, so "com.android.settings.intelligence" is not ignored.
     */
    private val ignorePackagePattern = Pattern.compile(
            listOf(
                    "com.duckduckgo.mobile.android",
                    "com.android.launcher",
                    "com.android.settings",
                    ".*messaging.*",
                    ".*launcher.*",
                    "com.google.android.talk",
                    ".*calculator.*",
                    ".*dialer.*",
                    "com.android.contacts",
                    "com.android.mms",
                    "com.android.systemui",
                    ".*inputmethod.*",
                    "com.textra"
            ).joinToString("|"),
            Pattern.CASE_INSENSITIVE)

    /**
     * Includes "org.mozilla.klar", which browserPackagePattern lacks.
     */
    private val autofillBrowserPattern = Pattern.compile(
            listOf(
                    "org.mozilla.focus",
                    "org.mozilla.klar",
                    "org.mozilla.firefox",
                    "org.mozilla.firefox_beta",
                    "org.mozilla.fenix",
                    "org.mozilla.fenix.nightly",
                    "org.mozilla.fennec_aurora",
                    "com.opera.mini.native",
                    "com.sec.android.app.sbrowser",
                    "com.sec.android.app.sbrowser.beta",
                    "com.android.chrome",
                    "com.chrome.beta",
                    "com.chrome.canary",
                    "com.chrome.dev",
                    "com.google.android.apps.chrome",
                    "com.google.android.apps.chrome_dev",
                    "com.microsoft.emmx",
                    "com.brave.browser"
            ).joinToString("|"),
            Pattern.CASE_INSENSITIVE)

    /**
     * Every entry here is also in autofillBrowserPattern, so a package that matches this list also
     * passes isAutofillBrowser.
     */
    private val noFallbackBrowserPattern = Pattern.compile(
            listOf(
                    "org.mozilla.focus",
                    "org.mozilla.klar",
                    "org.mozilla.firefox",
                    "org.mozilla.firefox_beta",
                    "org.mozilla.fenix",
                    "org.mozilla.fenix.nightly",
                    "org.mozilla.fennec_aurora",
                    "com.opera.mini.native",
                    "com.sec.android.app.sbrowser",
                    "com.sec.android.app.sbrowser.beta"
            ).joinToString("|"),
            Pattern.CASE_INSENSITIVE)

    /**
     * Holds a single entry, so only "org.mozilla.firefox" matches, in any letter case;
     * "org.mozilla.firefox_beta" does not.
     */
    private val accessibilityDisabledPattern = Pattern.compile(
            listOf(
                    "org.mozilla.firefox"
            ).joinToString("|"),
            Pattern.CASE_INSENSITIVE)

    /**
     * The predicates take the package name exactly as given, with no trimming, so surrounding
     * whitespace makes every match fail.
     */
    fun isAccessibilityDisabledPackage(pkgName: String): Boolean =
            accessibilityDisabledPattern.matcher(pkgName).matches()

    fun isAutofillBrowser(pkgName: String): Boolean =
            autofillBrowserPattern.matcher(pkgName).matches()

    fun isAutofillServiceBrowserWithNoFallback(pkgName: String): Boolean =
            noFallbackBrowserPattern.matcher(pkgName).matches()

    /**
     * Returns true if either list matches. For example, "org.mozilla.klar" fails the first pattern
     * but passes isAutofillBrowser, so the result is true.
     */
    fun isBrowserPackage(pkgName: String): Boolean =
            browserPackagePattern.matcher(pkgName).matches() || isAutofillBrowser(pkgName)

    fun isIgnorePackage(pkgName: String): Boolean =
            ignorePackagePattern.matcher(pkgName).matches()

    /**
     * Keys are exact package names, so lookups here are case-sensitive, unlike the patterns. Some
     * browser packages, such as "org.mozilla.firefox" and "org.mozilla.focus", have no entry, so
     * get returns null for them. Values have the "package:id/name" form of an Android view
     * resource id.
     */
    val browsersUrlBars = mapOf(
            "com.android.browser" to "com.android.browser:id/url",
            "com.android.chrome" to "com.android.chrome:id/url_bar",
            "com.brave.browser" to "com.brave.browser:id/url_bar",
            "com.brave.browser_beta" to "com.brave.browser_beta:id/url_bar",
            "com.brave.browser_default" to "com.brave.browser_default:id/url_bar",
            "com.brave.browser_dev" to "com.brave.browser_dev:id/url_bar",
            "com.brave.browser_nightly" to "com.brave.browser_nightly:id/url_bar",
            "com.chrome.beta" to "com.chrome.beta:id/url_bar",
            "com.chrome.canary" to "com.chrome.canary:id/url_bar",
            "com.chrome.dev" to "com.chrome.dev:id/url_bar",
            "com.duckduckgo.mobile.android" to "com.duckduckgo.mobile.android:id/omnibarTextInput",
            "com.google.android.apps.chrome" to "com.google.android.apps.chrome:id/url_bar",
            "com.google.android.apps.chrome_dev" to "com.google.android.apps.chrome_dev:id/url_bar",
            "com.kiwibrowser.browser" to "com.kiwibrowser.browser:id/url_bar",
            "com.microsoft.emmx" to "com.microsoft.emmx:id/url_bar",
            "com.opera.android.browser" to "com.opera.android.browser:id/url_field",
            "com.opera.android" to "com.opera.android:id/url_field",
            "com.opera.browser" to "com.opera.browser:id/url_field",
            "com.opera.browser.beta" to "com.opera.browser.beta:id/url_field",
            "com.opera.mini.native" to "com.opera.mini.native:id/url_field",
            "com.opera.mini.native.beta" to "com.opera.mini.native.beta:id/url_field",
            "com.opera.touch" to "com.opera.touch:id/addressbarEdit",
            "com.sec.android.app.sbrowser" to "com.sec.android.app.sbrowser:id/location_bar_edit_text",
            "com.sec.android.app.sbrowser.beta" to "com.sec.android.app.sbrowser:id/location_bar_edit_text",
            "com.vivaldi.browser" to "com.vivaldi.browser:id/url_bar",
            "com.vivaldi.browser.snapshot" to "com.vivaldi.browser.snapshot:id/url_bar",
            "com.vivaldi.browser.sopranos" to "com.vivaldi.browser.sopranos:id/url_bar",
            "org.chromium.chrome" to "org.chromium.chrome:id/url_bar",
            "org.mozilla.fenix" to "org.mozilla.fenix:id/mozac_browser_toolbar_url_view"
    )


}
