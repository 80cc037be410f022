/*
 * Binds an artifact title and result into a list row, and lets the user copy the result to the
 * system clipboard. bindModel fills the two text views and shows the copy control only when there
 * is a real result. It wires that control's click to copyToClipboard, which puts the content on
 * the clipboard as plain text and confirms with a toast.
 */
package com.lansaren.dimensionplus.cards

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.VRProjectInfoArtifactModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

/**
 * VR 项目信息：产物卡片，结果可复制
 */
internal class VRProjectInfoArtifactCard(viewGroup: ViewGroup) :
    RsHolder<VRProjectInfoArtifactModel>(
        viewGroup, R.layout.layout_vrproject_info_artifact_card
    ) {

    override fun bindModel(adapter: RsAdapter?, model: VRProjectInfoArtifactModel?, index: Int) {
        model ?: return
        itemView.findViewById<TextView>(R.id.tv_num).text = model.title
        itemView.findViewById<TextView>(R.id.tv_result).text = model.content

        // An empty string or a lone "-" counts as no result. INVISIBLE hides the copy control but
        // keeps its space, so the row layout does not shift.
        if (model.content != "" && model.content != "-") itemView.findViewById<TextView>(R.id.tv_copy).visibility = View.VISIBLE
        else itemView.findViewById<TextView>(R.id.tv_copy).visibility = View.INVISIBLE

        // The listener is set again on every bind, so it holds the current model and a recycled
        // row never copies an earlier item's content.
        itemView.findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            copyToClipboard(model, it)
        }
    }

    private fun copyToClipboard(model: VRProjectInfoArtifactModel, view: View) {
        val clipboardManager = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("Label", model.content)
        clipboardManager.setPrimaryClip(clipData)
        ToastUtil.showShortMessage(view.context.getString(R.string.copy_success))
    }
}
