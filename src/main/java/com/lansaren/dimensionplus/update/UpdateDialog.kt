/*
 * Shows an app-update dialog that the user cannot cancel, whose title, action button and close
 * icon follow an UpdateState. The host builds it with a version model, a starting state and an
 * UpdateClickListener. onViewCreated binds the views and draws the starting state, and after that
 * the host pushes changes through setState and setProgress, which redraw the title and button.
 * Button and close-icon clicks turn the current state into one of the listener's three callbacks.
 * Showing and dismissing both run a 300 ms scale-and-fade animation on the window's decor view,
 * and dismiss reaches the base class only after the hide time has passed.
 */
package com.lansaren.dimensionplus.update

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.lansaren.android.log.RsLog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.AppVersionModel

class UpdateDialog(appVersionModel: AppVersionModel,
                   initialState: UpdateState,
                   listener: UpdateClickListener): DialogFragment() {

    private val appVersion = appVersionModel
    /**
     * Only setState changes this. The click handler and refreshTitle read it at the moment they
     * run, so a click always acts on the newest state.
     */
    private var state = initialState
    private val clickListener = listener
    /**
     * The view references stay null until onViewCreated. Calls to setState or setProgress made
     * before that only store the values, and onViewCreated then draws them.
     */
    private var updateButton: UpdateButton? = null
    private var titleView: TextView? = null
    private var closeIcon: ImageView? = null
    /**
     * Holds the last reported percent. The downloading title reads it, so it is kept even while no
     * download state is shown.
     */
    private var progress = 0
    /**
     * One duration serves the show animation, the hide animation and the delayed call that
     * finishes dismiss, so all three stay in step.
     */
    private val animDuration = 300L

    /**
     * For the fragment manager, which makes the dialog again when its activity is recreated. The
     * version and the listener are not saved, so onCreate closes that copy; the activity's own
     * version check shows a new dialog.
     */
    constructor() : this(AppVersionModel(), UpdateState.FORCE_NORMAL, object : UpdateClickListener {
        override fun onAction(action: String) {}
        override fun onDismiss() {}
        override fun onConfirm() {}
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 去掉 DialogFragment 的 title
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // 去掉 DialogFragment 的背景
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 设置不可取消
        isCancelable = false
        return inflater.inflate(R.layout.dialog_update, container, false)
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, once the dialog window exists. animateShow therefore replays
        // each time the dialog becomes visible again.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        animateShow()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvUpdateVersion = view.findViewById<TextView>(R.id.tv_update_version)
        val updateContent = view.findViewById<TextView>(R.id.tv_update_content)
        val tvUpdateDescription = view.findViewById<TextView>(R.id.tv_update_description)
        titleView = view.findViewById<TextView>(R.id.tv_update_title)
        updateButton = view.findViewById<UpdateButton>(R.id.btn_update)
        closeIcon = view.findViewById<ImageView>(R.id.iv_update_close)

        tvUpdateVersion.text = "V${appVersion.version}"
        tvUpdateDescription.text = context?.getString(R.string.update_content)
        updateContent.text = appVersion.content
        // 刷新按钮
        refreshButtons(state)
        // 刷新标题
        refreshTitle(state)
    }

    /**
     * Maps the current state to a listener callback. Both normal states and DOWNLOAD_FAILED call
     * onConfirm. UN_FORCE_DOWNLOAD calls onAction with "button", and DOWNLOAD_COMPLETE calls
     * onDismiss. FORCE_DOWNLOAD only logs, so a click during a forced download does nothing else.
     */
    private fun onUpdateButtonClick(view: View) = when(state) {
        UpdateState.FORCE_NORMAL ->  {
            RsLog.logDefault("新版升级更新, 点击下载, 当前状态: $state")
            clickListener.onConfirm()
        }

        UpdateState.UN_FORCE_NORMAL -> {
            RsLog.logDefault("新版升级更新, 点击下载, 当前状态: $state")
            clickListener.onConfirm()
        }

        UpdateState.FORCE_DOWNLOAD -> {
            RsLog.logDefault("新版升级更新, 强制下载中，按钮不可点击, 当前状态: $state")
        }

        UpdateState.UN_FORCE_DOWNLOAD -> {
            RsLog.logDefault("新版升级更新, 取消下载, 当前状态: $state")
            clickListener.onAction("button")
        }

        UpdateState.DOWNLOAD_COMPLETE -> {
            RsLog.logDefault("新版升级更新, 开始安装, 当前状态: $state")
            clickListener.onDismiss()
        }

        UpdateState.DOWNLOAD_FAILED -> {
            RsLog.logDefault("新版升级更新, 重试下载, 当前状态: $state")
            clickListener.onConfirm()
        }
    }

    private fun onCloseClick(view: View) {
        RsLog.logDefault("新版升级更新, 关闭更新")
        // The "icon" argument lets the listener tell a close-icon tap apart from the "button"
        // action sent while downloading. dismiss then animates the dialog out.
        clickListener.onAction("icon")
        dismiss()
    }

    override fun dismiss() {
        // The base dismiss runs from animateHide's callback. That happens right away if there is
        // no window, and otherwise one animDuration later.
        animateHide { super.dismiss() }
    }

    private fun animateShow() {
        // If there is no window yet, the dialog simply appears without the animation.
        val view = dialog?.window?.decorView ?: return
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1.0f)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1.0f)
        val alpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f)

        AnimatorSet().apply {
            playTogether(scaleX, scaleY, alpha)
            duration = animDuration
            interpolator = DecelerateInterpolator()
            start()
        }
    }

    private fun animateHide(onEnd: () -> Unit) {
        val view = dialog?.window?.decorView
        // With no decor view there is nothing to animate, so the real dismiss must still run at
        // once, or the dialog would never close.
        if (view == null) {
            onEnd()
            return
        }
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.9f)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.9f)
        val alpha = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f)

        AnimatorSet().apply {
            playTogether(scaleX, scaleY, alpha)
            duration = animDuration
            interpolator = AccelerateInterpolator()
            start()
        }
        // The finish is timed with postDelayed on the same duration, not with an animator
        // listener. The base dismiss therefore fires about when the fade reaches zero.
        view.postDelayed({ onEnd() }, animDuration)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setState(state: UpdateState) {
        // Setting the same state again skips logging and redrawing. For example, FORCE_DOWNLOAD to
        // FORCE_DOWNLOAD is ignored, while FORCE_DOWNLOAD to DOWNLOAD_COMPLETE swaps the title
        // back to the version title.
        if (state != this.state) {
            RsLog.logDefault("新版升级更新, 状态变化: ${this.state} -> $state")
            this.state = state
            refreshButtons(state)
            refreshTitle(state)
        }
    }

    @SuppressLint("SetTextI18n")
    fun setProgress(progress: Int) {
        // The value is stored and passed to the button whatever the state. Only the two download
        // states rebuild the title, which shows the percent.
        this.progress = progress
        updateButton?.updateProgress(progress)
        // 强制下载中和 UnForce 都需要显示一样的标题
        if (state == UpdateState.FORCE_DOWNLOAD || state == UpdateState.UN_FORCE_DOWNLOAD) {
            refreshTitle(state)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshTitle(state: UpdateState) {
        when(state) {
            UpdateState.DOWNLOAD_COMPLETE -> {
                titleView?.text = appVersion.title
            }
            UpdateState.FORCE_DOWNLOAD,
            UpdateState.UN_FORCE_DOWNLOAD -> {
                // Shows the downloading string followed directly by the percent, for example
                // progress 42 gives that text plus "42%".
                titleView?.text = "${context?.getString(R.string.downloading)}$progress%"
            }
            UpdateState.FORCE_NORMAL,
            UpdateState.UN_FORCE_NORMAL,
            UpdateState.DOWNLOAD_FAILED-> {
                titleView?.text = appVersion.title
            }

            else -> {}
        }
    }

    private fun refreshButtons(state: UpdateState) {
        // 按钮
        updateButton?.updateForState(state)
        // The listener is attached again on every refresh. Because it reads state only when
        // clicked, it does not matter which state it was set under.
        updateButton?.setOnClickListener { view -> onUpdateButtonClick(view) }
        // 关闭按钮
        closeIcon?.let {
            // The close icon shows only for an optional update that has not started, or for a
            // guide upgrade whose download failed. A force model in DOWNLOAD_FAILED keeps it
            // hidden. INVISIBLE keeps the icon's layout space, so the title does not shift.
            if (state == UpdateState.UN_FORCE_NORMAL ||
                (appVersion.upgrade_type == "guide" && state == UpdateState.DOWNLOAD_FAILED)) {
                it.visibility = View.VISIBLE
                it.setOnClickListener { view -> onCloseClick(view) }
            } else  {
                it.visibility = View.INVISIBLE
            }
        }
    }

}
