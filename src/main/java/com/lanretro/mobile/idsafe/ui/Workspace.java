/*
 * Slides between two side-by-side child views by scrolling this group horizontally. Screen 0 shows
 * child 0 at scroll 0, and screen 1 scrolls by child 0's measured width to bring child 1 into
 * view. snapToScreen records the target, starts a 900 ms Scroller animation and notifies the
 * listener; computeScroll steps that animation and commits pendingScreen when it ends. onMeasure
 * re-applies the scroll for currentScreen, so the position holds after re-measuring. Measuring,
 * drawing and the move methods index children 0 and 1 directly, so the group needs both.
 */
package com.lanretro.mobile.idsafe.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.lanretro.mobile.idsafe.ping.PingImplement;
import com.lanretro.mobile.idsafe.wrapper.ReactNativeNavigationWrapper;
import com.lanretro.mobile.idsafe.wrapper.ReactWrapperManager;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.util.Utils;

import io.sentry.android.core.SentryLogcatAdapter;

public class Workspace extends ViewGroup {

	private Scroller scroller;

	/**
	 * Target index set by snapToScreen and committed by computeScroll once the scroller stops; -1
	 * means nothing is pending.
	 */
	private int pendingScreen = -1;

	private int dragState = 0;

	private boolean layoutDone = false;
	
	/**
	 * 0 is the slide panel and 1 the web page screen, matching the listener calls in snapToScreen.
	 * Several setters change it without scrolling.
	 */
	private int currentScreen;

	/**
	 * Set by notifyConfigureChanged and consumed by the next onLayout, which aborts an unfinished
	 * scroll.
	 */
	private boolean configChanged = false;

	private SlidePanelStateChangeListener listener;

	public Workspace(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * calculate sliderPanel width
	 * 
	 * @param parentWidth
	 * @return sliderpanel width
	 */
	private int calculateSliderWidth(int parentWidth) {
		// Takes six sevenths of the parent width with integer division, then caps it at 370 dp on
		// tablets or 300 dp otherwise. For example, 1080 px gives 1080/7 = 154, times 6 = 924,
		// capped to 900 if dip2px turns 300 dp into 900 px.
		int sliderWidth = (parentWidth / 7) * 6;
		final boolean isTablet = ConfigurationManager.getInstance().isDeviceTypeTablet();
		final int leftMenuLen = isTablet ? 370 : 300;
		int padingLen = Utils.dip2px(this.getContext(), leftMenuLen);
		if (sliderWidth > padingLen) {
			sliderWidth = padingLen;
		}
		return sliderWidth;
	}

	/**
	 * show the slider panel by default
	 */
	private void initWorkspace() {
		scroller = new Scroller(getContext());
		currentScreen = 0;
		Log.d("Workspace", "initWorkspace : setting current screen to slide_panel");
	}

	/**
	 * get current screen index
	 * 
	 * @return current screen index
	 */
	int getCurrentScreen() {
		return currentScreen;
	}

	public void computeScroll() {
		// While the scroller runs, each call scrolls to the next offset and posts another
		// invalidate. Once it stops, pendingScreen is committed, clamped to the child range.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else {
			if (pendingScreen != -1) {
				currentScreen = Math.max(0,
						Math.min(pendingScreen, getChildCount() - 1));
				pendingScreen = -1;
			}
		}
	}

	void snapToScreen(int whichScreen) {
		// A call made while a slide is still running is ignored, so a second request during the
		// 900 ms animation has no effect.
		if (scroller.isFinished() == false) {
			return;
		}

		if (listener != null) {
			listener.draging();
		}
		// Clamps the index to 0..childCount-1; with two children, 5 becomes 1 and -3 becomes 0.
		whichScreen = Math.min(whichScreen, getChildCount() - 1);
		whichScreen = Math.max(0, whichScreen);

		final boolean wasChanged = (whichScreen != currentScreen);

		currentScreen = whichScreen;
		pendingScreen = whichScreen;

		final View focusedChild = getFocusedChild();
		if (focusedChild != null && wasChanged
				&& focusedChild == getChildAt(currentScreen)) {
			focusedChild.clearFocus();
		} 

		// Any screen other than 0 scrolls to child 0's width. Child 1 is laid out starting there,
		// so it ends up at the left edge.
		final int newX = whichScreen != 0 ? this.getChildAt(0).getWidth() : 0;
		final int delta = newX - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0, 900);
		invalidate();
		if (currentScreen == 1) {
			if (listener != null)
				listener.movedToWebPageScreen();
			PingImplement.getInstance().noOfTimesBrowseropened(getContext());
		} else if (currentScreen == 0) {
			ReactWrapperManager.getWrapper(ReactNativeNavigationWrapper.class).onSecureBrowserClosed();
			if(wasChanged && listener != null){
				listener.movedToSlidePanel();
			}
			ConfigurationManager.getInstance().setIsFromVault(false, "isFromVaultView");
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		final long drawingTime = getDrawingTime();
		// Child 1 is drawn first so that child 0, drawn second, lies on top. Child 0 is skipped
		// only when screen 1 is current outside touch mode.
		drawChild(canvas, getChildAt(1), drawingTime);

		if ((getCurrentScreen() == 0) || isInTouchMode()) {
			try {
				drawChild(canvas, getChildAt(0), drawingTime);
			} catch (IndexOutOfBoundsException ioobe){
				SentryLogcatAdapter.e("Workspace", "Error :" + ioobe.getMessage());
			}
		}
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		super.dispatchRestoreInstanceState(container);
	}

