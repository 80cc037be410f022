/*
 * Base for holders that own a ClientConnector. sendMessage forwards to it and does nothing while
 * it is null. messageCallback routes server messages to the overridable getServerMessage, and the
 * listener callbacks are no-ops.
 */
package com.prirevio.process.connect

import android.content.Context
import android.os.Message

abstract class BaseConnHolder<BaseAidlService>(context: Context) : Connector.ConnectListener {
    var connector: Connector.ClientConnector? = null
    val messageCallback: (Message) -> Unit = ::getServerMessage

    fun sendMessage(message: Message) {
        connector?.sendMessage(message)
    }

    open fun getServerMessage(message: Message) {

    }

    override fun onConnectionChanged(connected: Boolean) {

    }

    override fun onConnected() {

    }

    override fun onDisconnected(force: Boolean) {

    }


}
