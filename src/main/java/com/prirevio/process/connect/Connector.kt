package com.prirevio.process.connect

import android.os.Message
import com.prirevio.process.service.BaseAidlService

interface Connector {
    interface ConnectListener {
        fun onConnectionChanged(isConnected: Boolean)
        fun onConnected()
        fun onDisconnected(force: Boolean)
    }

    /**
     * Server side: processMessage answers with a reply Message.
     */
    interface ServerConnector : Connector {
        fun processMessage(msg: Message): Message
        fun dispatchMessage(message: Message)
    }

    /**
     * Client side. bindTo returns the connector so setup can be chained; setAutoConnect may return
     * null.
     */
    interface ClientConnector : Connector {
        fun setAutoConnect(autoConnect: Boolean): ClientConnector?
        fun bindTo(clazz: Class<out BaseAidlService>, connectedListener: ConnectListener): ClientConnector
        fun sendMessage(message: Message)

        /**
         * Binds to the server class given to bindTo when not connected, or again when force is set.
         */
        fun connect(force: Boolean)
    }
}
