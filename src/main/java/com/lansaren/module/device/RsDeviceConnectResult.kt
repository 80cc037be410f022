/*
 * Sealed base of the connection result types, so a when over them can be exhaustive.
 */
package com.lansaren.module.device

sealed class RsDeviceConnectResult
