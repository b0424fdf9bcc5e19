/*
 * Gives the app one shared entry point to the vault. A companion init wires up the Android
 * context, the configuration properties and the helper singletons. After that, every operation on
 * the shared instance is forwarded to the IDSCManager captured during init, except observer
 * registration and tag search, which go through the VaultsLoader. Calls must come after init,
 * because getInstance throws until it has run and the manager fields are only assigned there.
 * Vault creation, the existence check and the three unlock paths are suspend functions. They
 * switch to Dispatchers.IO and turn any Exception into a Result carrying the error instead of
 * throwing. The remaining methods run on the caller's thread and let the manager's checked
 * exceptions propagate as their Throws annotations list.
 */
package com.lanretro.vault

import android.content.Context
import com.lanretro.helper.IDSCManager
import com.lanretro.helper.IVaultDataManager
import com.lanretro.helper.IdscLoginItem
import com.lanretro.helper.VaultData
import com.lanretro.helper.VaultItems
import com.lanretro.helper.VaultsLoader
import com.lanretro.helper.VaultsLoader.VaultDataType
import com.lanretro.idsc.IdscClient
import com.lanretro.idsc.IdscPreference
import com.lanretro.idsc.IdscProperties
import com.lanretro.idsc.data.type.SecureBinary
import com.lanretro.idsc.data.type.SecureString
import com.lanretro.idsc.exception.AccountNotExistException
import com.lanretro.idsc.exception.AuthExpireException
import com.lanretro.idsc.exception.NAGUIDMismatchException
import com.lanretro.idsc.exception.PINInCorrectAttemptsExceededException
import com.lanretro.idsc.exception.PINInCorrectException
import com.lanretro.idsc.exception.RatingThresholdException
import com.lanretro.idsc.exception.ServerSideException
import com.lanretro.idsc.exception.UnableToRetrieveAccessTokenException
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager
import com.lanretro.mobile.idsc.shared.util.Utils
import com.lanretro.util.ErrorDatabase
import com.lanretro.util.IdscUtils
import com.lanretro.vault.data.BankAccount
import com.lanretro.vault.data.CreditCard
import com.lanretro.vault.data.Identity
import com.lanretro.vault.data.IdscObject
import com.lanretro.vault.data.Login
import com.lanretro.vault.data.Note
import com.lanretro.vault.data.VaultDataObjectEntity
import com.lanretro.vault.data.VaultRecoveryKit
import com.lanretro.vault.exception.InvalidVaultPasswordException
import com.lanretro.vault.exception.VaultException
import com.lanretro.vault.exception.VaultNotFoundException
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so the only way to get an object is through init and getInstance.
 * All per-instance state lives in the four fields below.
 */
class VaultManager private constructor() {

    /**
     * Application interface that have to have all the clients
     */
    var naInterface : NAInterface? = null
    /**
     * Assigned in init from IDSCManager.getInstance() and used as the target of nearly every
     * forwarding method below. Being lateinit, it has no value until init reaches that step.
     */
    lateinit var idscManager : IDSCManager
    /**
     * Copied from idscManager.idscClient once during init, so it holds whatever that property
     * returned at that moment. Nothing in this class updates it afterwards, and it stays null if
     * the manager returned null.
     */
    var client : IdscClient? = null
    /**
     * Assigned in init. Used only for registering and unregistering observers and by searchTags to
     * fill tag lists.
     */
    lateinit var vaultsLoader: VaultsLoader

    companion object {
        /**
         * Holds the shared VaultManager. It is null until init runs, and each init call replaces
         * it with a fresh object.
         */
        private var instance: VaultManager? = null

        /***
         * init must be called first before any other call on VaultManager object
         */
        @JvmStatic
        fun init(context: Context, naInterface: NAInterface, configFileName:String?) {

            // A new object is built on every init call, so a repeated call discards the previous
            // instance together with the values stored in its fields.
            instance = VaultManager()
            // Safe calls are needed even though instance was just assigned, because a mutable
            // property cannot be smart-cast to non-null by the compiler.
            instance?.naInterface = naInterface

            // The Android context is handed to each helper singleton before any configuration is
            // read or the manager is fetched.
            IDSCManager.setContext(context)
            // Initialised before ConfigurationManager.getInstance() is called a few lines below,
            // keeping the init-then-get order for that singleton.
            ConfigurationManager.init(context)

            ErrorDatabase.init(context)
            IdscUtils.init(context)
            Utils.setContext(context)
            // Read only after ConfigurationManager.init above, so this is the configuration
            // prepared for the given context.
            val config = ConfigurationManager.getInstance()

            // A non-null configFileName loads that named properties file, and null falls back to
            // the default properties. The chosen set is installed before IDSCManager.getInstance()
            // is called below.
            IdscProperties.setProperties(
                if(configFileName != null)
                    config.loadProperties(configFileName)
                else
                    config.loadDefaultProperties()
            )
            IdscPreference.setContext(context)

            // Fetched only after every context and the properties have been set.
            instance?.idscManager = IDSCManager.getInstance()
            instance?.client =instance?.idscManager?.idscClient

            // Assigned last. If any earlier step throws, instance has already been stored, but
            // this field, and possibly idscManager, have no value yet.
            instance?.vaultsLoader = VaultsLoader.getInstance()
        }

        /**
         * Throws a RuntimeException rather than returning null when init has not run. Callers need
         * no null check but must call init first.
         */
        fun getInstance(): VaultManager =  instance ?:throw RuntimeException("Call init() first")

    }


