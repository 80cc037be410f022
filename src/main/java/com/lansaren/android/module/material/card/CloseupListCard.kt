/*
 * Binds one CloseupListModel to a list card. bindModel reads the model's cardState and sets the
 * cover marker, loading spinner, link badge and retry panel. It then either loads the image file
 * at filePath through loadCloseupImage or, for LOADING and RETRY, cancels any image request on the
 * close-up view and shows the placeholder drawable. Because holders are reused for other rows,
 * every state branch sets the visibility of all four overlays, not only the ones it shows. A click
 * on the card is passed to dispatchItemClick with the bound model.
 */
package com.lansaren.android.module.material.card

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.material.R
import com.lansaren.android.module.material.card.CloseupListModel.CloseupListCardState
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder
import java.io.File

class CloseupListCard(viewGroup: ViewGroup) : RsHolder<CloseupListModel>(viewGroup, R.layout.layout_card_closeup_list) {

    override fun initView(view: View?) {
        super.initView(view)
    }

    /**
     * Decodes the file as a bitmap into iv_closeup and shows rs_bg_glide until it is ready. A new
     * Glide request into the same ImageView replaces the one a previous bind started, so a
     * recycled card does not end up with an older row's image.
     */
    fun loadCloseupImage(path: String) {
        Glide.with(itemView.context)
            .asBitmap()
            .load(File(path))
            .placeholder(R.drawable.rs_bg_glide)
            .into(itemView.findViewById<ImageView>(R.id.iv_closeup))
    }

    override fun bindModel(adapter: RsAdapter?, model: CloseupListModel?, position: Int) {

        // A null model only logs and returns, so the card keeps whatever overlays, image and click
        // listener its previous bind left.
        if (model == null) {
            RsLog.logDefault("CloseupListModel is null")
            return
        }

        when (model.cardState) {
            // LINK, CHOOSE and COVER show the rs_icon_link badge, NOT_CHOOSE shows
            // rs_icon_not_link and NOT_LINK hides the badge; all five of these states load the
            // file image.
            CloseupListCardState.LINK -> {
                itemView.findViewById<ImageView>(R.id.iv_cover).visibility = View.GONE
                itemView.findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_link).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.rs_icon_link)
                }
                loadCloseupImage(model.filePath)
                itemView.findViewById<ConstraintLayout>(R.id.cv_retry).visibility = View.GONE
            }
            CloseupListCardState.NOT_LINK -> {
                itemView.findViewById<ImageView>(R.id.iv_cover).visibility = View.GONE
                itemView.findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_link).visibility = View.GONE
                loadCloseupImage(model.filePath)
                itemView.findViewById<ConstraintLayout>(R.id.cv_retry).visibility = View.GONE
            }
            CloseupListCardState.CHOOSE -> {
                itemView.findViewById<ImageView>(R.id.iv_cover).visibility = View.GONE
                itemView.findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_link).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.rs_icon_link)
                }
                loadCloseupImage(model.filePath)
                itemView.findViewById<ConstraintLayout>(R.id.cv_retry).visibility = View.GONE
            }
            CloseupListCardState.NOT_CHOOSE -> {
                itemView.findViewById<ImageView>(R.id.iv_cover).visibility = View.GONE
                itemView.findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_link).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.rs_icon_not_link)
                }
                loadCloseupImage(model.filePath)
                itemView.findViewById<ConstraintLayout>(R.id.cv_retry).visibility = View.GONE
            }
            // COVER is the only state that shows iv_cover.
            CloseupListCardState.COVER -> {
                itemView.findViewById<ImageView>(R.id.iv_cover).visibility = View.VISIBLE
                itemView.findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_link).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.rs_icon_link)
                }
                loadCloseupImage(model.filePath)
                itemView.findViewById<ConstraintLayout>(R.id.cv_retry).visibility = View.GONE
            }
            // LOADING shows only the spinner. Clearing iv_closeup first stops a file load started
            // by an earlier bind from landing after the placeholder is set.
            CloseupListCardState.LOADING -> {
                itemView.findViewById<ImageView>(R.id.iv_cover).visibility = View.GONE
                itemView.findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_link).visibility = View.GONE
                // LOADING and RETRY force the whole card visible; the other branches leave
                // itemView's visibility as it was.
                itemView.visibility = View.VISIBLE
                Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.iv_closeup))
                itemView.findViewById<ImageView>(R.id.iv_closeup).setImageResource(R.drawable.rs_bg_glide)
                itemView.findViewById<ConstraintLayout>(R.id.cv_retry).visibility = View.GONE
            }
            // RETRY matches LOADING, except that the retry panel replaces the spinner.
            CloseupListCardState.RETRY -> {
                itemView.findViewById<ImageView>(R.id.iv_cover).visibility = View.GONE
                itemView.findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_link).visibility = View.GONE
                itemView.visibility = View.VISIBLE
                Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.iv_closeup))
                itemView.findViewById<ImageView>(R.id.iv_closeup).setImageResource(R.drawable.rs_bg_glide)
                itemView.findViewById<ConstraintLayout>(R.id.cv_retry).visibility = View.VISIBLE
            }
        }

        // The listener is set again on each bind so that the lambda captures this row's model, not
        // one from a recycled position.
        itemView.setOnClickListener { dispatchItemClick(model, itemView) }
    }
}
