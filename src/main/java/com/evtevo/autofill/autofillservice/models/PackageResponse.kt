/*
 * Gson-mapped pair of a package name and its signature string.
 */
package com.evtevo.autofill.autofillservice.models

import com.google.gson.annotations.SerializedName

data class PackageResponse(
    @SerializedName("name")
    val name: String,
    @SerializedName("signature")
    val signature: String
): GSONModel
