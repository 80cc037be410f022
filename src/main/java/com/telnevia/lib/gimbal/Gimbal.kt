/*
 * Central SDK object, normally reached as a lazily created singleton, that ties a pluggable
 * Communicator to per-device DataParsers, observers and a request processor. Construction either
 * adopts a builder-supplied Observable or builds a PosterDispatcher over a supplied or new cached
 * thread pool, then derives the publisher and request processor from it. initialize must receive
 * an Application before plugCommunicator, which adopts the communicator's config, wraps its writer
 * and hands it a callback bound to this instance; removeCommunicator undoes this and clears
 * parsers and observers. Per-device state and cache reads go through the parser map keyed by
 * device id, falling back to new, unstored objects when no parser exists.
 */
package com.telnevia.lib.gimbal

import android.app.Application
import android.content.Context

import androidx.annotation.Keep

import cn.wandersnail.commons.observer.Observable
import cn.wandersnail.commons.observer.Observer
import cn.wandersnail.commons.poster.MethodInfo
import cn.wandersnail.commons.poster.PosterDispatcher
import cn.wandersnail.commons.poster.ThreadMode

import com.telnevia.lib.gimbal.data.State
import com.telnevia.lib.gimbal.entity.Cache
import com.telnevia.lib.gimbal.event.ObserverRegistry
import com.telnevia.lib.gimbal.event.ResponsePublisher
import com.telnevia.lib.gimbal.factory.ControllerFactory
import com.telnevia.lib.gimbal.factory.ExtensionRequesterFactory
import com.telnevia.lib.gimbal.factory.UpdaterFactory
import com.telnevia.lib.gimbal.factory.provider.DefaultControllerFactory
import com.telnevia.lib.gimbal.factory.provider.DefaultExtensionRequesterFactory
import com.telnevia.lib.gimbal.factory.provider.DefaultUpdaterFactory
import com.telnevia.lib.gimbal.parse.DataParser
import com.telnevia.lib.gimbal.property.PropertiesHolder
import com.telnevia.lib.gimbal.request.JoystickReverseHandler
import com.telnevia.lib.gimbal.request.RequestProcessor
import com.telnevia.lib.gimbal.request.RequesterProvider
import com.telnevia.lib.gimbal.request.params.RequesterProviderImpl
import com.telnevia.lib.gimbal.transport.Communicator
import com.telnevia.lib.gimbal.transport.GimbalConnection
import com.telnevia.lib.gimbal.transport.GimbalDevice
import com.telnevia.lib.gimbal.transport.impl.CommunicatorCallbackImpl
import com.telnevia.lib.gimbal.transport.impl.DataWriterHolder
import com.telnevia.lib.gimbal.util.GimbalLogger

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * SDK的入口，负责SDK的初始化、插入数据通信模块、云台数据获取、整合各模块功能。
 */
@Keep
class Gimbal {
    /**
     * 云台属性接口
     */
    @Keep
    val propertiesHolder = PropertiesHolder()

    /**
     * SDK配置信息
     */
    @get:Keep
    var config = Config()
        /**
         * Within this class only plugCommunicator assigns it; removeCommunicator leaves the last
         * config in place.
         */
        private set

    /**
     * 内部使用的观察者容器
     */
    internal val internalObservable: ObserverRegistry = ObserverRegistry()

    //设备ID -> DataParser 数据解析器映射
    private val parserMap = HashMap<String, DataParser>()

    //设备连接映射
    internal val connectionMap = ConcurrentHashMap<String, GimbalConnection>()

    /**
     * 日志输出
     */
    val logger: GimbalLogger

    /**
     * External observer registration and notification go through this one, kept separate from
     * internalObservable; removeCommunicator unregisters everything on it.
     */
    private val observable: Observable

    // 用于向观察者分发回调的调度器
    internal val poster: PosterDispatcher

    /**
     * 异步任务使用的线程池
     */
    internal val executorService: ExecutorService

    /**
     * 事件发布者
     */
    internal val publisher: ResponsePublisher
    /**
     * removeCommunicator cancels its work with cancelFor(null).
     */
    internal val requestProcessor: RequestProcessor

