/*
 * Empty final class with no fields or methods; it cannot be subclassed.
 */
package com.lanretro.mobile.idsafe.desktopseamlessflow.messages;

public final class PlaceholderMessageG {
}
