package com.telnevia.lib.gimbal.data

/**
 * 回传的参数
 * @property paramId 参数的id
 * @property value 参数的值
 */
data class GimbalParam(
        val paramId: Int,
        val value: Int
)
