package com.evtevo.autofill.model

import android.widget.RemoteViews

import com.evtevo.autofill.autofillservice.auth.AutofillVaultInterface

/**
 * This class abstracts all autofill configurable behavior and values
 *
 * This is agnostic of the various stakeholders and pass key information
 * to the abstraction layers
 *
 */
class AutofillConfig {

    /**
     * Implementation specific details for your vault application. When developing your related autofill
     * service ensure you override all properties prior to building your application.
     */
    var datasetRemoteViews: RemoteViews? = null
    /**
     * Zero is the default for both icon ids and means no resource has been assigned; set them
     * before the service shows its views.
     */
    var imeIconID: Int = 0
    var formFloatingIcon: Int = 0
    /**
     * Stays null until the vault application assigns it.
     */
    var vaultInterface: AutofillVaultInterface? = null
    var authActivity: Class<*>? = null
}
