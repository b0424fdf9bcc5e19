/*
 * A vertical ScrollView whose only child is a ViewGroup of pages, where a mostly sideways drag on
 * a page can offer that page for removal. onInterceptTouchEvent sorts each gesture after
 * ACTION_DOWN. Movement past the touch slop that is vertical sets state 1 and leaves scrolling to
 * ScrollView. Movement that is sideways over a page sets HORIZONTAL, hides the page and adds a
 * DragView to the parent FrameLayout. onTouchEvent then sends sideways deltas and a fading alpha
 * to the DragView. On up or cancel it either shows the page again or passes it to removeView and
 * the PageRemoveLisener.
 */
package com.lanretro.mobile.safebrowser.ui.phone;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.lanretro.mobile.safebrowser.ui.DragView;

public class ScrollablePageView extends ScrollView {
    /**
     * Callback for drag removal: canRemoved is asked when a drag is released past the threshold,
     * and onRemove follows only when it returns true.
     */
    public interface PageRemoveLisener {
        public void onRemove(View v);

        public boolean canRemoved(View v);
    }

    /**
     * Touch state for a sideways page drag; 1 means a vertical scroll and 0 means the gesture is
     * not yet sorted.
     */
    private static final int HORIZONTAL = 2;
    private static final String TAG = "ScrollPageView";
    /**
     * X of the previous event, so each move sends only the step since the last one; startX instead
     * is the origin used for alpha and the removal threshold.
     */
    private int lastX;
    private FrameLayout parentLayout;
    private PageRemoveLisener listener;
    /**
     * Set on release when the drag passed a third of the view width.
     */
    private boolean removed;
    private int touchState;
    private int startX;
    private int startY;
    private int touchSlop;
    /**
     * Page under the drag, kept invisible while the DragView is shown in its place.
     */
    private View touchedView;
    private DragView dragView;

    public ScrollablePageView(final Context context) {
        super(context);
        init();
    }

    public ScrollablePageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Maps drag distance from startX to an alpha from 255 down to 0 over a third of the width.
     * With width 900 the span is 300: a 150 px drag gives 1 - 0.5 = 0.5, so 127, and anything past
     * 300 px gives 0.
     */
    private int alpha(final int currentX) {
        float alpha = Math.abs(currentX - startX) / ((float)(getWidth() / 3));
        if (alpha > 1) {
            alpha = 0;
        } else {
            alpha = 1 - alpha;
        }
        final int alphaVault = (int)(alpha * 0xFF);
        return alphaVault;
    }

