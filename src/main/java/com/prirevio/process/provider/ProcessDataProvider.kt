/*
 * Routes Messages by their what code to CommonDataCallback handlers kept in separate main and sub
 * tables. A handler is registered under a code, and a handle call returns whatever Message that
 * handler builds.
 */
package com.prirevio.process.provider

import android.os.Message
import com.prirevio.process.callback.CommonDataCallback
import com.prirevio.process.utils.MessageUtils

object ProcessDataProvider {


    private val mainProviderMap by lazy {
        mutableMapOf<Int, CommonDataCallback>()
    }

    private val mainValueMap by lazy {
        mutableMapOf<Int, Any?>()
    }

    private val subProviderMap by lazy {
        mutableMapOf<Int, CommonDataCallback>()
    }

    private val subValueMap by lazy {
        mutableMapOf<Int, Any?>()
    }




    private class MainDataCallback : CommonDataCallback {
        var messageWhat = 0

        override fun getData(msg: Message): Message {
            // Replies with the same what code and the value stored under it, or null when no value
            // is stored.
            return MessageUtils.obtainMessage(messageWhat,mainValueMap[messageWhat])
        }
    }

    private class SubDataCallback : CommonDataCallback {
        var messageWhat = 0

        override fun getData(msg: Message): Message {
            return MessageUtils.obtainMessage(messageWhat,subValueMap[messageWhat])
        }
    }

    fun handleMainMessage(msg: Message): Message {
        // When no handler is registered for msg.what, an empty Message.obtain() is returned
        // instead of null, so the binder caller still gets a reply.
        return mainProviderMap[msg.what]?.getData(msg) ?: Message.obtain()
    }

    fun handleSubMessage(msg: Message): Message {
        return subProviderMap[msg.what]?.getData(msg) ?: Message.obtain()
    }


    fun registerMainCallback(messageWhat: Int,callback:CommonDataCallback){
        // Registering the same code again replaces the earlier callback.
        mainProviderMap[messageWhat] = callback
    }

}
