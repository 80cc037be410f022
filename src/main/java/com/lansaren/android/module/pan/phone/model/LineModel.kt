package com.lansaren.android.module.pan.phone.model

/**
 * 记录每行的拍摄信息， 目前是拍摄张数和 俯仰角
 *
 * @param pointCount 拍摄张数
 * @param pitchAngle 俯仰角
 */
data class LineModel(val pointCount: Int, val pitchAngle: Float)
