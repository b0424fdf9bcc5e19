/*
 * A read model, not a table: one mapping row plus its child rows, which Room assembles from query
 * results.
 */
package com.evtevo.autofill.room.entities

import androidx.room.Embedded
import androidx.room.Relation

class DomainMapping {
    @Embedded
    var entity:DomainMappingEntity? = null
    /**
     * Each relation loads the rows whose entityId equals the embedded id, using a separate query
     * for each list.
     */
    @Relation(
        parentColumn = "id",
        entityColumn = "entityId"
    )
    var domains:List<DomainEntity> = arrayListOf()
    @Relation(
        parentColumn = "id",
        entityColumn = "entityId"
    )
    var packages:List<PackageEntity> = arrayListOf()
    @Relation(
        parentColumn = "id",
        entityColumn = "entityId"
    )
    var relatedRealms :List<RelatedEntity> = arrayListOf()


    override fun toString(): String {
        return "DomainMapping(entity=$entity, domains=$domains, packages=$packages, relatedRealms=$relatedRealms)"
    }
}
