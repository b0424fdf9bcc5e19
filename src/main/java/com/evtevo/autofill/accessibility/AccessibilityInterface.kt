/*
 * Declares what an implementer supplies: the autofill configuration and the current vault status.
 */
package com.evtevo.autofill.accessibility

import com.evtevo.autofill.model.AutofillConfig
import com.evtevo.autofill.model.VaultStatus

interface AccessibilityInterface {

    val autofillConfig: AutofillConfig

    fun isAuthenticated(): VaultStatus
}
