/*
 * Singleton holder whose init sets the connector to a ServiceConnManager bound to
 * MainProcessService, with auto-connect on and messageCallback registered. Instances come from the
 * companion's init(context).
 */
package com.prirevio.process.connect

import android.content.Context
import com.prirevio.process.service.MainProcessService
import com.prirevio.process.service.ServiceConnManager

class SubGetMainConnHolder(context: Context) : BaseConnHolder<MainProcessService>(context) {
    companion object : SingletonHolder<SubGetMainConnHolder, Context>(::SubGetMainConnHolder)

    init {
        connector = ServiceConnManager(context)
                .setMessageCallback(messageCallback)
                .bindTo(MainProcessService::class.java, this)
                .setAutoConnect(true)
    }
}
