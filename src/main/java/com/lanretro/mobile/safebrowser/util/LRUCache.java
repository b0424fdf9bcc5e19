/*
 * LinkedHashMap kept in access order that drops its least recently used entry once it holds more
 * than maxEntries. The overrides below make the main map operations synchronized.
 */
package com.lanretro.mobile.safebrowser.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache<K,V> extends LinkedHashMap<K, V>{

    private static final long serialVersionUID = 1L;

    private int maxEntries;

    public LRUCache()
    {
        this(100);
    }

    public LRUCache(int maxEntries) {
        // The true argument orders entries by access, so get and put move an entry to the end; the
        // initial capacity leaves room for one extra entry.
        super(maxEntries + 1, (float) 0.75, true);
        this.maxEntries = maxEntries;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Example: with maxEntries 2, put a and b, get a, then put c. The size 3 exceeds 2, so b,
        // the least recently used entry, is removed.
        return super.size() > maxEntries;
    }

    public synchronized void clear()
    {
        super.clear();
    }

    public synchronized boolean containsKey(Object key)
    {
        return super.containsKey(key);
    }

    public synchronized boolean containsValue(Object value)
    {
        return super.containsValue(value);
    }

    public synchronized V get(Object key)
    {
        return super.get(key);
    }

    public synchronized boolean isEmpty()
    {
        return super.isEmpty();
    }

    public synchronized V put(K key, V value)
    {
        return super.put(key, value);
    }

    public synchronized V remove(Object key)
    {
        return super.remove(key);
    }
}