	/**
	 * handle d-pad/trackball moves to change screen
	 */
	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {
		// Left from screen 1 snaps to 0 and right from screen 0 snaps to 1, and the move counts as
		// handled. At either end the move goes to the superclass.
		if (direction == View.FOCUS_LEFT) {
			if (getCurrentScreen() > 0) {
				snapToScreen(getCurrentScreen() - 1);
				return true;
			} 
		} else if (direction == View.FOCUS_RIGHT) {
			if (getCurrentScreen() < getChildCount() - 1) {
				snapToScreen(getCurrentScreen() + 1);
				return true;
			}
		}
		return super.dispatchUnhandledMove(focused, direction);
	}

	public boolean isDraging() {
		return dragState != 0;
	}

	public boolean isWebScreenShowing() {
		return currentScreen == 1;
	}

	public void moveToSliderPanel() {
		if(listener != null){
			listener.setSlidePanelContent();
		}
		snapToScreen(0);
		// Focus is requested on child 0 even if snapToScreen ignored the call because a scroll was
		// running.
		getChildAt(0).requestFocus();
	}

	public void moveToWebPageScreen() {
		snapToScreen(1);
		getChildAt(1).requestFocus();
	}

	public void notifyConfigureChanged() {
		configChanged = true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// configChanged is cleared on every layout, so only the first layout after
		// notifyConfigureChanged can abort a running scroll.
		if (configChanged && !scroller.isFinished()) {
			// abort the running scroll after a configuration change
			scroller.abortAnimation();
		}
		layoutDone = true;
		configChanged = false;
		int childCount = getChildCount();
		int childLeft = 0;
		// Children are placed left to right at their measured widths, each starting where the
		// previous visible one ended; GONE children take no space.
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				final int childWidth = childView.getMeasuredWidth();
				try {
					childView.layout(childLeft, 0, childLeft + childWidth,
							childView.getMeasuredHeight());
				} catch (IndexOutOfBoundsException ioobe){
					Log.v("Workspace", "Error : " + ioobe.getMessage());
				}

				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childMeasuredWidth = this.calculateSliderWidth(width);
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childMeasuredWidth, MeasureSpec.EXACTLY);

		if(ConfigurationManager.getInstance().isDeviceTypeTablet()){
			getChildAt(0).measure(widthMeasureSpec, heightMeasureSpec);
		}else{
			getChildAt(0).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Child 1 is measured with the same width and height specs this group received.
		getChildAt(1).measure(widthMeasureSpec, heightMeasureSpec);

		// Scrolls to 0 for screen 0 and to child 0's width for screen 1, so the shown screen
		// follows currentScreen after every measure.
		int scrollX = getChildAt(0).getMeasuredWidth();
		scrollTo(currentScreen * scrollX, 0);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle,
			boolean immediate) {
		int screen = indexOfChild(child);
		// A request for a child that is not current, or one made while scrolling, triggers a snap
		// and returns true. Otherwise false is returned.
		if (screen != currentScreen || !scroller.isFinished()) {
			snapToScreen(screen);
			return true;
		}
		return false;
	}

	protected void setCurrentScreen(int currentScreen) {
		// Does not scroll; the scroll position is brought in line by the next onMeasure.
		this.currentScreen = currentScreen;
	}
	
	public void setOnSliderbarClickListener(SlidePanelStateChangeListener listener) {
		this.listener = listener;
	}

	public void setSliderPanelScreen() {
		// Like setCurrentScreen(0): no scroll happens until the next onMeasure.
		currentScreen = 0;
		Log.d("Workspace", "setSliderPanelScreen : setting current screen to slide panel");
	}

	public Workspace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWorkspace();
	}
	
	/**
	 * Called from snapToScreen and moveToSliderPanel. draging fires at the start of every snap
	 * that gets past the running-scroll check.
	 */
	public interface SlidePanelStateChangeListener {
		void movedToSlidePanel();

		void movedToWebPageScreen();

		void draging();
		
		void setSlidePanelContent();
	}
}
