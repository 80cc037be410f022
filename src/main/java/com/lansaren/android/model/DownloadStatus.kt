/*
 * Download states, each tied to a fixed integer code from 0 to 4, with from mapping an integer
 * code back to its state.
 */
package com.lansaren.android.model

import kotlin.jvm.JvmStatic

/**
 * Desc
 * - 下载状态
 */
enum class DownloadStatus(val value: Int) {
    /**************************************** 下载状态 ****************************************
     *
     * DOWNLOADNOTSTART                         下载未开始
     * DOWNLOADING                              下载进行中
     * SCANSUCCESS                              扫描成功
     * DOWNLOADFAIL                             下载失败
     * DOWNLOADSUCCESS                          下载成功
     */
    DOWNLOADNOTSTART(0),
    DOWNLOADING(1),
    SCANSUCCESS(2),
    DOWNLOADFAIL(3),
    DOWNLOADSUCCESS(4);

    companion object {
        @JvmStatic
        fun from(value: Int): DownloadStatus? {
            return when (value) {
                0 -> DOWNLOADNOTSTART
                1 -> DOWNLOADING
                2 -> SCANSUCCESS
                3 -> DOWNLOADFAIL
                4 -> DOWNLOADSUCCESS
                else -> null
            }
        }
    }
}
