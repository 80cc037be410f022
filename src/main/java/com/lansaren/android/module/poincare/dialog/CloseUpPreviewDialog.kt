/*
 * Bottom-anchored dialog that shows one close-up image file, rotated 180 degrees in a zoomable
 * view, with its x, y and z values as text. Its buttons open a full-screen preview, close the
 * dialog, or close it and pass the file path to onDeleteListener.
 */
package com.lansaren.android.module.poincare.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.poincare.R
import com.lansaren.android.structure.launchCoroutine
import com.lansaren.android.ui.RsDialogComponent
import com.lansaren.android.ui.view.RsZoomImageView
import com.lansaren.android.utils.BitmapUtils
import com.lansaren.android.view.ImagePreviewFullScreenDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CloseUpPreviewDialog(context: Context, val url: String, private val x: String, private val y: String, private val z: String) : RsDialogComponent(context) {
    /**
     * Receives url after dismiss3 has been called, so the listener runs while this dialog is
     * already closing.
     */
    var onDeleteListener: ((String) -> Unit)? = null
    var onFullscreenListener: (() -> Unit)? = null
    override fun getContentLayoutRes(): Int = R.layout.poincare_layout_dialog_colseup_preview

    @SuppressLint("SetTextI18n")
    override fun onContentViewCreated(view: View) {
        // Decoding and rotating run on the IO dispatcher, and the result is set on the image view
        // after withContext returns. If the file cannot be decoded, the failure is logged and null
        // is passed to setImageBitmap.
        launchCoroutine {
            val bitmap = withContext(Dispatchers.IO){
                var bitmap = BitmapUtils.loadBitmapFromFile(url)
                if (null == bitmap) {
                    RsLog.logDefault("CloseUp convertFileToBimap error bitmap ==null ")
                    null
                } else BitmapUtils.rotateBitmap(bitmap, 180)
            }
            view.findViewById<RsZoomImageView>(R.id.zoomImage).setImageBitmap(bitmap)
        }
        val coordinate = view.findViewById<TextView>(R.id.coordinate)
        // The values are inserted as given, so x "1", y "2", z "3" read [x:1,y:2,z:3].
        coordinate.text = "[x:${x},y:${y},z:${z}]"
        view.findViewById<ImageView>(R.id.fullscreen).setOnClickListener {
            onFullscreenListener?.invoke()
            // The listener runs first, and this dialog is not dismissed, so it stays open beneath
            // the full-screen preview.
            ImagePreviewFullScreenDialog(view.context, true, true, url, x, y, z).show3()
        }
        view.findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss3()
        }
        view.findViewById<RelativeLayout>(R.id.deleteLayout).setOnClickListener {
            dismiss3()
            onDeleteListener?.invoke(url)
        }
    }

    override fun getGravity(): Int = Gravity.BOTTOM
}
