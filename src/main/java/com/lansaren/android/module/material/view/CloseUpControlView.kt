/*
 * A ConstraintLayout that inflates a close-up capture control bar and redraws its buttons, icons
 * and tip text from a four-state machine (DEF, PREVIEW, SHOOING, DONE). Outside code pushes a
 * state in as an integer through refreshState, which picks the matching enum value and calls
 * updateUi. Button taps go back out through the one callback set with setCallback. The shoot tap
 * also moves PREVIEW to SHOOING by itself. While shooting, a ValueAnimator spins the shoot icon
 * without end until resetShootIcon, a new startRotation or detaching from the window cancels it.
 */
package com.lansaren.android.module.material.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.getAppString
import com.lansaren.android.getViewDrawable
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.material.R
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.setVisibleOrInvisible
import com.lansaren.android.structure.model.ShootType
import com.lansaren.android.utils.SafeClickListener

class CloseUpControlView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : ConstraintLayout(context, attributeSet) {
    /**
     * Inflating with this view as root attaches the layout to it and returns this view, so every
     * findViewById below searches this control's own children.
     */
    private val controlView: View = LayoutInflater.from(context).inflate(R.layout.layout_view_closeup_control,this)
    private var callback: ((CloseUpControl) -> Unit)? = null
    /**
     * Kept so that a new startRotation, resetShootIcon and detaching can all cancel the running
     * spin, so only one animator drives the icon at a time.
     */
    private var rotationAnimator: ValueAnimator? = null
    /**
     * Starts at DEF, where shoot and close taps are ignored until refreshState moves it on.
     */
    private var state: CloseUpControlState = CloseUpControlState.DEF

    var shootType: ShootType = ShootType.DEVICE
        set(value) {
            field = value
            val tips: TextView = controlView.findViewById(R.id.closeUpTips)
            // Only the tips are updated here; the DONE layout reads shootType again at the next
            // updateUi.
            val setTipsViewVisible = value == ShootType.DEVICE
            tips.setVisibleOrGoneByFlag(setTipsViewVisible)
        }

