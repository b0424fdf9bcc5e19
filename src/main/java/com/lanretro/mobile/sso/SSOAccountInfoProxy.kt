/*
 * Holds SSO account values as process-wide mutable fields, all null until assigned.
 */
package com.lanretro.mobile.sso

object SSOAccountInfoProxy {
    var id: String? = null
    var domain :Array<String>? = null
    var sso: String? = null
}
