/*
 * Selects the rule a quick action window uses to place itself relative to its anchor.
 */
package com.lanretro.mobile.safebrowser.ui.quickaction;

/**
 * How a quick action window is placed: QUICKACTION opens below its anchor when it fits there,
 * POPUP always opens above it.
 */
public enum ActionType {
    QUICKACTION,
    POPUP
}