    /**
     * Boolean-returning add. The WithResponse variant below returns the stored object instead. All
     * arguments are nullable and are passed through unchanged, and this layer performs no checks
     * of its own.
     */
    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun addBankAccount(accountNumber: SecureString?, bankName: SecureString?, name: SecureString?, ownerName: SecureString?, routingNumber: SecureString?, favorite: Boolean?, secure: Boolean?): Boolean {
        return idscManager.addBankAccount(accountNumber, bankName, name, ownerName, routingNumber, favorite, secure)
    }

    /**
     * Unlike addBankAccount, this also takes iBan and swiftOrBIC, and it returns the created
     * BankAccount, which may be null, instead of a Boolean.
     */
    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun addBankAccountWithResponse(accountNumber: SecureString?, bankName: SecureString?, name: SecureString?, ownerName: SecureString?, routingNumber: SecureString?, iBan: SecureString?, swiftOrBIC: SecureString?, favorite: Boolean?, secure: Boolean?): BankAccount? {
        return idscManager.addBankAccountWithResponse(accountNumber, bankName, name, ownerName, routingNumber, iBan, swiftOrBIC, favorite, secure)
    }

    /**
     * Ten of the thirteen parameters are SecureString and are forwarded by position. If two are
     * swapped at a call site, the code still compiles but stores the values in the wrong fields,
     * so named arguments are the safer way to call it.
     */
    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun addCreditCard(cardName: SecureString?, cardType: SecureString?, cardNumber: SecureString?, creditUserName: SecureString?, verificationCode: SecureString?, expirationMonth: SecureString?, expirationYear: SecureString?, cardComments: SecureString?, cvvOrCvc: SecureString?, cardPIN: SecureString?, identity: String?, favorite: Boolean?, secure: Boolean?): Boolean {
        return idscManager.addCreditCard(cardName, cardType, cardNumber, creditUserName, verificationCode, expirationMonth, expirationYear, cardComments, cvvOrCvc, cardPIN, identity,favorite, secure)
    }

    /**
     * Same inputs as addCreditCard, but it returns the created CreditCard, or null, instead of a
     * Boolean.
     */
    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun addCreditCardWithResponse(cardName: SecureString?, cardType: SecureString?, cardNumber: SecureString?, creditUserName: SecureString?, verificationCode: SecureString?, expirationMonth: SecureString?, expirationYear: SecureString?, cardComments: SecureString?, cvvOrCvc: SecureString?, cardPIN: SecureString?, identity: String?,favorite: Boolean?, secure: Boolean?): CreditCard? {
        return idscManager.addCreditCardWithResponse(cardName, cardType, cardNumber, creditUserName, verificationCode, expirationMonth, expirationYear, cardComments, cvvOrCvc, cardPIN, identity,favorite, secure  )
    }

    /**
     * Takes thirty-four positional values covering the identity and its address. The date of birth
     * is split into three SecureStrings, gender is a Boolean, and the flags secure and favorite
     * sit in the middle of the list rather than at the end, so argument order needs care.
     */
    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun addIdentity(
        cardNickName: SecureString?,
        countryRegion: SecureString?,
        title: SecureString?,
        firstName: SecureString?,
        middleName: SecureString?,
        lastName: SecureString?,
        lastName2: SecureString?,
        firstNameAlphabet: SecureString?,
        lastNameAlphabet: SecureString?,
        firstNameRoman: SecureString?,
        lastNameRoman: SecureString?,
        dobDay: SecureString?,
        dobMonth: SecureString?,
        dobYear: SecureString?,
        gender: Boolean?,
        secure: Boolean?,
        email: SecureString?,
        workPhone: SecureString?,
        homePhone: SecureString?,
        mobilePhone: SecureString?,
        addressGUID: SecureString?,
        address1: SecureString?,
        address2: SecureString?,
        address3: SecureString?,
        apt: SecureString?,
        city: SecureString?,
        state: SecureString?,
        postalCode: SecureString?,
        addressCityAlphabet: SecureString?,
        addrStreet1Alphabet: SecureString?,
        addrStreet2Alphabet: SecureString?,
        favorite: Boolean?,
        district: SecureString?,
        building: SecureString?
    ): Boolean {
        // Forwarded in exactly the declared order. The manager's parameter list must keep the same
        // sequence, because a mismatch between same-typed SecureString slots would not be caught
        // at compile time.
        return idscManager.addIdentity(cardNickName, countryRegion, title, firstName, middleName, lastName, lastName2, firstNameAlphabet, lastNameAlphabet, firstNameRoman, lastNameRoman, dobDay, dobMonth, dobYear, gender, secure, email, workPhone, homePhone, mobilePhone, addressGUID, address1, address2, address3, apt, city, state, postalCode, addressCityAlphabet, addrStreet1Alphabet, addrStreet2Alphabet, favorite, district, building)
    }

