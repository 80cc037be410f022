package com.ellario.android.viewmodel.model

/**
 * 修改楼层名时的更新需要
 * [floorIndex] 需要重命名的楼层 index
 * [newName] 该楼层的新名称
 */
data class FloorNameChangeData(
    val floorIndex: Int,
    val newName: String
)
