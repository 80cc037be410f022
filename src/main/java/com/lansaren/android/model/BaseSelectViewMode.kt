/*
 * Base for selectable list items: subclasses supply a name, and each item carries mutable select
 * and enable flags.
 */
package com.lansaren.android.model

import com.calroto.android.rsadapter.IRsAdapterModel

abstract class BaseSelectViewMode : IRsAdapterModel {
    abstract fun getDataName(): String

    open var isSelect = false
    var isEnable = true

    /**
     * Items with equal names share a style value, since it is the name's hash.
     */
    override fun getDataStyle(): Int {
        return getDataName().hashCode()
    }
}
