// Stand-in for React Native's com.facebook.react.bridge.ReadableNativeArray: the real one is backed by C++ through
// libreactnativejni, which the JVM can't load; this one holds the items in a Java list (numbers as Double).
package com.facebook.react.bridge;

import java.util.ArrayList;

public class ReadableNativeArray implements ReadableArray {

    final ArrayList<Object> items = new ArrayList<>();

    protected ReadableNativeArray() {
    }

    private <T> T get(int index, Class<T> type) {
        Object value = items.get(index);
        if (value != null && !type.isInstance(value)) {
            throw new ClassCastException("Item " + index + " cannot be cast from "
                    + value.getClass().getSimpleName() + " to " + type.getSimpleName());
        }
        return type.cast(value);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public String getString(int index) {
        return get(index, String.class);
    }

    @Override
    public ReadableNativeArray getArray(int index) {
        return get(index, ReadableNativeArray.class);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object item : items) {
            list.add(ReadableNativeMap.toPlain(item));
        }
        return list;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ReadableNativeArray && items.equals(((ReadableNativeArray) other).items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
