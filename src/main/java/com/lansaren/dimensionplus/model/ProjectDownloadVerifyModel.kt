/*
 * Carries whether a project may be downloaded, plus an error message; can_download defaults to
 * false.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

@Keep
class ProjectDownloadVerifyModel {

    // 是否可以下载
    var can_download = false
        private set

    /**
     * 错误信息
     */
    val message = ""

}
