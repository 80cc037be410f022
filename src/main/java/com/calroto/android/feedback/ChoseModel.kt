/*
 * Holds the local file path of one picked image; data style 1 selects ChoseCard.
 */
package com.calroto.android.feedback

import com.calroto.android.rsadapter.IRsAdapterModel

class ChoseModel : IRsAdapterModel {
    val path: String
    constructor(path: String) : super(){
        this.path = path
    }
    override fun getDataStyle(): Int {
        return 1
    }
}
