/*
 * Keeps a small draggable icon in a system overlay window and places it next to a form's login
 * field. The constructor builds the ImageView and adds it, hidden, to the WindowManager.
 * attachToForm then picks a field node, lifts its screen bounds by half the field height and shows
 * the badge at the field's right edge. The touch listener moves the overlay with the finger and
 * treats a gesture as a tap only if the finger never moves more than 15 pixels from its start on
 * either axis. A tap hides the keyboard and passes the username stored by the last attachToForm to
 * the callback. The drag code and updatePosition share layoutParams, so both move the same window.
 */
package com.evtevo.autofill.accessibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.evtevo.autofill.R;
import com.evtevo.autofill.accessibility.forms.Form;

import io.sentry.android.core.SentryLogcatAdapter;

@SuppressLint({"ClickableViewAccessibility", "InlinedApi"})
class FloatingBadgeIcon {

    // Receives the username from the latest attachToForm call; this is null if attachToForm never
    // set one.
    interface IconClickCallback {
        void onIconClicked(String username);
    }

    private final Context context;
    private final int iconResId;

    private IconClickCallback callback;

    // Set only by attachToForm with a non-null form, and read when a tap is reported.
    private String username;

    private WindowManager windowManager;
    private ImageView badgeView;
    // Shared by dragging and updatePosition; x and y are screen pixels from the top-left corner
    // because the gravity is START|TOP.
    public WindowManager.LayoutParams layoutParams;

    private float touchOffsetX;
    private float touchOffsetY;

    // A resource id of 0 is refused before any view is built, so every instance has an icon to
    // show.
    FloatingBadgeIcon(Context sourceContext, int icon) {
        if (icon == 0)
            throw new IllegalArgumentException("Form Floating icon should not be null");

        // The application context serves the window and input services, so the badge does not keep
        // the caller's context alive.
        context = sourceContext.getApplicationContext();
        iconResId = icon;

        createBadgeView(icon);
    }

