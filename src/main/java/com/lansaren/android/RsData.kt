/*
 * Pooled holder of loosely typed fields. The pool is a singly linked free list threaded through
 * next and guarded by poolLock.
 */
package com.lansaren.android

/**
 * 数据容器类
 * 
 * 使用对象池模式复用对象，减少内存分配和垃圾回收
 */
class RsData private constructor() {
    /**
     * 对象池的下一个对象引用
     */
    private var next: RsData? = null

    /**
     * 键
     */
    var key: String? = null
    
    /**
     * 值
     */
    var value: String? = null
    
    /**
     * 状态码
     */
    var code: Int? = null
    
    /**
     * 载荷数据
     */
    var payload: Any? = null
    
    /**
     * 额外数据
     */
    var extra: Any? = null
    
    /**
     * 计数，从对象池取出时重置为 0
     */
    var count: Int? = null

    companion object {
        /**
         * 对象池头部
         */
        @Volatile private var poolHead: RsData? = null
        
        /**
         * 对象池大小
         */
        @Volatile private var poolSize = 0
        
        /**
         * 对象池同步锁
         */
        private val poolLock = Any()

        /**
         * 从对象池获取对象
         * @return RsData 实例
         */
        fun obtain(): RsData {
            synchronized(poolLock) {
                poolHead?.let { head ->
                    poolHead = head.next
                    head.next = null
                    // Only next and count are reset; key, value, code, payload and extra keep
                    // whatever the pooled object held.
                    head.count = 0
                    poolSize--
                    return head
                }
            }
            // An empty pool allocates a new instance, whose count stays null, unlike a pooled
            // one's 0.
            return RsData()
        }
    }
}
