/*
 * Defines the fixed set of outcomes a project download can report. Each is a singleton RsException
 * with a numeric code and a Chinese message, and two of them share code 0.
 */
package com.lansaren.android.project.download

import com.lansaren.android.model.RsException

sealed class ProjectDownloadException(code : Int, message : String) : RsException(code, message) {
    /**
     * 状态异常
     */
    object ProjectDownloadIllegalStateException : ProjectDownloadException(-10034,"状态异常")

    /**
     * 参数异常
     */
    object ProjectDownloadIllegalParamException : ProjectDownloadException(-10006, "参数异常")

    /**
     * 下载中退出项目
     */
    object ProjectDownloadExistProject : ProjectDownloadException(0,"下载中退出项目")

    /**
     * 存储空间不足
     */
    object ProjectDownloadStorageShort : ProjectDownloadException(0,"存储空间不足")

}
