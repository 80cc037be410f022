/*
 * Shows a transfer progress dialog that has a title, a description, up to two text buttons, an
 * optional close icon and one status indicator. The chained setters only store values in fields.
 * bindViews copies those fields onto the views when the content view is created and again on each
 * refreshViews call. So changes made after the dialog is shown need a refreshViews call to appear.
 * setProgress and playFinishing are different: they act on views in contentView right away.
 */
package com.lansaren.android.ui.dialog

import android.animation.Animator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.lansaren.android.ui.R
import com.lansaren.android.ui.RsDialogComponent
import com.lansaren.android.ui.utils.Utils
import com.lansaren.android.ui.view.CircularProgressView

internal class RsUiTransferProgressBottomDialog(context: Context) : RsDialogComponent(context) {

    /**
     * Only bindViews reads the state. PROGRESS shows the circular ring, FINISHING shows the Lottie
     * view and ERROR shows the warning icon.
     */
    enum class State {
        PROGRESS, FINISHING, ERROR
    }

    /**
     * The listener receives the dialog itself, so the caller can dismiss it or update it. While
     * the listener is null, a tap on that button does nothing.
     */
    private var leftClickListener: ((RsUiTransferProgressBottomDialog) -> Unit)? = null
    private var rightClickListener: ((RsUiTransferProgressBottomDialog) -> Unit)? = null

    /**
     * This flag also decides whether a touch outside the dialog cancels it.
     */
    var closeVisible: Boolean = false
    /**
     * bindViews hides a button with GONE when its text is empty, so leaving this text empty
     * removes the left button.
     */
    var leftText: String = ""
    var rightText: String = ""
    var title: String = ""
    var description: String = ""
    var state: State = State.PROGRESS

    private fun onLeftClick(v: View?) {
        leftClickListener?.invoke(this)
    }

    private fun onRightClick(v: View?) {
        rightClickListener?.invoke(this)
    }

    private fun onCloseClick(v: View?) {
        dismiss()
    }

    override fun getContentLayoutRes(): Int {
        return R.layout.rs_layout_dialog_transfer_progress
    }

    override fun onContentViewCreated(view: View) {
        bindViews(view)
    }

    /**
     * None of the setters touches a view, so a change made after the content exists shows only
     * after refreshViews.
     */
    fun setDescription(desc: String): RsUiTransferProgressBottomDialog {
        this.description = desc
        return this
    }


    fun setLeftButton(
        text: String,
        onClick: (RsUiTransferProgressBottomDialog) -> Unit
    ): RsUiTransferProgressBottomDialog {
        leftClickListener = onClick
        leftText = text
        return this
    }

    /**
     * This method does not change state. It makes the finishing animation visible and runs
     * onFinished when the animation ends.
     */
    fun playFinishing(onFinished: () -> Unit) {
        playLottie(contentView.findViewById<LottieAnimationView>(R.id.lottie_finishing), onFinished)

    }
    /**
     * A negative speed is flipped so the animation plays forward. Clearing all listeners first
     * stops earlier calls from firing their old callbacks, but it also removes any listener
     * attached to this view elsewhere.
     */
    fun playLottie(lottie: LottieAnimationView, onAnimationEnd: () -> Unit) {
        lottie.visibility = View.VISIBLE
        // Make sure the animation runs forward
        if (lottie.speed < 0) {
            lottie.reverseAnimationSpeed()
        }
        lottie.playAnimation()
        lottie.removeAllAnimatorListeners()
        lottie.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                onAnimationEnd.invoke()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

        })

    }
    fun setRightButton(
        text: String,
        onClick: (RsUiTransferProgressBottomDialog) -> Unit
    ): RsUiTransferProgressBottomDialog {
        rightClickListener = onClick
        rightText = text
        return this
    }

    fun setCloseVisible(visible: Boolean): RsUiTransferProgressBottomDialog {
        this.closeVisible = visible
        return this
    }

    fun setState(state: State): RsUiTransferProgressBottomDialog {
        this.state = state
        return this
    }

    fun setTitle(title: String): RsUiTransferProgressBottomDialog {
        this.title = title
        return this
    }

    /**
     * CircularProgressView clamps the value to 0..100. The ring is visible only while bindViews
     * has applied PROGRESS.
     */
    fun setProgress(progress: Float) {
        contentView.findViewById<CircularProgressView>(R.id.circle_progress).setProgress(progress)
    }
    fun  refreshViews(){
        bindViews(contentView)
    }
    /**
     * Click listeners are set again on every bind, which replaces the old ones instead of adding
     * to them.
     */
    private fun bindViews(content: View) {
        if (leftText.isEmpty()) {
            content.findViewById<TextView>(R.id.tv_left).visibility = View.GONE
        } else {
            content.findViewById<TextView>(R.id.tv_left).visibility = View.VISIBLE
        }
        if (rightText.isEmpty()) {
            content.findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        } else {
            content.findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        }
        content.findViewById<TextView>(R.id.tv_left).text = leftText
        content.findViewById<TextView>(R.id.tv_right).text = rightText
        content.findViewById<TextView>(R.id.tv_title).text = title
        content.findViewById<TextView>(R.id.tv_desc).text = description


        val ivClose = content.findViewById<ImageView>(R.id.iv_close)
        ivClose.visibility = if (closeVisible) View.VISIBLE else View.GONE
        ivClose.setOnClickListener {
            onCloseClick(it)
        }


        content.findViewById<TextView>(R.id.tv_left).setOnClickListener {
            onLeftClick(it)
        }
        content.findViewById<TextView>(R.id.tv_right).setOnClickListener {
            onRightClick(it)
        }

        val circleProgress = content.findViewById<CircularProgressView>(R.id.circle_progress)
        val finishLottie = content.findViewById<LottieAnimationView>(R.id.lottie_finishing)
        val ivWarm = content.findViewById<ImageView>(R.id.iv_warm)
        // Exactly one of the three indicators stays visible. PROGRESS and ERROR cancel the Lottie
        // animation, so a running finish animation stops. FINISHING only shows the view and leaves
        // starting it to playFinishing.
        when (state) {
            State.PROGRESS -> {
                circleProgress.visibility = View.VISIBLE
                finishLottie.visibility = View.GONE
                finishLottie.cancelAnimation()
                ivWarm.visibility = View.GONE
            }
            State.FINISHING -> {
                circleProgress.visibility = View.GONE
                finishLottie.visibility = View.VISIBLE
                ivWarm.visibility = View.GONE
            }
            State.ERROR -> {
                circleProgress.visibility = View.GONE
                finishLottie.visibility = View.GONE
                finishLottie.cancelAnimation()
                ivWarm.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Touching outside dismisses the dialog only when the close icon is offered.
     */
    override fun isCanceledOnTouchOutside(): Boolean {
        return closeVisible
    }

    /**
     * In landscape the dialog is anchored to the right edge, otherwise to the bottom edge.
     */
    override fun getGravity(): Int {
        return if (Utils.isLandscape(context)) Gravity.RIGHT else Gravity.BOTTOM
    }
}
