/*
 * Animates a view's bottom margin between zero and minus its height, sliding it in or out of its
 * parent, and hides it afterwards if it was showing at the start. The constructor snapshots the
 * layout params, the starting margin and the visibility, then forces the view visible so the
 * motion can be seen. applyTransformation then writes an interpolated margin on each frame, and a
 * final step runs once at the end.
 */
package com.lanretro.mobile.idsafe.ui.quickaction;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ExpandAnimation extends Animation {
    private LinearLayout.LayoutParams linearParams;
    private RelativeLayout.LayoutParams relativeParams;
    private View view;
    private int startMargin;
    private int endMargin;
    private boolean wasVisible = false;
    private boolean finished = false;
    private boolean useRelativeLayout;

    public ExpandAnimation(View v, int duration, boolean useRelativeLayout) {
        this.useRelativeLayout = useRelativeLayout;
        setDuration(duration);
        view = v;
        // The flag picks which cast is made, so it must match the parent's layout type or the cast
        // throws ClassCastException.
        if (!useRelativeLayout) {
            linearParams = (LinearLayout.LayoutParams) v.getLayoutParams();
        } else {
            relativeParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        }
        wasVisible = view.getVisibility() == View.VISIBLE;
        startMargin = useRelativeLayout ? relativeParams.bottomMargin : linearParams.bottomMargin;
        // A zero margin collapses to minus the height, any other margin expands to zero. If the
        // view has not been laid out yet, getHeight() is 0, so a zero margin yields an end of 0
        // and nothing moves.
        endMargin = (startMargin == 0) ? (0 - view.getHeight()) : 0;

        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            if (!useRelativeLayout) {
                // Linear blend, truncated by the int cast: with height 120 and start 0, end is
                // -120, so time 0.5 gives 0 + (int)(-120 * 0.5) = -60.
                linearParams.bottomMargin = startMargin + (int) ((endMargin - startMargin) * interpolatedTime);
            } else {
                relativeParams.bottomMargin = startMargin + (int) ((endMargin - startMargin) * interpolatedTime);
            }

            view.requestLayout();
        } else if (!finished) {
            if (!useRelativeLayout) {
                linearParams.bottomMargin = endMargin;
            } else {
                relativeParams.bottomMargin = endMargin;
            }

            view.requestLayout();
            // Visibility was read before the constructor forced VISIBLE, so a view that started
            // visible is treated as collapsing and is removed from layout at the end.
            if (wasVisible) {
                view.setVisibility(View.GONE);
            }
            finished = true;
        }
    }
}
