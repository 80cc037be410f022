package com.lansaren.android.model

/**
 * 描述：墓碑数据
 */
data class Tombstone(val path: String, val time: Long)
