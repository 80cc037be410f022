/*
 * HashMap guarded by one lock object on every read and write, so callers on different threads
 * share one consistent map. put ignores null values and leaves any existing entry for that key
 * unchanged, so a null from get or remove means the key is absent.
 */
package com.velvilix.camera.basic.helper.tools;

import java.util.HashMap;

/**
 * 线程安全map
 *
 * @param <K> 键类型
 * @param <V> 值类型
 */
public class ThreadSafeMap<K, V> {
    private HashMap<K, V> map;
    final private Boolean lock = true;

    public ThreadSafeMap() {
        map = new HashMap<K, V>();
    }

    public void put(K key, V value) {
        synchronized (lock) {
            if (value != null)
                map.put(key, value);
        }
    }

    public V remove(K key) {
        V ret = null;
        synchronized (lock) {
            // Reading and removing happen under one lock, so the value returned is exactly the one
            // removed.
            ret = map.get(key);
            map.remove(key);
        }
        return ret;
    }

    public V get(K key) {
        synchronized (lock) {
            return map.get(key);
        }
    }

    public void clear() {
        synchronized (lock) {
            map.clear();
        }
    }

    public HashMap<K, V> snapshot() {
        if (map == null) return null;
        HashMap<K, V> ret = null;
        synchronized (lock) {
            // The copy is made under the lock; changes to the returned HashMap do not affect this
            // map.
            ret = new HashMap<>(map);
        }
        return ret;
    }
}
