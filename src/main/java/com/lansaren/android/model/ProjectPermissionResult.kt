/*
 * Carries the state of a permission query, plus a permission list and an exception that are both
 * null unless set.
 */
package com.lansaren.android.model

data class ProjectPermissionResult(
    val state: State,
    val result: List<ProjectPermission>? = null,
    val exception: RsException? = null
) {
    enum class State {
        START,
        SUCCESS,
        FAILED
    }
}
