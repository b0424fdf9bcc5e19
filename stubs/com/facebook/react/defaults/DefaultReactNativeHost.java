// Stand-in for React Native's com.facebook.react.defaults.DefaultReactNativeHost (react-android can't run on the JVM).
// There is no new architecture or Hermes here: the stand-in reads neither flag.
package com.facebook.react.defaults;

import android.app.Application;

import com.facebook.react.ReactNativeHost;

public abstract class DefaultReactNativeHost extends ReactNativeHost {

    protected DefaultReactNativeHost(Application application) {
        super(application);
    }

    protected boolean isNewArchEnabled() {
        return false;
    }

    protected Boolean isHermesEnabled() {
        return null;
    }
}
