// Stand-in for React Native's com.facebook.react.ReactNativeHost (react-android can't run on the JVM): holds the
// Application's ReactInstanceManager, made on first use from getPackages().
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {

    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = createReactInstanceManager();
        }
        return reactInstanceManager;
    }

    public boolean hasInstance() {
        return reactInstanceManager != null;
    }

    protected ReactInstanceManager createReactInstanceManager() {
        // React Native's host builds it through ReactInstanceManager.builder() with bundle and
        // developer-support settings; only the packages reach it here.
        return new ReactInstanceManager(application, getPackages());
    }

    /** The bundle's entry file; there is no bundle here, so nothing loads it. */
    protected String getJSMainModuleName() {
        return "index.android";
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();
}
