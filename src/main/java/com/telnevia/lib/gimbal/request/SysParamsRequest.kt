/*
 * Base for requests that also carry a parameter id, passing an Int value that defaults to 0 up as
 * the request value.
 */
package com.telnevia.lib.gimbal.request

import androidx.annotation.Keep

@Keep
abstract class SysParamsRequest @JvmOverloads constructor(requestId: Int, val paramId: Int, value: Int = 0) : ParamsRequest(requestId, value)
