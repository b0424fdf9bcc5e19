package com.avast.android.utils.android;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Insets;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowInsets;

import androidx.annotation.NonNull;

/**
 * This class provides some useful utilities related to navigation bar on Android.
 */
public class NavigationBarUtils {

    private NavigationBarUtils() {
    }

    /**
     * Finds out height of navigation bar on this device.
     *
     * @param context Context for loading resources.
     * @return Height of navigation bar in pixels.
     * @deprecated use newer method getNavigationBarHeight(@NonNull View view, @NonNull SizeProvider sizeProvider)
     */
    @Deprecated
    public static int getNavigationBarHeight(Context context) {
        // A permanent menu key or a hardware back key is taken to mean there is no on-screen
        // navigation bar, so the height is 0 without any resource lookup.
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (hasMenuKey || hasBackKey) {
            return 0;
        }

        Resources resources = context.getResources();
        int orientation = resources.getConfiguration().orientation;
        int resourceId;
        // The landscape dimension is read separately because the system can define a different bar
        // height for that orientation.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resourceId = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
        } else {
            resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        }

        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Finds out height of navigation bar on this device.
     */
    public static void getNavigationBarHeight(@NonNull View view, @NonNull SizeProvider sizeProvider) {
        boolean hasMenuKey = ViewConfiguration.get(view.getContext()).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        // On such devices no listener is installed, so sizeProvider is never called at all instead
        // of being given 0.
        if (hasMenuKey || hasBackKey) {
            return;
        }

        view.setOnApplyWindowInsetsListener((v, insets) -> reportNavigationBarInset(sizeProvider, v, insets));
    }

    @SuppressWarnings("deprecation")
    private static WindowInsets reportNavigationBarInset(SizeProvider sizeProvider, View v, WindowInsets insets) {
        int bottomInset;
        // On API 30 and later only the navigation bar inset is read; older versions use the
        // combined system window bottom inset.
        if (Build.VERSION.SDK_INT >= 30) {
            Insets i = insets.getInsets(WindowInsets.Type.navigationBars());
            bottomInset = i.bottom;
        } else {
            bottomInset = insets.getSystemWindowInsetBottom();
        }

        sizeProvider.provideSize(bottomInset);

        // The insets are passed on unconsumed so the view's normal inset handling still runs.
        return insets;
    }
}
