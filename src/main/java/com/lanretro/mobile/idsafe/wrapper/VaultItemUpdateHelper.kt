/*
 * Changes the favorite flag of one stored vault item by saving the whole item again. setFavorite
 * dispatches on a type string to one of five update methods. Each method reads every field of the
 * item from VaultManager by guid and field index, wraps most values in SecureString and hands
 * them, together with the new favorite value, to that type's background task. The task reports
 * back through VaultItemCRUDCallback, which forwards the outcome to the JS callbacks. Each value
 * reaches the task only by its position in the execute call, so reordering those arguments changes
 * which value lands where.
 */
package com.lanretro.mobile.idsafe.wrapper

import android.content.Context
import android.text.TextUtils
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.lanretro.helper.VaultsLoader
import com.lanretro.idsc.data.type.SecureString
import com.lanretro.mobile.idsafe.ui.IdentitiesBackgroundTask
import com.lanretro.mobile.idsafe.ui.LoginBackgroundTask
import com.lanretro.mobile.idsafe.ui.NotesBackgroundTask
import com.lanretro.mobile.idsafe.ui.tasks.BankAccountBackgroundTask
import com.lanretro.mobile.idsafe.ui.tasks.CreditCardBackgroundTask
import com.lanretro.mobile.idsafe.ui.tasks.VaultItemCRUDListener
import com.lanretro.vault.VaultManager
import com.lanretro.vault.data.IdscObject

/**
 * A helper class which deals with the update scenario of individual items related to the
 * vault. Applicable items are logins, notes, bank accounts, addresses and
 * credit cards.
 *
 */
class VaultItemUpdateHelper(val context: Context) {

    /**
     * Fetched on first use and then shared by every update method.
     */
    private val vaultManager: VaultManager by lazy {
        VaultManager.getInstance()
    }

    /**
     * A null guid fails at once. Type matching is exact and case-sensitive, and a type other than
     * the five listed invokes neither callback, so the JS side gets no answer. A null isFavorite
     * is passed through unchanged.
     */
    fun setFavorite(guid: String?, vaultItemType: String?, isFavorite: Boolean?,
                    successCallback: Callback?, failureCallback: Callback?) {
        if (guid == null) {
            failureCallback?.invoke()
            return
        }

        when(vaultItemType) {
            "login" -> {
                updateLogin(guid, isFavorite, successCallback, failureCallback)
            }
            "address" -> {
                updateAddress(guid, isFavorite, successCallback, failureCallback)
            }
            "bankAc" -> {
                updateBankAccount(guid, isFavorite, successCallback, failureCallback)
            }
            "creditCard" -> {
                updateCreditCard(guid, isFavorite, successCallback, failureCallback)
            }
            "note" -> {
                updateNote(guid, isFavorite, successCallback, failureCallback)
            }
        }
    }

    /**
     * This wrapper responsible to pass the vault related item update acknowledgement to JS layer
     */
    class VaultItemCRUDCallback(val successCallback: Callback?, val failureCallback: Callback?,
                                val paramMap: ReadableMap?) : VaultItemCRUDListener {
        /**
         * When result has an id and paramMap is set, the reply is a copy of paramMap plus guid and
         * lastUpdate. For example, {name:"x"} with id "g1" and lastUpdate 5 gives {name:"x",
         * guid:"g1", lastUpdate:5.0}. lastUpdate is left out when it is null. Without paramMap,
         * which is the case for every callback this helper builds, success receives true. A null
         * result or null id goes to failure.
         */
        override fun onAddItemResult(result: IdscObject?) {
            if (result?.id != null) {
                paramMap?.run {
                    val params = Arguments.createMap().apply {
                        merge(paramMap)
                        putString("guid", result.id)
                        result.lastUpdate?.run {
                            putDouble("lastUpdate", this.toDouble())
                        }
                    }
                    successCallback?.invoke(params)
                }?: successCallback?.invoke(true)
            } else {
                failureCallback?.invoke()
            }
        }

        /**
         * The Boolean goes to success even when it is false; only onItemCRUDError reaches
         * failureCallback.
         */
        override fun onUpdateItemResult(result: Boolean) {
            successCallback?.invoke(result)
        }

        override fun onItemCRUDError() {
            failureCallback?.invoke()
        }

        override fun onDeleteItemResult(result: Boolean) {
            successCallback?.invoke(result)
        }

    }

