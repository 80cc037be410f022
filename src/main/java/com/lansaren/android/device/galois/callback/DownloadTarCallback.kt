package com.lansaren.android.device.galois.callback

import com.lansaren.android.model.RsException
import java.io.File

/**
 * The useCacheTar default of false applies at the call site, so implementers receive false unless
 * the caller passes true.
 */
interface DownloadTarCallback {
    /**
     * 当下载成功时触发
     * @param file          下载文件对象
     * @param tarFileName   下载文件名
     * @param cacheTarFile  文件是否是缓存文件
     */
    fun onSuccess(file: File, tarFileName: String, cacheTarFile: Boolean)

    /**
     * 下载 tar 文件进度更新
     */
    fun onProgress(process: Int)

    /**
     * 当下载失败时触发
     */
    fun onError(exception: RsException, useCacheTar: Boolean = false)
}
