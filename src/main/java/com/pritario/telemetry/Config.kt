/*
 * Carries the settings for one telemetry backend; Telemetry.initialize picks the backend by
 * serviceType and passes the whole Config to it. The primary constructor leaves every other field
 * null or false.
 */
package com.pritario.telemetry

import com.pritario.telemetry.mixpanel.PingExtraProperties

class Config(val serviceType: ServiceType) {
    var token: String? = null
    var superProperties: Map<String, Any>? = null
    var extraPropertiesDelegate: PingExtraProperties? = null
    var instanceName: String? = null
    var isAnonymous = false

    /**
     * Fills every field at once; unlike the primary constructor, it needs a non-null token.
     */
    constructor(
        serviceType: ServiceType,
        token: String,
        superProperties: Map<String, Any>?,
        extraPropertiesDelegate: PingExtraProperties?,
        instanceName: String?,
        isAnonymous: Boolean = false

    ) : this(serviceType) {
        this.token = token
        this.superProperties = superProperties
        this.extraPropertiesDelegate = extraPropertiesDelegate
        this.instanceName = instanceName
        this.isAnonymous = isAnonymous
    }
}
