/*
 * WebView that reads touch events to drive two host actions when the embedded-app flag is on.
 * Vertical drags of more than 20 pixels hide or show the host's magic button. A left-bezel swipe
 * that travels more than a third of the screen width snaps the host to screen 10. Every event
 * first goes to a GestureDetector backed by NortonGestureHandler, which is later asked whether the
 * swipe began at the left bezel. All three constructors call init, which reads the flag once; both
 * actions cast the context to BaseHostActivity.
 */
package com.lanretro.mobile.safebrowser.ui.tablet;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.safebrowser.ui.BaseHostActivity;
import com.lanretro.mobile.safebrowser.ui.NortonGestureHandler;

/**
 * Tablet WebView that tracks swipe gestures to show or hide the footer
 * and to return to the vault screen in the embedded app.
 */

public class TabletWebView extends WebView {
    private Context ctx;

    private boolean isBezelLeft;

    private boolean isBezelRight;

    private GestureDetector gestureDetector;
    private NortonGestureHandler browserGesture;
    private Boolean bIsEmbeddApp;
    /**
     * X of the last ACTION_DOWN; ACTION_UP measures horizontal travel from it.
     */
    private float origX = 0;
    protected boolean mTouchMove;
    protected float mDownY;
    private static final String TAG = "TabletWebView";

    public TabletWebView(Context context) {
        super(context);
        ctx = context;
        init();
    }

    private void init()
    {
        browserGesture = new NortonGestureHandler(ctx);
        gestureDetector = new GestureDetector(ctx,  browserGesture);
        String sIsEmbeddApp = ConfigurationManager.getInstance().getConfigValue("is_embedded_app", null);
        if (sIsEmbeddApp == null)
            bIsEmbeddApp = false;
        // Boolean.valueOf gives true only for "true" in any case, and false for any other value or
        // null. So a missing key leaves the flag false.
        bIsEmbeddApp = Boolean.valueOf(sIsEmbeddApp);
    }

    public void hideFooter()
    {
        if (bIsEmbeddApp)
            ((BaseHostActivity)ctx).showMagicButton(View.GONE);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed before the switch so browserGesture has seen the whole gesture by the time ACTION_UP
        // asks it about the bezel.
        gestureDetector.onTouchEvent(event);
        final float xPoint = event.getX();
        final float yPoint = event.getY();

        int action = event.getActionMasked();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                origX = event.getX();
                Log.d(TAG, "**** OnTouch Down.... " + origX);
                mDownY = yPoint;
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                mTouchMove = true;
                // Measured from the down point, not the previous move. Once past 20 pixels, each
                // further move event repeats the hide or show call.
                float dy = yPoint - mDownY;
                float touchSlopThreshold = 20.0f;
                if (Math.abs(dy) > touchSlopThreshold) {
                    // Finger moving up (negative dy) hides the footer; moving down shows it.
                    if(dy < 0)
                        hideFooter();
                    else
                        showFooter();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                Log.d(TAG, "**** OnTouch Up.... ");
                float x = xPoint;
                float move = x - origX;
                int width = getContext().getResources().getDisplayMetrics().widthPixels;
                Log.d(TAG, "**** OnTouch up move = " + move + " ,  and width = " + width);
                // width / 3 is integer division. On a 1280-pixel-wide screen the threshold is 426,
                // so a drag from x=50 to x=600 (move 550) qualifies.
                if (move > width / 3) {

                    isBezelLeft = browserGesture.isBezelLeft();
                    if (bIsEmbeddApp && isBezelLeft) {
                        Log.d(TAG, "**** going back to vault screen ");
                        ((BaseHostActivity)getContext()).snapToScreen(10);
                        isBezelLeft = false;
                        // Returning true skips super.onTouchEvent, so the WebView never receives
                        // this up event.
                        return true;
                    } else {
                        isBezelLeft = false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            {
                mTouchMove = false;
                break;
            }
        }

        return super.onTouchEvent(event);
    }

    public void showFooter()
    {
        if(bIsEmbeddApp)
            ((BaseHostActivity)ctx).showMagicButton(View.VISIBLE);
    }

    public TabletWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        init();
    }

    public TabletWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ctx = context;
        init();
    }

}