    /**
     * Returns the direct child of the content ViewGroup whose on-screen vertical span contains y,
     * or null; x is not used, and the ScrollView's first child must be a ViewGroup or the cast
     * fails.
     */
    private View findChildAt(final int x, final int y) {
        View child = null;
        if (getChildCount() == 0) {
            return null;
        }
        final Rect r = new Rect();
        final int[] loc = new int[2];
        getLocationInWindow(loc);
        // y in window coordinates
        final int contentY = y + loc[1];
        final View contentView = getChildAt(0);
        final ViewGroup group = (ViewGroup)contentView;
        final int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            child = group.getChildAt(i);
            child.getLocalVisibleRect(r);
            child.getLocationOnScreen(loc);
            final int top = loc[1];
            // Both bounds are strict, so a y exactly on a page's top or bottom edge matches no
            // page.
            if ((contentY > top) && (contentY < top + child.getHeight())) {
                return child;
            }
            child = null;
        }
        return null;

    }

    private void init() {
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        touchState = 0;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        final int action = ev.getAction();
        Log.d(TAG, "Intercept action " + action);
        // Up or cancel ends any gesture, so the next ACTION_DOWN is sorted afresh.
        if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
            touchState = 0;
            Log.d(TAG, "Intercept action up/cancel mTouchState = " + touchState);
        }
        // A gesture already sorted skips the checks below: vertical ones go to ScrollView and
        // sideways ones are always intercepted.
        if (touchState == 1) {
            return super.onInterceptTouchEvent(ev);
        } else if (touchState == 2) {
            return true;
        }
        final int currentX = (int)ev.getX();
        final int currentY = (int)ev.getY();
        switch (action) {

        case MotionEvent.ACTION_DOWN:
            startX = currentX;
            lastX = currentX;
            startY = currentY;
            Log.d(TAG, "Intercept action down");
            break;
        case MotionEvent.ACTION_MOVE:
            final int deltaX = currentX - startX;
            final int deltaY = currentY - startY;
            final boolean xMoved = Math.abs(deltaX) > touchSlop;
            final boolean yMoved = Math.abs(deltaY) > touchSlop;
            // Vertical movement wins when both axes pass the slop in the same event.
            if (yMoved) {
                touchState = 1;
            } else if (xMoved) {
                Log.d(TAG, "Intercept horizontal start");
                // The sideways drag starts only if a page lies under the pointer; otherwise the
                // state stays 0 and later moves are checked again.
                touchedView = findChildAt(currentX, currentY);
                if (touchedView != null) {
                    touchState = HORIZONTAL;
                    Log.d(TAG, "action move mTouchState = " + touchState);
                    touchedView.setVisibility(View.INVISIBLE);
                    dragView = new DragView(getContext(), touchedView, ev, getScrollY());
                    // Resetting startX makes the alpha and removal threshold measure from where
                    // the drag started rather than from ACTION_DOWN, so the slop distance does not
                    // count.
                    startX = currentX;
                    if (parentLayout == null) {
                        // The parent is cached on the first drag and must be a FrameLayout.
                        parentLayout = (FrameLayout)getParent();
                    }
                    parentLayout.addView(dragView);
                }

            }
            Log.d(TAG, "Intercept action move mTouchState" + touchState);
            break;
        default:
            break;
        }
        if (touchState == HORIZONTAL) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        final int action = ev.getAction();
        // Outside a sideways drag, events go to ScrollView; up or cancel also clears the state
        // here, since events this view already handles do not pass through onInterceptTouchEvent.
        if (touchState != HORIZONTAL) {
            if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
                touchState = 0;
                Log.d(TAG, "onTouchEvent cancel/up mTouchState(not to equal HORIZONTAL) = " + touchState);
            }
            return super.onTouchEvent(ev);
        }
        final int currentX = (int)ev.getX();
        switch (action) {

        case MotionEvent.ACTION_DOWN:
            Log.d(TAG, "onTouchEvent action down ");
            break;
        case MotionEvent.ACTION_MOVE:
            final int alphaVault = alpha(currentX);
            // Delta from lastX, not startX, so the DragView is moved by each step in turn.
            final int deltaX = currentX - lastX;
            dragView.update(deltaX, alphaVault);
            lastX = currentX;
            Log.d(TAG, "onTouchEvent action move " + action + " alpha vault " + alphaVault);
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            touchState = 0;
            final int threshold = getWidth() / 3;
            // With width 900 the threshold is 300; a release 320 px from startX sets removed,
            // while 300 px does not.
            removed = (Math.abs(currentX - startX) > threshold) ? true : false;
            // The page is made visible again when the drag was short, no listener is set, or the
            // listener refuses.
            if (!removed || (listener == null) || !listener.canRemoved(touchedView)) {
                touchedView.setVisibility(View.VISIBLE);
            } else {
                removeView(touchedView);
                if (listener != null) {
                    listener.onRemove(touchedView);
                }
            }
            clearDrag();
            break;
        default:
            break;
        }
        // All events of a sideways drag are consumed so ScrollView does not scroll during it.
        return true;
    }

    /**
     * Takes the DragView out of the parent layout, calls its cleanup and drops both drag
     * references; does nothing when no drag is active.
     */
    private void clearDrag() {
        if (dragView != null) {
            parentLayout.removeView(dragView);
            dragView.cleanup();
            dragView = null;
            touchedView = null;
        }
    }

    public void setOnRemovePageListener(final PageRemoveLisener listener) {
        this.listener = listener;

    }

}
