/*
 * Shows a bottom-anchored dialog describing one closeup item: its capture time, whether it is a
 * photo or video, a phone source label and a formatted size. The caller stores values with
 * setDetail, and onContentViewCreated later reads those fields once to fill the text views, so
 * setDetail has to run first. Tapping outside the dialog or the close icon dismisses it.
 */
package com.lansaren.android.module.material.Dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.getAppString
import com.lansaren.android.module.material.R
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.widget.RsDialog
import java.text.SimpleDateFormat
import java.util.Date

class CloseupDetailDialog(context: Context) : RsDialog(context) {

    private var name = ""
    /**
     * Milliseconds passed to Date, so the default of 0 renders the epoch instant.
     */
    private var time = 0L
    private var size = 0L
    /**
     * Only the exact string "jpg" is labelled a photo; any other value, including empty or "JPG",
     * is labelled a video.
     */
    private var type = ""
    override fun getLayoutId(): Int = R.layout.layout_dialog_close_up_detail

    override fun onContentViewCreated(view: View) {
        // SimpleDateFormat built from a pattern alone uses the device's default locale and time
        // zone, so the same millisecond value can print differently on different devices.
        findViewById<TextView>(R.id.tv_dialog_closeup_detail_time).text = String.format(
            getAppString(R.string.rs_text_closeup_detail_time), SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(time))
        )
        findViewById<TextView>(R.id.tv_dialog_closeup_detail_type).text = String.format(
            getAppString(R.string.rs_text_closeup_detail_type),
            getAppString(if (type == "jpg") R.string.rs_text_photo else R.string.rs_text_video)
        )
        // The source line shows the phone label whatever values setDetail stored.
        findViewById<TextView>(R.id.tv_dialog_closeup_detail_source).text = String.format(
                getAppString(R.string.rs_text_closeup_detail_source),
                getAppString(R.string.rs_text_closeup_type_phone)
        )
        findViewById<TextView>(R.id.tv_dialog_closeup_detail_size).text = String.format(
            getAppString(R.string.rs_text_closeup_detail_size),
            FileUtils2.formatSize(size)
        )
        findViewById<ImageView>(R.id.iv_dialog_closeup_detail_close).setOnClickListener {
            dismiss2()
        }
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getGravity(): Int = Gravity.BOTTOM

    /**
     * Only stores the values and refreshes no views, so values set after the content view is
     * filled are not shown.
     */
    fun setDetail(name: String, time: Long, size: Long, type: String) {
        this.name = name
        this.time = time
        this.size = size
        this.type = type
    }


}
