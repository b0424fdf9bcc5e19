/*
 * Asks the system AccessibilityManager whether spoken feedback is active.
 */
package com.avast.android.ui.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public final class AccessibilityUtils {

    private AccessibilityUtils() {
    }

    /**
     * True when a spoken-feedback service such as TalkBack runs: accessibility is on with touch exploration.
     */
    public static boolean isTalkbackEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // A null manager counts as off; touch exploration is checked too because accessibility can
        // be enabled without it.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
