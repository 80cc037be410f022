/*
 * Shows one feedback type's text and marks it selected in rs_color_text3 when the model is active,
 * otherwise unselected in rs_color_text4.
 */
package com.lansaren.dimensionplus.cards

import android.view.ViewGroup

import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.FeedbackTypeCardModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder
import kotlinx.android.synthetic.main.layout_card_feedback_type.view.*

class FeedbackTypeCard(rootView: ViewGroup) :
    RsHolder<FeedbackTypeCardModel>(rootView, R.layout.layout_card_feedback_type) {

    override fun bindModel(adapter: RsAdapter?, model: FeedbackTypeCardModel?, position: Int) {

        // A null model leaves the view as it was, and both branches set colour and selection so a
        // reused row doesn't keep the previous item's state.
        model?.run {
            itemView.tv_type.text = content
            if (active) {
                itemView.tv_type.setTextColor(itemView.context.getColor(R.color.rs_color_text3))
                itemView.tv_type.isSelected = true
            } else {
                itemView.tv_type.setTextColor(itemView.context.getColor(R.color.rs_color_text4))
                itemView.tv_type.isSelected = false
            }
        }
    }
}
