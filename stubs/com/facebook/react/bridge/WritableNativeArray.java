// Stand-in for React Native's com.facebook.react.bridge.WritableNativeArray (C++ in React Native; a Java list here).
package com.facebook.react.bridge;

public class WritableNativeArray extends ReadableNativeArray implements WritableArray {

    public WritableNativeArray() {
    }

    @Override
    public void pushNull() {
        items.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        items.add(value);
    }

    @Override
    public void pushDouble(double value) {
        items.add(value);
    }

    @Override
    public void pushString(String value) {
        items.add(value);
    }

    @Override
    public void pushArray(ReadableArray array) {
        // The array is stored by reference and stays reusable here, while React Native consumes it
        // so that reuse throws.
        items.add(array);
    }

    @Override
    public void pushMap(ReadableMap map) {
        items.add(map);
    }
}
