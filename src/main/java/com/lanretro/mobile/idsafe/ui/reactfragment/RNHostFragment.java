/*
 * newInstance stores the component name and launch options as arguments. onCreateView builds a
 * fresh ReactRootView and starts that component on the application's ReactInstanceManager, and
 * onDestroyView unmounts it. The root view lives only between those two calls, so a view recreated
 * after the back stack starts the component again.
 */
package com.lanretro.mobile.idsafe.ui.reactfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

/**
 * Shows one React Native component (by its registered name, with its initial props) in a root view
 * run by the application's React instance manager.
 */
public class RNHostFragment extends Fragment {

    private static final String ARG_COMPONENT_NAME = "rn_component_name";
    private static final String ARG_LAUNCH_OPTIONS = "rn_launch_options";

    private ReactRootView reactRootView;

    /**
     * The launch options bundle is handed to the component as its initial props.
     */
    public static RNHostFragment newInstance(String componentName, Bundle launchOptions) {
        RNHostFragment fragment = new RNHostFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COMPONENT_NAME, componentName);
        args.putBundle(ARG_LAUNCH_OPTIONS, launchOptions);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * requireArguments throws when the fragment has no arguments, so create it through
     * newInstance.
     */
    public String getComponentName() {
        return requireArguments().getString(ARG_COMPONENT_NAME);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        reactRootView = new ReactRootView(requireContext());
        // The application class must implement ReactApplication, or this cast throws.
        ReactInstanceManager reactInstanceManager =
                ((ReactApplication) requireActivity().getApplication()).getReactNativeHost().getReactInstanceManager();
        reactRootView.startReactApplication(reactInstanceManager, getComponentName(),
                requireArguments().getBundle(ARG_LAUNCH_OPTIONS));
        return reactRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unmounting detaches the component from the instance manager. Clearing the field drops
        // the view and keeps a later call from unmounting it twice.
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }
    }
}
