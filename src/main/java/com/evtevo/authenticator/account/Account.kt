/*
 * Holds a user's identity record and converts it to and from JSON. Both directions build a Gson
 * instance with AccountTypeAdapter registered, so the adapter, not the SerializedName annotations,
 * decides the format, including the login date as epoch milliseconds.
 */
package com.evtevo.authenticator.account

import android.text.TextUtils
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import java.util.Date

class Account (
    @SerializedName("username") val userName: String,
    @SerializedName("account_guid") val accountGuid: String,
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String,
    @SerializedName("idp") val idp: String,
    @SerializedName("last_login_date") val lastLoginDate: Date
){
    // true when the identity provider is unset or "norton"
    internal fun isNorton() = TextUtils.isEmpty(idp) || "norton" == idp

    /**
     * A new Gson instance is built on every call, and the output is the same shape that fromJson
     * reads back.
     */
    fun toJson(): String {
        return GsonBuilder()
            .registerTypeAdapter(Account::class.java, AccountTypeAdapter())
            .create().toJson(this)
    }

    companion object {
        /**
         * Missing or null fields in the input come back as empty strings and a date of epoch zero,
         * through the adapter.
         */
        fun fromJson(json: String): Account {
            return GsonBuilder()
                .registerTypeAdapter(Account::class.java, AccountTypeAdapter())
                .create().fromJson(json, Account::class.java)
        }
    }
}