    /**
     * Same thirty-four inputs as addIdentity, in the same order, but it returns the created
     * Identity, or null, instead of a Boolean.
     */
    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun addIdentityWithResponse(
        cardNickName: SecureString?,
        countryRegion: SecureString?,
        title: SecureString?,
        firstName: SecureString?,
        middleName: SecureString?,
        lastName: SecureString?,
        lastName2: SecureString?,
        firstNameAlphabet: SecureString?,
        lastNameAlphabet: SecureString?,
        firstNameRoman: SecureString?,
        lastNameRoman: SecureString?,
        dobDay: SecureString?,
        dobMonth: SecureString?,
        dobYear: SecureString?,
        gender: Boolean?,
        secure: Boolean?,
        email: SecureString?,
        workPhone: SecureString?,
        homePhone: SecureString?,
        mobilePhone: SecureString?,
        addressGUID: SecureString?,
        address1: SecureString?,
        address2: SecureString?,
        address3: SecureString?,
        apt: SecureString?,
        city: SecureString?,
        state: SecureString?,
        postalCode: SecureString?,
        addressCityAlphabet: SecureString?,
        addrStreet1Alphabet: SecureString?,
        addrStreet2Alphabet: SecureString?,
        favorite: Boolean?,
        district: SecureString?,
        building: SecureString?
    ): Identity? {
        return idscManager.addIdentityWithResponse(
            cardNickName,
            countryRegion,
            title,
            firstName,
            middleName,
            lastName,
            lastName2,
            firstNameAlphabet,
            lastNameAlphabet,
            firstNameRoman,
            lastNameRoman,
            dobDay,
            dobMonth,
            dobYear,
            gender,
            secure,
            email,
            workPhone,
            homePhone,
            mobilePhone,
            addressGUID,
            address1,
            address2,
            address3,
            apt,
            city,
            state,
            postalCode,
            addressCityAlphabet,
            addrStreet1Alphabet,
            addrStreet2Alphabet,
            favorite,
            district,
            building
        )
    }

    /**
     * Unlike the note, wallet and identity adds, this also declares InvalidKeyException.
     * prominentColor is passed as a raw ByteArray, and the four Boolean flags are adjacent, so
     * their order matters.
     */
    @Throws(InvalidVaultPasswordException::class, VaultException::class, InvalidKeyException::class)
    fun addLogin(siteName: SecureString?, loginUrl: SecureString?, userName: SecureString?, password: SecureString?, isFavoriteEnabled: Boolean?, isAutoFillEnabled: Boolean?, isAutoSubmitEnabled: Boolean?, isSecureEnabled: Boolean?, prominentColor: ByteArray?,loginNotes: SecureString?): Boolean {
        return idscManager.addLogin(siteName, loginUrl, userName, password, isFavoriteEnabled, isAutoFillEnabled, isAutoSubmitEnabled,isSecureEnabled, prominentColor,loginNotes)
    }

    /**
     * Same inputs as addLogin, but it returns the created Login, or null, instead of a Boolean.
     */
    @Throws(InvalidVaultPasswordException::class, VaultException::class, InvalidKeyException::class)
    fun addLoginWithResponse(siteName: SecureString?, loginUrl: SecureString?, userName: SecureString?, password: SecureString?, isFavoriteEnabled: Boolean?, isAutoFillEnabled: Boolean?, isAutoSubmitEnabled: Boolean?, isSecureEnabled: Boolean?, prominentColor: ByteArray?,loginNotes: SecureString?): Login? {
        return idscManager.addLoginWithResponse(siteName, loginUrl, userName, password, isFavoriteEnabled, isAutoFillEnabled, isAutoSubmitEnabled,isSecureEnabled, prominentColor,loginNotes)
    }

    /**
     * Batch variant with no Throws annotation. The list is forwarded as given, including when it
     * is empty.
     */
    fun addMultipleVaultItems(idscObjects: List<IdscObject>): Boolean = idscManager.addMultipleVaultItems(idscObjects)

