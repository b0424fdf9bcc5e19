/*
 * Declares an empty final class with no fields or methods.
 */
package com.lanretro.mobile.idsafe.ui.tablet;

public final class TabletStub {
}
