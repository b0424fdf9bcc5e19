/*
 * Describes one stepper step: its title per state, how it reacts to a state change, and its custom
 * view.
 */
package com.avast.android.ui.view.stepper

import android.content.Context
import android.view.View

interface Step {
    fun getTitle(state: VerticalStepperItemView.State): String

    fun setState(state: VerticalStepperItemView.State, parentView: VerticalStepperItemView)

    /**
     * Creates the custom view of this step.
     */
    fun createCustomView(context: Context, parentView: VerticalStepperItemView): View

}
