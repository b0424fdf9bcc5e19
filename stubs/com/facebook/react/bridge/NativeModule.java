// Stand-in for React Native's com.facebook.react.bridge.NativeModule (react-android can't run on the JVM).
package com.facebook.react.bridge;

/**
 * A native module that JavaScript reaches by its name.
 */
public interface NativeModule {
    String getName();
}
