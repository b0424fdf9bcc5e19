/*
 * Loads license_info.properties from the app assets once, into a process-wide singleton. init
 * builds it with double-checked locking on the companion, so later calls return the first instance
 * and ignore their context. getInstance returns null until init has run.
 */
package com.lanretro.mobile.idsafe

import android.content.Context
import android.util.Log
import java.util.Properties

class ResourceManager private constructor(context: Context) {
    private val properties = Properties()

    init {
        try {
            val inputStream = context.assets.open("license_info.properties")
            properties.load(inputStream)
        } catch (e: Exception) {
            Log.d("ResourceManager", e.message.toString())
        }
    }

    fun getLicenseInfoProperties(): Properties = properties

    companion object {
        @Volatile
        private var instance: ResourceManager? = null

        fun getInstance(): ResourceManager? {
            return instance
        }

        fun init(context: Context): ResourceManager {
            return instance ?: synchronized(this) {
                instance ?: ResourceManager(context).also { instance = it }
            }
        }
    }
}
