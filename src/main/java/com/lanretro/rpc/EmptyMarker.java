/*
 * Declares a final, empty class that has no fields or methods.
 */
package com.lanretro.rpc;

public final class EmptyMarker {
}