    /**
     * Only title and info carry content. The two Boolean flags follow them in the same
     * favorite-then-secure order used by updateNote.
     */
    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun addNote(title: SecureString?, info: SecureString?, favorite: Boolean?, isSecure: Boolean?): Boolean {
        return idscManager.addNote(title, info, favorite, isSecure)
    }

    /**
     * Returns the created Note, or null, instead of a Boolean.
     */
    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun addNoteWithResponse(title: SecureString?, info: SecureString?, favorite: Boolean?, isSecure: Boolean?): Note? {
        return idscManager.addNoteWithResponse(title, info, favorite, isSecure)
    }

    /**
     * Forwards to the manager and returns nothing, so the result can only be seen afterwards
     * through isVaultOpen.
     */
    fun closeVault() {
        idscManager.closeVault()
    }

    /**
     * Declares account, server and token exceptions in addition to the PIN ones, unlike the local
     * item operations, which list only vault exceptions.
     */
    @Throws(
        IOException::class, AuthExpireException::class, InvalidKeyException::class, NAGUIDMismatchException::class,
        PINInCorrectException::class, AccountNotExistException::class, ServerSideException::class,
        RatingThresholdException::class, UnableToRetrieveAccessTokenException::class
    )
    fun createPin(pin: SecureString?): Boolean = idscManager.createPin(pin)

    /**
     * Convenience overload that wraps the plain password in a SecureString and passes it to the
     * SecureString overload below, so it returns the same three-way Result.
     */
    @Throws(UnsupportedEncodingException::class)
    suspend fun createVault(vaultPassword: String, vaultPassHint: String) : Result<Boolean> {
        // The conversion to SecureString happens here, on the caller's dispatcher, before the
        // overload switches to Dispatchers.IO. Anything thrown by that conversion is raised
        // directly and is not captured in the Result.
        return createVault(SecureString(vaultPassword), vaultPassHint)
    }

    /**
     * Returns a three-way Result. A value of true means a vault was created, and false means one
     * already existed so nothing was written. A null value with an exception means the existence
     * check or the create call failed. A failed existence check skips creation and returns its
     * error.
     */
    suspend fun createVault(vaultPassword: SecureString, vaultPassHint: String) : Result<Boolean>{
        // Both the existence check and the create call block, so they run on Dispatchers.IO and
        // the caller may invoke this from any coroutine.
        return withContext(Dispatchers.IO){
            try{
                // The existence check throws on failure, and that error is caught below and
                // returned in the Result, so a failed check never creates or overwrites a vault.
                if(idscManager.isVaultEmpty()) {
                    // The value becomes true only after createVault returns normally. If it
                    // throws, control goes to the catch and the value is null, not false.
                    idscManager.createVault(vaultPassword, vaultPassHint)
                    Result(true, null)
                }
                else
                    Result(false,null)
            } catch (e :java.lang.Exception){
                // Catching java.lang.Exception turns every failure into a null value paired with
                // the error. Throwables that are not Exceptions still propagate.
                Result(null,e)
            }
        }
    }

    @Throws(
        InvalidVaultPasswordException::class, IOException::class, AuthExpireException::class, VaultException::class,
        RatingThresholdException::class, UnableToRetrieveAccessTokenException::class
    )
    /**
     * Takes the recovery password as a SecureString, while downloadRecoveryKit takes a plain
     * String.
     */
    fun createVaultRecoveryKitV2(deviceIdentifier: String?, recoveryPassword: SecureString?): Boolean =
        idscManager.createVaultRecoveryKitV2(deviceIdentifier, recoveryPassword)

    /**
     * The delete methods pass the item's guid or key straight through and return the manager's
     * Boolean. This layer adds no lookup or check.
     */
    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun deleteAssociatedUrl(guid: String): Boolean = idscManager.deleteAssociatedUrl(guid)

    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun deleteAuthenticator(guid: String): Boolean = idscManager.deleteAuthenticator(guid)

    /**
     * key is nullable here and in deleteNote, and both keys are nullable in deleteIdentity. The
     * other deletes require a non-null String.
     */
    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun deleteBankAccount(key: String?): Boolean = idscManager.deleteBankAccount(key)

    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun deleteCreditCard(key: String): Boolean = idscManager.deleteCreditCard(key)

    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun deleteFile(guid: String): Boolean = idscManager.deleteFile(guid)

    /**
     * Needs both the address key and the identity key, matching the separate addressGUID value
     * that addIdentity takes.
     */
    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun deleteIdentity(addressKey: String?, identitityKey: String?): Boolean = idscManager.deleteIdentity(addressKey, identitityKey)

    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun deleteLogin(key: String): Boolean = idscManager.deleteLogin(key)

    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun deleteLoginHistory(guid: String): Boolean = idscManager.deleteLoginHistory(guid)

    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun deleteLoginIgnoredBreaches(guid: String): Boolean = idscManager.deleteLoginIgnoredBreaches(guid)

    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun deleteNote(key: String?): Boolean = idscManager.deleteNote(key)

