package com.lanretro.vault;

/**
 * Delegate an online vault client may hold; no caller invokes a member on it yet.
 */
interface VaultClientDelegate {
}
