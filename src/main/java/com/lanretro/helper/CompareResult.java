/*
 * Null-ordering outcomes, each carrying an int used directly as a comparator result.
 */
package com.lanretro.helper;

enum CompareResult {
    SAME(0), SMALLER(-1), BIGGER(1), NOTNULL(2);

    private int value;

    private CompareResult(int value){
        this.value=value;
    }

    public int getValue(){
        return this.value;
    }
}
