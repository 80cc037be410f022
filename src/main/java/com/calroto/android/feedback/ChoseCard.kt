/*
 * Binds one picked image. It decodes the file at the model's path into the icon and sends taps on
 * the delete button through dispatchItemClick, where FeedBackActivity removes the item.
 */
package com.calroto.android.feedback

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.calroto.android.commonutils.CommonUtils
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class ChoseCard(viewGroup: ViewGroup) : RsHolder<ChoseModel>(viewGroup, R.layout.fb_layout_item_choosed) {
    override fun bindModel(adapter: RsAdapter?, model: ChoseModel?, position: Int) {
        // A null model leaves the holder unbound, with no delete listener attached.
        if (model == null) return
        val itemView = itemView
        val decodeBitmap = CommonUtils.decodeBitmap(itemView.context, model.path, 200, 400)
        // If decoding yields null, the icon is left as it was.
        if (decodeBitmap != null) {
            itemView.findViewById<ImageView>(R.id.ivIcon).setImageBitmap(decodeBitmap)
        }
        itemView.findViewById<ImageView>(R.id.ivDelete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dispatchItemClick(model, v as View)
            }

        })
    }
}
