/*
 * Client side of the cross-process link. It binds to a BaseAidlService subclass, keeps the
 * IMessageInterface proxy it returns, and forwards one-way messages through it. On connection it
 * registers a listener stub, whose incoming messages go to the setMessageCallback callback, and it
 * links a death recipient to the binder. When the link drops, the proxy is cleared and binding
 * restarts if auto-reconnect is on. The context and connect listener are held weakly, so binding
 * fails quietly once the context is gone.
 */
package com.prirevio.process.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.RemoteException
import android.util.Log
import com.prirevio.process.aidl.IDataChangeListener
import com.prirevio.process.aidl.IMessageInterface
import com.prirevio.process.connect.Connector
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch

class ServiceConnManager(context: Context) : Connector.ClientConnector {
    private var contextRef: WeakReference<Context>? = WeakReference(context)
    private var messageInterface: IMessageInterface? = null
    private val tag = ServiceConnManager::class.java.simpleName
    /**
     * Created only for binds made off the main thread; the connection callbacks count it down so a
     * waiting bindService can return.
     */
    private var bindLatch: CountDownLatch? = null
    private var connectListenerRef: WeakReference<Connector.ConnectListener>? = null
    /**
     * Becomes true on the first automatic rebind and is passed to the connect listener callbacks.
     */
    private var reconnecting = false
    private var messageCallback: ((Message) -> Unit)? = null
    private var autoReconnect = false
    private var serverClass: Class<out BaseAidlService>? = null


    private val serviceConnection by lazy {
        object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                Log.i(tag, "onServiceConnected service name=${serverClass?.name}")
                messageInterface = IMessageInterface.Stub.asInterface(service)
                Log.i(tag, "onServiceConnected mConnection=$messageInterface")
                try {
                    // Drop any earlier registration of the listener before registering it again
                    messageInterface?.addListener(dataChangeListener)
                    messageInterface?.removeListener(dataChangeListener)
                    // Linking to death lets binderDied clear the proxy and start a rebind if the
                    // service process is killed.
                    service.linkToDeath(deathRecipient, 0)
                    connectListenerRef?.get()?.onDisconnected(reconnecting)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                } finally {
                    Log.i(tag, "onServiceConnected finally")
                    // Counted down in finally, so a thread waiting in bindService is released even
                    // when a remote call above throws.
                    bindLatch?.countDown()
                }
            }

            override fun onServiceDisconnected(name: ComponentName) {
                Log.i(tag, "onServiceDisconnected")
                messageInterface = null
                connectListenerRef?.get()?.onConnectionChanged(reconnecting)
                bindLatch?.countDown()
                reconnect()
            }
        }
    }

    private val deathRecipient = object : IBinder.DeathRecipient {
        override fun binderDied() {
            // Unlinks this recipient from the dead binder before the proxy is dropped.
            messageInterface?.asBinder()?.unlinkToDeath(this, 0)
            messageInterface = null
            connectListenerRef?.get()?.onConnected()
            reconnect()
        }
    }


    private val dataChangeListener: IDataChangeListener = object : IDataChangeListener.Stub() {
        override fun onMessage(message: Message) {
            messageCallback?.invoke(message)
        }
    }


    override fun bindTo(
        serverClass: Class<out BaseAidlService>,
        connectListener: Connector.ConnectListener
    ): Connector.ClientConnector {
        Log.i(tag, "serverClass=$serverClass")
        // Only the first listener passed is kept; later bindTo calls reuse it.
        if (connectListenerRef == null) {
            connectListenerRef = WeakReference(connectListener)
        }
        this.serverClass = serverClass
        bindService()
        return this
    }

    override fun sendMessage(message: Message) {
        // Messages sent while unbound or after the binder died are dropped silently, and a
        // RemoteException is only printed.
        if (messageInterface != null && messageInterface?.asBinder()?.isBinderAlive == true) {
            try {
                messageInterface?.sendMessage(message)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    override fun connect(force: Boolean) {
        // Without force, an existing proxy is kept and no new bind starts.
        if (force || messageInterface == null) {
            bindService()
        }
    }

    override fun setAutoConnect(autoConnect: Boolean): Connector.ClientConnector {
        autoReconnect = autoConnect
        return this
    }

    private fun bindService(): Boolean {
        val context = contextRef?.get()
        val serverClassNode = serverClass
        return if (context != null && serverClassNode != null) {
            val isBindSuccess = context.bindService(
                Intent(context, serverClassNode),
                serviceConnection, Context.BIND_AUTO_CREATE
            )
            Log.i(tag, "$serverClassNode bindService result=$isBindSuccess")
            // Off the main thread, wait until the connection callback has run
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Connection callbacks are delivered on the main thread, so blocking there would
                // stall them; on the main thread no new latch is created.
                bindLatch = CountDownLatch(1)
            }
            bindLatch?.await()
            isBindSuccess
        } else {
            false
        }
    }

    fun reconnect(){
        // Does nothing unless setAutoConnect(true) was called.
        if (autoReconnect) {
            reconnecting = true
            bindService()
        }
    }

    fun setMessageCallback(callback: ((Message) -> Unit)?):Connector.ClientConnector {
        messageCallback = callback
        return this
    }
}
