/*
 * Gson-mapped record keyed by an integer id, holding optional lists of domains, packages and
 * related realm ids plus a notes string; equality, hashing and printing all depend on id alone.
 */
package com.evtevo.autofill.autofillservice.models

import com.google.gson.annotations.SerializedName

data class DomainMappingResponse(

        @SerializedName("id")
        val id : Int

): GSONModel {

        @SerializedName("domains")
        var domains : List<DomainResponse>? = null

        @SerializedName("packages")
        var packages : List<PackageResponse>? = null

        @SerializedName("related_realms")
        var relatedRealms : List<Int>? = null

        @SerializedName("notes")
        var notes : String? = null

        /**
         * Two instances with the same id are equal even when their domains, packages or notes
         * differ, and hashCode follows the same rule.
         */
        override fun equals(other: Any?): Boolean {
                if (other === this)
                        return true

                if (other !is DomainMappingResponse) {
                        return false
                }

                return this.id == other.id
        }

        override fun hashCode(): Int {
                return this.id.hashCode()
        }

        override fun toString(): String {
                return "DomainMappingResponse(id=$id)"
        }
}