    /**
     * Reads every stored address field, so the save writes back the same values with only favorite
     * taken from the caller. The guid check repeats the one in setFavorite as a guard for any
     * direct caller.
     */
    private fun updateAddress(
        guid: String?,
        favorite: Boolean?,
        successCallback: Callback?,
        failureCallback: Callback?
    ) {

        guid ?: run {
            failureCallback?.invoke()
            return
        }
        val contentType = VaultsLoader.VaultDataType.ADDRESSES

        val response = SecureString(vaultManager.getVaultDataByGuid(guid,
            1,
            contentType))

        // toBoolean yields true only for "true" in any letter case; an empty or other value gives
        // false.
        val deleted = vaultManager.getVaultDataByGuid(guid, 11, contentType).toBoolean()

        val accessed = SecureString(vaultManager.getVaultDataByGuid(guid, 19,
            contentType))

        // These two are kept as raw strings here and wrapped in SecureString only inside the
        // execute call.
        val addressType = vaultManager.getVaultDataByGuid(guid, 2, contentType)
        val addressLabel = vaultManager.getVaultDataByGuid(guid, 3, contentType)

        val companyName = SecureString(vaultManager.getVaultDataByGuid(guid, 7,
            contentType))
        val country = SecureString(vaultManager.getVaultDataByGuid(guid, 8, contentType))

        val address1 = SecureString(vaultManager.getVaultDataByGuid(guid, 9, contentType))

        val address2 = SecureString(vaultManager.getVaultDataByGuid(guid, 17, contentType))

        val address3 = SecureString(vaultManager.getVaultDataByGuid(guid, 18, contentType))

        val address4 = SecureString(vaultManager.getVaultDataByGuid(guid, 41, contentType))

        val address5 = SecureString(vaultManager.getVaultDataByGuid(guid, 36, contentType))

        val address6 = SecureString(vaultManager.getVaultDataByGuid(guid, 16, contentType))

        val phone4 = SecureString(vaultManager.getVaultDataByGuid(guid, 20, contentType))

        val phone5 = SecureString(vaultManager.getVaultDataByGuid(guid, 21, contentType))

        val firstName = SecureString(vaultManager.getVaultDataByGuid(guid, 4, contentType))

        val middleName = SecureString(vaultManager.getVaultDataByGuid(guid, 5, contentType))

        val lastName = SecureString(vaultManager.getVaultDataByGuid(guid, 6, contentType))

        val birthDate = SecureString(vaultManager.getVaultDataByGuid(guid, 12, contentType))

        // An empty stored value is passed on as null
        val addressSaveState = vaultManager.getVaultDataByGuid(guid, 10, contentType)
        // A non-empty value is parsed like the flags above, so the task receives true, false or
        // null.
        val checkSaveState = if (TextUtils.isEmpty(addressSaveState)) null else addressSaveState.toBoolean()

        val phone1 = SecureString(vaultManager.getVaultDataByGuid(guid, 14, contentType))

        val phone2 = SecureString(vaultManager.getVaultDataByGuid(guid, 15, contentType))

        val phone3 = SecureString(vaultManager.getVaultDataByGuid(guid, 13, contentType))

        val emails = SecureString(vaultManager.getVaultDataByGuid(guid, 25, contentType))

        val website = SecureString(vaultManager.getVaultDataByGuid(guid, 26, contentType))

        val socialSecurity = SecureString(vaultManager.getVaultDataByGuid(guid, 27,
            contentType))

        val accountNumber = SecureString(vaultManager.getVaultDataByGuid(guid, 28,
            contentType))

        val savedContactInfoGuid = SecureString(vaultManager.getVaultDataByGuid(guid, 29,
                contentType))

        val customField1 = SecureString(vaultManager.getVaultDataByGuid(guid, 37, contentType))

        val customField2 = SecureString(vaultManager.getVaultDataByGuid(guid, 38, contentType))

        val customField3 = SecureString(vaultManager.getVaultDataByGuid(guid, 39, contentType))
        // The argument order differs from the read order above. For example, phone3 comes before
        // phone1, and customField1 follows customField3. Each value is therefore placed by its
        // position in this list, not by the order it was read.
        IdentitiesBackgroundTask(VaultItemCRUDCallback(successCallback, failureCallback,
            null)).execute(
            1,
            guid,
            response,
            SecureString(addressType),
            SecureString(addressLabel),
            firstName,
            middleName,
            lastName,
            companyName,
            country,
            address1,
            checkSaveState,
            deleted,
            birthDate,
            phone3,
            phone1,
            phone2,
            address6,
            address2,
            address3,
            address4,
            address5,
            accessed,
            phone4,
            phone5,
            website,
            socialSecurity,
            accountNumber,
            savedContactInfoGuid,
            customField2,
            customField3,
            customField1,
            emails,
            favorite

        )
    }

