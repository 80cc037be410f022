/*
 * Casts both elements to Number and compares their toInt values, so 2.9 and 2.1 compare equal.
 */
package com.ellario.android.viewmodel.helper.derived

import java.util.Comparator

/**
 * 按 int 值比较数字
 */
class IntValueComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        o1 as Number
        o2 as Number
        return compareValues(o1.toInt(), o2.toInt())
    }
}
