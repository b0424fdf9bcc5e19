/*
 * Final class with no fields or methods, so it holds no state or behavior.
 */
package com.avast.android.ui.view.list;

public final class ListMarkerF {
}
