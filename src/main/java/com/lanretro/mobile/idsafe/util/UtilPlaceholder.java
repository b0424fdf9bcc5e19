/*
 * Declares an empty final class with no fields or methods.
 */
package com.lanretro.mobile.idsafe.util;

public final class UtilPlaceholder {
}
