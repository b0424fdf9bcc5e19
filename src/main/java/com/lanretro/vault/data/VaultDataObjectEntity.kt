/*
 * Declares a contract for data objects that expose a string guid.
 */
package com.lanretro.vault.data

interface VaultDataObjectEntity {
    val guid: String
}
