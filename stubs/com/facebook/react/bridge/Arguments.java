// Stand-in for React Native's com.facebook.react.bridge.Arguments (react-android can't run on the JVM): makes the
// bridge's maps and arrays and converts plain Java values into them, as React Native does (numbers become Double).
package com.facebook.react.bridge;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    public static WritableArray fromList(List list) {
        return makeNativeArray(list);
    }

    public static WritableNativeArray makeNativeArray(List objects) {
        WritableNativeArray nativeArray = new WritableNativeArray();
        if (objects != null) {
            for (Object item : objects) {
                nativeArray.items.add(makeNativeObject(item));
            }
        }
        return nativeArray;
    }

    /** Takes a Java array, of objects or of primitives. */
    public static WritableNativeArray makeNativeArray(Object objects) {
        WritableNativeArray nativeArray = new WritableNativeArray();
        if (objects != null) {
            for (int i = 0; i < Array.getLength(objects); i++) {
                nativeArray.items.add(makeNativeObject(Array.get(objects, i)));
            }
        }
        return nativeArray;
    }

    private static Object makeNativeObject(Object object) {
        if (object == null || object instanceof Boolean || object instanceof String
                || object instanceof ReadableNativeMap || object instanceof ReadableNativeArray) {
            return object;
        }
        if (object instanceof Number) {
            return ((Number) object).doubleValue();
        }
        if (object.getClass().isArray()) {
            return makeNativeArray(object);
        }
        if (object instanceof List) {
            return makeNativeArray((List) object);
        }
        if (object instanceof Map) {
            WritableNativeMap nativeMap = new WritableNativeMap();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                nativeMap.values.put(String.valueOf(entry.getKey()), makeNativeObject(entry.getValue()));
            }
            return nativeMap;
        }
        // A Bundle reaches this line and throws here; React Native's Arguments converts a Bundle
        // into a map.
        throw new IllegalArgumentException("Could not convert " + object.getClass());
    }
}
