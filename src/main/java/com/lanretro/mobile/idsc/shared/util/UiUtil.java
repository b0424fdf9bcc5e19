/*
 * Static helpers for Android views and activities: unit conversion, reordering children inside a
 * parent ViewGroup, showing and hiding the soft keyboard after a delay through a Handler on the
 * calling thread, cached font loading from assets, setting the status bar color and view
 * backgrounds, and a blocking unsupported-device dialog. The state they share is the font cache,
 * which setCustomFont reaches through setFontOnView and getFont, and the screen size that onScreen
 * reads once and keeps. Several view helpers log exceptions and swallow them rather than throwing.
 */
package com.lanretro.mobile.idsc.shared.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretro.mobile.safebrowser.sharedUtils.R;

import io.sentry.android.core.SentryLogcatAdapter;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Locale;

public class UiUtil {
    public static final String TAG = "UiUtil";

    /**
     * Screen size in pixels, filled lazily by onScreen on its first call with a non-null context
     * and reused afterward; zero means it has not been read yet.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Delays in milliseconds, used by openDelayedKeyboard(EditText) and closeDelayedKeyboard.
     */
    private static int openKeyboardDelay = 800;
    private static int closeKeyboardDelay = 500;
    /**
     * Maps an asset font name to a soft reference, so the garbage collector may clear a Typeface
     * under memory pressure and getFont then reloads it; access is guarded by synchronizing on the
     * table itself.
     */
    private static final Hashtable<String, SoftReference<Typeface>> fontCache = new Hashtable<String, SoftReference<Typeface>>();

    /**
     * The unit passed is COMPLEX_UNIT_DIP, so the value is scaled by the display density.
     * For example, dp 16 at density 2.0 returns 32.
     */
    public static int DPtoPixelUnits(final Context context, final int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Dialog button handler that ends the app: it kills this process by its own pid, then calls
     * System.exit(1); the dialog and button arguments are not used.
     */
    private static void exitProcess(DialogInterface dialog, int which) {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * Returns false for a null or empty path and when loading or applying the font throws, in
     * which case the error is logged; returns true once the typeface is set.
     */
    private static boolean setFontOnView(final View view, final Context context, String typeFacePath) {
        if (TextUtils.isEmpty(typeFacePath)) {
            return false;
        }
        try {
            Typeface typeface = getFont(context, typeFacePath);
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeface);
            } else {
                ((Button) view).setTypeface(typeface);
            }
            return true;
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Could not get typeface: " + typeFacePath, e);
        }
        return false;
    }

    /**
     * Lowercases with Locale.US, then uppercases only the first character, so "hELLO" becomes
     * "Hello"; the string must be non-null and non-empty, because charAt(0) is read.
     */
    public static String capitalizeFirstLetter(final String string) {
        final String lowercase = string.toLowerCase(Locale.US);
        return new StringBuilder().append(Character.toString(lowercase.charAt(0)).toUpperCase())
                .append(lowercase.substring(1)).toString();
    }

    /**
     * Moves targetView next to viewToMove, unless it already sits just left (moveLeft) or just
     * right of it. The insert index is viewToMove's index after the target's removal, plus delta
     * when moving right. All exceptions are logged and swallowed.
     */
    public static void changePositionAroundGivenElement(
            final View viewToMove,
            final View targetView,
            final int delta,
            final boolean moveLeft) {

        try {
            final ViewGroup parentView = (ViewGroup) viewToMove.getParent();

            final int viewToMoveIndex = parentView.indexOfChild(viewToMove);
            final int targetViewIndex = parentView.indexOfChild(targetView);

            // Example with moveLeft: viewToMove at 3 and target at 0 gives 2 != 0, so the target
            // is removed, viewToMove shifts to 2, and the target is inserted at 2, just left of
            // viewToMove at 3.
            if ((moveLeft && viewToMoveIndex - 1 != targetViewIndex)
                    || (!moveLeft && viewToMoveIndex != targetViewIndex - 1)) {
                // The index of viewToMove is read again after the removal, because a target that
                // sat before viewToMove shifts the later indices by one.
                parentView.removeViewAt(targetViewIndex);
                parentView.addView(targetView, parentView.indexOfChild(viewToMove) + (moveLeft ? 0 : 1) * delta);
            }
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Error while repositioning element in parent", e);
        }
    }

    /**
     * Removes the view and reinserts it at a position counted after the removal: with children A B
     * C D E, moving B to 3 gives A C D B E. A view with no parent throws, and the error is logged.
     */
    public static void changePositionInParent(final View view, final int position) {

        try {
            final ViewGroup parentView = (ViewGroup) view.getParent();
            parentView.removeViewAt(parentView.indexOfChild(view));
            parentView.addView(view, position);

        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Error while repositioning element in parent", e);
        }
    }

