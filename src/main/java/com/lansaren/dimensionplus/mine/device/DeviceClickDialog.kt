/*
 * Shows a device action sheet whose chained setters only store values and return the dialog.
 * onContentViewCreated reads those fields once to fill the title and description, show or hide the
 * update and storage rows, and attach click handlers, so values set after it runs do not reach the
 * views. Each row handler runs its stored callback (or, for the update row, possibly a toast) and
 * then dismisses the dialog.
 */
package com.lansaren.dimensionplus.mine.device

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.lansaren.android.base.RsBase
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.view.CircleImageView
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R

class DeviceClickDialog(context: Context) : RsDialog(context) {

    private var firmwareSize: Long = 0

    /**
     * Three states: null hides the update row, false shows it without the red dot and makes a tap
     * show the already-latest toast, true shows the red dot and makes a tap run updateCallback.
     */
    private var updateAvailable: Boolean? = null
    private var description: String? = null
    private var title: String? = null
    private var updateCallback: (() -> Unit)? = null
    private var showStorage: Boolean = false
    private var storageCallback: (() -> Unit)? = null
    private var disconnectCallback: (() -> Unit)? = null


    /**
     * 断开连接回调
     */
    fun setDisconnectCallback(callBack: () -> Unit) : DeviceClickDialog {
        disconnectCallback = callBack
        return this
    }

    /**
     * 是否有固件更新，null 时隐藏更新入口
     */
    fun setUpdateAvailable(available: Boolean?) : DeviceClickDialog{
        updateAvailable = available
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_device_click
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return true
    }

    /**
     * 存储组件，是否显示
     */
    fun setStorageOption(isShow: Boolean, callBack: () -> Unit) : DeviceClickDialog{
        showStorage = isShow
        storageCallback = callBack
        return this
    }

    fun setTitle(title: String?): DeviceClickDialog {
        this.title = title
        return this
    }

    fun setDescription(description: String?): DeviceClickDialog {
        this.description = description
        return this
    }

    fun setUpdateCallback(block: () -> Unit): DeviceClickDialog {
        updateCallback = block
        return this
    }

    override fun onContentViewCreated(contentView: View) {
        // A null title falls back to the default dialog title string read from the application; a
        // null description becomes empty text.
        contentView.findViewById<TextView>(R.id.tv_title).text = title ?: RsBase.instance.getApplication().getString(R.string.rs_text_firmware_device_dialog_title)
        contentView.findViewById<TextView>(R.id.tv_desc).text = description ?: ""
        // Taps on the root that no child consumes close the dialog.
        contentView.setOnClickListener { onCloseClick(it) }
        contentView.findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener(object : SafeClickListener(){
                override fun onSafeClick(v: View) {
                    dismiss()
                }
            })
        // Visible for both true and false; only null hides the row.
        contentView.findViewById<ConstraintLayout>(R.id.cl_update).isVisible = updateAvailable != null
        contentView.findViewById<ConstraintLayout>(R.id.cl_update).setOnClickListener { onUpdateClick(it) }
        val tvUpdate = contentView.findViewById<TextView>(R.id.tv_update)
        //有固件大小时，显示固件升级+固件大小
        if (firmwareSize != 0L) {
            val firmwareSizeK = (firmwareSize / 1000)
            val str = if (firmwareSizeK < 1000) {
                SpannableString(tvUpdate.context.getString(R.string.rs_text_firmware_update_firmware) + " (" + firmwareSizeK + "KB)")
            } else {
                SpannableString(tvUpdate.context.getString(R.string.rs_text_firmware_update_firmware) + " (" + (firmwareSizeK / 1000) + "M)")
            }
            //括号部分设置为灰色及较小字号，flag=18为包含首尾两个字符的跨度。
            str.setSpan(ForegroundColorSpan(Color.parseColor("#B2575B66")), str.indexOf("(", 0), str.indexOf(")", 0) + 1, 18)
            str.setSpan(AbsoluteSizeSpan(contentView.resources.getDimension(R.dimen.rsdp14).toInt()), str.indexOf("(", 0), str.indexOf(")", 0) + 1, 18)
            tvUpdate.text = str
        } else {
            tvUpdate.text = tvUpdate.context.getString(R.string.rs_text_firmware_update_firmware)
        }
        contentView.findViewById<ConstraintLayout>(R.id.cl_storage).isVisible = showStorage
        contentView.findViewById<ConstraintLayout>(R.id.cl_storage).setOnClickListener { onStorageClick(it) }
        // INVISIBLE rather than GONE keeps the dot's space in the layout; the dot shows only when
        // updateAvailable is exactly true.
        contentView.findViewById<CircleImageView>(R.id.iv_red_point).visibility =
            if (updateAvailable != true) View.INVISIBLE else View.VISIBLE
        contentView.findViewById<TextView>(R.id.tv_disconnect).setOnClickListener(object : SafeClickListener(){
            override fun onSafeClick(v: View) {
                // The callback runs before dismiss, so it executes while the dialog is still
                // showing.
                disconnectCallback?.invoke()
                dismiss()
            }
        })
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onUpdateClick(view: View) {
        // Only true runs the callback, while false shows a toast instead; the row is hidden when
        // null, and both branches end by dismissing.
        if (updateAvailable == true) {
            updateCallback?.invoke()
        } else {
            ToastUtil.showDialogToast(context.getString(R.string.rs_text_firmware_already_latest))
        }
        dismiss()
    }

    private fun onStorageClick(view: View) {
        storageCallback?.invoke()
        dismiss()
    }
}
