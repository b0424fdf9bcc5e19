/*
 * A WebView that shows and hides a floating title bar and a footer status bar as the user drags
 * vertically, and passes a long rightward swipe from the left bezel to the host activity. Touches
 * reach onTouch once onResume registers the view as its own listener. Each event goes first to a
 * GestureDetector backed by the gesture handler, then to the title-bar logic, and is never
 * consumed, so the page still scrolls. embeddTitleBar must supply both bars before touches arrive,
 * because the show/hide methods dereference them. The title bar slides through a top margin
 * ranging from 0 down to minus its height.
 */
package com.lanretro.mobile.safebrowser.ui.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.safebrowser.ui.BaseHostActivity;
import com.lanretro.mobile.safebrowser.ui.NortonGestureHandler;

public class PhoneWebView extends WebView implements View.OnTouchListener {
    private static final String TAG = "PhoneWebView";
    private Context ctx;
    protected View mFloatTitleBar;
    protected View mStatusBar;
    /**
     * Y of an ACTION_DOWN that started outside the title bar; move distances are measured from it,
     * not from the previous move.
     */
    protected float mDownY;
    public boolean mTouchInTitleBar;
    private NortonGestureHandler browserGesture;
  	private GestureDetector gestureDetector;
  	/**
  	 * X at ACTION_DOWN, used on ACTION_UP to measure the horizontal swipe.
  	 */
  	private float origX = 0;
  	/**
  	 * Read once from the is_embedded_app config value; it enables the bezel swipe.
  	 */
  	private Boolean bIsEmbeddApp;
  	/**
  	 * Set by embeddTitleBar; when true, footer visibility is mirrored to the host's magic button.
  	 */
  	private boolean bIsEmbedded;
    private boolean isBezelLeft;
    protected boolean mTouchMove;
    
    public PhoneWebView(Context context) {
        super(context);
        this.ctx = context;
        init();
    }

