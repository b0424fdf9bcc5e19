// Stand-in for React Native's com.facebook.react.bridge.WritableNativeMap (a C++ map in React Native; a Java map here).
package com.facebook.react.bridge;

public class WritableNativeMap extends ReadableNativeMap implements WritableMap {

    public WritableNativeMap() {
    }

    @Override
    public void putNull(String key) {
        values.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, (double) value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        values.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        // The map is stored by reference and stays usable here, while React Native consumes a put
        // map so that using it again throws.
        values.put(key, value);
    }

    @Override
    public void merge(ReadableMap source) {
        values.putAll(((ReadableNativeMap) source).values);
    }
}
