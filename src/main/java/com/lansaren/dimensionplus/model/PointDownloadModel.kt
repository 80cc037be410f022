/*
 * Describes a list of downloadable files, each with a remote path, a presigned URL, a size and an
 * MD5 checksum.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

@Keep
class PointDownloadModel {

    val downloadList: List<Downlaod> = emptyList()

    @Keep
    class Downlaod {

        val remote_path: String = ""

        val presigned_url: String = ""

        var file_size = 0L
            private set

        val md5: String = ""

    }

}
