/*
 * Maps between Android package names and web domains in both directions, using links registered
 * through addLinkedDomain and otherwise reversing the dot-separated labels. The map is shared
 * state in this object, and the reverse lookup searches it linearly.
 */
package com.evtevo.autofill.utils

import android.text.TextUtils
import android.util.Log

object DomainMapping {

    private val TAG = DomainMapping::class.java.simpleName

    // Maps package names to their linked domains.
    private val domainMap = HashMap<String, String?>()

    /**
     * Matches values case-insensitively; null values never match, and when several packages share
     * a domain, the first one in HashMap iteration order wins.
     */
    private fun findPackageByDomain (url: String): String? {
        for (pair in domainMap) {
            val key = pair.key
            val value = pair.value
            if (value.equals(url, true)) return key
        }
        return null
    }

    /**
     * Reverses the dot-separated labels and drops the trailing dot, so com.example.app gives
     * app.example.com; a string without a dot comes back unchanged.
     */
    private fun reverseHostName (url: String) : String {
        var result = url
        if (!TextUtils.isEmpty(url) && url.contains(".")) {
            val builder = StringBuilder()
            val array = url.split(".")
            var i = array.size - 1
            while (i >= 0) {
                builder.append(array[i])
                builder.append(".")
                i--
            }
            builder.deleteCharAt(builder.length - 1)
            result = builder.toString()
        }
        return result
    }

    fun addLinkedDomain(packageName: String, linkedDomain: String?) {
        domainMap[packageName] = linkedDomain
    }

    // Return the domain for the given package name.
    // For packages without a linked domain, use the reversed package name (for example, com.example.app => app.example.com)
    fun getDomainForPackage(packageName: String): String? {
        Log.d(TAG, "getDomainForPackage $packageName")
        // containsKey keeps an explicit null mapping as null instead of falling back to the
        // reversed name.
        return if (domainMap.containsKey(packageName)) domainMap[packageName]
        else reverseHostName(packageName)
    }

    // Return the package name for the specified domain.
    fun getPackageName(url: String): String? {
        Log.d(TAG, "getPackageName for $url")
        if (TextUtils.isEmpty(url)) return null

        val packageName = findPackageByDomain(Util.getTld(url))
        if (!TextUtils.isEmpty(packageName)) return packageName

        val schema = when {
            url.startsWith("https://") -> "https://"
            url.startsWith("http://") -> "http://"
            else -> ""
        }

        val u = url.substring(schema.length).substringBefore('/').substringBefore('?').substringBefore('#').substringBefore(':')
        val name = reverseHostName(u)
        Log.d(TAG, "packageName $name mapped to $u")
        return name
    }


}
