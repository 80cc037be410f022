package com.lansaren.android

/**
 * 调用 RS 功能时使用的拦截器。
 * */
abstract class InvokeRsFunctionInterceptor<T> {
    /**
     * Defaults to the class name; it is a var, so each instance can set its own.
     */
    var tag: String = "InvokeRsFunctionInterceptor"

    /**
     * 表示在特定情况下执行拦截器的操作。
     *
     * @param block 表示要拦截并执行的函数体。
     * @param onError 表示在执行过程中发生错误时的处理方法。
     */
    abstract fun execute(block: () -> Unit, onError: (Throwable) -> Unit)

    abstract fun onError(error: Throwable)

    abstract fun onResult(result: T)

    abstract fun onComplete()
}
