/*
 * A landscape confirmation dialog on top of RsDialog. Its builder-style setters only store values
 * in fields, and onContentViewCreated reads them into the layout, so a value set after that point
 * is not displayed there. The dialog shows either one center button, or left and right buttons,
 * depending on showCenterButton. Each button calls the matching Callback method and then
 * dismisses. The window is switched to fullscreen flags and anchored with RIGHT gravity.
 */
package com.lansaren.android.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.lansaren.android.base.R
import com.lansaren.android.utils.SafeClickListener

/**
 * 确认弹窗（专用于横屏）
 * @param context Context
 */
class ConfirmDialogLand(context: Context) : RsDialog(context) {

	/**
	 * A null title or message is shown as an empty string.
	 */
	private var title: String? = null
	private var message: String? = null
	private var leftButtonText: String? = null
	private var rightButtonText: String? = null
	private var centerButtonText: String? = null
	private var showCenterButton: Boolean = false
	private var callback: Callback? = null
	/**
	 * One flag drives both back-key cancel and touch-outside cancel, and it defaults to false.
	 */
	private var cancelable: Boolean = false

	// 关闭时可以不执行 centerCallback，而执行它
	private var confirmAction: (() -> Unit)? = null

	fun setTitle(title: String): ConfirmDialogLand {
		this.title = title
		return this
	}

	fun setMessage(des: String): ConfirmDialogLand {
		this.message = des
		return this
	}

	fun setCallback(callback: Callback): ConfirmDialogLand {
		this.callback = callback
		return this
	}

	override fun isCancelable(): Boolean {
		return cancelable
	}

	override fun isCanceledOnTouchOutside(): Boolean {
		return cancelable
	}

	override fun getLayoutId(): Int {
		return R.layout.layout_dialog_confirm_land
	}

	override fun setDialogCancelable(cancelable: Boolean): ConfirmDialogLand {
		this.cancelable = cancelable
		return this
	}

	override fun onContentViewCreated(view: View) {
		// If confirmAction is set, only it runs. Otherwise onCenterClick runs, but only in
		// center-button mode. The dialog is dismissed in every case.
		findRequiredView(R.id.iv_close).setOnClickListener {
			if (confirmAction == null) {
				if (showCenterButton) {
					callback?.onCenterClick()
				}
			} else {
				confirmAction?.invoke()
			}
			dismiss()
		}
		(findRequiredViewOf(R.id.txt_title) as TextView).text = title ?: ""
		(findRequiredViewOf(R.id.txt_msg) as TextView).text = message ?: ""
		// Center mode shows btn_center with its text or the already_know string, and hides the
		// left and right buttons.
		if (showCenterButton) {
			(findRequiredViewOf(R.id.btn_center) as TextView).apply {
				this.text = centerButtonText ?: context.getString(R.string.already_know)
				visibility = View.VISIBLE
			}
			findRequiredViewOf<View>(R.id.btn_center).setOnClickListener(object : SafeClickListener() {
				override fun onSafeClick(v: View) {
					callback?.onCenterClick()
					dismiss()
				}
			})
			(findRequiredViewOf(R.id.btn_left) as TextView).visibility = View.GONE
			(findRequiredViewOf(R.id.btn_right) as TextView).visibility = View.GONE
		} else {
			(findRequiredViewOf(R.id.btn_center) as TextView).visibility = View.GONE

			(findRequiredViewOf(R.id.btn_left) as TextView).apply {
				// Missing texts fall back to the rs_cancel and make_sure strings.
				this.text = leftButtonText ?: context.getString(R.string.rs_cancel)
				visibility = View.VISIBLE
			}

			findRequiredViewOf<View>(R.id.btn_left).setOnClickListener(object : SafeClickListener() {
				override fun onSafeClick(v: View) {
					callback?.onLeftClick()
					dismiss()
				}
			})

			(findRequiredViewOf(R.id.btn_right) as TextView).apply {
				this.text = rightButtonText ?: context.getString(R.string.make_sure)
				visibility = View.VISIBLE
			}

			findRequiredViewOf<View>(R.id.btn_right).setOnClickListener(object : SafeClickListener() {
				override fun onSafeClick(v: View) {
					callback?.onRightClick()
					dismiss()
				}
			})
		}
	}

	override fun onWindowReady(window: Window?) {
		super.onWindowReady(window)
		window?.setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN
		)
		// LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets the content lay out behind the status
		// bar.
		window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	}

	fun setAction(block: () -> Unit): ConfirmDialogLand {
		this.confirmAction = block
		return this
	}

	/**
	 * The dialog is anchored to the right edge of the screen.
	 */
	override fun getGravity(): Int {
		return Gravity.RIGHT
	}

	fun setCenterText(text: String): ConfirmDialogLand {
		this.centerButtonText = text
		return this
	}

	fun setShowCenterButton(show: Boolean): ConfirmDialogLand {
		this.showCenterButton = show
		return this
	}

	interface CallbackInterface

	/**
	 * The hooks have empty default bodies, so a subclass overrides only the clicks it needs.
	 */
	abstract class Callback : CallbackInterface {
		open fun onLeftClick() {
		}

		open fun onRightClick() {
		}

		open fun onCenterClick() {
		}
	}
}
