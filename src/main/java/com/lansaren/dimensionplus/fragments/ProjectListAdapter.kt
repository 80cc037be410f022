/*
 * RecyclerView adapter that derives item ids from the models held by the fragment's adapter and
 * clears the cover of ProjectListCardNew holders when they are recycled.
 */
package com.lansaren.dimensionplus.fragments

import androidx.recyclerview.widget.RecyclerView
import com.lansaren.dimensionplus.cards.ProjectListCardNew
import com.calroto.android.rsadapter.IRsHolderFactory
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

/**
 * 项目列表适配器
 */
class ProjectListAdapter(
        recyclerView: RecyclerView,
        private val fragment: ProjectListFragment,
        holderFactory: IRsHolderFactory
) : RsAdapter(recyclerView, holderFactory) {
    override fun getItemId(position: Int): Long {
        // Without stable ids NO_ID is returned. Otherwise the id is the model's hashCode widened
        // to Long, so equal models get the same id.
        if (!hasStableIds()) return RecyclerView.NO_ID
        return fragment.adapter.models[position].hashCode().toLong()
    }

    override fun onViewRecycled(holder: RsHolder<*>) {
        super.onViewRecycled(holder)
        if (holder is ProjectListCardNew) {
            holder.clearCover()
        }
    }
}
