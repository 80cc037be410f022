/*
 * Shows the image file at url in a full-screen dialog built on RsDialog, overriding its layout,
 * style and gravity hooks and filling the inflated view in onCreateContent. The image is loaded by
 * one of two paths: a background decode that also rotates the bitmap by 180 degrees, or a plain
 * Glide load. A coordinate label is filled only when all three coordinates are given. Tapping the
 * image or the half-screen icon dismisses the dialog.
 */
package com.lansaren.android.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lansaren.android.base.R
import com.lansaren.android.setViewGone
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.showView
import com.lansaren.android.ui.RsDialog
import com.lansaren.android.ui.view.RsZoomImageView
import com.lansaren.android.utils.BitmapUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * decodeOnBackground picks the load path in onCreateContent, and url is read as a local file path
 * by both paths.
 */
class ImagePreviewFullScreenDialog(
    context: Context,
    private val decodeOnBackground: Boolean = false,
    private val halfScreenVisible: Boolean = true,
    val url: String,// 文件路径
    private val coordinateX: String? = null,
    private val coordinateY: String? = null,
    private val coordinateZ: String? = null
) : RsDialog(context) {

    override fun getLayoutResId(): Int = R.layout.base_layout_dialog_preview_fullscreen

    override fun getDialogStyle(): Int = com.lansaren.android.ui.R.style.RsUiCenterNoMarginLeftDialog
    override fun getGravity(): Int = Gravity.CENTER

    @SuppressLint("SetTextI18n")
    override fun onCreateContent(view: View) {
        // Full-screen mode is set before the branch, so it applies whichever load path runs.
        view.findViewById<RsZoomImageView>(R.id.zoomImage).setFullScreen(true)
        // Decode the file off the main thread and rotate the bitmap by 180 degrees
        if (decodeOnBackground) {
            // The view stays gone while decoding and is shown again only after the rotated bitmap
            // has been set.
            view.findViewById<RsZoomImageView>(R.id.zoomImage).setViewGone()
            GlobalScope.launch {
                withContext(Dispatchers.Main) {
                    // The outer coroutine runs on Main, so the view calls around it touch the UI
                    // thread, and only the decode and rotation run on IO. If loadBitmapFromFile
                    // returns null, let is skipped and bitmap is null, so the view is shown
                    // without an image.
                    val bitmap = withContext(Dispatchers.IO) {
                        BitmapUtils.loadBitmapFromFile(url)?.let {
                            BitmapUtils.rotateBitmap(it, 180)
                        }
                    }
                    view.findViewById<RsZoomImageView>(R.id.zoomImage).setImageBitmap(bitmap)
                    view.findViewById<RsZoomImageView>(R.id.zoomImage).showView()
                }
            }
        } else {
            // This path applies no rotation, and with(view) ties the request to the view's
            // lifecycle.
            Glide.with(view)
                .asBitmap().load(File(url))
                .into(view.findViewById<RsZoomImageView>(R.id.zoomImage))
        }
        // 插入坐标点信息
        if (coordinateX != null && coordinateY != null && coordinateZ != null) {
            // With x "1", y "2" and z "3" the label reads "[x:1,y:2,z:3]". If any coordinate is
            // null, the TextView keeps its layout text.
            view.findViewById<TextView>(R.id.coordinate).text = "[x:$coordinateX,y:$coordinateY,z:$coordinateZ]"
        }
        // When halfScreenVisible is false, the icon is gone, and only a tap on the image closes
        // the dialog.
        view.findViewById<ImageView>(R.id.halfScreen).setVisibleOrGoneByFlag(halfScreenVisible)
        view.findViewById<ImageView>(R.id.halfScreen).setOnClickListener {
            dismiss()
        }
        view.findViewById<RsZoomImageView>(R.id.zoomImage).setOnClickListener {
            dismiss()
        }
    }
}
