package com.lanretro.vault.data

/**
 * Supported sources for Vault recovery
 */
enum class RecoverySource(val type: String) {
    MOBILE("mobile"),
    WEB("web");
}
