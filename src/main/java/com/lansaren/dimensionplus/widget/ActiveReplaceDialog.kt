/*
 * Bottom dialog that shows one replaceable VR item (rounded picture, name, creation time) and asks
 * the user to confirm or cancel. The choice is kept in selectedReplace and passed to
 * onReplaceSelected when the dialog is destroyed. Confirm passes the message itself; the cancel
 * button or a cancelled dialog passes null.
 */
package com.lansaren.dimensionplus.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lansaren.android.dpToPxInt
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.ReplaceVrMessage

/**
 * replaceMessage must be set before the view is created, or its first read throws
 * UninitializedPropertyAccessException.
 */
class ActiveReplaceDialog(context: Context) : RsDialog(context) {
    /**
     * Starts as null, so any close that does not go through confirm reports null.
     */
    private var selectedReplace: ReplaceVrMessage? = null
    private lateinit var replaceMessage: ReplaceVrMessage
    private var onReplaceSelected: ((ReplaceVrMessage?) -> Unit)? = null

    override fun onContentViewCreated(view: View) {
        val itemImage = view.findViewById<AppCompatImageView>(R.id.activeReplaceItemImage)
        // The image is loaded as a bitmap with corners rounded by 8dp converted to pixels. The
        // logo shows while it loads.
        Glide.with(view)
            .asBitmap()
            .load(replaceMessage.pictureUrl)
            .apply(RequestOptions().transform(RoundedCorners(8.dpToPxInt())))
            .placeholder(R.drawable.ic_rs_logo)
            .into(itemImage)

        val itemName = view.findViewById<TextView>(R.id.activeReplaceItemName)
        itemName.text = replaceMessage.name

        val itemTime = view.findViewById<TextView>(R.id.activeReplaceItemTime)
        itemTime.text = replaceMessage.createTime

        view.findViewById<TextView>(R.id.activeReplaceConfirm).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The confirm button stores the shown message as the choice before dismissing.
                selectedReplace = replaceMessage // 点击确认按钮
                dismiss()
            }
        })
        view.findViewById<TextView>(R.id.activeReplaceCancel).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                selectedReplace = null
                dismiss()
            }
        })

        // 对话框 取消&关闭 事件
        dialog.setOnCancelListener {
            // Reached when the dialog is cancelled instead of closed by a button, so such closes
            // also report null.
            selectedReplace = null
        }
    }

    /**
     * Delivers the kept choice before the base class tears the dialog down.
     */
    override fun onDestroyed() {
        onReplaceSelected?.invoke(selectedReplace)
        super.onDestroyed()
    }

    override fun getThemeStyle(): Int = R.style.BottomInDialogStyle

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_active_replace
    }
}
