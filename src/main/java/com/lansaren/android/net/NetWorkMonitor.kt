/*
 * Tracks whether the device can really reach the internet and reports changes to registered
 * listeners on the main thread. startListening registers a system network callback: when a network
 * becomes available, checkNetStatus checks NetWorkUtil, applies the throttler and runs an HTTP
 * probe on an IO thread, then passes the result to notifyCallbacks. A lost network goes straight
 * to notifyCallbacks(false) unless another network is still connected, in which case it is
 * checked the same way. The monitoring flag, a request generation counter and a foreground
 * flag, kept by an activity lifecycle hook, gate every step, so results from before onStop or from
 * the background are dropped. The listener set is guarded by lock and changed on the main thread,
 * and onStop empties it, so listeners must register again after each stop.
 */
package com.lansaren.android.net

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.runOnIoThread
import com.lansaren.android.runOnMainThread
import com.lansaren.android.utils.NetWorkUtil
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * 网络状态监听器 - 统一管理网络状态变化通知
 * 基于 NetWorkUtil 提供的基础网络状态检查能力，提供更高级的网络状态监听功能。
 */
object NetWorkMonitor {
    /**
     * Receives connectivity changes, always on the main thread. It is called only when the state
     * differs from the last one delivered, unless a forced refresh repeats it.
     */
    fun interface Callback {
        fun onStatusChanged(connected: Boolean)
    }

    private const val TAG = "首页无网络状态网络: %s"

    // 网络检查节流器
    private val throttler = Throttler()
    
    // Lazy 初始化
    private val connectivityManager by lazy {
        // Resolved on first use, so RsBase must already hold a context by the time monitoring
        // starts.
        RsBase.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    // 前台状态和 Activity 计数
    private val isForeground = AtomicBoolean(true)
    /**
     * Holds resumed activities minus paused ones, and the app counts as foreground while it is
     * above zero. isForeground starts true, so probing works before any activity resumes or if the
     * lifecycle hook fails to register.
     */
    private val activeActivityCount = AtomicInteger(0)

    // 回调集合 - 使用 LinkedHashSet 保持注册顺序
    private val callbacks = mutableSetOf<Callback>()
    /**
     * Held for every read and write of callbacks, including the snapshot taken before delivery.
     */
    private val lock = Any()
    
    // 状态机字段
    @Volatile
    private var monitoring = false
    /**
     * null means nothing has been delivered since startup or the last onStop, so the next
     * notification always goes through.
     */
    @Volatile
    private var lastNetworkState: Boolean? = null
    
    // 复用 Handler，避免频繁创建
    private val mainHandler = Handler(Looper.getMainLooper())

    // 请求代次 - 用于丢弃过期请求的回调
    private val requestGeneration = AtomicInteger(0)

    // 活跃连接引用 - 用于在停止监听时中断连接
    private val activeConnection = AtomicReference<HttpURLConnection?>(null)

    // 注册Activity生命周期回调以跟踪前台状态
    init {
        // Runs on the first access to the object. The cast requires RsBase's context to be the
        // Application, and any failure leaves isForeground at true.
        try {
            val application = RsBase.getContext() as Application
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {
                    if (activeActivityCount.incrementAndGet() > 0) {
                        isForeground.set(true)
                    }
                }
                override fun onActivityPaused(activity: Activity) {
                    // Example: A resumes (1), B resumes (2), A pauses (1) and the app stays
                    // foreground; B pauses (0) and the app turns background.
                    val remaining = if (activeActivityCount.get() > 0) activeActivityCount.decrementAndGet() else 0
                    if (remaining <= 0) {
                        isForeground.set(false)
                    }
                }
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
        } catch (e: Throwable) {
            // 注册失败不影响使用（默认前台）
            RsLog.I(TAG, "注册ActivityLifecycleCallbacks失败: $e")
        }
    }

    /**
     * 探测公网连通性。
     * - 走短超时 + Connection: close
     * - 将连接保存到 activeConnection 原子引用，停止监听时可中断
     * - 仅检查状态码是否在 200..399
     * 
     * @return 探测成功返回 true，失败或超时返回 false
     */
    private fun probeInternet(): Boolean {
        // Any exception ends in false, including a timeout or a disconnect made by onStop during
        // the request.
        return try {
            val url = URL("http://captive.apple.com/hotspot-detect.html")
            val conn = (url.openConnection() as HttpURLConnection).apply {
                // Each timeout is 2.5 seconds, so a probe can hold the IO thread for about 5
                // seconds.
                connectTimeout = 2_500
                readTimeout = 2_500
                // With redirects off, a 3xx reply is returned as it is and passes the 200..399
                // check.
                instanceFollowRedirects = false
                requestMethod = "GET"
                // 禁用连接复用
                setRequestProperty("Connection", "close")
                setRequestProperty("Accept", "*/*")
            }
            // 保存连接引用，支持中断
            activeConnection.set(conn)
            try {
                conn.connect()
                val code = conn.responseCode
                code in 200..399
            } finally {
                // 清除引用并断开连接
                activeConnection.compareAndSet(conn, null)
                runCatching { conn.disconnect() }
            }
        } catch (e: Exception) {
            RsLog.I(TAG, "网络探测失败: $e")
            false // 只要探测失败就按 false
        }
    }

    /**
     * 检查网络状态并通过回调通知
     * 此方法使用 NetWorkUtil 的基础网络检查能力，并提供节流保护
     * 
     * @param callBack 网络状态回调，传入探测结果，网络不可用时传入 false
     */
    private fun checkNetStatus(callBack: (Boolean) -> Unit) {
        // Both gates are checked again on the main thread after the probe, because either can
        // change while it runs.
        if (!monitoring) return
        
        // 后台不探测
        if (!isForeground.get()) return

        // 记录当前代次，用于丢弃过期回调
        val gen = requestGeneration.get()

        // Only a connected, unblocked network is probed. Otherwise false is reported without
        // passing through the throttler.
        if (!NetWorkUtil.isNetworkBlocked(RsBase.getContext()) && NetWorkUtil.isNetworkConnected(RsBase.getContext())) {
            // 节流检查
            if (throttler.isThrottled()) {
                return
            }
            // 在IO线程执行网络探测
            runOnIoThread {
                val ok = probeInternet()
                // 切回主线程回调，并验证状态仍有效
                runOnMainThread {
                    if (monitoring && isForeground.get() && gen == requestGeneration.get()) {
                        callBack(ok)
                    }
                }
            }
        } else {
            // 网络不可用，在主线程回调 false
            runOnMainThread {
                RsLog.I(TAG, "设备网络不可用")
                // This path does not check the foreground flag, but notifyCallbacks still drops
                // the result while in the background.
                if (monitoring && gen == requestGeneration.get()) {
                    callBack(false)
                }
            }
        }
    }

    // 网络状态监听回调
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // Availability alone reports nothing. The reported value comes from the probe, and
        // checkNetStatus may drop it.
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            RsLog.I(TAG, "发现有可用网络")
            // 验证是否真的联网
            checkNetStatus { connected ->
                notifyCallbacks(connected)
            }
        }