    @Throws(
        InvalidKeyException::class, RatingThresholdException::class, IOException::class, AuthExpireException::class,
        NAGUIDMismatchException::class, PINInCorrectException::class, AccountNotExistException::class,
        ServerSideException::class, UnableToRetrieveAccessTokenException::class
    )
    /**
     * Returns nothing, so failure shows only as one of the declared exceptions.
     */
    fun deletePIN() {
        idscManager.deletePIN()
    }

    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun deletePasswordBreaches(guid: String): Boolean = idscManager.deletePasswordBreaches(guid)

    /**
     * Removes one item from one tag. Both the tag id and the item guid are required.
     */
    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun deleteTagItem(tagId: String, tagItemGuid: String): Boolean = idscManager.deleteTagItem(tagId, tagItemGuid)

    /**
     * Returns a Long, unlike the Int item counts further down.
     */
    fun distinctPasswordCount(): Long = idscManager.getDistinctPasswordCount()

    fun distinctUserNameCount(): Long = idscManager.getDistinctUserNameCount()

    @Throws(
        VaultException::class, VaultNotFoundException::class, InvalidVaultPasswordException::class,
        IOException::class, RatingThresholdException::class, AuthExpireException::class,
        AccountNotExistException::class, PINInCorrectAttemptsExceededException::class,
        NAGUIDMismatchException::class, ServerSideException::class, PINInCorrectException::class,
        UnableToRetrieveAccessTokenException::class
    )
    /**
     * Declares the widest set of exceptions among the recovery-kit calls, including PIN and
     * account errors.
     */
    fun downloadRecoveryKit(recoveryPassword: String?): Boolean =
        idscManager.downloadRecoveryKit(recoveryPassword)

    /**
     * Encodes a given password. getEncodedVaultPassword further down reads one back from the
     * manager without an argument.
     */
    fun encodeVaultPassword(vaultPassword: SecureString?): SecureBinary? =
        idscManager.encodeVaultPassword(vaultPassword)

    /**
     * Declares only token, rating and IO exceptions, so an expired session is not among its listed
     * failures.
     */
    @Throws(RatingThresholdException::class, UnableToRetrieveAccessTokenException::class, IOException::class)
    fun extendSession(): Boolean = idscManager.extendSession()

    fun forceRefresh() {
        idscManager.forceRefresh()
    }

    @Throws(
        AccountNotExistException::class, AuthExpireException::class, NAGUIDMismatchException::class,
        PINInCorrectAttemptsExceededException::class, PINInCorrectException::class,
        RatingThresholdException::class, ServerSideException::class,
        UnableToRetrieveAccessTokenException::class, InvalidVaultPasswordException::class,
        VaultException::class, VaultNotFoundException::class, IOException::class
    )
    /**
     * Declares the same broad exception set as forceSyncVaultAndStartSyncThread, but it does not
     * start the sync thread.
     */
    fun forceSync(): Boolean = idscManager.forceSync()

    @Throws(
        AccountNotExistException::class, AuthExpireException::class, NAGUIDMismatchException::class,
        PINInCorrectAttemptsExceededException::class, PINInCorrectException::class,
        RatingThresholdException::class, ServerSideException::class,
        UnableToRetrieveAccessTokenException::class, InvalidVaultPasswordException::class,
        VaultException::class, VaultNotFoundException::class, IOException::class
    )
    /**
     * Starts the sync thread before the forced sync. If forceSync then throws, the thread is
     * already running, and the Boolean returned is forceSync's alone.
     */
    fun forceSyncVaultAndStartSyncThread(): Boolean {

        idscManager.startSyncThread()
        return idscManager.forceSync()
    }

    /**
     * Reads the manager's allLogins property on each call, so every call returns whatever list the
     * manager holds at that moment.
     */
    fun getAllLogins(): List<IdscLoginItem> = idscManager.allLogins

    /**
     * The return type is inferred from the manager's getAllTags.
     */
    fun getAllTags() = idscManager.getAllTags()

    fun getAllVaultItems(): VaultItems? = idscManager.getAllVaultItems()

    /**
     * The count getters below each map to one manager counter, and the names differ between the
     * two layers.
     */
    fun getAuthenticatorCount(): Int = idscManager.getAuthenticatorNum()

    fun getBankAccountCount(): Int = idscManager.getWalletBankCount()

    fun getCreditCardCount(): Int = idscManager.getWalletCreditCardCount()

    fun getEncodedVaultPassword(): SecureBinary? = idscManager.getEncodedVaultPassword()

