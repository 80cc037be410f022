/*
 * Deprecated singleton holder. Its init sets the connector to a ServiceConnManager bound to
 * SubProcessService with auto-connect on and messageCallback registered. Instances come from the
 * companion's init(context).
 */
package com.prirevio.process.connect

import android.content.Context
import com.prirevio.process.service.ServiceConnManager
import com.prirevio.process.service.SubProcessService

@Deprecated("")
class MainGetSubConnHolder(context: Context) : BaseConnHolder<SubProcessService>(context) {
    companion object : SingletonHolder<MainGetSubConnHolder, Context>(::MainGetSubConnHolder)

    init {
        connector = ServiceConnManager(context)
                .setMessageCallback(messageCallback)
                .bindTo(SubProcessService::class.java, this)
                .setAutoConnect(true)
    }


}
