/*
 * Unlinks each named tag from one vault item, skipping names that have no matching tag GUID. When
 * deleteTagItem reports success, removeTagsIfRequired gets the tag, counts and telemetry are
 * updated, and the item type is announced if one was supplied. A "tags" change event follows for
 * every found tag. Exceptions are returned as a message through the callback.
 */
package com.lanretro.mobile.idsafe.wrapper

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.lanretro.helper.VaultsLoader
import com.lanretro.mobile.idsafe.ping.TelemetryManager
import com.lanretro.mobile.idsafe.ping.VaultItemCount
import com.lanretro.mobile.idsafe.ping.sendTagRemovedTelemetry

/**
 * Removes the given tags from a vault item.
 */
internal suspend fun removeTagsCoroutine(arguments: ReadableMap, callback: Callback, wrapper: VaultWrapper) {
    try {
        val guid = arguments.getString("itemGUID")
        val tagNames = arguments.getArray("tags")
        val vaultItemType = arguments.getString("itemType")
        VaultsLoader.VaultDataType.getVaultDataType(vaultItemType)
        // Unlike adding, itemType is optional here; only the GUID and the tag list are required.
        if (guid == null || tagNames == null) {
            callback.invoke("vaulteventParamsMissing")
            return
        }
        val tagNameList = tagNames.toArrayList()
        for (name in tagNameList) {
            // A non-string entry throws here and ends the loop through the catch below.
            val tagName = name as String
            val tagGUID = wrapper.vaultManager.idscManager.getTagGuidByName(tagName)
            if (tagGUID != null) {
                if (wrapper.vaultManager.idscManager.deleteTagItem(tagGUID, guid)) {
                    wrapper.vaultManager.idscManager.removeTagsIfRequired(tagGUID)
                    VaultItemCount.updateItemCount()
                    TelemetryManager.sendTagRemovedTelemetry("Details")

                    if (vaultItemType != null) {
                        wrapper.notifyItemTypeChanged(vaultItemType)
                    }
                }
                wrapper.notifyVaultChanged("tags", Arguments.createMap())
            }
        }
    } catch (e: Exception) {
        callback.invoke(e.message ?: e.toString())
    }
}
