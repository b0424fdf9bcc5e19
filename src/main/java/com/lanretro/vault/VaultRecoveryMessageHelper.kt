/*
 * Converts a vault recovery kit to and from datastore protobuf node lists stored under two paths:
 * the root recovery-kit bag "/33" and its child bag "/33/IDSC-RK". createRecoveryKitNodeV2 writes
 * a VaultRecoveryKit as two V2 nodes of named, typed values. updateRootRecoveryBagV2 reads such a
 * list back into an existing kit by matching each value's name. createDeleteRootNodesList builds
 * the V1 changes that mark both paths deleted. The value names and the CRC handling on the two
 * challenge values must match between writer and reader, or a written kit will not restore.
 */
package com.lanretro.vault

import android.util.Log
import com.google.protobuf.ByteString
import com.lanretro.oxygen.datastore.messages.DataStore
import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2
import com.lanretro.util.IdscUtils
import com.lanretro.vault.data.Vault
import com.lanretro.vault.data.VaultRecoveryKit
import io.sentry.android.core.SentryLogcatAdapter
import kotlin.jvm.JvmStatic

/**
 * Helper class to convert Protobuf objects to Vault objects and vice versa.
 */
object VaultRecoveryMessageHelper {

    /**
     * Tag shared by the Log and Sentry logcat calls in the reader.
     */
    private val TAG = VaultRecoveryMessageHelper::class.java.simpleName

    /**
     * The only path constant visible outside this object; the IDSC-RK path below stays private.
     */
    const val PATH_ROOT_RECOVERY_KIT = "/33"
    private const val PATH_ROOT_IDSC_RK = "/33/IDSC-RK"
    /**
     * The reader's when branches match on these same constants, so changing one changes both the
     * written and the accepted name.
     */
    private const val VALUE_ROOT_NODE_ALGORITHM_NAME = "{791EB356-C2C2-4668-8A71-7F2F01F3CF6D}"
    private const val VALUE_VERSION = "Version"

    /**
     * Names of the four key values in the IDSC-RK bag, each holding raw bytes from kit.data.
     */
    private const val VALUE_IDSC_RK_RECOVERYRANDOMKEY_NAME = "{B70D49F7-409E-4EC5-83D0-BA53209EAE86}"
    private const val VALUE_IDSC_RK_VAULTCHALLENGEDERIVEDKEY_NAME = "{5AE43CF8-2B01-4BEB-95BE-B5798EFAB9D5}"
    private const val VALUE_IDSC_RK_VAULTDERIVEDKEY_NAME = "{A639CAA0-7B9D-428E-A4F6-1C7C823CC1B3}"
    private const val VALUE_IDSC_RK_PDKSALT_NAME = "{E2DDC45B-1125-498d-9D8A-A16EF91E6BA2}"

    /**
     * Builds a V1 change list with two nodes, the root bag first and then the IDSC-RK bag, each
     * carrying only its path and the deleted flag.
     */
    @JvmStatic
    fun createDeleteRootNodesList(): DataStore.NodeList {
        val rootNode = DataStore.Node.newBuilder()
            .setPath(PATH_ROOT_RECOVERY_KIT)
            .setDeleted(true)

        val idscNode = DataStore.Node.newBuilder()
            .setPath(PATH_ROOT_IDSC_RK)
            .setDeleted(true)

        return DataStore.NodeList.newBuilder()
            .addChanges(rootNode)
            .addChanges(idscNode)
            .build()
    }

