/*
 * Keeps weakly referenced observers and fans device events out to them. Every dispatch method
 * iterates a snapshot from getObservers, taken under the lock, so callbacks run outside it and may
 * unregister themselves mid-loop. Responses go first to the publisher, then are posted to the main
 * thread for RequestObserver and InternalObserver instances. The other dispatch methods call only
 * InternalObserver callbacks, synchronously on the caller's thread.
 */
package com.telnevia.lib.gimbal.event

import cn.wandersnail.commons.observer.Observer
import cn.wandersnail.commons.poster.ThreadMode

import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.transport.GimbalDevice

import java.lang.ref.WeakReference

/**
 * 订阅者注册和消息事件分发
 */
@Suppress("unused")
class ObserverRegistry {
    /**
     * Weak references let an observer with no other strong reference be collected; it then drops
     * out silently and is pruned on the next snapshot.
     */
    private val observers = mutableListOf<WeakReference<Observer>>()

    /**
     * 注册订阅者
     * @param observer 订阅者
     */
    fun register(observer: Observer) {
        synchronized(observers) {
            for (observerRef in observers) {
                // A cleared reference yields null, which never equals the non-null argument, so
                // dead entries cannot block a new registration.
                if (observerRef.get() == observer) {
                    return
                }
            }
            observers.add(WeakReference(observer))
        }
    }

    /**
     * 解除注册订阅者
     * @param observer 订阅者
     */
    fun unregister(observer: Observer) {
        synchronized(observers) {
            val iterator = observers.iterator()
            while (iterator.hasNext()) {
                val observerRef = iterator.next()
                if (observerRef.get() == observer) {
                    iterator.remove()
                    // Stopping at the first match is enough because register never stores the same
                    // observer twice.
                    break
                }
            }
        }
    }

    fun clearObservers() {
        synchronized(observers) {
            observers.clear()
        }
    }

    /**
     * 分发响应消息
     */
    fun dispatchResponse(event: ResponseEvent) {
        Gimbal.instance.publisher.publish(event)
        // The observer snapshot is taken when the posted block runs on the main thread, so
        // observers registered after this call but before it runs still receive the event.
        Gimbal.instance.poster.post(ThreadMode.MAIN) {
            for (observer in getObservers()) {
                if (observer is RequestObserver) {
                    // A single-time observer is removed only once it returns true. If it returns
                    // false, it stays registered for later responses.
                    if (observer.onResponse(event) && observer.isSingleTime) {
                        unregister(observer)
                    }
                } else if (observer is InternalObserver) {
                    observer.onResponse(event)
                }
            }
        }
    }

    /**
     * 分发连接失败消息
     */
    fun dispatchConnectFailed(device: GimbalDevice) {
        for (observer in getObservers()) {
            if (observer is InternalObserver) {
                observer.onConnectFailed(device)
            }
        }
    }

    /**
     * 分发连接状态变更消息
     */
    fun dispatchConnectionStateChange(device: GimbalDevice, newState: Int) {
        for (observer in getObservers()) {
            if (observer is InternalObserver) {
                observer.onConnectionStateChange(device, newState)
            }
        }
    }

    /**
     * 分发数据接收消息
     */
    fun dispatchDataReceive(device: GimbalDevice, data: ByteArray) {
        for (observer in getObservers()) {
            if (observer is InternalObserver) {
                observer.onDataReceive(device, data)
            }
        }
    }

    /**
     * 分发数据写入消息
     */
    fun dispatchDataWrite(success: Boolean, tag: String, device: GimbalDevice, data: ByteArray) {
        for (observer in getObservers()) {
            if (observer is InternalObserver) {
                observer.onDataWrite(success, tag, device, data)
            }
        }
    }

    /**
     * 分发数据通道建立消息
     */
    fun dispatchDataChannelOpen(device: GimbalDevice) {
        for (observer in getObservers()) {
            if (observer is InternalObserver) {
                observer.onDataChannelOpen(device)
            }
        }
    }

    /**
     * 取得仍存活的订阅者快照，并清除已被回收的引用
     */
    internal fun getObservers(): List<Observer> {
        // Pruning cleared references here keeps the list from growing with dead entries, since no
        // other method removes them.
        synchronized(observers) {
            val list = mutableListOf<Observer>()
            val iterator = observers.iterator()
            while (iterator.hasNext()) {
                val observerRef = iterator.next()
                val observer = observerRef.get()
                if (observer == null) {
                    iterator.remove()
                } else {
                    list.add(observer)
                }
            }
            return list
        }
    }
}
