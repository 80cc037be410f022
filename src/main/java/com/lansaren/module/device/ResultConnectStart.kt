/*
 * Reports that connecting with the given ConnectParam has begun.
 */
package com.lansaren.module.device

data class ResultConnectStart(val connectParam: ConnectParam) : RsDeviceConnectResult()
