/*
 * A selectable countdown choice whose list label is its option text.
 */
package com.lansaren.android.model

data class CountdownOptionModel(
    val option: String, // 内容用来展示
    val time: Int, // 倒计时的时间
    override var isSelect: Boolean
) : BaseSelectViewMode() {
    override fun getDataName(): String {
        return this.option
    }
}
