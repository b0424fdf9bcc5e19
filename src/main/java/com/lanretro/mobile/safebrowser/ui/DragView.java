package com.lanretro.mobile.safebrowser.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a snapshot of a view that can be moved horizontally and faded
 */
public class DragView extends View {

    private Bitmap bitmap;
    private Rect bounds;
    private Paint paint;
    
    /**
     * Creates the snapshot of the given view, shifted up by top
     * @param context
     * @param view
     * @param ev
     * @param top
     */
    public DragView(Context context, View view, MotionEvent ev, int top) {
        super(context);
        initDrag(view, ev, top);
    }

    /**
     * Captures the view's drawing cache and its bounds
     * @param view
     * @param ev
     * @param top
     */
    private void initDrag(View view, MotionEvent ev, int top) {

        paint = new Paint();
        // Toggling off then on drops any stale cache so getDrawingCache renders the view's current
        // state.
        view.setDrawingCacheEnabled(false);
        view.setDrawingCacheEnabled(true);
        // Copies the cache because the cached bitmap belongs to the view and can be reused or
        // freed by it.
        bitmap = Bitmap.createBitmap(view.getDrawingCache());
        // Bounds are in the parent's coordinates shifted up by top; for example a view at 100..160
        // with top 40 and no padding is drawn at 60..120.
        bounds = new Rect(view.getLeft(), view.getTop() + view.getPaddingTop() - top,
            view.getRight(), view.getBottom() + view.getPaddingBottom() - top);
    }

    /**
     * release  bitmap when done with drag.
     */
    public void cleanup() {
        // After cleanup onDraw must not run, since drawBitmap would get a null bitmap.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.v("DragView", "onDraw called");
        canvas.drawBitmap(bitmap, null, bounds, paint);
    }

    /**
     * Moves the snapshot horizontally and sets its alpha
     * @param x
     * @param alpha
     */
    public void update(int x, int alpha) {
        Log.d("DragView", "dragger move x: "+ x);
        // The offset accumulates, so x is a delta from the previous position, not an absolute
        // position.
        bounds.offset(x, 0);

        // Alpha from 0 (invisible) to 255 (opaque).
        paint.setAlpha(alpha);
        invalidate();
    }
}
