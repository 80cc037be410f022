package com.lansaren.android.manage.permission

/**
 * gained: the key exists for the user. promptShown: the entry it guards is accessible and shown.
 * payload carries the value configured for the key, if any.
 */
data class CheckGatewayPermissionResult(
    val gained: Boolean,
    val promptShown: Boolean,
    val payload: Any? = null
)
