/*
 * Drawer arrow drawable that draws a red dot over the base arrow or bars when that option is on.
 * The dot sits at the top corner on the end side of the bars, mirrored for right-to-left layouts.
 * Its size and stroke offset are read from dimension resources once, in the constructor.
 * showRedDot and hideRedDot change the flag and request a redraw only when the state actually
 * changes, and they return whether it did.
 */
package com.avast.android.ui.view.sidedrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.avast.android.ui.R;
import com.avast.android.ui.drawable.ToolbarRedDotDrawable;

/**
 * {@link DrawerArrowDrawable} that can show a red dot.
 */
public class RedDotDrawerArrowDrawable extends DrawerArrowDrawable {
    private Drawable redDot;
    private boolean redDotVisible;
    private int redDotSize;
    private int redDotStroke;

    public RedDotDrawerArrowDrawable(Context context) {
        super(context);
        redDot = new ToolbarRedDotDrawable(context);
        redDotSize = context.getResources().getDimensionPixelSize(R.dimen.ui_toolbar_red_dot_size);
        redDotStroke = context.getResources().getDimensionPixelSize(R.dimen.ui_toolbar_red_dot_stroke);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (redDotVisible) {
            boolean isRTL = DrawableCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
            int maxWidth = getIntrinsicWidth();
            int arrowWidth = (int) getBarLength();
            // padding is the horizontal inset of the bars inside the intrinsic width; for example,
            // a width of 24 and a bar length of 18 give a padding of 3.
            int padding = (maxWidth - arrowWidth) / 2;
            if (!isRTL) {
                // In left-to-right layouts, the dot's right edge lies redDotStroke past the end of
                // the bars and its top lies redDotStroke above the padding line, so the dot
                // overhangs the top-right corner.
                int startRight = maxWidth - padding + redDotStroke;
                redDot.setBounds(startRight - redDotSize, -redDotStroke + padding,
                        startRight, -redDotStroke + padding + redDotSize);
            } else {
                // Mirrored case: the dot's left edge lies redDotStroke before the start of the
                // bars.
                int startLeft = padding - redDotStroke;
                redDot.setBounds(startLeft, -redDotStroke + padding,
                        startLeft + redDotSize, -redDotStroke + padding + redDotSize);
            }
            redDot.draw(canvas);
        }
    }

    public boolean hideRedDot() {
        if (redDotVisible) {
            redDotVisible = false;
            invalidateSelf();
            return true;
        }
        return false;
    }

    public boolean showRedDot() {
        if (!redDotVisible) {
            redDotVisible = true;
            invalidateSelf();
            return true;
        }
        return false;
    }
}
