// Stand-in for React Native's com.facebook.react.bridge.ReactContextBaseJavaModule (react-android can't run on the JVM).
package com.facebook.react.bridge;

/**
 * Base of the native modules that keep the React application context they were created with.
 */
public abstract class ReactContextBaseJavaModule implements NativeModule {

    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }
}
