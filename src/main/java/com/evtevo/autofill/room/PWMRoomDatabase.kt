/*
 * Holds the Room database for domain mappings and their domain, package and related-realm rows.
 * Callers get a handle through getDatabase and reach every query through domainMappingDao.
 */
package com.evtevo.autofill.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.evtevo.autofill.room.doa.DomainMappingDao
import com.evtevo.autofill.room.entities.DomainEntity
import com.evtevo.autofill.room.entities.DomainMappingEntity
import com.evtevo.autofill.room.entities.PackageEntity
import com.evtevo.autofill.room.entities.RelatedEntity

@Database(
    entities = [DomainMappingEntity::class, DomainEntity::class,PackageEntity::class, RelatedEntity::class],
    version = 1,
    exportSchema = false
)
abstract class PWMRoomDatabase : RoomDatabase() {

    /**
     * Room generates the body; the returned DAO carries all reads and writes on the four tables.
     */
    abstract fun domainMappingDao(): DomainMappingDao

    companion object {
        @Volatile
        private var databaseInstance: PWMRoomDatabase? = null

        /**
         * Returns the cached instance when there is one. Otherwise it builds a database file named
         * pmanager under the lock and caches it. It uses the application context so that no
         * Activity is kept alive.
         */
        fun getDatabase(context: Context): PWMRoomDatabase {
            val tempInstance = databaseInstance
            if (tempInstance != null) {
                return tempInstance
            }
            synchronized(this) {
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    PWMRoomDatabase::class.java,
                    "pmanager"
                ).build()
                databaseInstance = instance
                return instance
            }
        }
    }

}
