/*
 * Displays a snack bar whose content comes from a view model's state, with animated show and hide.
 * updateVisibility reads the current state and rebuilds the content through setTitleAndDesc when
 * there is a state without a level. It then sets the visibility either directly or through the
 * overridden setVisibility, which posts an animated change to the next frame. setViewModel must be
 * called first, because without a view model the bar is always hidden. A hide is applied only
 * after its fade, by a delayed runnable that a later show cancels.
 */
package com.lansaren.android.capture.base.view

import android.animation.ValueAnimator
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.capture.base.R
import com.ellario.android.viewmodel.SnackBarVModel

class SnackBarView @JvmOverloads constructor(context: Context, val attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    private val childViews = mutableMapOf<Int, View>()

    private var viewModel: SnackBarVModel? = null

    // The visibility that a hide applies once its fade has run; showing removes a pending hide.
    private var hideVisibility = View.GONE
    private val pendingHide = Runnable { applyVisibility(hideVisibility) }

    init {
        LayoutInflater.from(context).inflate(R.layout.cbase_layout_view_snack_bar, this)
    }

    fun updateVisibility(
        animated: Boolean
    ) {
        // A missing state, or a state that carries a level, ends in GONE.
        var visibility = View.GONE

        val model = viewModel?.snackBarState?.value
        if (model != null && model.level == null) {
            setTitleAndDesc(
                model.style, model.title, model.desc,
                model.btn, model.btnClickBlock,
                model.richText, model.richTextClickBlock
            )
            visibility = View.VISIBLE
        }

        // The animated path goes through the overridden setVisibility. The other path sets the
        // value at once, with no fade.
        if (animated) {
            this.visibility = visibility
        } else {
            this.setVisibilityWithOutAnim(visibility)
        }
    }

    fun setTitleAndDesc(
        style: SnackBarVModel.SnackBarStyle,
        title: String?,
        desc: String,
        btn: String,
        btnClickBlock: (() -> Unit)?,
        richText: String,
        richTextClickBlock: (() -> Unit)?,
    ) {
        // The child is rebuilt on every call, so listeners and spans from an earlier state are
        // dropped along with the old views.
        findViewById<ViewGroup>(R.id.fl_bg).let {
            it.removeAllViews()

            it.addView(
                if (style == SnackBarVModel.SnackBarStyle.TYPE_ORANGE) {
                    LayoutInflater.from(it.context).inflate(R.layout.cbase_layout_view_snack_bar_child, it, false)
                } else {
                    LayoutInflater.from(it.context).inflate(R.layout.cbase_layout_view_snack_bar_child_black, it, false)
                }
            )

            // Reads the rsBackground attribute from the attributes this view was built with. It is
            // reapplied on each call because bg_view belongs to the newly inflated child.
            val typedArray =
                it.context.obtainStyledAttributes(
                    attrs,
                    com.lansaren.android.ui.R.styleable.RsCustomView,
                    0,
                    0
                )
            val customBackground =
                typedArray.getDrawable(com.lansaren.android.ui.R.styleable.RsCustomView_rsBackground)
            if (customBackground != null) {
                it.findViewById<ConstraintLayout>(R.id.bg_view).background = customBackground
            }

            it.findViewById<ImageView>(R.id.iv_close).setOnClickListener { v ->
                onCloseClicked(v)
            }

            it.findViewById<TextView>(R.id.tv_title).text = title

            it.findViewById<TextView>(R.id.tv_desc).apply {
                // An empty description hides the label, but the text and spans are still set.
                this.visibility = if (desc.isNotEmpty()) View.VISIBLE else View.GONE
                SpannableString(desc).apply {
                    // For desc "Tap here to retry" and richText "here", start is 4 and end is 8,
                    // so those four characters become clickable and coloured.
                    val start = desc.indexOf(richText)
                    val end = start + richText.length
                    // Only highlight when the rich text is actually part of the description
                    if (start != -1) {
                        setSpan(
                            object : ClickableSpan() {
                                override fun onClick(v: View) {
                                    richTextClickBlock?.invoke()
                                }
                            },
                            start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        setSpan(
                            ForegroundColorSpan(context.getColor(R.color.Blue_6_a85)),
                            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    // Without LinkMovementMethod, the TextView would not pass taps to the
                    // ClickableSpan.
                    movementMethod = LinkMovementMethod.getInstance()
                    text = this
                }
            }

            it.findViewById<TextView>(R.id.tv_btn).apply {

                // An empty label hides the button. When tapped, its listener runs the block given
                // for this state.
                visibility = if (btn.isNotEmpty()) View.VISIBLE else View.GONE
                text = btn
                setOnClickListener { v -> onActionClicked(v, btnClickBlock) }
            }
        }
    }

    private fun setVisibilityWithOutAnim(visibility: Int) {
        // Calls the framework method directly, skipping the posted animation in the override.
        super.setVisibility(visibility)
    }

    // Visibility changes are animated and applied on the next frame
    override fun setVisibility(visibility: Int) {
        // Posting means several calls in one frame are applied in order on the next frame, and
        // each call starts its own animators.
        post { this.applyVisibilityAnimated(visibility) }
    }


    fun setViewModel(viewModel: SnackBarVModel?) {
        this.viewModel = viewModel
    }

    private fun applyVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }

    /**
     * Showing sets VISIBLE first, so the 300 ms fade (alpha 0 to 1) and grow (scale 0.8 to 1) are
     * seen. Hiding runs a 200 ms fade and shrink before the visibility is applied, unless a show
     * comes first and removes the pending hide.
     */
    private fun applyVisibilityAnimated(visibility: Int) {

        if (visibility == View.VISIBLE) {
            // Cancels a hide still waiting from an earlier call, so it cannot make the view gone
            // after this show.
            removeCallbacks(pendingHide)
            super.setVisibility(visibility)
            // Alpha and scale run as two separate animators, started together with the same
            // duration and interpolator.
            ValueAnimator.ofFloat(0.0f, 1.0f).apply {
                this.interpolator = AccelerateDecelerateInterpolator()
                this.duration = 300
                this.addUpdateListener { valueAnimator -> onAlphaUpdate(this@SnackBarView, valueAnimator) }
                this.start()
            }
            ValueAnimator.ofFloat(0.8f, 1.0f).apply {
                this.interpolator = AccelerateDecelerateInterpolator()
                this.duration = 300
                this.addUpdateListener { valueAnimator -> onScaleUpdate(this@SnackBarView, valueAnimator) }
                this.start()
            }

        } else {

            ValueAnimator.ofFloat(1.0f, 0.0f).apply {
                this.interpolator = AccelerateDecelerateInterpolator()
                this.duration = 200
                this.addUpdateListener { onFadeAlphaUpdate(this@SnackBarView, it) }
                this.start()
            }

            ValueAnimator.ofFloat(1.0f, 0.8f).apply {
                this.interpolator = AccelerateDecelerateInterpolator()
                this.duration = 200
                this.addUpdateListener { onFadeScaleUpdate(this@SnackBarView, it) }
                this.start()
            }

            // Any value other than VISIBLE, such as GONE or INVISIBLE, is kept here. It is applied
            // when the runnable fires 200 ms later, matching the fade length.
            hideVisibility = visibility
            postDelayed(pendingHide, 200)
        }
    }

    private fun onCloseClicked(v: View) {
        // The state's own close block runs before the view model is asked to dismiss. The block is
        // read from the state that is current at tap time.
        viewModel?.snackBarState?.value?.closeClickBlock?.invoke()
        viewModel?.dismissByCloseClicked()
    }

    private fun onActionClicked(v: View, action: (() -> Unit)?) {
        action?.invoke()
    }

    /**
     * The animator callbacks take the view as a parameter. The show and hide variants set the same
     * properties.
     */
    companion object {

        @JvmStatic
        private fun onAlphaUpdate(
            warningView: SnackBarView,
            animator: ValueAnimator
        ) {
            warningView.alpha = animator.animatedValue as Float
        }

        @JvmStatic
        private fun onFadeAlphaUpdate(
            warningView: SnackBarView,
            animator: ValueAnimator
        ) {
            warningView.alpha = (animator.animatedValue as Float)
        }

        @JvmStatic
        private fun onScaleUpdate(
            warningView: SnackBarView,
            animator: ValueAnimator
        ) {
            val value = animator.animatedValue as Float
            warningView.scaleX = value
            warningView.scaleY = value
        }

        @JvmStatic
        private fun onFadeScaleUpdate(
            warningView: SnackBarView,
            animator: ValueAnimator
        ) {
            val value = animator.animatedValue as Float
            warningView.scaleX = value
            warningView.scaleY = value
        }
    }
}
