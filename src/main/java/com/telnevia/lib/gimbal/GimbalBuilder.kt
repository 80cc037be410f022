/*
 * Collects optional settings for a Gimbal and creates the one Gimbal instance. Each setter stores
 * its value in an internal field and returns the builder, so calls can be chained in any order
 * before build. The Gimbal constructor receives the whole builder, and unset fields stay null or
 * false. build locks on the Gimbal class, so two threads cannot both see no instance and both
 * create one.
 */
package com.telnevia.lib.gimbal

import androidx.annotation.Keep
import cn.wandersnail.commons.observer.Observable
import cn.wandersnail.commons.poster.ThreadMode
import com.telnevia.lib.gimbal.util.GimbalLogger
import java.util.concurrent.ExecutorService

/**
 * Gimbal的构建者，用于构建[Gimbal]对象。
 */
@Keep
class GimbalBuilder {
    /**
     * Internal so that only this module, including the Gimbal constructor that gets this builder,
     * reads these settings.
     */
    internal var executorService: ExecutorService? = null
    internal var methodDefaultThreadMode: ThreadMode? = null
    internal var logger: GimbalLogger? = null
    internal var isObserveAnnotationRequired = false
    internal var observable: Observable? = null

    /**
     * 设置线程池
     */
    fun setExecutorService(executorService: ExecutorService) = apply { this.executorService = executorService }

    /**
     * 设置日志记录器
     */
    fun setLogger(logger: GimbalLogger) = apply { this.logger = logger }

    /**
     * 设置[Observer]的方法被通知时默认执行的线程模式
     */
    fun setMethodDefaultThreadMode(mode: ThreadMode) = apply { methodDefaultThreadMode = mode }
    /**
     * 设置观察者机制。
     */
    fun setObservable(observable: Observable) = apply { this.observable = observable }

    /**
     * 设置[Observable]通知观察者方法时查找[Observe]注解类型的方法是否必须加上注解
     */
    fun setObserveAnnotationRequired(required: Boolean) = apply { isObserveAnnotationRequired = required }

    /**
     * 构建[Gimbal]对象。Gimbal只允许被初始化一次，所以需要在确认之前没有被初始化的情况下才进行初始化。
     */
    fun build(): Gimbal {
        // The check and the assignment happen inside one lock, so concurrent callers cannot each
        // create an instance.
        synchronized(Gimbal::class.java) {
            if (Gimbal.internalInstance == null) {
                val gimbal = Gimbal(this)
                Gimbal.internalInstance = gimbal
                return gimbal
            }
            // A second build throws even when the same builder is reused.
            throw RuntimeException("Gimbal instance already exists. It can only be instantiated once.")
        }
    }
}
