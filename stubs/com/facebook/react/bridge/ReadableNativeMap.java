// Stand-in for React Native's com.facebook.react.bridge.ReadableNativeMap: the real one is backed by a C++ folly::dynamic
// through libreactnativejni, which the JVM can't load; this one holds the values in a Java map. As in React Native,
// numbers are kept as Double, a missing key throws and a value of another type throws.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReadableNativeMap implements ReadableMap {

    final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    protected ReadableNativeMap() {
    }

    private Object getNullableValue(String name) {
        if (!values.containsKey(name)) {
            // React Native throws NoSuchKeyException here; this stub throws
            // IllegalArgumentException.
            throw new IllegalArgumentException("No such key: " + name);
        }
        return values.get(name);
    }

    private <T> T getNullableValue(String name, Class<T> type) {
        Object value = getNullableValue(name);
        if (value != null && !type.isInstance(value)) {
            // React Native throws UnexpectedNativeTypeException here, not ClassCastException.
            throw new ClassCastException("Value for " + name + " cannot be cast from "
                    + value.getClass().getSimpleName() + " to " + type.getSimpleName());
        }
        return type.cast(value);
    }

    private <T> T getValue(String name, Class<T> type) {
        T value = getNullableValue(name, type);
        if (value == null) {
            // A null value throws NoSuchKeyException in React Native, IllegalArgumentException
            // here.
            throw new IllegalArgumentException("Value for " + name + " is null");
        }
        return value;
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return getValue(name, Boolean.class);
    }

    @Override
    public double getDouble(String name) {
        return getValue(name, Double.class);
    }

    @Override
    public int getInt(String name) {
        return getValue(name, Double.class).intValue();
    }

    @Override
    public String getString(String name) {
        return getNullableValue(name, String.class);
    }

    @Override
    public ReadableArray getArray(String name) {
        return getNullableValue(name, ReadableArray.class);
    }

    @Override
    public ReadableNativeMap getMap(String name) {
        return getNullableValue(name, ReadableNativeMap.class);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            hashMap.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return hashMap;
    }

    static Object toPlain(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ReadableNativeMap && values.equals(((ReadableNativeMap) other).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
