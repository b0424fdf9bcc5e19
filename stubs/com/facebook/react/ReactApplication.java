// Stand-in for React Native's com.facebook.react.ReactApplication (react-android can't run on the JVM).
package com.facebook.react;

/**
 * An Application that holds a React Native host.
 */
public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
