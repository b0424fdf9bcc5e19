/*
 * Links a mapping to a related realm id. getRelatedDomainMapping searches relatedRealm and returns
 * the owning mappings through entityId.
 */
package com.evtevo.autofill.room.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "tbl_related_domains", indices = [Index(value = ["localId"], unique = true), Index(value = ["entityId"])], foreignKeys = [androidx.room.ForeignKey(
    entity = DomainMappingEntity::class,
    parentColumns = ["id"],
    childColumns = ["entityId"],
    onDelete = ForeignKey.CASCADE

)])
data class RelatedEntity(val entityId:Int, val relatedRealm:Int) {
    /**
     * When this is left at 0, Room generates the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var localId: Int = 0
}
