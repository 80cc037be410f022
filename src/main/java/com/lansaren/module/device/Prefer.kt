package com.lansaren.module.device

/**
 * 对所提供的设备的偏好
 * 若提供了 [PreferUnsigned] 则表示接受未签名的设备，若提供了 [PreferOfDevice] 则表示偏好指定的设备。
 */
sealed class Prefer