    /**
     * Builds a V2 list with seven values in the root bag and four in the IDSC-RK bag. Every call
     * stamps lastUpdate with the current UTC time in seconds, so two calls for the same kit differ
     * in that value.
     */
    @JvmStatic
    fun createRecoveryKitNodeV2(kit: VaultRecoveryKit): DataStoreV2.NodeList? {
        // Shorthand for the two type ids most values use; version and lastUpdate set their own
        // integer types instead.
        val dtBinary = DataStoreV2.Value.DataTypeID.TID_BINARY
        val dtString = DataStoreV2.Value.DataTypeID.TID_STRING

        // create root recovery bag
        // challengeSalt
        val vSalt: DataStoreV2.Value.Builder = DataStoreV2.Value.newBuilder()
            .setName("challengeSalt")
            .setType(dtBinary)
            .setDataBinary(ByteString.copyFrom(IdscMessageHelper.appendCRCSignature(kit.challengeSalt)))

        // challengeIV
        val vIV: DataStoreV2.Value.Builder = DataStoreV2.Value.newBuilder()
            .setName("challengeIV")
            .setType(dtBinary)
            .setDataBinary(ByteString.copyFrom(IdscMessageHelper.appendCRCSignature(kit.challengeIV)))

        // algorithm name
        val vAlgorithm: DataStoreV2.Value.Builder = DataStoreV2.Value.newBuilder()
            .setName(VALUE_ROOT_NODE_ALGORITHM_NAME)
            .setType(dtString)
            .setDataString("{\"keyGeneration\":{\"algorithm\":\"pbkdf2\",\"md\":\"sha256\"}}")

        // lastUpdate
        val vLastUpdate: DataStoreV2.Value.Builder = DataStoreV2.Value.newBuilder()
            .setName("1")
            .setType(DataStoreV2.Value.DataTypeID.TID_UINT64)
            .setDataUint64(IdscUtils.getUTCTimeInSeconds())

        // version
        val vVersion: DataStoreV2.Value.Builder = DataStoreV2.Value.newBuilder()
            .setName(VALUE_VERSION)
            .setType(DataStoreV2.Value.DataTypeID.TID_UINT32)
            .setDataUint32(kit.profileVersion)

        // sourceType
        val vSourceType: DataStoreV2.Value.Builder = DataStoreV2.Value.newBuilder()
            .setName("2")
            .setType(dtString)
            .setDataString(kit.sourceType)

        // sourceId
        val vSourceId: DataStoreV2.Value.Builder = DataStoreV2.Value.newBuilder()
            .setName("3")
            .setType(dtString)
            .setDataString(kit.sourceIdentifier)

        // Of the root values, only salt and IV get a CRC signature appended by IdscMessageHelper;
        // the rest are stored as given. The algorithm value is a fixed JSON string naming pbkdf2
        // with sha256 and is not taken from the kit.
        val nodeRoot: DataStoreV2.Node.Builder = DataStoreV2.Node.newBuilder()
            .setPath(PATH_ROOT_RECOVERY_KIT)
            .addValues(vAlgorithm)
            .addValues(vVersion)
            .addValues(vSourceType)
            .addValues(vSourceId)
            .addValues(vIV)
            .addValues(vSalt)
            .addValues(vLastUpdate)

        // create IDSC recovery bag
        // random key
        val vRandomKey: DataStoreV2.Value.Builder = DataStoreV2.Value.newBuilder()
            .setName(VALUE_IDSC_RK_RECOVERYRANDOMKEY_NAME)
            .setType(dtBinary)
            .setDataBinary(ByteString.copyFrom(kit.data.recoveryRandomKey))

        // challenge derived key
        val vChallengeDerivedKey: DataStoreV2.Value.Builder = DataStoreV2.Value.newBuilder()
            .setName(VALUE_IDSC_RK_VAULTCHALLENGEDERIVEDKEY_NAME)
            .setType(dtBinary)
            .setDataBinary(ByteString.copyFrom(kit.data.vaultChallengeDerivedKey))

        // vault derived key
        val vVaultDerivedKey: DataStoreV2.Value.Builder = DataStoreV2.Value.newBuilder()
            .setName(VALUE_IDSC_RK_VAULTDERIVEDKEY_NAME)
            .setType(dtBinary)
            .setDataBinary(ByteString.copyFrom(kit.data.vaultDerivedKey))

        // pdk salt
        val vPdkSalt: DataStoreV2.Value.Builder = DataStoreV2.Value.newBuilder()
            .setName(VALUE_IDSC_RK_PDKSALT_NAME)
            .setType(dtBinary)
            .setDataBinary(ByteString.copyFrom(kit.data.pdkSalt))

        // create IDSC recovery bag
        val nodeIDSC: DataStoreV2.Node.Builder = DataStoreV2.Node.newBuilder()
            .setPath(PATH_ROOT_IDSC_RK)
            .addValues(vRandomKey)
            .addValues(vChallengeDerivedKey)
            .addValues(vVaultDerivedKey)
            .addValues(vPdkSalt)


        // Puts the root bag first and the IDSC-RK bag second; the reader matches nodes by path, so
        // this order does not affect reading.
        return DataStoreV2.NodeList.newBuilder()
            .addNodes(nodeRoot)
            .addNodes(nodeIDSC)
            .build()
    }