    /**
     * 数据通信使用的写数据能力
     */
    var writerHolder: DataWriterHolder? = null
        /**
         * Non-null from plugCommunicator until removeCommunicator sets it back to null.
         */
        private set
    /**
     * Cached by getRequesterProvider and rebuilt there when the device or its connection state
     * changes.
     */
    internal var requesterProvider: RequesterProvider? = null
        private set
    /**
     * Non-null marks a plugged Communicator; plugCommunicator refuses a second one until
     * removeCommunicator clears this.
     */
    internal var communicator: Communicator? = null
    /**
     * Set by initialize; context and plugCommunicator throw while it is null.
     */
    private var application: Application? = null

    /**
     * 提供一个手柄摇杆值反转的接口
     */
    @Keep
    @get:Keep
    @set:Keep
    var joystickReverseHandler: JoystickReverseHandler? = null

    /**
     * Used by getInstance, so the singleton is always built from the shared defaultBuilder.
     */
    private constructor(): this(defaultBuilder)

    constructor(builder: GimbalBuilder) {
        logger = builder.logger ?: GimbalLogger(TAG)
        // Only used when a new PosterDispatcher is made below; a builder-supplied Observable
        // brings its own dispatcher.
        val threadMode = builder.methodDefaultThreadMode ?: ThreadMode.BACKGROUND
        //观察者模式，使用观察者模式可以在SDK的其他模块主动调用数据回调接口，通知外层调用方
        if (builder.observable != null) {
            // With a builder Observable, the dispatcher and executor come from it, so
            // builder.executorService and threadMode are ignored.
            observable = builder.observable!!
            poster = observable.getPosterDispatcher()
            executorService = poster.getExecutorService()
        } else {
            // Otherwise the builder's executor is used, or a new cached pool that creates threads
            // on demand and reuses idle ones.
            executorService = if (builder.executorService == null) Executors.newCachedThreadPool() else builder.executorService!!
            poster = PosterDispatcher(executorService, threadMode)
            observable = Observable(poster, builder.isObserveAnnotationRequired)
        }
        // Built last because they need observable and executorService assigned above.
        publisher = ResponsePublisher(observable)
        requestProcessor = RequestProcessor(this, executorService)
    }

    /**
     * Keyed by device id, so a second parser for the same id replaces the first without stopping
     * it.
     */
    internal fun addParser(parser: DataParser) {
        parserMap[parser.device.id] = parser
    }

    fun clearCache(device: GimbalDevice?) {
        // With a null device the lookup uses a null key; with no matching parser nothing is reset.
        parserMap[device?.id]?.resetCache()
    }

    fun getCache(device: GimbalDevice): Cache {
        // Hands out cache.clone() rather than the parser's own cache, unlike getRealCache; with no
        // parser a new Cache(device) is returned and not stored.
        return parserMap[device.id]?.cache?.clone() ?: Cache(device)
    }

    /**
     * 获取SDK服务持有的上下文。
     */
    val context: Context get() {
        // Throws until initialize has been called.
        return application ?: throw RuntimeException("The SDK has not been initialized, make sure to call initialize(Application, String) first.")
    }

    /**
     * 用于创建控制器
     */
    @Keep
    fun getControllerFactory(): ControllerFactory {
        // Each call returns a new factory; the two getters below do the same.
        return DefaultControllerFactory()
    }

    /**
     * 用于创建扩展请求器
     */
    @Keep
    fun getExtensionRequesterFactory(): ExtensionRequesterFactory {
        return DefaultExtensionRequesterFactory()
    }

    /**
     * 用于创建更新器
     */
    @Keep
    fun getUpdaterFactory(): UpdaterFactory {
        return DefaultUpdaterFactory()
    }

    internal fun getParser(device: GimbalDevice): DataParser? {
        // Null when no parser is registered for the device id.
        return parserMap[device.id]
    }

    internal fun getRealCache(device: GimbalDevice): Cache {
        // Returns the parser's own cache; the fallback Cache is not stored, so changes to it are
        // not kept.
        return parserMap[device.id]?.cache ?: Cache(device)
    }

    fun getRequesterProvider(device: GimbalDevice?): RequesterProvider {
        // Reuse needs equal devices and equal connection states; no cached provider, or either
        // mismatch, builds a new RequesterProviderImpl for this device and caches it in place of
        // the old one.
        if (requesterProvider == null || device != requesterProvider!!.device || device?.gimbalConnectionState != requesterProvider?.device?.gimbalConnectionState) {
            requesterProvider = RequesterProviderImpl(device)
        }
        return requesterProvider!!
    }

