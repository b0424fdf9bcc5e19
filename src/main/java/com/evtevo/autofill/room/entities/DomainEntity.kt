/*
 * Stores one domain name for a mapping, linked by entityId to tbl_domain_mapping and removed with
 * it by cascade.
 */
package com.evtevo.autofill.room.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "tbl_domain", indices = [Index(value = ["localId"], unique = true),Index(value = ["entityId"])], foreignKeys = [androidx.room.ForeignKey(
    entity = DomainMappingEntity::class,
    parentColumns = ["id"],
    childColumns = ["entityId"],
    onDelete = ForeignKey.CASCADE

)])
data class DomainEntity (val entityId:Int, var domain:String){
    /**
     * When this is left at 0, Room assigns a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var localId: Int = 0
}
