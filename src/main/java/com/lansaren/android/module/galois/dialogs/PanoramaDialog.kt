/*
 * Shows one point's panorama in a bottom-anchored dialog with a heavy dim. The caller first passes
 * the image path and point index through setPathAndPoint, which returns the dialog for chaining.
 * onContentViewCreated later reads both values to fill the title and to build a GLPhotoView
 * textured from that path.
 */
package com.lansaren.android.module.galois.dialogs

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.TextView
import com.lansaren.android.module.galois.R
import com.lansaren.android.render.panoview.GLPhotoView
import com.lansaren.android.widget.RsDialog

/**
 * @api EN Preview single point screenshot
 * @api CN 全景预览
 */
class PanoramaDialog(context: Context) : RsDialog(context) {

    /**
     * pointIndex stays 0 and texturePath stays empty unless setPathAndPoint runs before the
     * content view is built, because only onContentViewCreated reads them.
     */
    private var pointIndex = 0
    private var texturePath = ""

    /**
     * @api EN Set Normal Screenshot Url And Point Index
     * @api CN 设置全景图
     */
    fun setPathAndPoint(path: String, index: Int): PanoramaDialog {
        this.texturePath = path
        this.pointIndex = index
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.galois_layout_dialog_panorama_show
    }

    override fun getThemeStyle(): Int {
        return R.style.BottomInDialogStyle
    }

    override fun getDimAmount(): Float {
        return 0.9f
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun onContentViewCreated(view: View) {
        val viewPanoramaContainer: FrameLayout = findView(R.id.viewPanoramaContainer)
        val ivClose: View = findViewById(R.id.ivClose)
        ivClose.setOnClickListener { dismiss2() }

        // 设置 Title
        findView<TextView>(R.id.tvTitle).text = String.format(
            context.getString(R.string.galois_text_point),
            pointIndex
        )

        // Clearing the container first keeps exactly one GLPhotoView in it if the content is built
        // again.
        viewPanoramaContainer.removeAllViews()
        val panoramaImageView = GLPhotoView(context).apply {
            setTexture(texturePath)
        }
        viewPanoramaContainer.addView(panoramaImageView, MATCH_PARENT, MATCH_PARENT)
    }
}
