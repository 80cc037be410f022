/*
 * Reports a failed connection, with its ConnectParam and the RsException.
 */
package com.lansaren.module.device

import com.lansaren.android.model.RsException

data class ResultConnectFail(val connectParam: ConnectParam, val rsException: RsException) : RsDeviceConnectResult()
