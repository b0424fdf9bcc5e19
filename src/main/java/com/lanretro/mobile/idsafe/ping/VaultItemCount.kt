/*
 * Holds a snapshot map of the vault's counts that readers take as a whole. Each update builds a
 * fresh map and swaps the reference in one write instead of changing the old map.
 */
package com.lanretro.mobile.idsafe.ping

import com.lanretro.vault.VaultManager

/**
 * The vault's item counts, under the names telemetry reports them with; null until the first
 * update, refreshed by updateItemCount while the vault is open.
 */
object VaultItemCount {

    @Volatile
    var itemCount: HashMap<String, Any>? = null
        private set

    fun updateItemCount() {
        val vaultManager = VaultManager.getInstance()
        // A closed vault leaves the previous snapshot, or null, in place.
        if (!vaultManager.isVaultOpen()) {
            return
        }
        val logins = vaultManager.getLoginCount()
        val addresses = vaultManager.getIdentityCount()
        val creditCards = vaultManager.getCreditCardCount()
        val bankAccounts = vaultManager.getBankAccountCount()
        val notes = vaultManager.getNoteCount()
        val authenticators = vaultManager.getAuthenticatorCount()
        val files = vaultManager.getFileCount()
        val tagged = vaultManager.getTaggedItemsCount()
        // The total excludes the distinct counts and the tagged count, which overlap the item
        // counts.
        val total = logins + addresses + creditCards + bankAccounts + notes + authenticators + files
        // The volatile write publishes the finished map to other threads. The untagged count is
        // clamped at zero, so a total of 10 with 12 tagged gives 0.
        itemCount = hashMapOf(
            "Total Logins" to logins,
            "Distinct Passwords" to vaultManager.distinctPasswordCount(),
            "Distinct Usernames" to vaultManager.distinctUserNameCount(),
            "Total Addresses" to addresses,
            "Total Credit Cards" to creditCards,
            "Total Bank Accounts" to bankAccounts,
            "Total Notes" to notes,
            "Total Authenticators" to authenticators,
            "Total Files" to files,
            "Total Items Tagged" to tagged,
            "Total Items Untagged" to maxOf(0, total - tagged)
        )
    }
}
