package com.lansaren.android.manage.permission

/**
 * gained: the permission is granted. code and msg describe a refusal; payload carries the value
 * configured for the key, if any.
 */
data class CheckPermissionResult(
    val gained: Boolean,
    val code: Int = 0,
    val msg: String = "",
    val payload: Any? = null
) {
    fun isGranted(): Boolean = gained
}