    public static void closeDelayedKeyboard(final Activity activity) {
        // Set a timer to close the keyboard
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Utils.closeSoftInputFromWindow(activity);
            }
        }, closeKeyboardDelay);
    }

    /**
     * Returns the default display's height in pixels from the activity's window manager, or 0 for
     * a null activity.
     */
    public static int getCurrentHeight(Activity activity) {
        if(activity == null){
            return 0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Returns the cached typeface while its soft reference is still set; otherwise it loads
     * fonts/<assetPath> from the app assets and caches that. The whole lookup runs under the cache
     * lock, so two threads asking for the same font load it once.
     */
    public static Typeface getFont(final Context context, String assetPath) {
        synchronized (fontCache) {
            if (fontCache.get(assetPath) != null) {
                SoftReference<Typeface> ref = fontCache.get(assetPath);
                if (ref.get() != null) {
                    return ref.get();
                }
            }

            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + assetPath);
            fontCache.put(assetPath, new SoftReference<Typeface>(typeface));

            return typeface;
        }
    }

    /**
     * Reads the static int field variableName of class c by reflection; any failure, such as no
     * field by that name, prints the stack trace and returns -1.
     */
    public static int getResId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Treats the value as dp and scales it by display density, the same conversion as
     * DPtoPixelUnits: 10 at density 3.0 gives 30.
     */
    public static int inDPUnits(final Context context, final int pixels) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, context.getResources()
                .getDisplayMetrics());
    }

    @SuppressLint("NewApi")
    public static boolean onScreen(final View view, final Context context) {
        boolean onScreen = false;
        try {
            int[] location = new int[]{-1, -1};
            view.getLocationOnScreen(location);

            // The view counts as on screen when its right and bottom edges are at or past 0 and
            // its left and top edges are at or before the screen size; on a 1080x1920 screen a
            // 200-wide view at x -150 passes, and one at x -250 does not.
            if ((location[0] + view.getWidth() >= 0)
                    && (location[1] + view.getHeight() >= 0)) {

                // The screen size is read only on the first call that reaches this point; with a
                // null context and no cached size the method returns false.
                if (screenWidth == 0 || screenHeight == 0) {
                    if (context == null) {
                        return false;
                    } else {
                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        screenWidth = size.x;
                        screenHeight = size.y;
                    }

                }

                if ((location[0] <= screenWidth) && (location[1] <= screenHeight)) {
                    onScreen = true;
                }
            }
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "onScreen - Could not detect if view is on the screen", e);
        }

        return onScreen;
    }

    /**
     * Shows the keyboard for editText after openKeyboardDelay, 800 ms, on the calling thread's
     * Looper; the overload further down takes the delay as a parameter.
     */
    public static void openDelayedKeyboard(final EditText editText) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Utils.openSoftInputFromWindow(editText);
            }
        }, openKeyboardDelay);
    }

    @SuppressLint("NewApi")
    public static void setBackground(Context context, View iconView, Drawable res) {
        // The context is only checked for null here; a null context makes the call do nothing.
        if (context == null) {
            return;
        }
        iconView.setBackground(res);
    }

    public static void setCustomFont(
            final View view,
            final Context context,
            final AttributeSet attrs,
            final int[] attributeSet,
            final int attribute) {
        // Reads the font asset name at index attribute and applies it through setFontOnView; a
        // missing attribute yields null and leaves the view's font unchanged. The TypedArray is
        // recycled after use.
        TypedArray a = context.obtainStyledAttributes(attrs, attributeSet);
        String customFont = a.getString(attribute);
        setFontOnView(view, context, customFont);
        a.recycle();
    }

    /**
     * Sets the status bar color for the specified activity.
     * 
     * @param mActivity the activity
     * @param colorResourceId the color resource id
     */
    public static void setStatusBarColor(Activity mActivity, int colorResourceId) {
        if(mActivity == null){
            return;
        }
        Window window = mActivity.getWindow();
        // The resource is read as a string and parsed by Color.parseColor, which throws
        // IllegalArgumentException for text it cannot parse.
        window.setStatusBarColor(Color.parseColor(mActivity.getString(colorResourceId)));
    }

    public static void setTopMargin(final View view, final int topMargin) {
        try {
            // The cast needs LinearLayout params, so the view must sit in a LinearLayout; any
            // other params type throws ClassCastException, which is logged and leaves the margin
            // unchanged.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = topMargin;
            view.setLayoutParams(layoutParams);
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Error while setting top margin", e);
        }
    }

    /**
     * The dialog message embeds the app name, and because the dialog is not cancelable, back
     * presses and outside taps do not dismiss it; its OK button ends the process through
     * exitProcess.
     */
    public static void showDeviceNotSupportedForAppAlert(Activity activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        final String message = activity.getString(R.string.device_not_supported_message,
                activity.getString(R.string.app_name));
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setTitle(activity.getString(R.string.device_not_supported_header));
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(activity.getString(R.string.ok),
                (dialog, id) -> exitProcess(dialog, id));

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Casing is changed after show(), because getButton returns the dialog's buttons only once
        // the dialog has been shown.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
    }

    public static void openDelayedKeyboard(final EditText editText, long delay) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Utils.openSoftInputFromWindow(editText);
            }
        }, delay);
    }

    public static void setBackground(Context context, View iconView, int resId) {
        if (context == null) {
            return;
        }
        // -1, the value getResId returns on failure, maps to a null drawable, which clears the
        // background.
        Drawable drawable = resId != -1 ? context.getResources().getDrawable(resId) : null;
        setBackground(context, iconView, drawable);
    }
}
