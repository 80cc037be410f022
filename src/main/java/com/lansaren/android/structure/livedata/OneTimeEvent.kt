package com.lansaren.android.structure.livedata

/**
 * OneTimeEvent 表示只会被消费一次的事件。
 * 当包装T,只会被消费一次的数据（在Livedata中使用）
 *
 */
class OneTimeEvent<T>
