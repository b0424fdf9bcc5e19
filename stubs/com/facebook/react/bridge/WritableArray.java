// Stand-in for React Native's com.facebook.react.bridge.WritableArray (react-android can't run on the JVM).
package com.facebook.react.bridge;

/**
 * An array built natively to be sent to JavaScript.
 */
public interface WritableArray extends ReadableArray {
    void pushNull();

    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushString(String value);

    void pushArray(ReadableArray array);

    void pushMap(ReadableMap map);
}
