/*
 * Flattens a SparseBooleanArray into a Parcel as a size, then a key array, then a matching value
 * array. CREATOR rebuilds the array by reading those three in the same order. writeToParcel and
 * createFromParcel must stay in step, since changing the order on one side corrupts the other.
 */
package com.avast.android.ui.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

/**
 * A SparseBooleanArray that can be written to and read from a Parcel.
 */
public class SparseBooleanArrayParcelable extends SparseBooleanArray implements Parcelable {

    public static final Creator<SparseBooleanArrayParcelable> CREATOR =
        new Creator<SparseBooleanArrayParcelable>() {
            @Override
            public SparseBooleanArrayParcelable createFromParcel(Parcel in) {

                SparseBooleanArrayParcelable array = new SparseBooleanArrayParcelable();
                // The size prefix lets the reader allocate arrays of the exact length that
                // readIntArray and readBooleanArray expect.
                int size = in.readInt();
                int[] keys = new int[size];
                boolean[] values = new boolean[size];
                in.readIntArray(keys);
                in.readBooleanArray(values);
                for (int i = 0; i < size; i++) {
                    // Keys were written in the array's ascending index order, so each pair is put
                    // back in that order.
                    array.put(keys[i], values[i]);
                }

                return array;
            }

            @Override
            public SparseBooleanArrayParcelable[] newArray(int size) {
                return new SparseBooleanArrayParcelable[size];
            }
        };

    public SparseBooleanArrayParcelable() {
        super();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int[] keys = new int[size()];
        boolean[] values = new boolean[size()];
        for (int i = 0; i < size(); i++) {
            keys[i] = keyAt(i);
            values[i] = valueAt(i);
        }
        out.writeInt(size());
        out.writeIntArray(keys);
        out.writeBooleanArray(values);
    }
}
