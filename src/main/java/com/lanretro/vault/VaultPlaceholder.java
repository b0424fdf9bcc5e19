/*
 * Declares an empty public final class with no members, so it cannot be subclassed.
 */
package com.lanretro.vault;

public final class VaultPlaceholder {
}
