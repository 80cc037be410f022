/*
 * Function object that hands back the shared client from VModelGlobal rather than creating one.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.filetransfer.base.TransferClient

/**
 * 属性 client 懒加载默认值
 */
internal object ClientInit :
    () -> TransferClient {
    override fun invoke(): TransferClient {
        return VModelGlobal.client
    }
}
