// Stand-in for React Native's com.facebook.react.bridge.Callback (react-android can't run on the JVM).
package com.facebook.react.bridge;

/**
 * A JavaScript function handed to a native method; invoking it passes the arguments back to JavaScript.
 */
public interface Callback {
    void invoke(Object... args);
}
