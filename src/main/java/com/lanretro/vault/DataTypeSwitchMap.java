/*
 * Maps the ordinals of two DataTypeID enums, one from the v2 Value message and one from the older
 * Property message, to fixed case numbers from 1 to 5, so switch code can branch on the data type
 * no matter how the enum constants are ordered. Each array is sized to its enum's constant count
 * and filled once in the static block.
 */
package com.lanretro.vault;

import com.lanretro.oxygen.datastore.messages.DataStore;
import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2;

class DataTypeSwitchMap {
    /**
     * Indexed by the v2 Value.DataTypeID ordinal; any slot not assigned below stays 0, which
     * matches no case label.
     */
    static final int[] $SwitchMap$com$symantec$oxygen$datastore$v2$messages$DataStoreV2$Value$DataTypeID = new int[DataStoreV2.Value.DataTypeID.values().length];
    static final int[] $SwitchMap$com$symantec$oxygen$datastore$messages$DataStore$Property$DataTypeID;

    static {
        try {
            // Each assignment has its own try block because a constant missing from the enum at
            // run time throws NoSuchFieldError. Catching it leaves only that slot at 0 instead of
            // failing class initialization. For example, TID_BOOL maps to 1 and TID_BINARY to 5.
            $SwitchMap$com$symantec$oxygen$datastore$v2$messages$DataStoreV2$Value$DataTypeID[DataStoreV2.Value.DataTypeID.TID_BOOL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symantec$oxygen$datastore$v2$messages$DataStoreV2$Value$DataTypeID[DataStoreV2.Value.DataTypeID.TID_STRING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symantec$oxygen$datastore$v2$messages$DataStoreV2$Value$DataTypeID[DataStoreV2.Value.DataTypeID.TID_UINT32.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symantec$oxygen$datastore$v2$messages$DataStoreV2$Value$DataTypeID[DataStoreV2.Value.DataTypeID.TID_UINT64.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symantec$oxygen$datastore$v2$messages$DataStoreV2$Value$DataTypeID[DataStoreV2.Value.DataTypeID.TID_BINARY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        // The Property enum gets the same 1 to 5 numbering as the v2 enum, so code for both
        // message versions can use the same case labels.
        $SwitchMap$com$symantec$oxygen$datastore$messages$DataStore$Property$DataTypeID = new int[DataStore.Property.DataTypeID.values().length];
        try {
            $SwitchMap$com$symantec$oxygen$datastore$messages$DataStore$Property$DataTypeID[DataStore.Property.DataTypeID.TID_BOOL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symantec$oxygen$datastore$messages$DataStore$Property$DataTypeID[DataStore.Property.DataTypeID.TID_STRING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symantec$oxygen$datastore$messages$DataStore$Property$DataTypeID[DataStore.Property.DataTypeID.TID_UINT32.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symantec$oxygen$datastore$messages$DataStore$Property$DataTypeID[DataStore.Property.DataTypeID.TID_UINT64.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symantec$oxygen$datastore$messages$DataStore$Property$DataTypeID[DataStore.Property.DataTypeID.TID_BINARY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
