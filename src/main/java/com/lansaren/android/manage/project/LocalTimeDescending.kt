/*
 * Orders mixed results newest localTime first by swapping compareValues' arguments, so a null
 * time, if allowed, sorts last.
 */
package com.lansaren.android.manage.project

internal class LocalTimeDescending : Comparator<ProjectMixResult> {
    override fun compare(o1: ProjectMixResult, o2: ProjectMixResult): Int {
        return compareValues(o2.localTime, o1.localTime)
    }
}
