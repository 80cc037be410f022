/*
 * Marks the grid's add-picture cell, with data style 2.
 */
package com.calroto.android.feedback

import com.calroto.android.rsadapter.IRsAdapterModel

class ChooseModel : IRsAdapterModel {
    override fun getDataStyle(): Int {
        return 2
    }
}
