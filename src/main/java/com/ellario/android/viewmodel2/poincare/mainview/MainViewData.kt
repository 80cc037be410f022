/*
 * Holds the main view's title and index; each setter stores the value but calls update() only when
 * it differs from the previous one.
 */
package com.ellario.android.viewmodel2.poincare.mainview

import com.lansaren.android.structure.viewmodel.BaseViewData

class MainViewData : BaseViewData() {

    /**
     * 标题文字
     */
    var title:String = ""
        set(value){
            val needUpdate = value != field
            field = value
            if (needUpdate) {
                update()
            }
        }

    /**
     * Starts at -1, so a first assignment of 0 counts as a change.
     */
    var index: Int = -1
    set(value){
        val needUpdate = value != field
        field = value
        if (needUpdate) {
            update()
        }
    }
}
