package com.lansaren.android.model

/**
 * Only id and isRtkOn are required; every other field defaults to an empty string, zero or the
 * calroto CA type.
 */
data class PoincareShootParam(
    val id: String,

    val isRtkOn: Boolean,

    val colorMode: Int = 0,

    val trajectoryBufferPath: String = "",

    val uploadTokenUrl: String = "",

    val uploadReportURL: String = "",

    val uploadDbVersion: String = "",

    val caType: PoincareCAType = PoincareCAType.calroto,

    val pointcloudBufferPath: String = "",

    val metaJsonStr: String = "",

    val structureJsonSavePath: String = "",

    val productIndexJsonSavePath: String = "",

    val productFilesSaveDirPath: String = ""
)
