package com.evtevo.autofill.model

/**
 * This model is used to list possible status for
 * VAULT STATUS
 * - NA_NOT_OK is not applicable
 * - VAULT_AUTH_NOT_OK
 * - VAULT_AUTH_OK
 */
enum class VaultStatus {
    /**
     * Only VAULT_AUTH_OK means the vault is authenticated.
     */
    NA_NOT_OK, VAULT_AUTH_NOT_OK, VAULT_AUTH_OK
}