        // Reports false without a probe when no network remains connected, and notifyCallbacks
        // suppresses it if false was already the last state. Otherwise the remaining network is
        // checked as in onAvailable.
        override fun onLost(network: Network) {
            super.onLost(network)
            RsLog.I(TAG, "发现不可用网络")
            if (NetWorkUtil.isNetworkConnected(RsBase.getContext())) {
                checkNetStatus { connected ->
                    notifyCallbacks(connected)
                }
            } else {
                notifyCallbacks(false)
            }
        }
    }

    /**
     * 通知所有注册的回调网络状态变化
     * 内部保证回调在主线程执行，避免并发问题
     * 仅在状态变化时才触发回调
     *
     * @param connected 网络是否连接
     * @param forceCallback 强制触发回调，即使状态未变化
     */
    internal fun notifyCallbacks(connected: Boolean, forceCallback: Boolean = false) {
        if (!monitoring) return
        
        // 后台不回调
        if (!isForeground.get()) return
        
        // 仅在状态变化时才触发回调，除非强制触发
        val lastState = lastNetworkState
        // Example: last state true and connected true returns here. Last true and connected false
        // records false and delivers. After onStop resets the state to null, any value is
        // delivered.
        if (!forceCallback && lastState != null && lastState == connected) {
            return
        }
        // Recorded on the calling thread before delivery, so a later identical value is suppressed
        // even if this delivery is then gated out.
        lastNetworkState = connected
        
        val deliver: () -> Unit = deliver@{
            // Checked again when the posted block runs, because onStop may have run in between.
            if (monitoring && isForeground.get()) {
                // 拷贝一份回调集合，规避并发修改
                val snapshot = synchronized(lock) { callbacks.toList() }
                if (snapshot.isEmpty()) return@deliver
                snapshot.forEach { cb ->
                    try {
                        // A listener that throws is logged and does not stop delivery to the
                        // others.
                        cb.onStatusChanged(connected)
                    } catch (t: Throwable) {
                        RsLog.I(TAG, "NetWorkMonitor callback异常: $t")
                    }
                }
            }
        }
        // Callers on the main thread deliver at once. Other threads post to the shared main
        // handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver()
        } else {
            mainHandler.post(deliver)
        }
    }

    /**
     * 开始监听网络状态变化
     * 注册网络状态变化回调，当网络状态变化时会通知所有注册的回调
     */
    fun startListening() {
        try {
            RsLog.I(TAG, "开始网络状态监听")
            monitoring = true
            // 递增代次，丢弃旧请求
            requestGeneration.incrementAndGet()
            
            // 反注册可能存在的旧回调
            try {
                // Unregistering first keeps repeated calls from registering the same callback
                // twice. On the first call the system rejects it because nothing is registered
                // yet, and the exception is only logged.
                connectivityManager.unregisterNetworkCallback(networkCallback)
            } catch (e: Exception) {
                RsLog.I(TAG, "反注册时可能未注册: $e")
            }
            
            // Only networks with the internet capability produce onAvailable and onLost.
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            connectivityManager.registerNetworkCallback(request, networkCallback)
        } catch (e: Exception) {
            RsLog.I(TAG, "注册网络网络监听崩溃: $e")
        }
    }

    /**
     * 停止监听网络状态变化
     * 清空回调并取消注册网络状态变化回调
     */
    fun onStop() {
        try {
            RsLog.I(TAG, "停止网络状态监听")
            // Cleared first, so any probe or delivery already queued sees it and stops.
            monitoring = false
            // 递增代次，丢弃所有在飞请求的回调
            requestGeneration.incrementAndGet()
            
            // 同步等待清理完成
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // 已在主线程，直接清理
                synchronized(lock) {
                    callbacks.clear()
                }
            } else {
                // 不在主线程，同步等待清理完成
                val done = java.util.concurrent.CountDownLatch(1)
                // The clear runs on the main thread, in order with posted deliveries. A background
                // caller blocks on the latch until it has run.
                mainHandler.post {
                    try {
                        synchronized(lock) {
                            callbacks.clear()
                        }
                    } finally {
                        done.countDown()
                    }
                }
                // 同步等待，确保清理完成
                done.await()
            }
            
            // Reset so that the first state after the next startListening is delivered even if it
            // has not changed.
            lastNetworkState = null
            
            // 中断 inflight 网络连接，释放资源
            val prev = activeConnection.getAndSet(null)
            if (prev != null) {
                // Disconnecting the in-flight probe makes its blocked connect or read fail.
                // probeInternet then returns false, and the generation check drops that result.
                runCatching { prev.disconnect() }
            }
            
            // Any failure here is caught below, after listeners have already been cleared and the
            // probe stopped.
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (e: Exception) {
            RsLog.I(TAG, "反注册网络监听崩溃: $e")
        }
    }

    /**
     * 注册网络状态变化回调
     * 当网络状态变化时，会通知所有注册的回调
     * onStop() 会清空回调
     * 在主线程执行注册，非主线程调用时同步等待完成
     * @param callback 网络状态变化回调接口
     */
    fun registerCallback(callback: Callback) {
        // Adds on the main thread. The set keeps registration order and ignores a second add of
        // the same instance.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            synchronized(lock) {
                callbacks.add(callback)
            }
        } else {
            val done = java.util.concurrent.CountDownLatch(1)
            // A background caller blocks until the main looper runs this post.
            mainHandler.post {
                try {
                    synchronized(lock) {
                        callbacks.add(callback)
                    }
                } finally {
                    done.countDown()
                }
            }
            // 同步等待，确保注册完成
            done.await()
        }
    }

    /**
     * 反注册网络状态变化回调
     * @param callback 要移除的回调
     */
    fun unregisterCallback(callback: Callback) {
        // Removing a listener that was never added does nothing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            synchronized(lock) {
                callbacks.remove(callback)
            }
        } else {
            // A background caller waits on the latch until the main thread has removed the
            // listener.
            val done = java.util.concurrent.CountDownLatch(1)
            mainHandler.post {
                try {
                    synchronized(lock) {
                        callbacks.remove(callback)
                    }
                } finally {
                    done.countDown()
                }
            }
            // 同步等待，确保反注册完成
            done.await()
        }
    }
}
