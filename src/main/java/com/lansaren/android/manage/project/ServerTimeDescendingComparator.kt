/*
 * Orders ProjectMixResult items by serverTime, latest first, by swapping the operands of
 * compareTo.
 */
package com.lansaren.android.manage.project

class ServerTimeDescendingComparator: Comparator<ProjectMixResult> {
    override fun compare(o1: ProjectMixResult, o2: ProjectMixResult): Int {
        return o2.serverTime.compareTo(o1.serverTime)
    }
}