    void setCallback(IconClickCallback callback) {
        this.callback = callback;
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    /**
     * Returns adjusted bounds for field input node such that the
     * Autofill view is overlapped on the top right corner of view.
     *
     * @param node AccessibilityInfo node to get the Bound from.
     * @return Modified Bound at which to draw view.
     */
    private Rect getAdjustedBounds(AccessibilityNodeInfo node) {

        Rect bounds = new Rect();
        node.getBoundsInScreen(bounds);

        //shift it up by half of the field height
        int height = bounds.height();
        // Example: a field with top 400 and bottom 500 has height 100, so the margin is 50 and the
        // returned top is 350; left, right and bottom stay as they were, and integer division
        // drops an odd pixel.
        int margin = height / 2;
        bounds.top = bounds.top - margin;
        return bounds;
    }

    // Runs from the constructor and again from showBadgeIcon when the view has no parent; each
    // call replaces badgeView and layoutParams with new objects and attaches a new touch listener.
    private void createBadgeView(int iconResId) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        badgeView = new ImageView(context);
        badgeView.setImageResource(iconResId);

        attachDragListener();

        badgeView.setClickable(true);
        // Starts invisible so the overlay window exists before any form is found; showing it later
        // only changes visibility.
        badgeView.setVisibility(View.INVISIBLE);

        layoutParams = new WindowManager.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.autofill_badge_size),
                context.getResources().getDimensionPixelSize(R.dimen.autofill_badge_size),
                2038,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // START|TOP gravity makes x and y plain offsets from the screen's top-left, the same frame
        // as getBoundsInScreen.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        // A failed addView is only logged; the view then has no parent, so the next showBadgeIcon
        // builds and adds a fresh one.
        try {
            Log.d("FloatingForAutoLogin", "Adding Badge Head to window");
            windowManager.addView(badgeView, layoutParams);
        } catch (Exception e) {
            SentryLogcatAdapter.e("FloatingForAutoLogin", "Message :" + e.getMessage());
        }
    }

    private void attachDragListener() {
        badgeView.setOnTouchListener(new View.OnTouchListener() {
            // Per-gesture state, reset on every ACTION_DOWN.
            private int initialX, initialY;
            private float touchStartRawX, touchStartRawY;
            private boolean isTapCandidate;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    initialX = layoutParams.x;
                    initialY = layoutParams.y;
                    touchStartRawX = event.getRawX();
                    touchStartRawY = event.getRawY();
                    // The touch offset inside the view is kept as well; the raw start position
                    // measures how far the finger moved since ACTION_DOWN.
                    touchOffsetX = event.getX();
                    touchOffsetY = event.getY();
                    // Each gesture starts as a possible tap, and ACTION_MOVE clears this once the
                    // finger passes the threshold.
                    isTapCandidate = true;
                    return true;
                } else if (action == MotionEvent.ACTION_UP) {
                    if (isTapCandidate) {
                        notifyIconClicked();
                    }
                    return true;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // The window follows the raw finger movement since ACTION_DOWN: a window at
                    // x=100 and a finger moving from rawX 300 to 340 puts the window at x=140.
                    layoutParams.x = initialX + (int) (event.getRawX() - touchStartRawX);
                    layoutParams.y = initialY + (int) (event.getRawY() - touchStartRawY);
                    windowManager.updateViewLayout(badgeView, layoutParams);

                    // If we have moved more than threshold distance from the original position, disable tap.
                    if (isTapCandidate
                            && (Math.abs(touchStartRawX - event.getRawX()) > 15
                            || Math.abs(touchStartRawY - event.getRawY()) > 15))
                        isTapCandidate = false;

                    return true;
                }
                // Other actions such as ACTION_CANCEL are not consumed and leave the tap flag
                // unchanged.
                return false;
            }
        });
    }

    private void notifyIconClicked() {
        // The keyboard is hidden before the callback runs; the callback is optional.
        hideSoftKeyboard();
        if (callback != null)
            callback.onIconClicked(username);
    }

    // The WindowManager is updated only while the view is attached; otherwise only the stored
    // parameters change.
    private void updatePosition(int x, int y) {
        if (layoutParams != null) {
            layoutParams.x = x;
            layoutParams.y = y;
            if (badgeView != null && badgeView.isAttachedToWindow())
                windowManager.updateViewLayout(badgeView, layoutParams);
        }
    }

    private void showBadgeIcon() {
        Log.d("FloatingForAutoLogin", "showBadgeIcon()");
        if (badgeView != null) {
            if (badgeView.getParent() == null)
                createBadgeView(iconResId);
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    private void showBadgeAt(int x, int y) {
        // The badge is shown first so that a detached view is added again before its position is
        // applied.
        showBadgeIcon();
        updatePosition(x, y);
    }

    void hideBadgeIcon() {
        if (badgeView != null) {
            badgeView.setVisibility(View.INVISIBLE);
        }
    }



    public boolean isBadgeVisible() {
        return badgeView != null && badgeView.getVisibility() == View.VISIBLE;
    }

    // A null form does nothing. The username field wins over email, and email over password; if
    // there is none of them, the username is still stored but the badge is neither moved nor
    // shown.
    void attachToForm(Form form, String username) {
        if (form != null) {
            this.username = username;
            AccessibilityNodeInfo node = null;
            if (form.getUserNameField() != null) {
                node = form.getUserNameField().getNode();
            } else if (form.getEmailField() != null) {
                node = form.getEmailField().getNode();
            } else if (form.getPasswordField() != null) {
                node = form.getPasswordField().getNode();
            }

            if (node != null) {
                Rect adjustedBounds = getAdjustedBounds(node);
                // The badge's left edge goes at the field's right edge and its top goes half a
                // field height above the field.
                showBadgeAt(adjustedBounds.right, adjustedBounds.top);
            }
        }
    }
}
