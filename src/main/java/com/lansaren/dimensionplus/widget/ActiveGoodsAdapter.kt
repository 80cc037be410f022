/*
 * A RecyclerView adapter that uses the given holder factory and adds nothing to RsAdapter.
 */
package com.lansaren.dimensionplus.widget

import androidx.recyclerview.widget.RecyclerView
import com.calroto.android.rsadapter.IRsHolderFactory
import com.calroto.android.rsadapter.RsAdapter

class ActiveGoodsAdapter(recyclerView: RecyclerView, factory: IRsHolderFactory) : RsAdapter(recyclerView, factory)
