// Stand-in for React Native's com.facebook.react.ReactActivityDelegate (react-android can't run on the JVM): loads the
// main component into a root view and passes the activity's lifecycle to the Application's React instance manager.
// An Application that is not a ReactApplication has no host; then the delegate does nothing.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactActivityDelegate {

    private final Activity activity;
    private final String mainComponentName;
    private ReactRootView reactRootView;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(activity);
    }

    protected ReactNativeHost getReactNativeHost() {
        // Gives null when the Application is not a ReactApplication; React Native's delegate casts
        // instead, so such an Application throws ClassCastException there.
        if (activity.getApplication() instanceof ReactApplication) {
            return ((ReactApplication) activity.getApplication()).getReactNativeHost();
        }
        return null;
    }

    protected void onCreate(Bundle savedInstanceState) {
        if (mainComponentName != null && getReactNativeHost() != null) {
            reactRootView = createRootView();
            reactRootView.startReactApplication(getReactNativeHost().getReactInstanceManager(), mainComponentName, null);
            activity.setContentView(reactRootView);
        }
    }

    protected void onResume() {
        ReactNativeHost host = getReactNativeHost();
        if (host != null && host.hasInstance()) {
            host.getReactInstanceManager().onHostResume(activity, (DefaultHardwareBackBtnHandler) activity);
        }
    }

    protected void onPause() {
        ReactNativeHost host = getReactNativeHost();
        if (host != null && host.hasInstance()) {
            host.getReactInstanceManager().onHostPause(activity);
        }
    }

    protected void onDestroy() {
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }
        ReactNativeHost host = getReactNativeHost();
        if (host != null && host.hasInstance()) {
            host.getReactInstanceManager().onHostDestroy(activity);
        }
    }
}
