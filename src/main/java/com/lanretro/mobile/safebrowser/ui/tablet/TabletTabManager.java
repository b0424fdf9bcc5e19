/*
 * Tablet tab manager that keeps the base manager's behaviour and sets a page limit of 24. The
 * constructor is private, so initTabManager is the only way to create one, and it stores the
 * result in the inherited static sInstance.
 */
package com.lanretro.mobile.safebrowser.ui.tablet;

import android.os.Handler;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.lanretro.mobile.safebrowser.ui.BaseTabManager;

public class TabletTabManager extends BaseTabManager {
    private TabletTabManager(PostActionListener postActionListener,
                                    FragmentActivity activity, LinearLayout tabContainer, int tabContainerID, Handler handler, HorizontalScrollView tabHost, Class<?> activityClass) {
        super(postActionListener, activity, tabContainer, tabContainerID, handler, tabHost, activityClass);
    }

    public static void initTabManager(PostActionListener postActionListener,
                                      FragmentActivity activity, LinearLayout tabContainer, int tabContainerID, Handler handler, HorizontalScrollView tabHost, Class<?> activityClass) {
        // Each call builds a new manager and replaces whatever sInstance held before. It must
        // therefore run before any code reads the shared instance.
        sInstance = new TabletTabManager(postActionListener, activity, tabContainer, tabContainerID, handler, tabHost, activityClass);
    }

    @Override
    public int getMaxPageCount() {
        return 24;
    }
}
