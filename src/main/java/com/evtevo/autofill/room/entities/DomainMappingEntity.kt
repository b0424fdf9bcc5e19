/*
 * The parent row of the mapping tables. The caller supplies id, which is not generated, and notes
 * may be null.
 */
package com.evtevo.autofill.room.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "tbl_domain_mapping", indices = [Index(value = ["id"], unique = true)])
class DomainMappingEntity (@PrimaryKey val id:Int, var notes: String?)
