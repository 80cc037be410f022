/*
 * Keeps at most capacity distinct items and drops the oldest when full. addUnique rejects
 * duplicates, found by a linear scan.
 */
package com.lansaren.android.utils

import java.util.ArrayDeque
import java.util.Queue

class RollingStorage<T>(private val capacity: Int) {
    private val items: Queue<T> = ArrayDeque<T>()

    fun addUnique(o: T): Boolean {
        if (items.contains(o)) {
            return false  // 已存在，不添加
        }
        if (items.size >= capacity) {
            items.poll()  // 容量已满，删除队列头部的元素
        }
        items.offer(o)  // 添加新元素到队列尾部
        return true
    }

}
