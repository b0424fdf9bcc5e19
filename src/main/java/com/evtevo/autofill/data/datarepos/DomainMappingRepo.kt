package com.evtevo.autofill.data.datarepos

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evtevo.autofill.AutofillSDK
import com.evtevo.autofill.R
import com.evtevo.autofill.autofillservice.models.DomainMappingResponse
import com.evtevo.autofill.room.doa.DomainMappingDao
import com.evtevo.autofill.room.entities.DomainEntity
import com.evtevo.autofill.room.entities.DomainMapping
import com.evtevo.autofill.room.entities.DomainMappingEntity
import com.evtevo.autofill.room.entities.PackageEntity
import com.evtevo.autofill.room.entities.RelatedEntity
import com.evtevo.autofill.utils.DomainMapping as DomainMappingUtils
import com.evtevo.autofill.utils.SharedPreferencesUtilities
import com.evtevo.autofill.utils.Store
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DomainMappingRepo(private val dao: DomainMappingDao) {
    private val tag = DomainMappingRepo::class.java.simpleName
    private val populatedFlagKey = "db_populated_v4"

    /**
     * Insert the mapping responses into db.
     * @param list List of DomainMappingResponse object, which we will insert into multiple room entity tables
     * @param clearDb True for overriding older data, false for appending new data
     */
    private fun saveMappings(list: ArrayList<DomainMappingResponse?>, clearDb: Boolean = true) {
        val entityList: ArrayList<DomainMappingEntity> = ArrayList()
        val domainList: ArrayList<DomainEntity> = ArrayList()
        val packageList: ArrayList<PackageEntity> = ArrayList()
        val relatedList: ArrayList<RelatedEntity> = ArrayList()

        // Null entries from the JSON array are skipped, and an item with no domains, packages or
        // related realms still yields its DomainMappingEntity row.
        list.forEach { item ->
            item?.let {
                val entity = DomainMappingEntity(item.id, item.notes)
                if (item.domains.isNullOrEmpty().not()) {
                    item.domains?.forEach domain@{
                        domainList.add(DomainEntity(item.id, it.domain))
                    }
                }
                if (item.packages.isNullOrEmpty().not()) {
                    item.packages?.forEach packages@{
                        packageList.add(PackageEntity(item.id, it.name, it.signature))
                    }
                }
                if (item.relatedRealms.isNullOrEmpty().not()) {
                    item.relatedRealms?.forEach related@{
                        relatedList.add(RelatedEntity(item.id, it))
                    }
                }
                entityList.add(entity)
                return@let
            }
        }
        // Clearing runs after the lists are built, so the old rows are removed only once the input
        // has been converted; callers that pass false keep the existing rows and append.
        if (clearDb) {
            dao.clearEntities()
        }
        // The parent entities are inserted before the domain, package and related rows, since each
        // of those rows refers to its parent by item.id.
        dao.insertAllDataMappingEntities(entityList)
        dao.insertAllDataMappingDomain(domainList)
        dao.insertAllDataMappingPackages(packageList)
        dao.insertAllRelatedRealmsPackages(relatedList)
    }

    suspend fun getMappingDomains(packageName: String, hash: String): List<DomainMapping> {
        return withContext(Dispatchers.IO) {
            // Step one finds the entity ids whose package row matches both the package name and
            // the signature hash.
            val searchedResultList = dao.getPackagesByHash(hash = hash, packageName = packageName)
            val idsSet = mutableSetOf<Int>()
            searchedResultList.forEach { entity ->
                idsSet.add(entity.entityId)
            }
            val domainResult = dao.getMappingDomainByIds(idsSet.toTypedArray())
            // The set is reused for the second lookup, so it must be cleared or the first-step ids
            // would leak into the related-realm query.
            idsSet.clear()
            domainResult.forEach { entity ->
                idsSet.add(entity.entity!!.id)
            }
            val relatedResult = dao.getRelatedDomainMapping(idsSet.toTypedArray())
            val finalList = mutableListOf<DomainMapping>()
            finalList.addAll(domainResult)
            // Direct matches come first and related-realm matches follow, so getDomains lists the
            // directly mapped domains ahead of the related ones.
            finalList.addAll(relatedResult)
            finalList
        }
    }

    /**
     * Finds the subdomains stored in the local database for the provided domain
     * @param domain: domain to look up
     * @return List of the matching domain strings
     */
    suspend fun getSubDomains(domain: String): List<String> {
        return withContext(Dispatchers.IO) {
            dao.getSubDomains(domain).getDomainList()
        }
    }

    /**
     * Checking whether a certain domain is present in the local database or not
     */
    fun isDomainExistsInDb(domain: String): Boolean {
        // The query result counts as a match only when it is non-null and has at least one row.
        return dao.getAllMappingDomain(domain).isNullOrEmpty().not()
    }

    /**
     * Finds the associated domains for the provided request package name and hash value,
     * the predicted domains will return as a value with a boolean to know whether the domains are found in local db or list may have mapped domains
     *
     */
    fun findDomainMappingsInLocalDb(packageName: String, hash: String, callback: (domainMappings: List<String>?, dbMatch: Boolean) -> Unit) {
        // The lookups run on IO inside the suspend helpers, while the callback is always invoked
        // on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            val domainMappingsList = getMappingDomains(packageName, hash)
            Log.d(tag, "domainMappingsList size=: ${domainMappingsList.joinToString { it.toString() }}")
            if (domainMappingsList.isNotEmpty()) {
                val domains = domainMappingsList.getDomains()
                Log.d(tag, "domains list: $domains")
                callback(domains, true)
            } else {
                // With no mapping for this hash, a stored row for the same package under another
                // signature stops the fallback, and the callback gets null instead of a domain
                // derived from the package name.
                if (isPackageNameAssociatedToAnotherSignature(packageName, hash)) {
                    callback(null, false)
                } else {
                    val domain = DomainMappingUtils.getDomainForPackage(packageName)
                    if (domain != null) {
                        // The boolean is false because this domain comes from the package-name
                        // fallback rather than from a database match.
                        callback(listOf(domain), false)
                    } else {
                        callback(null, false)
                    }
                }
            }
        }
    }

    /**
     * Checks whether the request package name is stored in local db with a signature other than the provided hash
     */
    private suspend fun isPackageNameAssociatedToAnotherSignature(packageName: String, hash: String): Boolean {
        return withContext(Dispatchers.IO) {
            val packageNamesResultList = dao.getPackagesByPackageName(packageName)
            // The check returns false when no stored row exists for the package name, and also
            // when every stored row matches the hash.
            val differentSignatureFlag = packageNamesResultList.any { entity ->
                return@any entity.signature != hash
            }
            Log.d(tag, "isPackageNameAssociatedToAnotherSignature:$differentSignatureFlag packageName: $packageName hash: $hash")
            differentSignatureFlag
        }
    }

    /**
     * Loading of domain mapping json file and sharedLogin file, if they have not been loaded yet
     * This job will be executed through Coroutine and thread is IO
     *
     */
    fun loadDomainMappingDB() {
        GlobalScope.launch(Dispatchers.IO) {
            // The key carries a version suffix, so a different key value makes every install treat
            // the database as empty and reload both raw files.
            if (SharedPreferencesUtilities.getBoolean(AutofillSDK.appInstance, populatedFlagKey, false)) {
                return@launch
            }
            val dMapField = Store.readFile(R.raw.domain_db)
            // Each raw file is parsed separately and concatenated, so an id present in both files
            // produces two DomainMappingEntity rows with that id.
            val sharedLoginField = Store.readFile(R.raw.shared_login_domain_db)

            val gson = Gson()
            val type2 = object : TypeToken<ArrayList<DomainMappingResponse?>?>() {
            }.type
            val inputDataList = gson.fromJson<ArrayList<DomainMappingResponse?>>(dMapField, type2)
            inputDataList.addAll(gson.fromJson<ArrayList<DomainMappingResponse?>>(sharedLoginField, type2))
            saveMappings(inputDataList)
            // The flag is written only after saveMappings returns; if parsing or an insert throws,
            // the flag stays false and the next call repeats the whole load.
            SharedPreferencesUtilities.putBoolean(AutofillSDK.appInstance, populatedFlagKey, true)
        }
    }

}

fun List<DomainEntity>.getDomainList(): List<String> {
    val domainList = mutableListOf<String>()
    this.forEach { entity ->
        domainList.add(entity.domain)
    }
    return domainList
}

/**
 * Flattens the mappings in list order, for example two mappings with two and one domains give
 * three strings, and duplicates are kept.
 */
fun List<DomainMapping>.getDomains(): List<String> {
    val domainList = mutableListOf<String>()
    this.forEach { domainMapping ->
        domainMapping.domains.forEach { domainEntity ->
            domainList.add(domainEntity.domain)
        }
    }
    return domainList
}
