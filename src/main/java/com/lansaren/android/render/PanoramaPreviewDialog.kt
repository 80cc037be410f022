/*
 * Shows a full-screen dimmed dialog that renders the panorama image at a given path in a GL photo
 * view. setPath must be called before the content view is created, because the path is read there;
 * otherwise the default empty path is used. The close button dismisses the dialog.
 */
package com.lansaren.android.render

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lansaren.android.render.panoview.GLPhotoView
import com.lansaren.android.widget.RsDialog

/**
 * Dialog for previewing the panorama.
 */
class PanoramaPreviewDialog(context: Context) : RsDialog(context) {

    private var path: String = ""

    fun setPath(path: String): PanoramaPreviewDialog {
        this.path = path
        return this
    }

    override fun getLayoutId() = R.layout.render_layout_dialog_panorama1

    override fun onContentViewCreated(view: View) {
        val container = findRequiredViewOf<FrameLayout>(R.id.viewPanoramaContainer)
        findRequiredView(R.id.ivClose).setOnClickListener {
            dismiss2()
        }
        val photoView = GLPhotoView(context)

        photoView.setTexture(path)

        container.removeAllViews()
        // The container is sized to 900 by 450 multiples of the pd1 dimension, which gives a 2:1
        // frame.
        container.layoutParams.width = (context.resources.getDimension(R.dimen.pd1) * 900).toInt()
        container.layoutParams.height = (context.resources.getDimension(R.dimen.pd1) * 450).toInt()
        // The photo view fills the container.
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun getDimAmount() = 0.9f

}
