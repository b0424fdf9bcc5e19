/*
 * PROGRESS is declared between OFF and ON; DISABLED is a fourth, separate state.
 */
package com.avast.android.ui.view

/**
 * The states of ThreeStateSwitchView.
 */
enum class State {
    OFF,
    PROGRESS,
    ON,
    DISABLED
}
