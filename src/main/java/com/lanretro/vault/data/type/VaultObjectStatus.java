/*
 * Four object states; ordinal() follows declaration order, so reordering the constants shifts it.
 */
package com.lanretro.vault.data.type;

public enum VaultObjectStatus {
    NORMAL,
    UPDATED,
    CREATE,
    DELETE
}
