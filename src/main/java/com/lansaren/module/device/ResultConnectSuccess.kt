/*
 * Reports a successful connection made with the given ConnectParam.
 */
package com.lansaren.module.device

data class ResultConnectSuccess(val connectParam: ConnectParam) : RsDeviceConnectResult()
