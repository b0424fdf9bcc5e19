/*
 * Outcomes of a null comparison, each with an int code; NOTNULL (2) means both values are present.
 */
package com.lanretro.mobile.idsafe.idsc;

enum CompareResult {
    SAME(0), SMALLER(-1), BIGGER(1), NOTNULL(2);

    private int value;

    private CompareResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
