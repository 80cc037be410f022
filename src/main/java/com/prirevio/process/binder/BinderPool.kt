/*
 * Binds to MainProcessService and blocks the constructing thread until the connection arrives,
 * then keeps the returned IBinderPool. Instances come only through the companion SingletonHolder.
 * Construction calls connectService, which sets up a fresh latch, binds with BIND_AUTO_CREATE and
 * waits. onServiceConnected stores the pool, links the death recipient and releases the latch.
 * When the remote binder dies, the recipient unlinks itself, clears the pool and calls
 * connectService again to rebind.
 */
package com.prirevio.process.binder

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Message
import android.os.RemoteException
import com.prirevio.process.aidl.IBinderPool
import com.prirevio.process.aidl.IDataChangeListener
import com.prirevio.process.aidl.IMessageInterface
import com.prirevio.process.connect.SingletonHolder
import com.prirevio.process.service.MainProcessService
import java.util.concurrent.CountDownLatch

class BinderPool private constructor(context: Context) {

    companion object : SingletonHolder<BinderPool, Context>(::BinderPool)

    class BinderPoolImpl : IBinderPool.Stub() {
        /**
         * Code 1 yields a new MessageImpl. For any other code the when gives null, and the !!
         * turns that into a NullPointerException.
         */
        override fun queryBinder(binderCode: Int): IBinder = when (binderCode) {
            1 -> MessageImpl()
            else -> null
        }!!
    }

    class MessageImpl : IMessageInterface.Stub() {
        override fun sendMessage(message: Message) {
        }

        /**
         * Returns a fresh pooled Message whatever the argument holds.
         */
        override fun exchangeMessage(message: Message): Message = Message.obtain()

        override fun addListener(listener: IDataChangeListener) {
        }

        override fun removeListener(listener: IDataChangeListener) {

        }

    }

    private val appContext = context.applicationContext
    private var connectLatch: CountDownLatch? = null
    private var binderPool: IBinderPool? = null

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            binderPool = IBinderPool.Stub.asInterface(service)
            try {
                binderPool?.asBinder()?.linkToDeath(deathRecipient, 0)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            // Releases the thread waiting in connectService. connectService assigns the latch
            // before bindService, so it is set by the time this runs.
            connectLatch!!.countDown()
        }

        override fun onServiceDisconnected(name: ComponentName) {

        }
    }
    private val deathRecipient: IBinder.DeathRecipient = object : IBinder.DeathRecipient {
        override fun binderDied() {
            binderPool?.asBinder()?.unlinkToDeath(this, 0)
            binderPool = null
            connectService()
        }
    }

    // 必须在 serviceConnection 与 deathRecipient 初始化之后再连接
    init {
        connectService()
    }


    @Synchronized
    private fun connectService() {
        // A new latch on each call, so every rebind waits for its own onServiceConnected.
        connectLatch = CountDownLatch(1)
        val intent = Intent(appContext, MainProcessService::class.java)
        appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        try {
            @Suppress("BlockingMethodInNonBlockingContext")
            connectLatch?.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

    }



}
