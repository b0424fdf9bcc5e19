// Stand-in for React Native's com.facebook.react.bridge.ReadableArray (react-android can't run on the JVM).
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * An array sent from JavaScript; its items are null, Boolean, Double, String, map or array.
 */
public interface ReadableArray {
    int size();

    String getString(int index);

    ReadableArray getArray(int index);

    ArrayList<Object> toArrayList();
}
