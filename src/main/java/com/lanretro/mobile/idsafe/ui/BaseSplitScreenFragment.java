/*
 * Hosts two child fragments side by side in a tablet split layout, a list pane and a detail pane,
 * and shows a placeholder image sized from the screen. addLeftFragment and addRightFragment record
 * the fragment at once but replace the pane through a Handler post. The swap therefore runs after
 * the current callback and is dropped if the activity is finishing. On each resume the placeholder
 * is decoded again and the list width adjusted, and onBackKeyPressed removes both children and
 * sends event 30 to the host.
 */
package com.lanretro.mobile.idsafe.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsc.shared.util.Utils;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * A base fragment containing two sub fragment The left fragment can be list
 * view, the right fragment can be detail view.
 * 
 */
public class BaseSplitScreenFragment extends Fragment {

    /**
     * Captured in onAttach from the host, which must be an IDSafeBaseHostActivity.
     */
    private SliderbarManager.SliderPanelEventListener eventListener;
    /**
     * These record the last fragment requested for each pane. They are set before the posted
     * replace runs, so they can name a fragment that is not yet attached.
     */
    private Fragment leftFragment;
    private Fragment rightFragment;

    private FrameLayout displayListView;
    private ImageView blankScreenIcon;
    private Activity activity;

    private void findViews() {
        displayListView = (FrameLayout) getView().findViewById(R.id.display_list_view);
        blankScreenIcon = (ImageView) getView().findViewById(R.id.blank_screen_icon);
    }

    private void setupViews() {
        findViews();
        setBlankScreenImage();
    }

    private void setBlankScreenImage() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;

        // The requested size is one eighth of each screen dimension; a 1600x2560 display, for
        // example, asks for 200x320, which the decode helper uses to sample the drawable down.
        int height = screenHeight / 8;
        int width = screenWidth / 8;
        // The settings placeholder is chosen only when the argument extra_string_value_view_type
        // equals "settings"; missing arguments or any other value give the vault placeholder.
        if (null != getArguments() && "settings".equals(getArguments().getString("extra_string_value_view_type"))) {
            blankScreenIcon.setImageBitmap(Utils.decodeSampledBitmapFromResource(getResources(),
                    R.drawable.bg_blank_settings, width, height));
        } else {
            blankScreenIcon.setImageBitmap(Utils.decodeSampledBitmapFromResource(getResources(),
                    R.drawable.bg_blank_myvault, width, height));
        }
    }

    private void adjustListWidth() {
        // Only 7-inch devices get a fixed list width of 290dp, converted to pixels; other devices
        // keep the width from the layout.
        if (Utils.is7Inch(activity)) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dip2px(activity,290),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            displayListView.setLayoutParams(lp);
        }
    }

    public void addLeftFragment(Fragment fragment) {
        leftFragment = fragment;
        replaceChildFragment(fragment, R.id.display_list_view);
    }

    public void addRightFragment(Fragment fragment) {
        rightFragment = fragment;
        replaceChildFragment(fragment, R.id.display_detail_view);
    }

    public Fragment getCurrentLeftFragment() {
        return leftFragment;
    }

    public Fragment getCurrentRightFragment() {
        return rightFragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host must be an IDSafeBaseHostActivity; a failed cast is rethrown with the
            // host's name before activity is set.
            eventListener = (IDSafeBaseHostActivity) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
        this.activity = (Activity) activity;
    }

    public void onBackKeyPressed() {
        // Both panes are removed and their fields cleared before event 30 is sent, so a later add
        // starts from empty panes.
        if (null != leftFragment) {
            removeLeftFragment();
        }
        if (null != rightFragment) {
            removeRightFragment();
        }
        eventListener.onEvent(30, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tablet_split_screen, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up and the placeholder is decoded on every resume rather than once, so
        // returning to the screen decodes the bitmap again.
        setupViews();
        adjustListWidth();
    }

    public void removeChildFragment(Fragment fragment) {
        // This goes through commit, which throws IllegalStateException if it runs after the
        // fragment manager has saved its state. replaceChildFragment, by contrast, posts its
        // transaction and allows state loss.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.remove(fragment);
        ft.commit();
    }

    public void removeLeftFragment() {
        if (leftFragment != null) {
            removeChildFragment(leftFragment);
            leftFragment = null;
        }
    }

    public void removeRightFragment() {
        if (rightFragment != null) {
            removeChildFragment(rightFragment);
            rightFragment = null;
        }
    }

    /**
     * Replaces the child fragment in the given container; the transaction is
     * posted to a Handler so it runs after the current callback.
     * 
     * @param fragment
     * @param containerId
     */
    public void replaceChildFragment(final Fragment fragment, final int containerId) {
        // The Handler binds to the looper of the calling thread, so callers must be on a looper
        // thread such as the main thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity hostActivity = activity;
                // By the time the post runs, the host may be gone; a null or finishing activity
                // skips the replace.
                if (null == hostActivity || hostActivity.isFinishing()) {
                    return;
                }
                try {
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.replace(containerId, fragment);
                    // commitAllowingStateLoss lets the replace go through even after state was
                    // saved. Any IllegalStateException that is still raised is logged to Sentry
                    // rather than crashing.
                    ft.commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    SentryLogcatAdapter.e("Exception ", "Error : " + e.getMessage());
                }
            }
        });
    }
}
