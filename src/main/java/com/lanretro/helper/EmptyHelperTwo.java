/*
 * Declares an empty final class that adds no fields or methods.
 */
package com.lanretro.helper;

public final class EmptyHelperTwo {

}
