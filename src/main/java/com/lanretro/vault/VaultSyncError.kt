/*
 * An exception for a vault sync failure whose message is also the Exception message, with an
 * optional error code, request id and schema error text.
 */
package com.lanretro.vault

data class VaultSyncError(
    val errorMessage: String?,
    val errorCode: Int?,
    val requestId: String?,
    val schemaErrors: String?,
) :
    Exception(errorMessage) {

    /**
     * These constructors fill the omitted trailing fields with null; data-class equality compares
     * those fields too.
     */
    constructor(message: String?) : this(message, null, null, null)
    constructor(message: String?, errorCode: Int?) : this(message, errorCode, null, null)
    constructor(message: String?, errorCode: Int?, requestId: String?) : this(
        message,
        errorCode,
        requestId,
        null
    )
}
