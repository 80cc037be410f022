package com.lansaren.android.manage.project

internal class ServerTimeDescending : Comparator<ProjectMixResult> {
    override fun compare(o1: ProjectMixResult, o2: ProjectMixResult): Int {
        // Orders mixed results newest serverTime first by swapping compareValues' arguments, so a
        // null time, if allowed, sorts last.
        return compareValues(o2.serverTime, o1.serverTime)
    }
}
