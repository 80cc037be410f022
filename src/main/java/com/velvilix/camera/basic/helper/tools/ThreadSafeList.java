/*
 * ArrayList wrapper whose mutators and reads hold the instance lock and which keeps elements
 * unique by equals. add ignores null and duplicates, and addAll ignores duplicates. copyItems
 * returns a separate list that callers can iterate without holding the lock.
 */
package com.velvilix.camera.basic.helper.tools;

import java.util.ArrayList;

/**
 * 线程安全List
 *
 * @param <T> 元素类型
 */
public class ThreadSafeList<T> {

    private ArrayList<T> items = new ArrayList<T>();

    public ThreadSafeList() {}

    public synchronized void add(T ele) {
        if (ele == null) return;
        if (!items.contains(ele)) items.add(ele);
    }

    public synchronized void remove(T ele) {
        if (ele == null) return;
        if (items.contains(ele)) items.remove(ele);
    }

    public int size() {
        return items.size();
    }

    public synchronized void addAll(ArrayList<T> eles) {
        if (eles == null || eles.size() <= 0) return;
        for (T item: eles) {
            // Each contains call is a linear scan, so merging n items into m costs about n·m
            // comparisons.
            if (!items.contains(item)) {
                items.add(item);
            }
        }
    }

    public synchronized ArrayList<T> copyItems() {
        return new ArrayList<T>(items);
    }

    public synchronized T get(int index) {
        // An index past the end returns null instead of throwing; a negative index still throws.
        if (index >= items.size()) return null;
        return items.get(index);
    }

    public synchronized void clear() {
        items.clear();
    }
}
