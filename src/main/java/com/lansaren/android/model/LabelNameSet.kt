/*
 * Maps label name ids 1 through 10 to fixed Chinese display names. The private map is filled once,
 * by the object's initializer on first access, and holds no other ids.
 */
package com.lansaren.android.model

object LabelNameSet {

    private val labelNameMap = hashMapOf<Int, String>()

    init {
        // 外墙开孔 空调孔
        labelNameMap.put(1, "外墙开孔（空调孔）")
        // 排烟孔
        labelNameMap.put(2, "排烟孔")
        // 可视电话
        labelNameMap.put(3, "可视电话")
        // 强电箱
        labelNameMap.put(4, "强电箱")
        // 水表
        labelNameMap.put(5, "水表")
        // 普通下水
        labelNameMap.put(6, "普通下水")
        // 下水主管道
        labelNameMap.put(7, "下水主管道")
        // 暖气主管道
        labelNameMap.put(8, "暖气主管道")
        // 燃气表
        labelNameMap.put(9, "燃气表")
        // 燃气主管道
        labelNameMap.put(10, "燃气主管道")
    }

}
