/*
 * Paints a top-to-bottom gradient of three colors, each blended from a primary and a secondary
 * triple by a shared mix progress. Every setter compares its input with the stored state and calls
 * updateGradient only when something changed. updateGradient builds a new LinearGradient across
 * the current bounds from getCurrentGradientColors and then invalidates the drawable. setBounds
 * does the same after the base class stores the new rectangle, so the shader always spans the
 * latest bounds, and draw fills the canvas with that shaded paint.
 */
package com.avast.android.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntDef;

import com.avast.android.utils.android.GUIUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A vertical three-color gradient background mixed between primary and secondary colors.
 */
public class BackgroundGradientDrawable extends Drawable {

    /**
     * Top, middle and bottom colors, in that index order; the setters write into these arrays in
     * place rather than replacing them.
     */
    private final int[] primaryColors = new int[3];
    private final int[] secondaryColors = new int[3];
    private final Paint paint;
    private int gradientPosition = GradientGravity.UNDEFINED;
    private int gradientStretch = GradientGravity.UNDEFINED;
    /**
     * Weight handed to GUIUtils.mixTwoColors for each of the three secondary and primary color
     * pairs.
     */
    @FloatRange(from = 0, to = 1)
    private float mixProgress;

    public BackgroundGradientDrawable() {
        paint = new Paint();
    }

    /**
     * Allocates a fresh shader on every call, which is why the setters guard it with change
     * checks; the shader's coordinates are fixed when it is created, so any change of bounds must
     * rebuild it.
     */
    private void updateGradient() {
        final Rect bounds = getBounds();
        final int[] currentColors = getCurrentGradientColors();
        // Runs from top to bottom, so the top color sits at the start and the bottom color at the
        // end; null positions spread the three colors evenly.
        final Shader shader = new LinearGradient(
            bounds.left,
            bounds.top,
            bounds.left,
            bounds.bottom,
            currentColors,
            null,
            Shader.TileMode.CLAMP);

        paint.setShader(shader);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // drawPaint covers the whole clip area of the canvas, not just the bounds, and the CLAMP
        // tile mode extends the top and bottom colors beyond the gradient's ends.
        canvas.drawPaint(paint);
    }

    /**
     * Returns a new array on each call, so callers may modify it; index i mixes secondaryColors[i]
     * with primaryColors[i] by mixProgress.
     */
    public int[] getCurrentGradientColors() {
        int[] c = new int[3];
        for (int i = 0; i < 3; i++) {
            c[i] = GUIUtils.mixTwoColors(secondaryColors[i], primaryColors[i], mixProgress);
        }
        return c;
    }

    public float getMixProgress() {
        return mixProgress;
    }

    @Override
    public int getOpacity() {
        // Declares the drawable opaque, which lets the framework skip drawing what lies behind it.
        return PixelFormat.OPAQUE;
    }

    @Override
    public void setAlpha(int alpha) { }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The base class must store the rectangle first, because updateGradient reads it back
        // through getBounds.
        super.setBounds(left, top, right, bottom);
        updateGradient();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {}

    /**
     * Sets gradient stretch and position, see {@link GradientGravity}.
     *
     * @param stretch  gradient stretch
     * @param position gradient position
     */
    public void setGradientStretchAndPosition(int stretch, int position) {
        if (stretch != gradientStretch || position != gradientPosition) {
            gradientStretch = stretch;
            gradientPosition = position;
            updateGradient();
        }
    }

    public void setMixProgress(@FloatRange(from = 0, to = 1) float mixProgress) {
        // Exact float comparison: any different value, however small the step, triggers a rebuild,
        // as happens on every frame of an animated mix.
        if (this.mixProgress != mixProgress) {
            this.mixProgress = mixProgress;
            updateGradient();
        }
    }

    public void setPrimaryColors(@ColorInt int topColor, @ColorInt int midColor, @ColorInt int botColor) {
        // Compares all three slots, so setting an unchanged triple costs no shader allocation or
        // redraw.
        if (primaryColors[0] != topColor || primaryColors[1] != midColor || primaryColors[2] != botColor) {
            primaryColors[0] = topColor;
            primaryColors[1] = midColor;
            primaryColors[2] = botColor;
            updateGradient();
        }
    }

    public void setSecondaryColors(@ColorInt int topColor, @ColorInt int midColor, @ColorInt int botColor) {
        if (secondaryColors[0] != topColor || secondaryColors[1] != midColor || secondaryColors[2] != botColor) {
            secondaryColors[0] = topColor;
            secondaryColors[1] = midColor;
            secondaryColors[2] = botColor;
            updateGradient();
        }
    }

    public void setPrimaryColors(@ColorInt int[] colors) {
        // Expects at least three elements: index 0 is top, 1 is middle and 2 is bottom, and any
        // further elements are ignored. A shorter array throws ArrayIndexOutOfBoundsException.
        setPrimaryColors(colors[0], colors[1], colors[2]);
    }

    public void setSecondaryColors(@ColorInt int[] colors) {
        setSecondaryColors(colors[0], colors[1], colors[2]);
    }

    /**
     * With source retention, lint checks that callers pass one of these ints, while at runtime
     * they are plain ints.
     */
    @IntDef({GradientGravity.UNDEFINED, GradientGravity.TOP, GradientGravity.BOTTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GradientGravity {
        int UNDEFINED = 0;
        int TOP = 1;
        int BOTTOM = 2;
    }
}
