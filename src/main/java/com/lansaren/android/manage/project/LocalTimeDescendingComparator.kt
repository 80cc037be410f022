/*
 * Orders ProjectMixResult items by localTime, latest first, by swapping the operands of compareTo.
 */
package com.lansaren.android.manage.project

class LocalTimeDescendingComparator: Comparator<ProjectMixResult> {
    override fun compare(o1: ProjectMixResult, o2: ProjectMixResult): Int {
        return o2.localTime.compareTo(o1.localTime)
    }
}
