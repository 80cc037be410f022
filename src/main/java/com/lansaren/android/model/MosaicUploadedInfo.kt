/*
 * Keeps MosaicModel entries per string key; ConcurrentHashMap rejects null keys and values.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import java.util.concurrent.ConcurrentHashMap

@Keep
class MosaicUploadedInfo {
    // 马赛克上传的信息
    val mosaicList = ConcurrentHashMap<String, MosaicModel>()
}
