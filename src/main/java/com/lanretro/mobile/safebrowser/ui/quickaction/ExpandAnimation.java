/*
 * Slides a view in or out by moving its bottom margin from its current value to a target,
 * requesting a layout on each frame. The constructor reads LinearLayout or RelativeLayout params,
 * as isRelative says. It then picks the direction and makes the view visible so the slide can be
 * seen. applyTransformation moves the margin step by step, and on the last frame it sets the
 * target and hides a view that was visible at the start.
 */
package com.lanretro.mobile.safebrowser.ui.quickaction;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ExpandAnimation extends Animation {

    private boolean isRelative;
    private LinearLayout.LayoutParams linearParams;
    private RelativeLayout.LayoutParams relativeParams;
    private boolean ended = false;
    private int startMargin;
    private int endMargin;
    private boolean wasVisible = false;
    private View view;

    /**
     * The view must already be laid out, since its height sets the hidden margin, and its params
     * must match isRelative or the cast fails.
     */
    public ExpandAnimation(final View view, final int duration, final boolean isRelative) {
        this.isRelative = isRelative;
        setDuration(duration);
        this.view  = view;
        if (!isRelative) {
            linearParams = (LinearLayout.LayoutParams)view.getLayoutParams();
        } else {
            relativeParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
        }
        wasVisible = view.getVisibility() == View.VISIBLE;
        startMargin = isRelative ? relativeParams.bottomMargin : linearParams.bottomMargin;
        // A margin of 0 counts as shown, so the target is minus the height; any other start margin
        // slides back to 0. Height 120 with margin 0 gives a target of -120.
        endMargin = startMargin == 0 ? (0 - view.getHeight()) : 0;
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            if (!isRelative) {
                // From 0 to -120 at time 0.25 the margin is 0 + (int)(-30) = -30.
                linearParams.bottomMargin = startMargin + (int) ((endMargin - startMargin) * interpolatedTime);
            } else {
                relativeParams.bottomMargin = startMargin + (int) ((endMargin - startMargin) * interpolatedTime);
            }
            view.requestLayout();
        } else if (!ended) {
            if (!isRelative) {
                linearParams.bottomMargin = endMargin;
            } else {
                relativeParams.bottomMargin = endMargin;
            }
            view.requestLayout();
            // A view that was visible before is hidden once it has slid out, and one that was
            // hidden stays visible after sliding in.
            if (wasVisible) {
                view.setVisibility(View.GONE);
            }
            ended = true;
        }
    }

}
