/*
 * Reads and writes Account as a flat JSON object with fixed snake_case keys. write emits all six
 * fields and stores the login date as milliseconds since the epoch. read accepts the keys in any
 * order, skips nulls, and replaces each missing value with an empty string or Date(0), so a read
 * always yields an Account.
 */
package com.evtevo.authenticator.account

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.util.Date

class AccountTypeAdapter : TypeAdapter<Account>() {
    override fun write(jsonWriter: JsonWriter?, account: Account?) {
        jsonWriter?.beginObject()
        // A null account still produces an empty object, {}.
        account?.let {
            jsonWriter?.name("username")?.value(it.userName)
            jsonWriter?.name("account_guid")?.value(it.accountGuid)
            jsonWriter?.name("first_name")?.value(it.firstName)
            jsonWriter?.name("last_name")?.value(it.lastName)
            jsonWriter?.name("idp")?.value(it.idp)
            jsonWriter?.name("last_login_date")?.value(it.lastLoginDate.time)
        }
        jsonWriter?.endObject()
    }

    override fun read(jsonReader: JsonReader?): Account {
        var userName: String?           = null
        var accountGuid: String?        = null
        var firstName: String?          = null
        var lastName: String?           = null
        var idp:String?                 = null
        var lastLoginDate: Date?        = null

        jsonReader?.beginObject()
        while (jsonReader?.hasNext() == true) {
            val name = jsonReader.nextName()
            // A null value is consumed and skipped, which leaves that field at its default.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull()
                continue
            }
            when(name) {
                "username"         -> userName = jsonReader.nextString()
                "account_guid"     -> accountGuid = jsonReader.nextString()
                "first_name"       -> firstName = jsonReader.nextString()
                "last_name"        -> lastName = jsonReader.nextString()
                "idp"              -> idp = jsonReader.nextString()
                "last_login_date"  -> lastLoginDate = Date(jsonReader.nextLong())
            }
        }
        jsonReader?.endObject()
        // For example, {"username":"a"} yields userName "a", every other string empty, and
        // lastLoginDate Date(0).
        return Account(
            userName ?: "",
            accountGuid ?: "",
            firstName ?: "",
            lastName ?: "",
            idp ?: "",
            lastLoginDate ?: Date(0))
    }
}
