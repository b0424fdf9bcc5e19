/*
 * Package-private enum naming two key kinds: a vault key and a challenge key.
 */
package com.lanretro.vault;

enum VaultKeyType {
	VAULT_KEY,
    CHALLENGE_KEY
}
