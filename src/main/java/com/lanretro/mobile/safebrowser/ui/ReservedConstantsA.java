/*
 * Declares an empty final class with no members or behavior.
 */
package com.lanretro.mobile.safebrowser.ui;

public final class ReservedConstantsA {}
