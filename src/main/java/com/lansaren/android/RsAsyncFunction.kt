/*
 * Wraps a block whose outcome arrives later through setResult or setException. Each of these calls
 * the interceptor's onResult or onError, then onComplete, then the user callback, and finally
 * clears both the callbacks and the interceptor. Because of that clearing, only the first
 * completion reaches onSuccess or onError, and later ones just log. Callbacks must be set before
 * completion, or they are never invoked.
 */
package com.lansaren.android

import com.lansaren.android.log.RsLog

/**
 * 异步函数封装类
 * 
 * 封装异步操作的执行和结果处理
 * 
 * @param tag 标签（用于日志）
 * @param block 要执行的异步代码块
 * @param interceptor 调用拦截器（可选）
 */
class RsAsyncFunction<T>(val tag: String, val block: () -> Unit, var interceptor: InvokeRsFunctionInterceptor<T>?) {
    /**
     * 成功回调
     */
    private var onSuccess: ((T) -> Unit)? = null

    /**
     * 错误回调
     */
    private var onError: ((Throwable) -> Unit)? = null

    /**
     * 执行异步函数
     */
    fun execute() {
        RsLog.logDefault("$tag exe")
        // The local copy lets the mutable property be smart-cast to non-null.
        val interceptor = this.interceptor
        if (interceptor == null) {
            // Without an interceptor, an exception thrown by block propagates to the caller of
            // execute.
            block()
        } else {
            runCatching {
                // Both the error the interceptor reports and anything thrown out of its execute go
                // to setException.
                interceptor.execute(block) { err ->
                    setException(err)
                }
            }.onFailure { err ->
                setException(err)
            }
        }
    }

    /**
     * 设置回调
     * 
     * @param onSuccess 成功回调
     * @param onError 错误回调
     * @return 当前实例（支持链式调用）
     */
    fun setCallbacks(
            onSuccess: ((T) -> Unit)?,
            onError: ((Throwable) -> Unit)?
    ): RsAsyncFunction<T> {
        this.onSuccess = onSuccess
        this.onError = onError
        return this
    }

    /**
     * 清除回调
     */
    fun clearCallbacks() {
        onSuccess = null
        onError = null
        interceptor = null
    }

    /**
     * 设置异常
     * 
     * @param exception 异常对象
     */
    internal fun setException(exception: Throwable) {
        RsLog.logDefault("$tag setException")
        interceptor?.onError(exception)
        interceptor?.onComplete()
        onError?.invoke(exception)
        clearCallbacks()
    }

    /**
     * 设置结果
     * 
     * @param value 结果值
     */
    internal fun setResult(value: T) {
        RsLog.logDefault("$tag setResult")
        interceptor?.onResult(value)
        interceptor?.onComplete()
        onSuccess?.invoke(value)
        clearCallbacks()
    }

    /**
     * 判断是否相等
     * @param other 另一个对象
     * @return 是否相等
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RsAsyncFunction<*>) return false

        // Callbacks are left out, so instances that differ only in onSuccess or onError are equal.
        // Since interceptor is cleared on completion, equality and hashCode of an instance change
        // once it finishes.
        if (tag != other.tag) return false
        if (block != other.block) return false
        if (interceptor != other.interceptor) return false

        return true
    }

    /**
     * 获取哈希值
     * @return 哈希值
     */
    override fun hashCode(): Int {
        var result = tag.hashCode()
        result = 31 * result + block.hashCode()
        result = 31 * result + (interceptor?.hashCode() ?: 0)
        return result
    }

    /**
     * 获取字符串表示
     * @return 字符串表示
     */
    override fun toString(): String {
        return "RsAsyncFunction(tag=$tag, block=$block, invokeRsFunctionInterceptor=$interceptor)"
    }
}
