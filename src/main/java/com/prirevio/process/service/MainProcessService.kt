/*
 * Serves binder messages from ProcessDataProvider's main table; one-way messages run the same
 * lookup and discard the reply.
 */
package com.prirevio.process.service

import android.os.Message
import com.prirevio.process.provider.ProcessDataProvider

open class MainProcessService : BaseAidlService(){
    override fun processMessage(msg: Message): Message {
        return ProcessDataProvider.handleMainMessage(msg)
    }

    override fun dispatchMessage(msg: Message) {
        ProcessDataProvider.handleMainMessage(msg)
    }
}
