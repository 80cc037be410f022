package com.lansaren.android.algorithm

//鱼眼图转pano接口请求参数
data class Fish2PanoRequest(
    val fishFilePath: String,
    val outPanoFilePath: String,
    val configFilePath: String,
    val mode: String
)
