package com.ellario.android.viewmodel

import com.lansaren.android.filetransfer.base.TransferClient

/**
 * 上传客户端提供者
 */
internal val UploadClientProvider: () -> TransferClient = { VModelGlobal.client }
