/*
 * A LinkedList that keeps at most capacity elements by dropping the head whenever add would go
 * past the limit, so it holds a sliding window of the newest entries.
 */
package com.cydetec.pagetracks.utils;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.LinkedList;

/**
 *
 * 控制最大容量的链表
 *
 */
public class LimitSizeLinkedList<T> extends LinkedList<T> {

    /**
     * Unique identifier for serialization/deserialization.
     */
    private static final long serialVersionUID = 3292612616231532364L;

    /**
     * Max list size.
     */
    private int capacity;

    /**
     * Creates a new limit size linked list.
     *
     * @param capacity Max capacity for this linked list.
     */
    public LimitSizeLinkedList(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Adds an element to tail of list; If number elements of list is bigger than capacity, it will remove first
     * element. This is a FIFO mechanism. First input, first output.
     *
     * @param e The element which will be added to list.
     */
    @Override
    public boolean add(final T e) {
        AppMethodBeat.i(9553);
        // With capacity 3 and [a, b, c], adding d first removes a, leaving [b, c, d]; with
        // capacity 0 or less, adding to an empty list throws NoSuchElementException from
        // removeFirst.
        if (size() + 1 > capacity) {
            super.removeFirst();
        }
        boolean boo = super.add(e);
        AppMethodBeat.o(9553);
        return boo;
    }

}
