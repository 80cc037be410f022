/*
 * Singly linked list of a_2 nodes that is also its own iterator. Field a is a placeholder head
 * node and b is a cursor that next() moves forward, so iteration returns every appended node but
 * never the head.
 */
package com.geetest.onelogin.b;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class b_2 implements Iterator<a_2> {
    public a_2 a;
    public a_2 b;

    public b_2() {
        // 创建一个虚拟的头结点，方便操作
        a = new a_2("root");
        b = a;
    }

    /**
     * Walks from the head to the tail on each call, so appending n nodes one by one costs
     * quadratic time.
     */
    public void a(a_2 node) {
        if (a != null) {
            a_2 tail = a;
            while (tail.b != null) {
                tail = tail.b;
            }
            tail.b = node;
        } else {
            a = node;
        }
    }

    @Override
    public boolean hasNext() {
        return b != null && b.b != null;
    }

    @Override
    public a_2 next() {
        if (b != null && b.b != null) {
            b = b.b;
            return b;
        } else {
            throw new NoSuchElementException();
        }
    }

    /**
     * Rewinds the cursor to the head, so the next call to next() returns the first appended node
     * again.
     */
    public void a() {
        b = a;
    }
}
