/*
 * Describes a serializable form that carries a package name, a URL and free string properties
 * stored and read by key.
 */
package com.evtevo.autofill.model

import java.io.Serializable

interface IForm : Serializable {

    val packageName: String?

    val url: String?

    fun setProperty(key: String?, value: String?): String?

    fun getProperty(key: String?): String?

    companion object {
        // Key names callers can pass to setProperty and getProperty.
        const val USER_NAME = "username"
        const val PASSWORD = "password"
        const val ITEM_GUID = "itemGuid"
        const val ITEMNAME = "itemName"
    }
}
