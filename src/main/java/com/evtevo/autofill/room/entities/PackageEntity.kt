/*
 * Stores an app package name and signature for a mapping. getPackagesByHash matches both columns,
 * and rows are deleted along with their mapping.
 */
package com.evtevo.autofill.room.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "tbl_package", indices = [Index(value = ["localId"], unique = true), Index(value = ["entityId"])], foreignKeys = [androidx.room.ForeignKey(
    entity = DomainMappingEntity::class,
    parentColumns = ["id"],
    childColumns = ["entityId"],
    onDelete = ForeignKey.CASCADE

)])
data class PackageEntity(val entityId:Int, val name:String, val signature:String) {
    /**
     * When this is left at 0, Room assigns a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var localId: Int = 0
}
