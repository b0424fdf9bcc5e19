/*
 * Gson-mapped holder for one domain string, read from key "domain".
 */
package com.evtevo.autofill.autofillservice.models

import com.google.gson.annotations.SerializedName

data class DomainResponse(
        @SerializedName("domain")
        val domain : String
): GSONModel
