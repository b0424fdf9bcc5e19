/*
 * Central factory for this module's collaborators: OIDC client builders, token stores, Volley
 * queues, encrypted and plain shared preferences, WorkManager, and a Gson that drops fields tagged
 * Exclude. The companion holds a replaceable instance, and several factory methods are open, so
 * tests can swap in a subclass. The other classes shown here reach these objects through
 * Provider.instance.
 */
package com.evtevo.authenticator.oidctoken

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting
import androidx.work.WorkManager
import com.android.volley.RequestQueue
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.evtevo.authenticator.oidctoken.volley.VolleyRequestHelper
import com.evtevo.securecache.SecureSharedPreference
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
@Suppress("unused", "MemberVisibilityCanBePrivate")

open class Provider {
	companion object {
		/**
		 * This is mutable so a test can assign a subclass, and callers read it on each use, so a
		 * replacement takes effect immediately.
		 */
		var instance: Provider = Provider()
	}

	open fun getOidcBuilder(context: Context, configOrTokenEndPoint: String): OidcClient.Builder {
		return OidcClient.Builder(context, configOrTokenEndPoint)
	}

	open fun getOidcTokens(context: Context): OidcTokens {
		return OidcTokens(context)
	}

	/**
	 * Each call creates a new queue, and the endpoint loader starts and stops its own queue.
	 */
	open fun getRequestQueue(context: Context): RequestQueue {
		return VolleyRequestHelper.newRequestQueue(context)
	}

	/**
	 * Every store uses the same file name, and only the keystore alias varies.
	 */
	fun getSecureSharedPreference(context: Context, keyStoreAlias: String): SecureSharedPreference {
		return SecureSharedPreference(context, "OIDC_SSOCache", keyStoreAlias)
	}

	fun getSharedPrefs(context: Context): SharedPreferences {
		return context.getSharedPreferences("OIDC", Context.MODE_PRIVATE)
	}

	fun getWorkManager(context: Context): WorkManager {
		return WorkManager.getInstance(context)
	}

	/**
	 * The custom getter builds a new Gson on every access, always with the same exclusion
	 * settings.
	 */
	val gson: Gson
		get() {
			val excludeAnnotationStrategy = ExcludeAnnotationStrategy()
			return GsonBuilder()
					.setExclusionStrategies(excludeAnnotationStrategy)
					.create()
		}

	/**
	 * Runtime retention is required because the strategy reads the annotation by reflection. The
	 * field target places it on the backing field that Gson inspects.
	 */
	@Target(AnnotationTarget.FIELD)
	@Retention(AnnotationRetention.RUNTIME)
	annotation class Exclude

	class ExcludeAnnotationStrategy : ExclusionStrategy {
		override fun shouldSkipClass(clazz: Class<*>?): Boolean = false

		/**
		 * Skipping happens per field only, and no whole class is ever excluded.
		 */
		override fun shouldSkipField(f: FieldAttributes): Boolean = f.getAnnotation(Exclude::class.java) != null
	}
}
