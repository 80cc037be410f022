package com.lansaren.module.device

/**
 * 偏好未注册的设备
 */
object PreferUnsigned : Prefer()