    /**
     * Like updateAddress, but for the WALLET_BANK type. Every field is re-read so that only the
     * favorite value changes on save.
     */
    private fun updateBankAccount(
        guid: String?,
        favorite: Boolean?,
        successCallback: Callback?,
        failureCallback: Callback?
    ) {

        guid ?: run {
            failureCallback?.invoke()
            return
        }

        val contentType = VaultsLoader.VaultDataType.WALLET_BANK
        val response = SecureString(vaultManager.getVaultDataByGuid(guid, 4,
            contentType))

        val rountingNum = SecureString(vaultManager.getVaultDataByGuid(guid, 5,
            contentType))

        val accSavingsName = SecureString(vaultManager.getVaultDataByGuid(guid, 1,
            contentType))

        val accSavingsType = SecureString(vaultManager.getVaultDataByGuid(guid, 3,
            contentType))

        val accSavingsNum = SecureString(vaultManager.getVaultDataByGuid(guid, 2,
            contentType))

        // Parsed with toBoolean, so any stored text other than "true" in some letter case gives
        // false.
        val deleted = vaultManager.getVaultDataByGuid(guid, 8, contentType).toBoolean()

        val checkNum = SecureString(vaultManager.getVaultDataByGuid(guid, 13,
            contentType))

        val pinNum = SecureString(vaultManager.getVaultDataByGuid(guid, 14,
            contentType))

        // favorite comes before deleted in this list, whereas updateAddress puts favorite last.
        // Each task has its own positional layout.
        BankAccountBackgroundTask(VaultItemCRUDCallback(successCallback, failureCallback, null)).execute(
            1,
            guid,
            response,
            rountingNum,
            accSavingsName,
            accSavingsType,
            accSavingsNum,
            checkNum,
            pinNum,
            favorite,
            deleted
	    )
    }