    init {
        controlView.findViewById<ImageView>(R.id.closeUpShoot).setOnClickListener(object :
            SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Shoot only acts in PREVIEW, so repeated taps during SHOOING or DONE send no
                // further SHOOT. The callback runs before the state changes, so it still sees
                // PREVIEW.
                if (state == CloseUpControlState.PREVIEW) {
                    callback?.invoke(CloseUpControl.SHOOT)
                    state = CloseUpControlState.SHOOING
                    updateUi()
                }
            }
        })

        controlView.findViewById<ImageView>(R.id.closeUpClose).setOnClickListener(object :
            SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Close is reported in every state except DEF, including during shooting.
                if (state != CloseUpControlState.DEF) {
                    callback?.invoke(CloseUpControl.CLOSE)
                }
            }
        })

        controlView.findViewById<TextView>(R.id.closeUpSave).setOnClickListener(object :
            SafeClickListener() {
            override fun onSafeClick(v: View) {
                callback?.invoke(CloseUpControl.SAVE)
            }
        })

        controlView.findViewById<TextView>(R.id.closeUpCancel).setOnClickListener(object :
            SafeClickListener() {
            override fun onSafeClick(v: View) {
                callback?.invoke(CloseUpControl.CANCEL)
                // Cancel does not change state, so this redraws whatever state is current. If the
                // callback calls refreshState, the UI is redrawn twice.
                updateUi()
            }
        })

    }


    private fun onRotationUpdate(animator: ValueAnimator) {
        // The animator is built with ofFloat, so the value is a Float angle between 0 and 360.
        val value = animator.animatedValue as Float
        controlView.findViewById<ImageView>(R.id.closeUpShoot).rotation = value
    }

    fun setCallback(callback: ((CloseUpControl) -> Unit)?) {
        this.callback = callback
    }

    fun resetShootIcon() {
        controlView.findViewById<ImageView>(R.id.closeUpShoot)
            .setImageDrawable(getViewDrawable(R.drawable.ic_shoot_closeup))
        rotationAnimator?.cancel()
    }

    fun showProgress() {
        controlView.findViewById<ImageView>(R.id.closeUpShoot)
            .setImageDrawable(getViewDrawable(R.drawable.ic_shoot_closeup_progress))
        startRotation(controlView.findViewById<ImageView>(R.id.closeUpShoot), 1000)
    }

    fun refreshState(state: Int) {
        // first throws NoSuchElementException when no state has the given code, so the caller must
        // pass a known code.
        val newState = CloseUpControlState.values().first { it.state == state }
        RsLog.logCamera("refreshCloseUpControlState ${newState.name}")
        this.state = newState
        updateUi()
    }

    fun updateUi() {
        when (this.state) {
            // DEF only swaps the two icons. It leaves visibilities and tips as the previous state
            // set them and does not stop a running spin.
            CloseUpControlState.DEF -> {
                controlView.findViewById<ImageView>(R.id.closeUpShoot)
                    .setImageDrawable(getViewDrawable(R.drawable.ic_shoot_closeup_wait))
                controlView.findViewById<ImageView>(R.id.closeUpClose)
                    .setImageDrawable(getViewDrawable(R.drawable.closeup_back_gary))
            }
            CloseUpControlState.PREVIEW -> {
                controlView.findViewById<ImageView>(R.id.closeUpShoot)
                    .setImageDrawable(getViewDrawable(R.drawable.ic_shoot_closeup))
                controlView.findViewById<ImageView>(R.id.closeUpClose)
                    .setImageDrawable(getViewDrawable(R.drawable.icon_closeup_back))
                controlView.findViewById<ImageView>(R.id.closeUpClose).setVisibleOrInvisible(true)
                controlView.findViewById<ImageView>(R.id.closeUpShoot).setVisibleOrInvisible(true)
                controlView.findViewById<TextView>(R.id.closeUpSave).setVisibleOrInvisible(false)
                controlView.findViewById<TextView>(R.id.closeUpCancel).setVisibleOrInvisible(false)

                controlView.findViewById<TextView>(R.id.closeUpTips).setVisibleOrGoneByFlag(when (this.shootType) {
                    ShootType.DEVICE -> true
                    else -> false
                })
                controlView.findViewById<TextView>(R.id.closeUpTips).text = getAppString(R.string.rs_text_poincare_closeup_shoot_tips)
                // Stops any spin left over from SHOOING and restores the plain shoot icon.
                resetShootIcon()
            }
            CloseUpControlState.SHOOING -> {
                controlView.findViewById<ImageView>(R.id.closeUpClose).setVisibleOrInvisible(true)
                controlView.findViewById<ImageView>(R.id.closeUpShoot).setVisibleOrInvisible(true)
                controlView.findViewById<TextView>(R.id.closeUpSave).setVisibleOrInvisible(false)
                controlView.findViewById<TextView>(R.id.closeUpCancel).setVisibleOrInvisible(false)
                controlView.findViewById<ImageView>(R.id.closeUpClose)
                    .setImageDrawable(getViewDrawable(R.drawable.closeup_back_gary))
                controlView.findViewById<TextView>(R.id.closeUpTips).setVisibleOrGoneByFlag(when (this.shootType) {
                    ShootType.DEVICE -> true
                    else -> false
                })
                controlView.findViewById<TextView>(R.id.closeUpTips).text = getAppString(R.string.rs_text_poincare_closeup_shooting_tips)
                // Each redraw in SHOOING restarts the spin from 0 degrees, because startRotation
                // cancels the old animator first.
                showProgress()
            }
            CloseUpControlState.DONE -> {
                // DEVICE swaps the shoot and close buttons for save and cancel. Every other type
                // hides all four controls and the tips.
                if (this.shootType == ShootType.DEVICE) {
                    controlView.findViewById<ImageView>(R.id.closeUpClose)
                        .setVisibleOrInvisible(false)
                    controlView.findViewById<ImageView>(R.id.closeUpShoot)
                        .setVisibleOrInvisible(false)
                    controlView.findViewById<TextView>(R.id.closeUpSave).setVisibleOrInvisible(true)
                    controlView.findViewById<TextView>(R.id.closeUpCancel).setVisibleOrInvisible(true)
                    controlView.findViewById<TextView>(R.id.closeUpTips).setVisibleOrGoneByFlag(false)
                } else {
                    controlView.findViewById<ImageView>(R.id.closeUpClose)
                        .setVisibleOrInvisible(false)
                    controlView.findViewById<ImageView>(R.id.closeUpShoot)
                        .setVisibleOrInvisible(false)
                    controlView.findViewById<TextView>(R.id.closeUpSave).setVisibleOrInvisible(false)
                    controlView.findViewById<TextView>(R.id.closeUpCancel).setVisibleOrInvisible(false)
                    controlView.findViewById<TextView>(R.id.closeUpTips).setVisibleOrGoneByFlag(false)
                }
                resetShootIcon()
            }
        }
    }

    fun startRotation(view: View, duration: Long) {
        val startAngle = 0f
        val endAngle = 360f
        rotationAnimator?.cancel()
        // With the 1000 passed by showProgress, the icon makes one full turn per second and jumps
        // back to 0 each cycle. It never ends by itself, only when cancelled.
        rotationAnimator = ValueAnimator.ofFloat(startAngle, endAngle).apply {
            setDuration(duration)
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            addUpdateListener { onRotationUpdate(it) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                }
            })
        }
        rotationAnimator?.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling on detach stops the endless animator from updating a view that has left the
        // window.
        resetShootIcon()
        rotationAnimator?.cancel()
    }
}