    fun getFavoriteCount(): Int = idscManager.getFavoritesCount()

    /**
     * An alias for getFavoriteCount. The other Num-suffixed getters in this class follow the same
     * pattern and return the same number as their Count counterparts.
     */
    fun getFavoritesNum() = getFavoriteCount()

    fun getFileCount(): Int = idscManager.getFileNum()

    fun getIdentityCount(): Int = idscManager.getIdentitiesCount()
    fun getIdentitiesNum() = getIdentityCount()

    fun getLoginCount(): Int = idscManager.getLoginCount()

    fun getLoginNum() = getLoginCount()

    fun getNoteCount(): Int = idscManager.getNotesCount()

    fun getNotesNum() = getNoteCount()

    @Throws(
        InvalidVaultPasswordException::class, IOException::class, AuthExpireException::class,
        VaultException::class, RatingThresholdException::class
    )
    /**
     * forceDownload is passed through. The result may be null even when no exception is thrown.
     */
    fun getRecoveryKitV2(forceDownload: Boolean): VaultRecoveryKit? =
        idscManager.getRecoveryKitV2(forceDownload)

    fun getTagNameByGuid(guid: String): String? = idscManager.getTagNameByGuid(guid)

    /**
     * Returns tag names, while getTagsForVaultItem below uses a different manager call. Both
     * accept a null guid and may return null.
     */
    fun getTagNamesForVaultItem(vaultItemGuid: String?): Set<String?>? =
        idscManager.getTagNamesForVaultItem(vaultItemGuid)

    /**
     * Return the number of tagged items
     */
    fun getTaggedItemsCount(): Int = idscManager.getTaggedItemsCount()

    fun getTagsForVaultItem(vaultItemGuid: String?): Set<String?>? =
        idscManager.getTagsForVaultItem(vaultItemGuid)

    /**
     * Looks up by key and forwards to the manager's String-keyed getVaultDataByPos overload. The
     * Int overload used by getVaultDataByPos below looks up by position instead.
     */
    fun getVaultDataByGuid(
        key: String,
        type: Int,
        vaultDataType: VaultDataType
    ): String? =
        idscManager.getVaultDataByPos(key, type, vaultDataType)

    /**
     * The return type is inferred from the manager's Int-position overload.
     */
    fun getVaultDataByPos(
        pos: Int,
        type: Int,
        vaultDataType: VaultDataType
    ) =
        idscManager.getVaultDataByPos(pos, type, vaultDataType)

    fun getVaultDataObjectById(
        objectType: VaultDataType,
        guid: String
    ): VaultDataObjectEntity? =
        idscManager.getVaultDataObjectById(objectType, guid)

    /**
     * Returns the item as a map from field name to untyped value, or null. Callers cast the values
     * themselves.
     */
    fun getVaultItemByGuid(type: VaultDataType, guid: String): HashMap<String, Any>? {
        return idscManager.getVaultItemByGuid(type, guid)
    }

    /**
     * Get the vault password hint
     * @return string of the vault password hint
     */
    fun getVaultPasswordHint() = idscManager.vaultPasswordHint

    fun getWalletBankNum() = getBankAccountCount()

    /**
     * Sums the credit card and bank account counts. For example, 3 cards and 2 bank accounts give
     * 5.
     */
    fun getWalletCount(): Int {

        val cb = idscManager.getWalletCreditCardCount()
        val bank = idscManager.getWalletBankCount()
        return cb + bank
    }

    fun getWalletCreditCardNum() = getCreditCardCount()

    fun getWalletNum() = getWalletCount()

    /**
     * Both cache queries below are read straight from the manager. hasCache and isCacheValid are
     * separate calls and can differ.
     */
    fun hasCache(): Boolean = idscManager.hasCache()

    /**
     * Inverts isVaultEmpty: an empty vault gives false, and a non-empty one gives true. A failed
     * check gives a null value with the error.
     */
    suspend fun hasVault(): Result<Boolean> =
        withContext(Dispatchers.IO){
            try{ Result(idscManager.isVaultEmpty().not(),null) }
            catch (e :java.lang.Exception){
                Result(null,e)
            }
        }

    fun isCacheValid(): Boolean = idscManager.isCacheValid()


    /***
     * Check if the provided string used to identify address is already used by the user
     * @param identifierName string used to identify the address (e.g. Home or otherName)
     * @return true if the string is already used
     */
    fun isIdentityAlreadyExist(identifierName: String?) : Boolean {
        return idscManager.isIdentityAlreadyExist(identifierName)
    }


    /**
     * Declares no exceptions, while isVaultEmpty below declares IOException and
     * AuthExpireException. createVault and hasVault use the latter.
     */
    fun isLocalVaultEmpty(): Boolean = idscManager.isLocalVaultEmpty()

