/*
 * Ignores viewType and builds an ActiveViewHolder for every row, passing along the same activeType
 * it was created with.
 */
package com.lansaren.dimensionplus.widget

import android.view.ViewGroup
import com.calroto.android.rsadapter.IRsHolderFactory
import com.calroto.android.rsadapter.RsHolder

class ActiveViewHolderFactory(private val activeType: String) : IRsHolderFactory {
    override fun createHolder(parent: ViewGroup, viewType: Int): RsHolder<*> {
        return ActiveViewHolder(parent, activeType)
    }
}
