/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.lanretro.oxygen;

public final class PostMarker {

}
