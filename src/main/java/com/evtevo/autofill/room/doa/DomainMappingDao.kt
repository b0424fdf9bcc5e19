/*
 * Declares the queries on the mapping tables, and Room generates the implementation. Lookups start
 * from a domain, a package name or related-realm ids and lead to mapping rows. Room fills the
 * relation lists of DomainMapping with further queries keyed on the mapping id.
 */
package com.evtevo.autofill.room.doa

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evtevo.autofill.room.entities.DomainEntity
import com.evtevo.autofill.room.entities.DomainMapping
import com.evtevo.autofill.room.entities.DomainMappingEntity
import com.evtevo.autofill.room.entities.PackageEntity
import com.evtevo.autofill.room.entities.RelatedEntity

@Dao
interface DomainMappingDao {

    /**
     * Joins each domain row matching the given domain to its parent mapping. Room then fills the
     * embedded entity and loads that mapping's domains, packages and related realms by id.
     */
    @Query("SELECT tbl_domain_mapping.*, tbl_domain.*  FROM  tbl_domain INNER JOIN tbl_domain_mapping ON tbl_domain_mapping.id=tbl_domain.entityID  WHERE domain IS :domain")
    fun getAllMappingDomain(domain :String):List<DomainMapping>

    /**
     * REPLACE overwrites any row with the same primary key. The child tables declare foreign keys
     * on entityId, so insert mapping rows before their children.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @JvmSuppressWildcards
    fun insertAllDataMappingEntities(dataList:List<DomainMappingEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @JvmSuppressWildcards
    fun insertAllDataMappingDomain(dataList:List<DomainEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @JvmSuppressWildcards
    fun insertAllDataMappingPackages(dataList:List<PackageEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @JvmSuppressWildcards
    fun insertAllRelatedRealmsPackages(dataList:List<RelatedEntity>)

    /**
     * The child tables declare ON DELETE CASCADE on entityId, so their rows follow the deleted
     * mappings.
     */
    @Query("DELETE from tbl_domain_mapping")
    fun clearEntities()

    /**
     * Finds the entityId of a row with this domain and returns every domain sharing it, that row
     * included. An unknown domain yields an empty list.
     */
    @Query("SELECT * FROM tbl_domain WHERE entityId IS (SELECT entityId FROM tbl_domain WHERE domain IS :domain) ")
    fun getSubDomains(domain: String) :List<DomainEntity>

    @Query("SELECT * FROM tbl_package WHERE name IS :packageName")
    fun getPackagesByPackageName(packageName: String) :List<PackageEntity>

    @Query("SELECT * FROM tbl_package WHERE signature IS :hash AND name IS :packageName")
    fun getPackagesByHash(hash: String,packageName: String) :List<PackageEntity>

    /**
     * Selects related-realm rows whose relatedRealm is in ids, then returns the mapping that owns
     * each one.
     */
    @Query("SELECT tbl_domain_mapping.*, tbl_related_domains.*  FROM  tbl_related_domains INNER JOIN tbl_domain_mapping ON tbl_domain_mapping.id=tbl_related_domains.entityID  WHERE relatedRealm IN (:ids)")
    fun getRelatedDomainMapping(ids: Array<Int>) :List<DomainMapping>

    @Query("SELECT * FROM  tbl_domain_mapping WHERE id IN(:ids)")
    fun getMappingDomainByIds(ids: Array<Int>) :List<DomainMapping>

}
