package com.lansaren.android.module.pan.phone.model

/**
 * 基础拍摄信息
 *
 * @param lines 每行的拍摄信息
 * @param ballRadius 小球半径
 */
data class ShootingModel constructor(val lines: List<LineModel>, val ballRadius: Float = 2.5f)
