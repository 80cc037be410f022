/*
 * Lazily builds one shared instance from the given creator using double-checked locking on a
 * volatile field. Later init calls return that instance and ignore their argument. getInstance
 * throws until init has run.
 */
package com.prirevio.process.connect

open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile
    private var instance: T? = null
    fun getInstance(): T = instance!!
    fun getInstanceOrNull() = instance
    fun init(arg: A): T{
        var result = instance
        if (result == null) {
            synchronized(this) {
                result = instance
                if (result == null) {
                    result = creator!!(arg)
                    instance = result
                }
            }
        }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }
}
