/*
 * Defines immutable record types for each kind of vault item, such as logins, identities, notes,
 * cards, bank accounts, authenticators, files and breach records, grouped under one sealed class.
 * Each record's guid overrides the property of VaultDataObjectEntity. Most other fields default to
 * null, empty strings, false or 0L, so many records can be built from a guid alone. As data
 * classes they get value equality and copy, so changes are made by copying a record instead of
 * mutating it.
 */
package com.lanretro.vault.data

/**
 * The nested types implement VaultDataObjectEntity and are not subtypes of this class, so they are
 * grouped here by name only and a when over a VaultDataObject value cannot match them.
 */
sealed class VaultDataObject {
    /**
     * Besides guid, every field has a default. The password itself is not held here, only the
     * isPasswordEmpty flag.
     */
    data class Login(
        override val guid: String,
        val isFavorite: Boolean = false,
        val label: String? = null,
        val loginUrl: String? = null,
        val favIcon: String? = null,
        val isSecure: Boolean = false,
        val userName: String? = null,
        val isPasswordEmpty: Boolean = false,
        val lastUpdate: Long = 0L
    ) : VaultDataObjectEntity

    /**
     * The address is embedded as a whole optional record, so an identity without one simply keeps
     * address null.
     */
    data class Identity(
        override val guid: String,
        val cardNickName: String? = null,
        val firstName: String? = null,
        val lastName: String? = null,
        val isFavorite: Boolean = false,
        val isSecure: Boolean = false,
        val lastUpdate: Long = 0L,
        val address: Address? = null
    ) : VaultDataObjectEntity {
        /**
         * Address carries its own guid as a separate VaultDataObjectEntity, so it can be
         * identified apart from the identity holding it.
         */
        data class Address(
            override val guid: String,
            val address1: String? = null,
            val city: String? = null
        ) : VaultDataObjectEntity
    }

    /**
     * Unlike Login, these text fields are non-null and default to empty strings, so an absent
     * value reads as "" rather than null.
     */
    data class LoginHistory(
        override val guid: String,
        val associatedLoginId: String = "",
        val email: String = "",
        val userName: String = "",
        val password: String = "",
        val createdAt: Long = 0L,
        val lastUpdatedAt: Long = 0L
    ) : VaultDataObjectEntity

    data class Note(
        override val guid: String,
        val title: String? = null,
        val info: String? = null,
        val isFavorite: Boolean = false,
        val isSecure: Boolean = false,
        val lastUpdatedAt: Long = 0L
    ) : VaultDataObjectEntity

    /**
     * Expiration month and year are nullable strings, not numbers, so no range check happens in
     * this type.
     */
    data class Card(
        override val guid: String,
        val cardName: String? = null,
        val cardNumber: String? = null,
        val userName: String? = null,
        val isSecure: Boolean = false,
        val isFavorite: Boolean = false,
        val expirationMonth: String? = null,
        val expirationYear: String? = null,
        val createdAt: Long = 0L,
        val lastUsedAt: Long = 0L,
        val lastUpdatedAt: Long = 0L
    ) : VaultDataObjectEntity

    data class BankAccount(
        override val guid: String,
        val name: String? = null,
        val bankName: String? = null,
        val accountNumber: String? = null,
        val iBan: String? = null,
        val isFavorite: Boolean = false,
        val isSecure: Boolean = false,
        val lastUpdate: Long = 0L
    ) : VaultDataObjectEntity

    data class Authenticator(
        override val guid: String,
        val service: String = "",
        val userName: String = "",
        val key: String = "",
        val createdAt: Long = 0L,
        val lastUsedAt: Long = 0L,
        val lastUpdatedAt: Long = 0L
    ) : VaultDataObjectEntity

    /**
     * entityId and parentEntityType default to empty strings, so a file record can be built
     * without naming an owner.
     */
    data class File(
        override val guid: String,
        val name: String = "",
        val type: String = "",
        val entityId: String = "",
        val parentEntityType: String = "",
        val createdAt: Long = 0L,
        val lastUsedAt: Long = 0L,
        val lastUpdatedAt: Long = 0L
    ) : VaultDataObjectEntity

    data class PasswordBreach(
        override val guid: String,
        val password: String = "",
        val domain: String = "",
        val type: String = "",
        val breachId: String = "",
        val breachTimestamp: Long = 0L,
        val createdAt: Long = 0L,
        val lastUsedAt: Long = 0L,
        val lastUpdatedAt: Long = 0L
    ): VaultDataObjectEntity

    /**
     * associatedLoginId, breachIgnoreType and breachId have no defaults and must be supplied; only
     * the timestamps are optional.
     */
    data class LoginIgnoredBreach(
        override val guid: String,
        val associatedLoginId: String,
        val breachIgnoreType: String,
        val breachId: String,
        val createdAt: Long = 0L,
        val lastUsedAt: Long = 0L,
        val lastUpdatedAt: Long = 0L
    ): VaultDataObjectEntity

    data class DeletedUnknownBreach(
        override val guid: String,
        val breachKey: String,
        val createdAt: Long = 0L,
        val lastUsedAt: Long = 0L,
        val lastUpdatedAt: Long = 0L
    ): VaultDataObjectEntity

    /**
     * loginUrl is nullable but has no default, so callers must pass it explicitly, even as null;
     * visible is likewise required.
     */
    data class AssociatedUrl(
        override val guid: String,
        val associatedLoginId: String,
        val associatedDomain: String,
        val loginUrl: String?,
        val visible: Boolean,
        val createdAt: Long = 0L,
        val lastUsedAt: Long = 0L,
        val lastUpdatedAt: Long = 0L
    ): VaultDataObjectEntity

    /**
     * Tag holds only its guid, so two tags are equal exactly when their guids match.
     */
    data class Tag(
        override val guid: String
    ) : VaultDataObjectEntity
}
