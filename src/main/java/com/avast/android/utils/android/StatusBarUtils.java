package com.avast.android.utils.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * This class provides some useful utilities related to status bar on Android.
 */
public class StatusBarUtils {

    private StatusBarUtils() {
    }

    /**
     * Only reorders the arguments so the height can be passed last from the size callback; it adds
     * nothing beyond applyStatusBarOffset.
     */
    private static void applyStatusBarOffsetReversed(View view, int origHeight, int origPaddingTop, int statusBarHeight) {
        applyStatusBarOffset(view, statusBarHeight, origHeight, origPaddingTop);
    }

    /**
     * Always rebuilds top padding from origPaddingTop rather than the current padding, so repeated
     * inset callbacks replace the offset instead of stacking it.
     */
    private static void applyStatusBarOffset(@NonNull View view, int statusBarHeight, int origHeight, int origPaddingTop) {
        //keeps the original padding and adds status bar height
        view.setPadding(view.getPaddingLeft(),
                origPaddingTop + statusBarHeight,
                view.getPaddingRight(),
                view.getPaddingBottom());

        //increase the height if it is specified
        if (view.getLayoutParams().height >= 0) {
            // Height only grows when it is a fixed size, because MATCH_PARENT and WRAP_CONTENT are
            // negative constants. Example: a 56 px toolbar with a 24 px status bar becomes 80 px.
            view.getLayoutParams().height = origHeight + statusBarHeight;
            view.requestLayout();
        }
    }

    /**
     * Expand the view below custom status bar.
     * <p>
     * We want to make the app surface to be seen under translucent status bar and to hide the status bar, we have to set special flags.
     *
     * @param window App window (fragment or activity)
     */
    public static void expandBelowStatusBarOnLollipop(@NonNull Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private static void applyTopMargin(ViewGroup.LayoutParams layoutParams, int origTopMargin, View view, int statusBarHeight) {
        // Uses the captured origTopMargin so that repeated inset dispatches set the margin again
        // instead of adding to it.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutParams;
        lp.topMargin = origTopMargin + statusBarHeight;
        view.requestLayout();
    }

    /**
     * Makes sure the view's height and top padding includes the height of the status bar if necessary. When using a transparent custom status bar,
     * the first view (mostly a toolbar) should include the status bar height.
     * This doesn't happen automatically even if you set fitSystemWindows(true) on the parent.
     * So we have to do it this way.
     * <p>
     * The view's height is only increased if it has a specified height (not wrap_content or match_parent).
     * <p>
     * You should call this after view's layout has been inflated!
     *
     * @param view The first view inside your fragment's layout, it will be first and fully visible to user.
     * @see #fitSystemWindows(View)
     */
    @Deprecated
    public static void fitBelowCustomStatusBar(@NonNull View view) {
        int origHeight = view.getLayoutParams().height;
        int origPaddingTop = view.getPaddingTop();
        int statusBarHeight = getStatusBarHeight(view.getContext());
        applyStatusBarOffset(view, statusBarHeight, origHeight, origPaddingTop);
    }

    /**
     * Makes sure the view's height and top padding includes the height of the status bar if necessary. When using a transparent custom status bar,
     * the first view (mostly a toolbar) should include the status bar height.
     * This doesn't happen automatically even if you set fitSystemWindows(true) on the parent.
     * So we have to do it this way.
     * <p>
     * The view's height is only increased if it has a specified height (not wrap_content or match_parent).
     * <p>
     * You should call this after view's layout has been inflated!
     *
     * @param view The first view inside your fragment's layout, it will be first and fully visible to user.
     */
    public static void fitBelowStatusBar(@NonNull View view) {
        fitBelowStatusBar(view, view);
    }

    /**
     * Apply fitSystemWindows. This method works with translucent status bar if it is enabled
     * using setTranslucentStatusBar method. It adds another margin into root view, so it will be fit nicely
     * to whole screen.
     */
    public static void fitSystemWindows(@NonNull View rootView) {
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            int origTopMargin = ((ViewGroup.MarginLayoutParams) layoutParams).topMargin;
            // The cast inside applyTopMargin is only reached for MarginLayoutParams, which is
            // checked here; other layout params leave the view unchanged.
            getStatusBarHeight(rootView, statusBarHeight -> applyTopMargin(layoutParams, origTopMargin, rootView, statusBarHeight));
        }
    }

