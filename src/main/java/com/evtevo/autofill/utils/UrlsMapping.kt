package com.evtevo.autofill.utils

import android.text.TextUtils
import java.net.URI
import java.util.regex.Pattern

object UrlsMapping {
    private val TAG = UrlsMapping::class.java.simpleName

    fun hasProtocol(url: String): Boolean {
        val pattern = Pattern.compile("^(.\\w+)://.*")
        return pattern.matcher(url).matches()
    }


    fun getHost(getUrlOrPackage: String): String {

        if (TextUtils.isEmpty(getUrlOrPackage)) {
            return getUrlOrPackage
        }

        var urlOrPackage = getUrlOrPackage

        if (urlOrPackage.indexOf("http") != 0) {
            // add a scheme so that URI parsing finds the host
            urlOrPackage = "http://" + urlOrPackage
        }

        val cleansingRegex = "[\\?#].+".toRegex()
        val cleansingNoHeaders = "[^\\x20-\\x7e]".toRegex()
        val cleansingUrl = urlOrPackage.replace(cleansingRegex, "")
                .replace(cleansingNoHeaders, "")

        try {
            var firstUri = URI.create(cleansingUrl)
            var host = firstUri.host

            if (host != null && !TextUtils.isEmpty(host)) {
                if (host.startsWith("m.")) {
                    host = host.substring(2, host.length)
                }

                if (host.startsWith("www.")) {
                    host = host.substring(4, host.length)
                }
                return host
            } else {
                return cleansingUrl
            }

        } catch (e: IllegalArgumentException) {

            // On a parse failure, returns the prefixed text without the cleaning steps.
            return urlOrPackage

        }

    }


}
