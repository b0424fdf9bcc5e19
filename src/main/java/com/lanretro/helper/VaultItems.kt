/*
 * Holds vault records grouped by kind in one data-class value, with one list per kind, and each
 * list is empty unless one is given.
 */
package com.lanretro.helper

import com.lanretro.vault.data.VaultDataObject
import com.lanretro.vault.data.VaultDataObjectEntity

/**
 * copy() copies only the list references. logins, notes, identity, cards, bankAccount and favorite
 * can be reassigned in place, while the other lists change only through copy(). favorite holds
 * VaultDataObjectEntity values, not a VaultDataObject subtype.
 */
data class VaultItems(
    var logins: List<VaultDataObject.Login> = emptyList(),
    var notes: List<VaultDataObject.Note> = emptyList(),
    var identity: List<VaultDataObject.Identity> = emptyList(),
    var cards: List<VaultDataObject.Card> = emptyList(),
    var bankAccount: List<VaultDataObject.BankAccount> = emptyList(),
    val loginsHistory: List<VaultDataObject.LoginHistory> = emptyList(),
    val authenticators: List<VaultDataObject.Authenticator> = emptyList(),
    val files: List<VaultDataObject.File> = emptyList(),
    val passwordBreaches: List<VaultDataObject.PasswordBreach> = emptyList(),
    val deletedUnknownBreaches: List<VaultDataObject.DeletedUnknownBreach> = emptyList(),
    val loginIgnoredBreaches: List<VaultDataObject.LoginIgnoredBreach> = emptyList(),
    val associatedUrls: List<VaultDataObject.AssociatedUrl> = emptyList(),
    val tags: List<VaultDataObject.Tag> = emptyList(),
    var favorite: List<VaultDataObjectEntity> = emptyList(),
)
