@file:JvmName("RsAsyncFunctionKt")

package com.lansaren.android

/**
 * 执行异步函数
 * 
 * @param tag 标签（用于日志）
 * @param block 要执行的异步代码块
 * @param invokeRsFunctionInterceptor 调用拦截器（可选）
 * @return RsAsyncFunction 实例
 */
fun <T> executeAsync(
        tag: String,
        block: () -> Unit,
        invokeRsFunctionInterceptor: InvokeRsFunctionInterceptor<T>?
): RsAsyncFunction<T> {
    // The tag is set before construction, so it is already in place when execute() runs
    // synchronously inside apply.
    invokeRsFunctionInterceptor?.tag = tag
    return RsAsyncFunction(tag, block, invokeRsFunctionInterceptor).apply { execute() }
}
