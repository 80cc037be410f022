/*
 * A shared action that opens the wifi settings through NetWorkUtil with the RsBase application
 * context.
 */
package com.lansaren.android.module.galois.vm

import com.lansaren.android.base.RsBase
import com.lansaren.android.utils.NetWorkUtil

object ErrorTipOpenWifiSettingsAction : () -> Unit {

    override fun invoke() {
        NetWorkUtil.openWifiSettings(RsBase.instance.application)
    }
}
