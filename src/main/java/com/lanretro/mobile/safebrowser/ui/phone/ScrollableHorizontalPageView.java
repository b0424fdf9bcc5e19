/*
 * A horizontal scroller of pages where a vertical drag on a page removes it, while horizontal
 * drags keep normal scrolling. onInterceptTouchEvent classifies each gesture once it passes the
 * touch slop: horizontal first, otherwise vertical when a page lies under the finger. onTouchEvent
 * handles vertical gestures and, on release, removes the page if the drag exceeded a third of the
 * view height and the listener agrees. touchState, the down point and currentPage are shared by
 * both methods, and the state resets to none at up or cancel. The single child must be a ViewGroup
 * holding the pages.
 */
package com.lanretro.mobile.safebrowser.ui.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class ScrollableHorizontalPageView extends HorizontalScrollView {
    /**
     * Gesture classification: none until the slop is passed; vertical means this view owns the
     * gesture for page removal; horizontal leaves it to the scroller.
     */
    private static final int TOUCH_STATE_VERTICAL = 1;
    private static final int TOUCH_STATE_HORIZONTAL = 2;
    private static final int TOUCH_STATE_NONE = 0;
    private View currentPage;
    /**
     * Asked through canRemoved before a page is removed and told through onRemove afterwards; when
     * it is null, pages are never removed.
     */
    private ScrollablePageView.PageRemoveLisener removeListener;
    private int downX;
    private int downY;
    private int lastX;
    private int touchSlop;
    private int touchState;
    private boolean removing;

    public ScrollableHorizontalPageView(Context context) {
        super(context);
        init();
    }

    public ScrollableHorizontalPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void clearPageState() {
    }

    /**
     * The page of the content ViewGroup whose horizontal span holds x, or null when none does.
     */
    private View findPageAt(int x) {
        // Converts the touch x to content coordinates, with each page's left edge inclusive and
        // right edge exclusive. For example, x 100 with scrollX 500 and the content at 0 gives
        // 600, which falls in a page spanning 480 to 960.
        ViewGroup content = (ViewGroup) getChildAt(0);
        int contentX = x + getScrollX() - content.getLeft();
        for (int i = 0; i < content.getChildCount(); i++) {
            View page = content.getChildAt(i);
            if (contentX >= page.getLeft() && contentX < page.getRight()) {
                return page;
            }
        }
        return null;
    }

    private void init() {
        // The platform's scaled distance a finger may move before it counts as a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        touchState = TOUCH_STATE_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        Log.d("ScrollPageView", "Intercept action " + action);

        // Up or cancel clears the state before the checks below, so a finished gesture never
        // carries into the next one.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchState = TOUCH_STATE_NONE;
            Log.d("ScrollPageView", "Intercept action up/cancel mTouchState = " + touchState);
        }

        // Once classified, horizontal gestures stay with the scroller and vertical ones stay
        // intercepted for the rest of the gesture.
        if (touchState == TOUCH_STATE_HORIZONTAL) {
            return super.onInterceptTouchEvent(ev);
        } else if (touchState == TOUCH_STATE_VERTICAL) {
            return true;
        }

        int x = (int) ev.getX();
        int y = (int) ev.getY();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                boolean xMoved = Math.abs(x - downX) > touchSlop;
                boolean yMoved = Math.abs(y - downY) > touchSlop;
                // Horizontal wins when both axes pass the slop in the same move event.
                if (xMoved) {
                    touchState = TOUCH_STATE_HORIZONTAL;
                } else if (yMoved) {
                    Log.d("ScrollPageView", "Intercept horizontal start");
                    // A vertical move over a gap between pages, or beyond them, stays unclassified
                    // and is checked again on the next move.
                    currentPage = findPageAt(x);
                    if (currentPage != null) {
                        touchState = TOUCH_STATE_VERTICAL;
                        // Moving the reference here keeps the slop distance already travelled from
                        // counting toward removal.
                        downY = y;
                        Log.d("ScrollPageView", "action move mTouchState = " + touchState);
                    }
                }
                Log.d("ScrollPageView", "Intercept action move mTouchState" + touchState);
                break;
            case MotionEvent.ACTION_DOWN:
                downX = x;
                lastX = x;
                downY = y;
                Log.d("ScrollPageView", "Intercept action down");
                break;
        }
        if (touchState == TOUCH_STATE_VERTICAL) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Non-vertical gestures get the stock scroll behaviour, with the state cleared on release.
        if (touchState != TOUCH_STATE_VERTICAL) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchState = TOUCH_STATE_NONE;
                Log.d("ScrollPageView", "onTouchEvent cancel/up mTouchState(not to equal VERTICAL) = " + touchState);
            }
            return super.onTouchEvent(event);
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.d("ScrollPageView", "onTouchEvent action down ");
                break;
            case MotionEvent.ACTION_MOVE:
                int alpha = computeAlpha(x);

                lastX = x;
                Log.d("ScrollPageView", "onTouchEvent action move " + action + " alpha vault " + alpha);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_NONE;
                // A removal needs more than a third of the height in y distance from where the
                // vertical drag was claimed.
                removing = Math.abs(y - downY) > getHeight() / 3;
                // The listener is consulted before removal and notified afterwards; with no
                // listener or a refusal, the page is made visible again.
                if (removing && removeListener != null && removeListener.canRemoved(currentPage)) {
                    this.removeView(currentPage);
                    if (removeListener != null) {
                        removeListener.onRemove(currentPage);
                    }

                } else {
                    // currentPage is non-null here, because the vertical state is set only after a
                    // page was found.
                    currentPage.setVisibility(View.VISIBLE);
                }

                clearPageState();
                break;
        }


        return true;
    }

    /**
     * Maps horizontal travel from the down point to an alpha from 255 down to 0 over a third of
     * the width. For example, width 900 gives a third of 300, so a travel of 150 gives 127 and any
     * travel past 300 gives 0.
     */
    private int computeAlpha(int scrollX) {
        int page = Math.abs(scrollX - downX);
        int width = getWidth() / 3;

        float base = (float) page / width;

        int paramInt = base > 1.0f ? 0 : (int) ((1 - base) * 255.0F);
        return paramInt;
    }

    /**
     * Replaces any previous listener; passing null disables removal.
     */
    public void setOnRemovePageListener(ScrollablePageView.PageRemoveLisener listener) {
        removeListener = listener;
    }
}