    private static WindowInsetsCompat reportStatusBarInset(SizeProvider sizeProvider, View v, WindowInsetsCompat insets) {
        int statusBarHeight;
        // On API 30 and later only the status bar type is read; older versions fall back to the
        // combined system window top inset, which can include more than the status bar.
        if (Build.VERSION.SDK_INT >= 30) {
            Insets i = insets.getInsets(WindowInsets.Type.statusBars());
            statusBarHeight = i.top;
        } else {
            statusBarHeight = insets.getSystemWindowInsetTop();
        }

        sizeProvider.provideSize(statusBarHeight);

        // The insets are returned unchanged so that they are not consumed and the view still
        // applies them by default.
        return insets;
    }

    /**
     * Get the status bar height from system resources.
     *
     * @param context Context to load resources from
     * @return Status bar height in pixels or 0 if it can't be found.
     * @deprecated Please use newer method getStatusBarHeight(@NonNull View view, @NonNull SizeProvider sizeProvider)
     */
    @Deprecated
    public static int getStatusBarHeight(@NonNull Context context) {
        Resources resources = context.getResources();
        // The lookup is by name and returns 0 when the identifier is missing, which maps to a
        // height of 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    public static void getStatusBarHeight(@NonNull View view, @NonNull SizeProvider sizeProvider) {
        // Nothing is reported until the view receives window insets, and the listener replaces any
        // earlier one on this view, so calling this twice on one view keeps only the last
        // callback.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> reportStatusBarInset(sizeProvider, v, insets));
    }

    /**
     * Check if status bar was set as transparent using expandBelowStatusBarOnLollipop method.
     *
     * @param window Window we want to check.
     * @return True if status bar is expanded below content.
     */
    public static boolean isExpandedBelowStatusBarOnLollipop(@NonNull Window window) {
        // Both the window flag and the decor flag set by expandBelowStatusBarOnLollipop must be
        // present; either one alone yields false.
        int statusBarColorSet = window.getAttributes().flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        boolean statusBarColorSetBoolean = statusBarColorSet == WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;

        int statusBarTranslucentField = window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        boolean statusBarTranslucentBoolean = statusBarTranslucentField == View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        return statusBarColorSetBoolean && statusBarTranslucentBoolean;
    }

    public static boolean isTranslucentStatusBar(Window window) {
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    }

    /**
     * Change status bar item colors to visible when view has background, so it is not needed to have transparent
     * status bar under toolbar.
     *
     * @param rootView               Root view of activity or dialog that is configured with fitSystemWindows set to true.
     * @param lightStatusBarRootView Status bar item colors are changed if this param is set to true. This should be set when
     *                               next view of interest has light background.
     */
    public static void setLightStatusBar(@NonNull View rootView, boolean lightStatusBarRootView) {
        // Starts from the current flags so that only the light status bar bit changes and every
        // other visibility flag is kept.
        int flags = rootView.getSystemUiVisibility();
        if (lightStatusBarRootView) {
            // Kindly usher in the light theme by setting SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // We're joining the dark side, so we have to update our flag to default by unsetting SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        rootView.setSystemUiVisibility(flags);
    }

    /**
     * This method sets status bar color.
     *
     * @param activity Activity where the change should be applied.
     * @param color    Color resource that should be set to status bar.
     */
    public static void setStatusBarColor(@NonNull Activity activity, @ColorRes int color) {
        // finally change the color
        int colorRes = ResourcesCompat.getColor(activity.getResources(), color, activity.getTheme());
        activity.getWindow().setStatusBarColor(colorRes);
    }

    /**
     * Sets custom status bar state as transparent. This method should be set for
     * activities or dialogs that will have content under status bar. It is typically used with child window,
     * that should be fit to window, e.g. using {@link StatusBarUtils#fitSystemWindows(View)}.
     *
     * @param window App window (fragment or activity)
     */
    public static void setTranslucentStatusBar(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Makes sure the view's height and top padding includes the height of the status bar if necessary. When using a transparent custom status bar,
     * the first view (mostly a toolbar) should include the status bar height.
     * This doesn't happen automatically even if you set fitSystemWindows(true) on the parent.
     * So we have to do it this way.
     * <p>
     * The target view's height is only increased if it has a specified height (not wrap_content or match_parent).
     * <p>
     * You should call this after view's layout has been inflated!
     *
     * @param view         View whose window insets provide the status bar height.
     * @param targetView   View that should be fit below status bar.
     */
    public static void fitBelowStatusBar(@NonNull View view, @NonNull View targetView) {
        int originHeight = targetView.getLayoutParams().height;
        int originPaddingTop = targetView.getPaddingTop();
        // The original height and padding are captured now, before any callback runs, so each
        // later inset dispatch computes from the same base values.
        getStatusBarHeight(view, statusBarHeight -> applyStatusBarOffsetReversed(targetView, originHeight, originPaddingTop, statusBarHeight));
    }
}