    @Throws(IOException::class, AuthExpireException::class)
    fun isVaultEmpty(): Boolean = idscManager.isVaultEmpty()

    fun isVaultItemExistByGuid(key: String, vaultItemType: VaultDataType): Boolean =
        idscManager.isVaultItemExistByGuid(key, vaultItemType)


    /**
     * Reports the manager's vault-auth state. No unlock is attempted.
     */
    fun isVaultOpen(): Boolean = idscManager.isVaultAuthOK()


    /**
     * purgeData defaults to false, so callers that omit it only log out.
     */
    fun logout(type: String?, cause: String?, errDetails: String?, purgeData: Boolean = false) {
        idscManager.logout(type, cause, errDetails)
        // Purging runs after logout returns, so an exception from logout skips it.
        if(purgeData)
            idscManager.purgeData()
    }

    /***
     *
     * NOTE: this is an async call.
     *
     */
    suspend fun openVaultSeamlessly() : Result<Boolean> =
        withContext(Dispatchers.IO){
            // Uses the manager's keystore unlock, so no secret is passed in. A false value comes
            // from the manager itself, while a thrown exception yields a null value.
            try{ Result(idscManager.unlockVaultUsingKeyStore(),null) }
            catch (e :java.lang.Exception){
                Result(null,e)
            }
        }

    suspend fun openVaultUsingPassword(strVaultPassword: String) : Result<Boolean>{
        return withContext(Dispatchers.IO) {
            try {
                // The String is wrapped in a SecureString inside the try block, so a failure in
                // that conversion is also returned in the Result. This differs from createVault's
                // String overload.
                Result(idscManager.unlockVault(SecureString(strVaultPassword)), null)
            } catch (e: java.lang.Exception) { Result(null, e) }
        }
    }

    suspend fun openVaultUsingPin(pin: String) : Result<Boolean>{
        return withContext(Dispatchers.IO) {
            // As with the password path, the PIN is wrapped inside the try block and every
            // Exception becomes a null value with the error.
            try { Result(idscManager.unlockVaultUsingPin(SecureString(pin)),null)}
            catch (e :java.lang.Exception){ Result(null , e) }
        }
    }

    /**
     * Forwards to refreshCache, a separate manager call from forceRefresh above.
     */
    fun refreshCache() {
        idscManager.refreshCache()
    }

    /**
     * Registration goes through the VaultsLoader, not the manager. Each registration should be
     * paired with unRegisterVaultObserver using the same object.
     */
    fun registerVaultObserver(iVaultDataManager: IVaultDataManager) {
        vaultsLoader.registerVaultObserver(iVaultDataManager)
    }


    fun removeInvalidTags() {
        idscManager.removeInvalidTags()
    }

    /**
     * Forwards the new password, the hint and the three keys unchanged. Because Throws declares
     * Exception, callers must catch broadly.
     */
    @Throws(Exception::class)
    fun resetVaultPassword(
        newVaultPassword: SecureString?,
        newVaultPasswordHint: String?,
        encryptionKey: SecureString?,
        obfuscationKey: SecureString?,
        challengeKey: ByteArray?
    ): Boolean {
        return idscManager.resetVaultPassword(
            newVaultPassword, newVaultPasswordHint,
            encryptionKey, obfuscationKey, challengeKey
        )
    }

    /**
     * Runs on the caller's thread, unlike the suspend methods, and reports failure through a
     * Result instead of throwing.
     */
    fun searchTags(searchKey: String?): Result<List<VaultData>>
    {
        // A fresh list that getTagsList fills in place, with the search key passed alongside the
        // manager.
        val result = ArrayList<VaultData>()
        val status = vaultsLoader.getTagsList(result,searchKey,idscManager)

        // Only a status of exactly 1 counts as success. Any other value discards whatever was
        // added to the list and returns a generic RuntimeException.
        return if(status == 1)
            Result(result ,null)
        else
            Result(null,RuntimeException("Error retrieving data"))

    }

    @Throws(Exception::class)
    fun setEncryptedVaultPasswordHash(encodedVaultPassword: SecureString?) {
        // Takes the encoded password as a SecureString. Because Throws declares Exception, callers
        // must catch broadly.
        idscManager.setEncryptedVaultPasswordHash(encodedVaultPassword)
    }

    fun unRegisterVaultObserver(iVaultDataManager: IVaultDataManager) {
        vaultsLoader.unRegisterVaultObserver(iVaultDataManager)
    }

