/*
 * Records which scans have already been uploaded, with size figures kept in maps keyed by string.
 * toString prints the list and both maps, one per line.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import java.util.Collections

/**
 * 描述：已经上传服务器数据的信息
 */
@Keep
class UploadedInfo {
    var scansInfo: List<String> = ArrayList()
    var scansSizeInfo = mutableMapOf<String, Long>()
    var totalSizeInfo = mutableMapOf<String, Long>()
    /**
     * Unlike the other fields, this set is wrapped as synchronized. toString does not print it.
     */
    var scansInfoNew = Collections.synchronizedSet(mutableSetOf<String>())

    override fun toString(): String {
        return "scansInfo=${scansInfo.joinToString(",")}\n" +
                "scansSizeInfo=${scansSizeInfo.entries.joinToString(",")}\n" +
                "totalSizeInfo=${totalSizeInfo.entries.joinToString(",")}\n"
    }
}
