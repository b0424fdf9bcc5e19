/*
 * Final class with no fields, constructors or methods declared in its body.
 */
package com.lanretro.mobile.idsafe.ui;

public final class ReservedTokenF {

}
