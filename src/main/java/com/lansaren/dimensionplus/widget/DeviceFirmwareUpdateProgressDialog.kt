/*
 * A bottom dialog that tracks a firmware update, then switches in place to a success, failure or
 * "already latest" state. updateProgress and showAlreadyLatest reach the views through rootView,
 * which is captured in onContentViewCreated, so calls made earlier do nothing. The progress bar's
 * finishCallBack calls showResult with the outcome. showResult hides the progress views, shows the
 * close icon, and rewires tv_connect. retryCheck decides the failure label, and connectCallback is
 * what tv_connect runs unless showAlreadyLatest replaces it.
 */
package com.lansaren.dimensionplus.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.utils.FontManager
import com.lansaren.dimensionplus.view.DeviceUpdateProgressBar

class DeviceFirmwareUpdateProgressDialog(context:Context):RsDialog(context) {

    /**
     * Asked once per failure result; returning true relabels the action button as retry. A null
     * check counts as false.
     */
    private var retryCheck: (() -> Boolean)? = null
    private var connectCallback: (() -> Unit)? = null
    /**
     * Stays null until onContentViewCreated runs, which is why every access through it is
     * null-safe.
     */
    private var rootView: View? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_device_firmware_update_progress
    }

    fun setRetryCheck(block:() -> Boolean): DeviceFirmwareUpdateProgressDialog {
        retryCheck = block

        return this
    }

    fun setConnectCallback(block: () -> Unit): DeviceFirmwareUpdateProgressDialog {
        connectCallback = block

        return this
    }

    /**
     * The value is passed through unchanged: 42 sets the bar to 42 and the label to "42", with no
     * clamping here.
     */
    fun updateProgress(progress: Int) {
        rootView?.findViewById<DeviceUpdateProgressBar>(R.id.pb_update)?.setProgress(progress)
        rootView?.findViewById<TextView>(R.id.tv_progress)?.text = progress.toString()
    }

    /**
     * Takes the view explicitly because it is called from the progress bar's callback. The plain
     * listeners it sets replace the SafeClickListener installed in onContentViewCreated.
     */
    fun showResult(view: View, isSuccess: Boolean) {
        view.findViewById<DeviceUpdateProgressBar>(R.id.pb_update).visibility = View.INVISIBLE // 隐藏进度条
        view.findViewById<ConstraintLayout>(R.id.cl_progress).visibility = View.INVISIBLE // 隐藏进度
        view.findViewById<TextView>(R.id.tv_msg_1).visibility = View.INVISIBLE

        val iv_close = view.findViewById<ImageView>(R.id.iv_close)
        iv_close.visibility = View.VISIBLE
        iv_close.setOnClickListener {
            dismiss2()
        }

        if (isSuccess) {
            view.findViewById<TextView>(R.id.tv_title).text = view.context.getString(R.string.rs_text_firmware_update_success)
            view.findViewById<TextView>(R.id.tv_msg).text = view.context.getString(R.string.rs_text_firmware_wait_for_reopen)
            val connect = view.findViewById<TextView>(R.id.tv_connect)
            connect.text = connect.context.getString(R.string.rs_text_firmware_go_connect)
            connect.visibility = View.VISIBLE
            connect.setOnClickListener {
                connectCallback?.invoke()
                dismiss2()
            }

            val ivFinish = view.findViewById<ImageView>(R.id.iv_finish_download)
            ivFinish.visibility = View.VISIBLE
            val drawable = ivFinish.drawable
            drawable?.let {
                // Only a drawable that is an AnimationDrawable and not already running is started.
                // One-shot makes it play once and stop on its last frame instead of looping.
                if (drawable is AnimationDrawable && !drawable.isRunning) {
                    drawable.isOneShot = true
                    drawable.start()
                }
            }
        } else {
            view.findViewById<TextView>(R.id.tv_title).text = view.context.getString(R.string.rs_text_firmware_update_fail)
            view.findViewById<TextView>(R.id.tv_msg).text = view.context.getString(R.string.rs_text_firmware_keep_device_connect)
            // Comparing with true turns a missing retryCheck (null) into false.
            val retryMode = retryCheck?.invoke() == true
            if (retryMode) {
                view.findViewById<TextView>(R.id.tv_msg).text = view.context.getString(R.string.rs_text_firmware_keep_device_connect)
            }
            val connect = view.findViewById<TextView>(R.id.tv_connect)
            connect.text = connect.context.getString(R.string.rs_text_firmware_go_connect)
            if (retryMode) {
                connect.text = connect.context.getString(R.string.rs_text_firmware_retry)
            }
            connect.visibility = View.VISIBLE
            // Retry and connect run the same action; only the label differs, so the caller's
            // connectCallback must handle the retry.
            connect.setOnClickListener {
                connectCallback?.invoke()
                dismiss2()
            }

            val ivFinish = view.findViewById<ImageView>(R.id.iv_stop_download) // 失败
            ivFinish.visibility = View.VISIBLE
            ivFinish.visibility = View.VISIBLE // 失败
        }
    }

    override fun getThemeStyle(): Int {
        return R.style.BottomInDialogStyle
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun onContentViewCreated(view: View) {
        rootView = view

        // The initial action for tv_connect. showResult and showAlreadyLatest both overwrite this
        // listener.
        view.findViewById<TextView>(R.id.tv_connect).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                connectCallback?.invoke()
                dismiss2()
            }
        })

        // This is the only path into showResult: the bar reports completion with a success flag.
        view.findViewById<DeviceUpdateProgressBar>(R.id.pb_update).finishCallBack = {
            showResult(view, it)
        }

        // If the asset typeface cannot be loaded, the progress number keeps the layout's font.
        FontManager.loadAssetTypeface("rs_tg_type_bold.otf")?.let {
            rootView?.findViewById<TextView>(R.id.tv_progress)?.setTypeface(it)
        }
    }

    /**
     * Fills the bar to 100 and reuses the title, message and button for an up-to-date device. The
     * button then runs onClickCallBack instead of connectCallback and dismisses the dialog.
     */
    fun showAlreadyLatest(onClickCallBack: () -> Unit) {
        updateProgress(100)
        rootView?.findViewById<TextView>(R.id.tv_title)?.text = context.getString(R.string.rs_text_firmware_already_latest)
        rootView?.findViewById<TextView>(R.id.tv_msg)?.text = context.getString(R.string.rs_text_firmware_begin_collect)
        rootView?.findViewById<TextView>(R.id.tv_connect)?.apply {
            text = context.getString(R.string.start_collect)
            setOnClickListener {
                onClickCallBack()
                dismiss2()
            }
        }
    }

}
