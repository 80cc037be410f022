/*
 * Base for bound services that expose one IMessageInterface binder to other processes. One-way
 * messages go to dispatchMessage, and request/reply exchanges go to processMessage. Subclasses
 * supply both through Connector.ServerConnector. Listener stubs sent by clients are kept in a
 * RemoteCallbackList.
 */
package com.prirevio.process.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Message
import android.os.Parcel
import android.os.RemoteCallbackList
import android.util.Log
import com.prirevio.process.aidl.IDataChangeListener
import com.prirevio.process.aidl.IMessageInterface
import com.prirevio.process.connect.Connector

abstract class BaseAidlService : Service(), Connector.ServerConnector {
    val tag: String? = BaseAidlService::class.java.canonicalName
    private val listeners = RemoteCallbackList<IDataChangeListener>()
    private val binder = object : IMessageInterface.Stub() {
        override fun sendMessage(message: Message) {
            Log.i(tag, "handlerMessage: $message")
            dispatchMessage(message)
        }

        override fun exchangeMessage(message: Message): Message {
            return processMessage(message)
        }

        override fun addListener(listener: IDataChangeListener) {
            Log.i(tag, "unRegisterMessageListener: $listener")
            listeners.unregister(listener)
        }

        override fun removeListener(listener: IDataChangeListener) {
            Log.i(tag, "registerMessageListener: $listener")
            listeners.register(listener)
        }

        // A RuntimeException thrown while handling a transaction is printed and reported as an
        // unhandled transaction by returning false, rather than propagating out of the binder
        // call.
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            try {
                return super.onTransact(code, data, reply, flags)
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            return false
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // START_REDELIVER_INTENT asks the system to restart a killed service and deliver its last
        // intent again.
        return START_REDELIVER_INTENT
    }

}
