/*
 * Builds vault credit card and note objects by passing every argument, in order, to the
 * IDSCManager singleton and returning its result. Both functions are @Synchronized in the same
 * companion, so calls through them run one at a time, and each declares
 * InvalidVaultPasswordException and VaultException for Java callers. Timestamp defaults are
 * evaluated on every call, so createdAt and lastUsedAt come from two separate reads of
 * IdscUtils.getUTCTimeInSeconds.
 */
package com.lanretro.util

import com.lanretro.helper.IDSCManager
import com.lanretro.idsc.data.type.SecureString
import com.lanretro.vault.data.CreditCard
import com.lanretro.vault.data.Note
import com.lanretro.vault.exception.InvalidVaultPasswordException
import com.lanretro.vault.exception.VaultException

class VaultObjectsUtil {

    companion object {

        /**
         * Every parameter has a default, so callers name only the fields they set; the others go
         * through as null, false or the current time.
         */
        @Synchronized
        @Throws(InvalidVaultPasswordException::class, VaultException::class)
        fun constructCreditCardObject(cardName: SecureString? = null, cardType: SecureString? = null, cardNumber: SecureString? = null, creditUserName: SecureString? = null, verificationCode: SecureString? = null, expirationMonth: SecureString? = null, expirationYear: SecureString? = null, cardComments: SecureString? = null, cvvOrCvc: SecureString? = null, cardPIN: SecureString? = null, identity: String? = null, favorite: Boolean? = false, secure: Boolean? = false, bankName: SecureString? = null, cardPin: SecureString? = null, createdAt: Long  = IdscUtils.getUTCTimeInSeconds(),  lastUsedAt: Long = IdscUtils.getUTCTimeInSeconds(), startMonth: SecureString? = null, startYear: SecureString? = null, guid: String = "") : CreditCard {
            val idscManager = IDSCManager.getInstance()
            return idscManager.constructCreditCardObject(cardName, cardType, cardNumber, creditUserName, verificationCode, expirationMonth, expirationYear, cardComments, cvvOrCvc, cardPIN,  identity, favorite, secure,  bankName, cardPin, createdAt, lastUsedAt, startMonth, startYear, guid)
        }


        /**
         * Same delegation for notes; guid defaults to an empty string as in the card builder.
         */
        @Synchronized
        @Throws(InvalidVaultPasswordException::class, VaultException::class)
        fun constructNoteObject(title: SecureString? = null, info: SecureString? = null, isFavoriteEnabled: Boolean? = false, isSecure: Boolean? = false, color: SecureString? = null, createdAt: Long =  IdscUtils.getUTCTimeInSeconds(),  lastUsedAt: Long = IdscUtils.getUTCTimeInSeconds(), guid:String = "") : com.lanretro.vault.data.Note {
            val idscManager = IDSCManager.getInstance()
            return idscManager.constructNoteObject(title, info, isFavoriteEnabled, isSecure, color, createdAt, lastUsedAt, guid)
        }
    }
}
