/*
 * Wraps a success flag held as a string; the no-argument constructor sets it to "false".
 */
package com.lanretro.ssov2.data;

public class BooleanModel {
    public String success;


    public BooleanModel(String success) {
        this.success = success;
    }

    public BooleanModel() {
        this.success = "false";
    }
}
