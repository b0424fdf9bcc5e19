package com.lanretro.mobile.safebrowser.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.lanretro.mobile.idsc.shared.util.Utils;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Base class for menu.This is used in place of default android menu.
 */
public abstract class BaseMenu {
    protected static final String TAG = "NSB";
    /**
     * Context of the parent activity.
     */
    protected BaseHostActivity mActivity;
    protected View mCustomMenuView;
    protected PopupWindow mPopupWindow;
    protected ImageButton mActionMenuButton;
    protected boolean mIsShowing = false;

    /**
     * Dismiss the menu pop-up window.
     */
    public void hide() {
        if (mPopupWindow != null && mCustomMenuView != null) {
            mCustomMenuView.invalidate();

            // In case activity has been destroyed by system, this menu will leak even
            // if there is no context here. Check it ensure there is a valid context here
            if (mActivity != null)  {
                if(!mActivity.isFinishing()) {
                    mPopupWindow.dismiss();
                }
            }
        }
        if (mActionMenuButton != null) {
            mActionMenuButton.setSelected(false);
        }
        // Set mIsShowing to false so that pressing navigation drawer/
        // menu bar buttons would not have any effect on the opened menu
        // view.
        mIsShowing = false;
    }

    protected abstract void initViewListeners();

    /**
     * Dim the background to highlight custom menu.
     */
    protected abstract void dimBackground();

    /**
     * Inflate menu pop-up window.
     */
    protected abstract void getLayout();

    /**
     * Check if menu is currently displayed.
     *
     * @return True if the menu is visible.
     */
    public boolean isMenuShowing() {
        return mIsShowing;
    }

    /**
     * Returns the view's on-screen bounds. A null view, or a lookup that throws, gives an empty
     * rect at 0,0 instead of failing.
     */
    public Rect locateView(View v) {
        int loc[] = new int[2];
        Rect location = new Rect();
        if (v == null) {
            return location;
        }
        try {
            v.getLocationOnScreen(loc);
        } catch (NullPointerException e) {
            return location;
        }
        location.left = loc[0];
        location.top = loc[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }


    public void setMenuFocus() {
        // On devices with a hardware menu key, pressing MENU while the popup has focus closes it.
        // This needs focusable-in-touch-mode so the content view gets key events.
        if (Utils.isMenukey(mActivity)) {
            mPopupWindow.getContentView().setFocusableInTouchMode(true);
            mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_MENU)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && (isMenuShowing())) {
                        hide();
                        return true;
                    }
                    return false;

                }
            });
        }
    }

    public void showCustomMenu(View v, int keyCode, boolean mIsPhone) {
        // Any menu already open is hidden first. The PopupWindow is created once and reused, so
        // its size is fixed by the device type on the first call.
        this.hide();
        View parent = v;
        if (v == null) {
            // by default the view is attached to the base activity view
            Log.d(this.TAG, "Attach view to the default base activity view");
            // With no anchor, the active tab fragment's root view is used. That fragment must be a
            // BaseBrowser, or the cast throws.
            BaseBrowser tabFragment = (BaseBrowser) BaseTabManager.getInstance().getActiveTabFragment();
            parent = tabFragment.getView();
        } else {
            mActionMenuButton = (ImageButton) v;
        }
        if (mIsPhone) {
            if (mPopupWindow == null) {
                mPopupWindow = new PopupWindow(mCustomMenuView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            }
        } else {
            Resources r = mActivity.getResources();
            // The tablet menu size is fixed in dp and turned into pixels. For example, at density
            // 2.0, 190dp x 260dp becomes 380 x 520 px.
            int MENUITEM_WIDTH_FIXED_VALUE_ONTABLET = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, r.getDisplayMetrics());
            int MENUITEM_HEIGHT_FIXED_VALUE_ONTABLET = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, r.getDisplayMetrics());
            if (mPopupWindow == null) {
                mPopupWindow = new PopupWindow(mCustomMenuView, MENUITEM_WIDTH_FIXED_VALUE_ONTABLET,
                                               MENUITEM_HEIGHT_FIXED_VALUE_ONTABLET, true);
            }
        }
        // A background drawable has to be set so the popup closes on an outside touch, even though
        // the drawable shows nothing.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        getLayout();

        initViewListeners();

        Rect anchorViewRect = locateView(parent);

        // A showAtLocation failure is only logged. mIsShowing still becomes true, so the next
        // press calls hide() instead of opening a second menu.
        try  {
            if (mIsPhone) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    Log.d(this.TAG, "Attach view to the menu ");
                    mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                } else {
                    Log.d(this.TAG, "Attach view below the button for which its passed");
                    mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, anchorViewRect.left, anchorViewRect.bottom);
                }
            } else {
                Log.d(TAG, "Tablet Attach view below the button for which its passed");
                mPopupWindow.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, 0, anchorViewRect.bottom);
            }
        } catch(Exception e) {
            SentryLogcatAdapter.e(TAG, "Error : " + e.getMessage());
        }

        // Set mIsShowing to true so that the next press of menu button will
        // dismiss the opened menu view.
        mIsShowing = true;

        dimBackground();
    }
}
