/*
 * Implements Kotlin's Lazy interface but calls the initializer on every read of value, so each
 * access returns a freshly created instance.
 */
package com.lansaren.android

class NewInstanceLazyImpl<T>(initializer: () -> T) : Lazy<T> {
    private var initializer: () -> T = initializer

    @Volatile private var valueCache: Any? = null
    override fun isInitialized(): Boolean = valueCache != null

    // 每次取值都重新创建实例，不做缓存
    override val value: T
        get() = initializer()

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
