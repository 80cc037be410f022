/*
 * A dialog anchored to the bottom of the screen that offers a firmware download: it shows an
 * optional message, a download button labelled with the file size, and a close icon. The builder
 * setters only store their values. onContentViewCreated reads them once to fill the views and wire
 * the buttons, so setter calls made after the view is built do not change what is shown.
 */
package com.lansaren.dimensionplus.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.setVisibleOrInvisible
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R

class DeviceFirmwareTipDialog(context: Context) : RsDialog(context) {

    private var forceUpdate:Boolean = false
    private var fileSize: Long = 0
    /**
     * Defaults to a resource string. A blank replacement from setUpdateMsg leaves whatever text
     * the layout already holds in tv_msg.
     */
    private var updateMsg: String = context.getString(R.string.rs_text_firmware_download_content_1) // 更新详情
    /**
     * Called from the update button. It is left to the caller to dismiss or move on; the button
     * does not close this dialog itself.
     */
    private var updateCallback: (() -> Unit)? = null

    fun setForceUpdate(forceUpdate:Boolean): DeviceFirmwareTipDialog {
        this.forceUpdate = forceUpdate

        return this
    }

    fun setFileSize(fileSize: Long): DeviceFirmwareTipDialog {
        this.fileSize = fileSize

        return this
    }

    fun setUpdateMsg(updateMsg:String): DeviceFirmwareTipDialog {
        this.updateMsg = updateMsg

        return this
    }

    fun setUpdateCallback(block:() -> Unit) : DeviceFirmwareTipDialog {
        this.updateCallback = block

        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_device_firmware_update
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * A forced update cannot be cancelled with back. Otherwise the base dialog's rule applies.
     */
    override fun isCancelable(): Boolean {
        if (forceUpdate) {
            return false
        }
        return super.isCancelable()
    }

    /**
     * Touching outside never cancels, even when the update is optional.
     */
    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun getThemeStyle(): Int {
        return R.style.BottomInDialogStyle
    }

    override fun onContentViewCreated(view: View) {
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss2()
            }
        })

        val updateBtn = view.findViewById<TextView>(R.id.btn_update)
        updateBtn.setOnClickListener(object : SafeClickListener(){
            override fun onSafeClick(v: View) {
                updateCallback?.invoke()
            }
        })

        if (!updateMsg.isBlank()) {
            view.findViewById<TextView>(R.id.tv_msg).text = updateMsg
        }

        // Paired with the isCancelable override: a forced update hides the close icon as well as
        // blocking back.
        view.findViewById<ImageView>(R.id.iv_close).setVisibleOrInvisible(!forceUpdate)

        // A size of zero means no size is known, so the plain label is used and tv_msg_2 is
        // hidden.
        if (fileSize != 0L) {
            // Sizes use decimal units with truncating integer division. For 350000 bytes, 350 <
            // 1000 gives "(350KB)". For 2500000 bytes, 2500 ≥ 1000 gives 2500000/1000/1000 =
            // "(2M)". Anything under 1000 bytes shows "(0KB)".
            val sizeText: SpannableString = if (fileSize / 1000 < 1000) {
                SpannableString(updateBtn.context.getString(R.string.rs_text_firmware_download_now) + " (" + fileSize / 1000 + "KB)")
            } else {
                SpannableString(updateBtn.context.getString(R.string.rs_text_firmware_download_now) + " (" + fileSize / 1000 / 1000 + "M)")
            }
            // Each span runs from the first "(" through the first ")". The +1 is needed because
            // the end index is exclusive, so the closing bracket is included in the dimmed,
            // smaller size text.
            sizeText.setSpan(
                ForegroundColorSpan(Color.parseColor("#B2FFFFFF")),
                sizeText.indexOf("("),
                sizeText.indexOf(")") + 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            sizeText.setSpan(
                AbsoluteSizeSpan(view.resources.getDimension(R.dimen.rsdp14).toInt()),
                sizeText.indexOf("("),
                sizeText.indexOf(")") + 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            // The TypefaceSpan constructor that takes a Typeface exists only from API 28, so older
            // devices keep the button's own font for the size part.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                sizeText.setSpan(
                    TypefaceSpan(Typeface.SANS_SERIF),
                    sizeText.indexOf("("),
                    sizeText.indexOf(")") + 1,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            updateBtn.text = sizeText
        } else {
            updateBtn.text = updateBtn.context.getString(R.string.rs_text_firmware_download_now)
        }

        val tvContentTwo = view.findViewById<TextView>(R.id.tv_msg_2)
        if (fileSize != 0L) {
            tvContentTwo.visibility = View.VISIBLE
        } else {
            tvContentTwo.findViewById<TextView>(R.id.tv_msg_2).visibility = View.GONE
        }
    }

}