    /**
     * guid is declared non-null here, so the let block always runs and no failure path exists.
     */
    private fun updateLogin(
        guid: String,
        favorite: Boolean?,
        successCallback: Callback?,
        failureCallback: Callback?
    ) {

        guid?.let {
            val contentType = VaultsLoader.VaultDataType.LOGINS

            val username = SecureString(vaultManager.getVaultDataByGuid(it, 2,
                contentType))

            val password = SecureString(vaultManager.getVaultDataByGuid(it, 3,
                contentType))

            val tag = SecureString(vaultManager.getVaultDataByGuid(it, 1,
                contentType))

            val hostName = SecureString(vaultManager.getVaultDataByGuid(it, 4,
                contentType))

            // The three flags are parsed with toBoolean; any stored text other than "true" in some
            // letter case gives false.
            val hasQuestions = vaultManager.getVaultDataByGuid(it, 10,
                contentType).toBoolean()

            val deleted = vaultManager.getVaultDataByGuid(it, 11,
                contentType).toBoolean()

            val bookmarked = vaultManager.getVaultDataByGuid(it, 9,
                contentType).toBoolean()

            val accessed = SecureString(vaultManager.getVaultDataByGuid(it, 12,
                contentType))

            // The first argument here is 4, while the other update methods pass 1 in that slot.
            LoginBackgroundTask(VaultItemCRUDCallback(successCallback, failureCallback, null)).execute(4,
                it,
                tag,
                username,
                password,
                hostName,
                favorite,
                hasQuestions,
                deleted,
                bookmarked,
                accessed)
        }
    }

    /**
     * Notes carry only a tag, the data and the deleted flag besides favorite, so this is the
     * smallest re-save.
     */
    private fun updateNote(
        guid: String?,
        favorite: Boolean?,
        successCallback: Callback?,
        failureCallback: Callback?
    ) {

        guid ?: run {
            failureCallback?.invoke()
            return
        }
        val contentType = VaultsLoader.VaultDataType.NOTES

        val tag = SecureString(vaultManager.getVaultDataByGuid(guid, 1,
            contentType))

        val data = SecureString(vaultManager.getVaultDataByGuid(guid, 2,
            contentType))

        val deleted = vaultManager.getVaultDataByGuid(guid, 6,
            contentType).toBoolean()

        NotesBackgroundTask(VaultItemCRUDCallback(successCallback, failureCallback, null))
            .execute(1,
            guid,
            tag,
            data,
            favorite,
            deleted)

    }

    /**
     * Reads every credit-card field from WALLET_CREDIT_CARD and saves it again with only favorite
     * changed.
     */
    private fun updateCreditCard(
        guid: String?,
        favorite: Boolean?,
        successCallback: Callback?,
        failureCallback: Callback?
    ) {

        guid ?: run {
            failureCallback?.invoke()
            return
        }
        val contentType = VaultsLoader.VaultDataType.WALLET_CREDIT_CARD

        val type = SecureString(vaultManager.getVaultDataByGuid(guid, 9,
            contentType))

        val name = SecureString(vaultManager.getVaultDataByGuid(guid, 1,
            contentType))

        val code = SecureString(vaultManager.getVaultDataByGuid(guid, 3,
            contentType))

        val tag = SecureString(vaultManager.getVaultDataByGuid(guid, 2,
            contentType))

        val accessed = SecureString(vaultManager.getVaultDataByGuid(guid, 4,
            contentType))

        val bank = SecureString(vaultManager.getVaultDataByGuid(guid, 5,
            contentType))

        val routingNo = SecureString(vaultManager.getVaultDataByGuid(guid, 6,
            contentType))

        val verno = SecureString(vaultManager.getVaultDataByGuid(guid, 14,
            contentType))

        val expiryMonth = SecureString(vaultManager.getVaultDataByGuid(guid, 16,
            contentType))

        val expiryYear = SecureString(vaultManager.getVaultDataByGuid(guid, 17,
            contentType))

        // A null value becomes an empty SecureString, so the later toString call never runs on
        // null.
        var responseSet = vaultManager.getVaultDataByGuid(guid, 10,
            contentType)
        val response = if (responseSet != null) SecureString(responseSet) else SecureString("")

        val deleted = vaultManager.getVaultDataByGuid(guid, 8,
            contentType).toBoolean()

        // response is the one field passed as response.toString() rather than as a SecureString.
        CreditCardBackgroundTask(VaultItemCRUDCallback(successCallback, failureCallback, null)).execute(
            1,
            guid,
            type,
            name,
            tag,
            code,
            accessed,
            bank,
            routingNo,
            verno,
            expiryMonth,
            expiryYear,
            response.toString(),
            favorite,
            deleted
        )
    }

}