    /**
     * Assign values from DataStoreV2.NodeList into the recovery kit.
     *
     * @param recoveryKit recovery kit to fill
     * @param nodeList  nodelist from Idsc datastore
     */
    @JvmStatic
    fun updateRootRecoveryBagV2(recoveryKit: VaultRecoveryKit, nodeList: DataStoreV2.NodeList) {
        // A kit field whose value is absent from the list keeps what it held before, so the
        // caller's kit supplies the defaults.
        Log.d(TAG, "updateRootRecoveryBagV2")
        // Nodes whose path is neither bag are skipped without logging.
        for (node in nodeList.nodesList) {
            if (PATH_ROOT_RECOVERY_KIT == node.path) {
                // Values are matched by name, so their order does not matter; if a name repeats,
                // the last one read wins.
                for (v in node.valuesList) {
                    val key = v.name
                    // "1", "2" and "3" map to lastUpdate, sourceType and sourceIdentifier, the
                    // same short names the writer uses. Any other name is reported through
                    // SentryLogcatAdapter.e and skipped rather than failing the read.
                    when (key) {
                        "challengeSalt" ->
                            recoveryKit.challengeSalt = Vault.extractValueFromCRCSignature(
                                v.dataBinary.toByteArray()
                            )

                        "challengeIV" ->
                            recoveryKit.challengeIV = Vault.extractValueFromCRCSignature(
                                v.dataBinary.toByteArray()
                            )

                        // Stored as read; it is not checked against the fixed JSON the writer puts
                        // here.
                        VALUE_ROOT_NODE_ALGORITHM_NAME ->
                            recoveryKit.nodeAlgorithm = v.dataString

                        "1" ->
                            recoveryKit.lastUpdate = v.dataUint64

                        "3" ->
                            recoveryKit.sourceIdentifier = v.dataString

                        "2" ->
                            recoveryKit.sourceType = v.dataString

                        // Version is stored as uint32 and maps to profileVersion.
                        VALUE_VERSION ->
                            recoveryKit.profileVersion = v.dataUint32

                        else -> SentryLogcatAdapter.e(TAG, "ignore unknown property name: $key")
                    }
                }
            } else if (PATH_ROOT_IDSC_RK == node.path) {
                // The IDSC-RK values are written into the kit's existing data object in place, as
                // raw bytes with no CRC step, matching how the writer stores them.
                val data = recoveryKit.data
                for (v in node.valuesList) {
                    val key = v.name
                    when (key) {
                        VALUE_IDSC_RK_RECOVERYRANDOMKEY_NAME ->
                            data.recoveryRandomKey = v.dataBinary.toByteArray()

                        VALUE_IDSC_RK_VAULTCHALLENGEDERIVEDKEY_NAME ->
                            data.vaultChallengeDerivedKey = v.dataBinary.toByteArray()

                        VALUE_IDSC_RK_VAULTDERIVEDKEY_NAME ->
                            data.vaultDerivedKey = v.dataBinary.toByteArray()

                        VALUE_IDSC_RK_PDKSALT_NAME ->
                            data.pdkSalt = v.dataBinary.toByteArray()

                        else -> SentryLogcatAdapter.e(TAG, "ignore unknown property name: $key")
                    }
                }
            }
        }
    }
}
