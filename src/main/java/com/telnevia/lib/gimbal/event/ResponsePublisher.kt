/*
 * Publishes a ResponseEvent by wrapping it in a MethodInfo for onResponse, which the Observable
 * uses to notify its observers.
 */
package com.telnevia.lib.gimbal.event

import cn.wandersnail.commons.observer.Observable
import cn.wandersnail.commons.poster.MethodInfo

/**
 * 消息发布
 * @property observable 被观察者
 */
class ResponsePublisher internal constructor(private val observable: Observable) {
    private fun toParameter(any: Any): MethodInfo.Parameter {
        // The parameter type is the argument's runtime class.
        return MethodInfo.Parameter(any.javaClass, any)
    }

    fun publish(event: ResponseEvent) {
        val methodInfo = MethodInfo("onResponse", arrayOf(toParameter(event)))
        observable.notifyObservers(methodInfo)
    }
}
