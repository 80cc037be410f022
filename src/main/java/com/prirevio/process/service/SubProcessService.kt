/*
 * Abstract counterpart of the main service that serves binder messages from ProcessDataProvider's
 * sub table and discards replies to one-way messages.
 */
package com.prirevio.process.service

import android.os.Message
import com.prirevio.process.provider.ProcessDataProvider

abstract class SubProcessService : BaseAidlService() {
    override fun processMessage(msg: Message): Message {
        return ProcessDataProvider.handleSubMessage(msg)
    }

    override fun dispatchMessage(msg: Message) {
        ProcessDataProvider.handleSubMessage(msg)
    }
}
