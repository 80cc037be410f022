package com.lansaren.android.module

/**
 * call param
 */
data class CallParam @JvmOverloads constructor(
    val module: String, // 模块名
    val method: String, // 方法
    val param1: Any? = null,
    val param2: Any? = null,
    val param3: Any? = null,
    val param4: Any? = null,
    val param5: Any? = null,
    val param6: Any? = null
)
