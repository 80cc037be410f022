package com.lansaren.android.device

/**
 * Module-internal, so code outside this module cannot see or switch on these states.
 */
internal enum class OperateState {
    SHOOT_ENABLE, SHOOTING, CANCELING
}
