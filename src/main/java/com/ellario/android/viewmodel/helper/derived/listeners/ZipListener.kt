/*
 * Reports a file compression's start, success or failure; all three callbacks are required and
 * receive a ZipFileParam.
 */
package com.ellario.android.viewmodel.helper.derived.listeners

import com.lansaren.android.model.RsException
import com.ellario.android.viewmodel.helper.derived.params.ZipFileParam

/**
 * 文件压缩状态监听回调
 */
internal interface ZipListener {
    fun onZipStart(param: ZipFileParam)
    fun onZipSucceeded(param: ZipFileParam)
    fun onZipError(param: ZipFileParam, e: RsException)
}
