/*
 * Compares two references by nullness only. Null sorts before non-null, two nulls are SAME, and
 * two non-null values return NOTNULL, which leaves the real comparison to the caller.
 */
package com.lanretro.mobile.idsafe.idsc;

public class CompareUtil {

    public static CompareResult compareNull(Object o1, Object o2) {
        if (o1 == null) {
            if(o2 == null) {
                return CompareResult.SAME;
            } else {
                return CompareResult.SMALLER;
            }
        } else {
            if(o2 == null) {
                return CompareResult.BIGGER;
            } else {
                return CompareResult.NOTNULL;
            }
        }
    }
}
