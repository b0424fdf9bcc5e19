/*
 * Adds each tag name from a React Native argument map to one vault item. A tag found by name is
 * linked with addTagItem; otherwise addTagWithItem creates the tag together with the link. After
 * each tag, the item type is announced, counts are refreshed and telemetry is sent. A vault-level
 * "tags" change event fires only when the manager reports that a new tag was created. Any
 * exception is returned as a message through the callback.
 */
package com.lanretro.mobile.idsafe.wrapper

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.lanretro.helper.VaultsLoader
import com.lanretro.idsc.data.type.SecureString
import com.lanretro.mobile.idsafe.ping.TelemetryManager
import com.lanretro.mobile.idsafe.ping.VaultItemCount
import com.lanretro.mobile.idsafe.ping.sendTagAddedTelemetry

/**
 * Adds the given tags to a vault item, creating tags that do not exist yet.
 */
internal suspend fun addTagsCoroutine(arguments: ReadableMap, callback: Callback, wrapper: VaultWrapper) {
    try {
        val guid = arguments.getString("itemGUID")
        val tagNames = arguments.getArray("tags")
        val vaultItemType = arguments.getString("itemType")
        // All three keys are required; if any is missing, the error key is reported and no tag is
        // touched.
        if (guid == null || tagNames == null || vaultItemType == null) {
            callback.invoke("vaulteventParamsMissing")
            return
        }

        val tagNameList = tagNames.toArrayList()
        for (name in tagNameList) {
            val tagName = name as String
            val tagGUID = wrapper.vaultManager.idscManager.getTagGuidByName(tagName)
            // The type "card" maps to IDENTITY, and other strings go through getVaultDataType; a
            // null result skips only that tag.
            val vaultDataType = if (vaultItemType == "card") {
                VaultsLoader.VaultDataType.IDENTITY
            } else {
                VaultsLoader.VaultDataType.getVaultDataType(vaultItemType)
            }
            if (vaultDataType == null) {
                continue
            }

            val isNewTagCreated: Boolean = if (tagGUID != null) {
                wrapper.vaultManager.idscManager.addTagItem(tagGUID, guid, vaultDataType)
            } else {
                wrapper.vaultManager.idscManager.addTagWithItem(SecureString(tagName), guid, vaultDataType)
            }

            wrapper.notifyItemTypeChanged(vaultItemType)
            VaultItemCount.updateItemCount()
            TelemetryManager.sendTagAddedTelemetry("Details", vaultItemType, tagGUID != null)
            if (isNewTagCreated) {
                wrapper.notifyVaultChanged("tags", Arguments.createMap())
            }
        }
    } catch (e: Exception) {
        callback.invoke(e.message ?: e.toString())
    }
}
