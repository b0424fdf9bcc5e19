/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanretro.mobile.idsafe.liveupdate;

public class Threshold {
}
