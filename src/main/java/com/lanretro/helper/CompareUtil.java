/*
 * Orders two references by nullness alone: null sorts before non-null, and two nulls are equal.
 * When both are non-null, the caller still has to compare the values themselves.
 */
package com.lanretro.helper;

public class CompareUtil {

    public static CompareResult compareNull(final Object object1,
            final Object object2) {
        if (object1 == null) {
            if (object2 == null) {
                return CompareResult.SAME;
            }
            return CompareResult.SMALLER;
        }
        if (object2 == null) {
            return CompareResult.BIGGER;
        }

        // NOTNULL tells the caller that nullness gave no order and a value comparison is needed.
        return CompareResult.NOTNULL;
    }
}
