// Stand-in for React Native's com.facebook.react.bridge.ReadableMap (react-android can't run on the JVM).
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * A map sent from JavaScript: string keys, values null, Boolean, Double, String, map or array.
 */
public interface ReadableMap {
    boolean hasKey(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);

    ReadableArray getArray(String name);

    ReadableMap getMap(String name);

    HashMap<String, Object> toHashMap();
}
