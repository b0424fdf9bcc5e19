/*
 * Converts loosely typed Kotlin values into React Native bridge maps, and maps item-type strings
 * to vault data categories. makeNativeMap walks each entry of the input map and hands it to
 * putValue, which picks the bridge setter by the value's runtime type. getVaultDataType is a
 * separate lookup that shares no state with the others.
 */
package com.lanretro.mobile.idsafe.wrapper.utils

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableNativeMap
import com.lanretro.helper.VaultsLoader

class WrapperUtils {

    companion object {

        /**
         * Branch order matters: Int is tested before Number, so integers stay ints, while any
         * other Number, e.g. a Long 5L or a Float 1.5f, is widened and stored as the double 5.0 or
         * 1.5. Any unlisted type, such as a nested Map, throws IllegalArgumentException.
         */
        private fun putValue(nativeMap: WritableNativeMap, key: String, value: Any?) {
            when (value) {
                null -> nativeMap.putNull(key)
                is Boolean -> nativeMap.putBoolean(key, value)
                is Int -> nativeMap.putInt(key, value)
                is Number -> nativeMap.putDouble(key, value.toDouble())
                is String -> nativeMap.putString(key, value)
                is List<*> -> nativeMap.putArray(key, Arguments.makeNativeArray(value))
                is Array<*> -> nativeMap.putArray(key, Arguments.makeNativeArray(value))
                else -> throw IllegalArgumentException("Could not convert " + value.javaClass)
            }
        }

        /**
         * A null or unrecognized string, including a different letter case such as "Login", yields
         * null.
         */
        fun getVaultDataType(itemType: String?): VaultsLoader.VaultDataType? {
            itemType ?: return null
            return when (itemType) {
                "bankAc" -> VaultsLoader.VaultDataType.WALLET_BANK
                "address" -> VaultsLoader.VaultDataType.ADDRESSES
                "creditCard" -> VaultsLoader.VaultDataType.WALLET_CREDIT_CARD
                "note" -> VaultsLoader.VaultDataType.NOTES
                "login" -> VaultsLoader.VaultDataType.LOGINS
                else -> null
            }
        }

        /**
         * A null input gives an empty map rather than null, and a conversion failure in putValue
         * propagates to the caller.
         */
        fun makeNativeMap(objects: Map<String, Any?>?): WritableNativeMap {
            val nativeMap = WritableNativeMap()
            objects?:  return nativeMap
            for (key in objects.keys) {
                putValue(nativeMap, key, objects[key])
            }
            return nativeMap
        }
    }
}