    /**
     * Every argument defaults to null, so callers pass only the fields they name. This layer
     * forwards the nulls without interpreting them.
     */
    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun updateBankAccount(
        key: String? = null,
        accountNumber: SecureString? = null, bankName: SecureString? = null, name: SecureString? = null,
        ownerName: SecureString? = null, routingNumber: SecureString? = null, iBan: SecureString? = null,
        swiftOrBIC: SecureString? = null, favorite: Boolean? = null, secure: Boolean? = null
    ): Boolean {
        return idscManager.updateBankAccount(key, accountNumber, bankName, name, ownerName, routingNumber, iBan, swiftOrBIC, favorite, secure)
    }


    /**
     * key is required here, as in updateLogin and updateNote. In updateBankAccount and
     * updateIdentity it defaults to null.
     */
    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun updateCreditCard(
        key: String,
        cardName: SecureString? = null, cardType: SecureString? = null, cardNumber: SecureString? = null,
        creditUserName: SecureString? = null, verificationCode: SecureString? = null, expirationMonth: SecureString? = null,
        expirationYear: SecureString? = null, cardComments: SecureString? = null, cvvOrCvc: SecureString? = null,
        cardPIN: SecureString? = null, identity: String? = null, favorite: Boolean? = null,
        secure: Boolean? = null
    ): Boolean {
        return idscManager.updateCreditCard(key, cardName, cardType, cardNumber, creditUserName, verificationCode,
            expirationMonth, expirationYear, cardComments, cvvOrCvc, cardPIN, identity,
            favorite, secure)
    }


    /**
     * Takes the same thirty-four fields as addIdentity, in the same order, after the key. All of
     * them default to null, so named arguments avoid misplacing same-typed values.
     */
    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun updateIdentity(
        key: String? = null,
        cardNickName: SecureString? = null, countryRegion: SecureString? = null, title: SecureString? = null,
        firstName: SecureString? = null, middleName: SecureString? = null, lastName: SecureString? = null,
        lastName2: SecureString? = null, firstNameAlphabet: SecureString? = null,
        lastNameAlphabet: SecureString? = null,
        firstNameRoman: SecureString? = null, lastNameRoman: SecureString? = null,
        dobDay: SecureString? = null, dobMonth: SecureString? = null, dobYear: SecureString? = null,
        gender: Boolean? = null, secure: Boolean? = null, email: SecureString? = null,
        workPhone: SecureString? = null,
        homePhone: SecureString? = null, mobilePhone: SecureString? = null, addressGUID: SecureString? = null,
        address1: SecureString? = null, address2: SecureString? = null, address3: SecureString? = null,
        apt: SecureString? = null,
        city: SecureString? = null, state: SecureString? = null, postalCode: SecureString? = null,
        addressCityAlphabet: SecureString? = null, addrStreet1Alphabet: SecureString? = null,
        addrStreet2Alphabet: SecureString? = null, favorite: Boolean? = null,
        district: SecureString? = null, building: SecureString? = null
    ): Boolean {
        return idscManager.updateIdentity(
            key, cardNickName, countryRegion, title, firstName,
            middleName, lastName, lastName2, firstNameAlphabet, lastNameAlphabet, firstNameRoman,
            lastNameRoman, dobDay, dobMonth, dobYear, gender, secure, email, workPhone, homePhone, mobilePhone,
            addressGUID, address1, address2, address3, apt, city, state, postalCode, addressCityAlphabet, addrStreet1Alphabet,
            addrStreet2Alphabet, favorite , district, building
        )
    }


    /**
     * prominentColor and loginNotes come last, matching the order used by addLogin.
     */
    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun updateLogin(
        key: String,
        siteName: SecureString? = null, loginUrl: SecureString? = null, userName: SecureString? = null,
        password: SecureString? = null, isFavoriteEnabled: Boolean? = null, isAutoFillEnabled: Boolean? = null,
        isAutoSubmitEnabled: Boolean? = null, isSecureEnabled: Boolean? = null,
        prominentColor: ByteArray? = null, loginNotes: SecureString? = null
    ): Boolean {
        return idscManager.updateLogin(
            key, siteName, loginUrl, userName, password,
            isFavoriteEnabled, isAutoFillEnabled, isAutoSubmitEnabled, isSecureEnabled, prominentColor, loginNotes
        )
    }

    @Throws(InvalidVaultPasswordException::class, VaultException::class)
    fun updateNote(key: String, title: SecureString? = null, info: SecureString? = null,
                   favorite: Boolean? = null, isSecure: Boolean? = null ): Boolean {
        // The flags are forwarded in favorite-then-secure order, matching addNote.
        return idscManager.updateNote(key, title,info, favorite, isSecure)
    }

    /**
     * Checks a password without unlocking anything here, and returns the manager's Boolean.
     */
    @Throws(VaultException::class, InvalidVaultPasswordException::class, RatingThresholdException::class)
    fun validateVaultPassword(strVaultPassword: SecureString?): Boolean =
        idscManager.validateVaultPassword(strVaultPassword)




}
