/*
 * Lists the four kinds of operation that can be performed on a vault.
 */
package com.lanretro.vault;

enum VaultOperation {
    CREATE,
    SALT_ROTATE,
    CHANGE,
    DELETE
}