    public PhoneWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;
        init();
    }

    public PhoneWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.ctx = context;
        init();
    }

    private void init() {
        browserGesture = new NortonGestureHandler(ctx);
      	gestureDetector = new GestureDetector(ctx, browserGesture);
      	// A missing value yields false, and so does any string other than true (ignoring case),
      	// because Boolean.valueOf parses it that way.
      	String embedApps = ConfigurationManager.getInstance().getConfigValue("is_embedded_app", null);
      	if(embedApps == null)
      		bIsEmbeddApp = false;
      	bIsEmbeddApp = Boolean.valueOf(embedApps);
    }

    public void embeddTitleBar(View floatTitleBar, View StatusBar, boolean isPublicBrowser) {
        mFloatTitleBar = floatTitleBar;
        mStatusBar = StatusBar;
        bIsEmbedded = isPublicBrowser;
    }

    public int getTitleHeightFromFloatBar() {
        if ((mFloatTitleBar != null) && (this.mFloatTitleBar.isShown())) {
            return this.mFloatTitleBar.getHeight();
        }
        return 0;
    }

    /**
     * Returns the part of the title bar still on screen: its shown height minus the page scroll,
     * floored at 0. For example, a 120 px bar with scrollY 50 gives 70, and with scrollY 200 gives
     * 0.
     */
    protected int getVisibleTitleHeightCompat() {
        int scrollY = getScrollY();
        return Math.max(getTitleHeightFromFloatBar() - Math.max(0, scrollY), 0);
    }

    protected void handleTouchEventToShowHideTitleBar(MotionEvent event) {
        
        int visibleTitleHeight = getVisibleTitleHeightCompat();
        // The touch counts as in the title bar only when the bar height plus y does not exceed the
        // visible height; with a fully shown 120 px bar, that needs y of 0 or less.
        int yOffset = this.mFloatTitleBar != null ? this.mFloatTitleBar.getHeight() : 0;
        float y = event.getY();
        float x = 0;
        // Action codes are the MotionEvent constants: 0 down, 2 move, 3 cancel, 1 up.
        switch (event.getActionMasked()) {
            case 0:
                if (yOffset + y <= visibleTitleHeight) {
                    this.mTouchInTitleBar = true;
                } else {
                    this.mTouchInTitleBar = false;
                    this.mDownY = y;
                }
                origX = event.getX();
                break;
            case 2:
                this.mTouchMove = true;
                if (!this.mTouchInTitleBar) {
                    float yDiff = y - this.mDownY;

                    // Moves within 20 px of the down point are ignored. Beyond that, an upward
                    // drag hides both bars and a downward one shows them; for example, y 300 after
                    // a down at 350 gives -50 and hides.
                    if (Math.abs(yDiff) > 20) {
                        if (yDiff < 0) {
                            hideFloatTitleBar((int) yDiff);
                            hideFooter();
                        } else {
                            showFloatTitleBar(yDiff,false);
                            showFooter();
                        }
                    }
                }
                break;
            case 3:
                this.mTouchMove = false;
                this.mTouchInTitleBar = false;
                break;
            case 1:
                this.mTouchMove = false;

                if (this.mTouchInTitleBar) {
                    return;
                }
                // Only a rightward swipe longer than a third of the screen width is considered. It
                // acts only when the gesture handler saw the swipe start at the left bezel, the
                // app is embedded, and the TabMgr fragment is absent; after the fragment check,
                // the bezel flag is cleared either way.
                x = event.getX() - origX;
                int width = getContext().getResources().getDisplayMetrics().widthPixels;
                if( x > width/3 ){
                	isBezelLeft = browserGesture.isBezelLeft();
                	// Casting the context to BaseHostActivity means this path requires the view to
                	// live in that host.
                	Fragment tabManagerFragment =  ((BaseHostActivity)getContext()).getSupportFragmentManager().findFragmentByTag("TabMgr");
                	if( tabManagerFragment != null) {
                		return;
                	}
                	if(bIsEmbeddApp && isBezelLeft){
                		((BaseHostActivity)getContext()).snapToScreen(10);
                		isBezelLeft = false;
                	}
                	else{
                		isBezelLeft = false;
                	}
                }
                break;
        }

    }

    /**
     * Hides the bar at once, unlike the margin-based hideFloatTitleBar(int) used while dragging.
     */
    public void hideFloatTitleBar() {
        if (this.mFloatTitleBar.isShown()) {
            this.mFloatTitleBar.setVisibility(View.GONE);
        }
    }

    public void hideFooter(){
        // Requires embeddTitleBar to have supplied the status bar.
        this.mStatusBar.setVisibility(View.GONE);
        if (bIsEmbedded) {
            ((BaseHostActivity)ctx).showMagicButton(View.GONE);
        }
    }
    
    public boolean isFooterShowing() {
        return this.mStatusBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onResume() {
        super.onResume();
        requestFocus(View.FOCUS_DOWN);
        // Registering here means touch handling starts only after the first onResume.
        this.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	gestureDetector.onTouchEvent(event);
        handleTouchEventToShowHideTitleBar(event);
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_UP)) {

            if (!v.hasFocus()) {
                v.requestFocus();
            }
        }
        // Returning false lets the WebView's own onTouchEvent still scroll and handle clicks.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Pulls the bar back toward a top margin of 0. isRotated forces it fully visible at once;
     * otherwise it acts only when the margin is negative, that is, when the bar is partly or fully
     * hidden.
     */
    public void showFloatTitleBar(float paramFloat, boolean isRotated) {
        int y = (int) paramFloat;
        int h = this.mFloatTitleBar.getMeasuredHeight();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.mFloatTitleBar.getLayoutParams();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        if(isRotated) {
        	if( this.mFloatTitleBar.getVisibility() == View.GONE )
        		this.mFloatTitleBar.setVisibility(VISIBLE);
            lp.topMargin = 0;
            this.mFloatTitleBar.setLayoutParams(lp);
            this.mFloatTitleBar.requestLayout();
        }
        else{
	        if (lp.topMargin < 0) {
	            lp.gravity = Gravity.TOP;
	            // A drag of at least the bar height shows the bar fully. For h 100 and y 30, n is
	            // -70: from margin -100 the margin becomes -70, while from -50 (already above n) y
	            // is added, giving -20, capped at 0.
	            if (y < h) {
	                int n = y - h;
	                if (n < lp.topMargin) {
	                	lp.topMargin += y;
	                    if (lp.topMargin > 0) {
	                    	lp.topMargin = 0;
	                    }
	                } else {
	                	lp.topMargin = n;
	                }
	            } else {
	                lp.topMargin = 0;
	            }
	            
	            this.mFloatTitleBar.setLayoutParams(lp);
	            this.mFloatTitleBar.invalidate();
	        }
        }
    }

    public void showFooter() {
    	// Returning early when the footer is already shown keeps the fade-in from restarting on
    	// every move event.
    	if(this.mStatusBar.isShown())
    		return;
    	if (bIsEmbedded) {
            ((BaseHostActivity)ctx).showMagicButton( View.VISIBLE);
        }
    	this.mStatusBar.setVisibility(View.VISIBLE);
    	Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
         mStatusBar.startAnimation(animation);
    }

    /**
     * Slides the bar up by the drag distance, ignoring its sign, floored at minus the bar height,
     * and skips when the margin is already beyond the height. For example, with h 100 a drag of
     * -40 from 0 gives -40, then a drag of -80 gives -100.
     */
    public void hideFloatTitleBar(int paramInt) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.mFloatTitleBar.getLayoutParams();
        int h = 0;
        if (this.mFloatTitleBar != null) {
            h = this.mFloatTitleBar.getHeight();
        }
        paramInt = Math.abs(paramInt);
        if (Math.abs(lp.topMargin) <= h) {
            lp.gravity = Gravity.TOP;
            if (paramInt < h) {
            	lp.topMargin -= paramInt;                
                int n = -h;
                if (lp.topMargin < n) {
                	lp.topMargin = n;
                }
            } else {
                lp.topMargin = (-h);
            }
            this.mFloatTitleBar.setLayoutParams(lp);
            this.mFloatTitleBar.requestLayout();
        }
    }
}
