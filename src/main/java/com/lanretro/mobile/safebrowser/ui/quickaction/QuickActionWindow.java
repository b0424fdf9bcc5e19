/*
 * Holds one PopupWindow for the life of the object and the content view that callers set before
 * showing. The constructor installs a touch interceptor and looks up the WindowManager once.
 * preShow then applies size, focus and touch settings just before showing, and it throws unless
 * setContentView has been called.
 */
package com.lanretro.mobile.safebrowser.ui.quickaction;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of QuickAction: owns the PopupWindow that shows the content view and closes it on a touch
 * outside.
 */
public class QuickActionWindow {
    protected Context mContext;
    protected PopupWindow mWindow;
    protected View mRootView;
    protected WindowManager mWindowManager;

    public QuickActionWindow(Context context) {
        mContext = context;
        mWindow = new PopupWindow(context);
        mWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An outside touch closes the popup and is consumed; every other touch returns
                // false and goes on to the popup as usual. Outside touches are delivered because
                // preShow makes the window outside-touchable.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Readies the window before it is shown; setContentView must have been called.
     */
    protected void preShow(View anchor, ActionType type) {
        if (mRootView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        // WRAP_CONTENT in both directions sizes the window to its content view.
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        // Reapplies the stored view together with the settings above.
        mWindow.setContentView(mRootView);
    }

    public void setContentView(View root) {
        // Kept as well as passed on, because preShow checks and reuses mRootView.
        mRootView = root;
        mWindow.setContentView(root);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mWindow.setOnDismissListener(listener);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
