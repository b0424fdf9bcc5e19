/*
 * Builds a round badge from two stacked ovals. The lower one is filled with the theme's
 * colorPrimary, or white when that attribute is unresolved. The upper one uses colorCritical and
 * is shrunk on every side by a stroke dimension, so a ring of the lower color outlines the red
 * dot. Intrinsic width and height both report the same dot size, which keeps the badge circular at
 * its natural size.
 */
package com.avast.android.ui.drawable;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.avast.android.ui.R;
import com.avast.android.ui.utils.ColorUtils;

public class ToolbarRedDotDrawable extends LayerDrawable {

    private int dotSize;

    public ToolbarRedDotDrawable(Context context) {
        // createLayers is static because the layers must exist before the super constructor runs,
        // when no instance fields can be used yet.
        super(createLayers(context));

        dotSize = context.getResources().getDimensionPixelSize(R.dimen.ui_toolbar_red_dot_size);
    }

    private static Drawable[] createLayers(Context context) {
        Drawable[] layers = new Drawable[2];

        // White layer.
        int surfaceColor = ColorUtils.resolveColor(context, R.attr.colorPrimary, R.color.ui_white);

        ShapeDrawable bottomLayer = new ShapeDrawable(new OvalShape());
        bottomLayer.getPaint().setStyle(Paint.Style.FILL);
        bottomLayer.getPaint().setColor(surfaceColor);
        layers[0] = bottomLayer;

        // Red layer.
        ShapeDrawable topLayer = new ShapeDrawable(new OvalShape());
        topLayer.getPaint().setStyle(Paint.Style.FILL);
        final int colorRed = ColorUtils.resolveColor(context, R.attr.colorCritical, R.color.__ui_undef);
        topLayer.getPaint().setColor(colorRed);
        int stroke = context.getResources().getDimensionPixelSize(R.dimen.ui_toolbar_red_dot_stroke);
        // The inset applies to all four sides: with a dot 10 px wide and a 2 px stroke, the red
        // oval is 6 px wide inside a 2 px ring.
        layers[1] = new InsetDrawable(topLayer, stroke);

        return layers;
    }

    @Override
    public int getIntrinsicHeight() {
        return dotSize;
    }

    @Override
    public int getIntrinsicWidth() {
        return dotSize;
    }
}
