/*
 * Binds the add-picture cell. A click on its chooseLayout frame goes to dispatchItemClick, and
 * FeedBackActivity's item listener answers that id by calling the callback's onAddClick.
 */
package com.calroto.android.feedback

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class ChooseCard(viewGroup: ViewGroup) : RsHolder<ChooseModel>(viewGroup, R.layout.fb_layout_item_choose) {

    override fun bindModel(adapter: RsAdapter?, model: ChooseModel?, position: Int) {
        val io = itemView
        io.findViewById<FrameLayout>(R.id.chooseLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dispatchItemClick(model, v as View)
            }

        });

    }
}