    /**
     * 获取设备当前状态
     */
    fun getState(device: GimbalDevice): State {
        // A new State when no parser exists; it is not stored.
        return parserMap[device.id]?.state ?: State()
    }

    fun initialize(application: Application) {
        // Calling again replaces the stored Application.
        this.application = application
    }

    /**
     * 判断是否插入了Communicator
     */
    fun isCommunicatorPlugged() = communicator != null

    /**
     * 判断Observer是否已注册
     */
    fun isObserverRegistered(host: Observer) = observable.isRegistered(host)

    fun notifyObservers(invokeInfo: MethodInfo) {
        observable.notifyObservers(invokeInfo)
    }

    /**
     * Shares this instance's lock with removeCommunicator, so plugging and removing never
     * interleave.
     */
    @Synchronized
    fun plugCommunicator(communicator: Communicator) {
        // A second plug fails until removeCommunicator has run.
        if (this.communicator != null) {
            throw RuntimeException("Communicator already exists, must call removeCommunicator() to remove it first.")
        }
        if (application == null) {
            throw RuntimeException("The SDK has not been initialized, make sure to call initialize(Application, String) first.")
        }
        this.communicator = communicator
        // Replaces the current config, discarding any earlier changes made to it.
        config = communicator.config()
        // config and writerHolder are assigned before setCallback and initialize run on the
        // communicator.
        writerHolder = DataWriterHolder(this, communicator.dataWriter())
        communicator.setLogEnabled(logger.isEnabled)
        communicator.setCallback(CommunicatorCallbackImpl(this))
        // The non-null assertion holds because the check above threw for null; the communicator
        // receives the same observable used here.
        communicator.initialize(application!!, observable)
    }

    fun registerObserver(host: Observer) {
        observable.registerObserver(host)
    }

    @Synchronized
    fun removeCommunicator() {
        // With nothing plugged, release is skipped but the clearing below still runs.
        communicator?.release()
        communicator = null

        //清空原有数据
        internalObservable.clearObservers()
        requestProcessor.cancelFor(null)
        // Each parser is stopped before the map is emptied.
        parserMap.values.forEach(DataParser::stop)
        parserMap.clear()
        // Observers added through registerObserver are dropped too and must register again after a
        // new plug.
        observable.unregisterAll()
        writerHolder = null
    }

    /**
     * The argument is matched against the device ids addParser uses as keys; returns the removed
     * parser, or null.
     */
    internal fun removeParser(address: String): DataParser? {
        return parserMap.remove(address)
    }

    /**
     * 设置日志是否需要输出
     */
    @Keep
    fun setLogEnabled(enabled: Boolean) {
        // Kept on the logger so a later plugCommunicator passes the same setting on, and forwarded
        // to a communicator already plugged.
        logger.isEnabled = enabled
        communicator?.setLogEnabled(enabled)
    }

    fun unregisterObserver(host: Observer) {
        observable.unregisterObserver(host)
    }

    companion object {
        const val SDK_EXPIRES = -1L
        const val TAG = "Gimbal"

        @JvmField
        @Volatile
        internal var internalInstance: Gimbal? = null
        /**
         * Shared by every call of the private constructor.
         */
        private val defaultBuilder = GimbalBuilder()

        /**
         * The singleton, as the SDK's Kotlin callers name it: same as [getInstance].
         */
        internal val instance: Gimbal
            @JvmName("instance") get() = getInstance()

        /**
         * 获取构建器以构建实例
         */
        @Keep
        fun getBuilder(): GimbalBuilder {
            // Returns a new builder on each call, separate from defaultBuilder.
            return GimbalBuilder()
        }

        /**
         * 获取SDK单例
         */
        @Keep
        fun getInstance(): Gimbal {
            // Double-checked locking: @Volatile makes the assigned instance visible to other
            // threads, and the second check inside the lock stops two threads that both saw null
            // from each creating one.
            if (internalInstance == null) {
                synchronized(Gimbal::class.java) {
                    if (internalInstance == null) {
                        internalInstance = Gimbal()
                    }
                }
            }
            // Non-null here because the locked branch assigned it whenever it was null.
            return internalInstance!!
        }
    }
}
