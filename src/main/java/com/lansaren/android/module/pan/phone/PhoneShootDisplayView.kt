/*
 * Shows the phone shooting overlay as a full-screen PopupWindow that does not take focus, and
 * keeps it in step with view models held by the activity. Construction inflates the layout, wires
 * the back, progress and recover clicks, and observes leanAngle, shootCount and targetScreenPos,
 * which drive updateAngleHint, updateProgress and updateAimLine. Those three coordinate through
 * the flags aligned, keepPortShown and tipShown: a full shot count sets aligned, which hides the
 * aim line and the tilt hint, and a tilt hint keeps the aim-line logic from writing the tip until
 * resetHint clears it. show() opens the popup and runs the guide flow, while dismiss() empties
 * rootView, which the childCount checks treat as a signal to skip updates. A reflective factory at
 * the end builds the view models.
 */
package com.lansaren.android.module.pan.phone

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.renderscript.Float3
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.lansaren.android.base.RsBase
import com.lansaren.android.dpToPxInt
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.phone.view.CircleAnnulusProgressBar
import com.lansaren.android.module.pan.phone.view.PhoneShootGuideView
import com.lansaren.android.module.pan.phone.view.ShootLineView
import com.lansaren.android.module.pan.phone.vm.PhoneShootVModel
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ScreenUtils
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.ShootGuideVModel

import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.sqrt

/**
 * The fragment is captured by the view-model lambdas and used again by the factory, and owner
 * scopes every LiveData observer registered here.
 */
class PhoneShootDisplayView(fragment: BaseFragment, owner: LifecycleOwner) {
    private val lifecycleOwner: LifecycleOwner
    private val context: Context
    /**
     * All four models come from the activity's ViewModelStore rather than the fragment's, so they
     * are keyed to the activity and shared with other screens of it; init reads shootViewModel, so
     * that one is needed during construction.
     */
    private val shootViewModel: PhoneShootVModel by ViewModelLazy(
        PhoneShootVModel::class,
        { fragment.requireActivity().viewModelStore },
        { moduleViewModelFactory(fragment) }
    )
    private val projectViewModel: ProjectDataModel by ViewModelLazy(
        ProjectDataModel::class,
        { fragment.requireActivity().viewModelStore },
        { moduleViewModelFactory(fragment) }
    )
    private val guideViewModel: ShootGuideVModel by ViewModelLazy(
        ShootGuideVModel::class,
        { fragment.requireActivity().viewModelStore },
        { moduleViewModelFactory(fragment) }
    )
    private val commonViewModel: CommonShootVModel by ViewModelLazy(
        CommonShootVModel::class,
        { fragment.requireActivity().viewModelStore },
        { moduleViewModelFactory(fragment) }
    )
    private val rootView: View

    /**
     * Applied to the tilt pie while the phone leans too far; the inactive color has zero alpha, so
     * resetHint makes the pie invisible.
     */
    private val activeColor: Int
    private val inactiveColor: Int

    private val popupWindow: PopupWindow
    private var alphaAnimation: AlphaAnimation? = null
    private var rotateAnimation: RotateAnimation? = null
    /**
     * Invoked both when the progress bar is clicked and every time setAlignedState(true) runs, so
     * it can fire more than once per session.
     */
    var completeCallback: (() -> Unit)? = null
    var backCallback: (() -> Unit)? = null
    /**
     * True while updateAngleHint shows the keep-port tip; updateAimLine leaves the tip text alone
     * while it is set.
     */
    private var keepPortShown = false
    /**
     * Set by updateAimLine whenever distance exceeds 30, even if the chosen text is empty;
     * resetHint then keeps the tip instead of clearing it.
     */
    private var tipShown = false
    /**
     * Set when the shot count reaches its total; while true, updateAimLine hides the line and
     * updateAngleHint only resets the hint.
     */
    private var aligned = false
    private var largeRecover = false


    init {
        this.lifecycleOwner = owner
        context = fragment.requireContext()
        rootView = LayoutInflater.from(fragment.context)
            .inflate(R.layout.phone_layout_view_phone_shoot_display, null)
        activeColor = Color.parseColor("#FF8C27")
        inactiveColor = Color.parseColor("#00FFFFFF")
        // Sized MATCH_PARENT and not focusable, so key events such as back stay with the activity
        // window beneath the overlay.
        popupWindow = PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false)
        // Lets the content lay out behind the status bar, matching the unclipped window set up by
        // updateWindowSize.
        rootView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        this.popupWindow.isFocusable = false
        popupWindow.setBackgroundDrawable(
            ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.bg_phone_shoot_aim,
                context.theme
            )
        )
        updateWindowSize()
        // The back action picks its target by shootIndex: index 0 posts display view 2, any other
        // index posts scene fragment 2, after backCallback has run.
        rootView.findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                backCallback?.invoke()
                if (shootViewModel.shootIndex == 0) {
                    shootViewModel.postDisplayView(2)
                } else {
                    shootViewModel.postSceneFragment(2)
                }
            }
        })
        // The progress bar acts as the finish button; it only receives clicks once
        // setAlignedState(true) has enabled it.
        rootView.findViewById<ProgressBar>(R.id.shootProgress).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                completeCallback?.invoke()
            }
        })
        rootView.findViewById<ImageView>(R.id.ivRecover).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                shootViewModel.rollback()
            }
        })
        // LiveData delivers its latest value when the owner becomes active, so the overlay picks
        // up the current tilt, count and target without waiting for a change.
        shootViewModel.leanAngle.observe(owner) { updateAngleHint(it) }

        shootViewModel.shootCount.observe(owner) { updateProgress(it) }
        // 屏幕中心 -> 点位参考线
        shootViewModel.targetScreenPos.observe(owner) { updateAimLine(it) }
    }

    /**
     * Above API 21 clipping is turned off so the window may extend past the screen bounds; on API
     * 21 and below the popup is instead given explicit screen dimensions.
     */
    fun updateWindowSize() {
        if (Build.VERSION.SDK_INT > 21) {
            this.popupWindow.apply {
                this.isClippingEnabled = false
            }
        } else {
            this.popupWindow.apply {
                width = ScreenUtils.getScreenWidth(RsBase.instance.application)
                height = ScreenUtils.getScreenHeight()
            }
        }
    }

    /**
     * Moves the recover button 80dp or 60dp above the bottom; only the margin field is changed
     * here.
     */
    fun setLargeRecover(largeRecover: Boolean) {
        this.largeRecover = largeRecover
        val layoutParmas: ViewGroup.MarginLayoutParams = rootView.findViewById<ImageView>(R.id.ivRecover).layoutParams as ViewGroup.MarginLayoutParams
        layoutParmas.bottomMargin = (if (this.largeRecover) 80.dpToPxInt() else 60.dpToPxInt())
    }

    /**
     * Example: count (2, 5) gives 2 * 1f / 5 * 100 = 40, so progress 40 and text "2/5"; with a
     * total of 0 the float division gives NaN or Infinity, which toInt turns into 0 or
     * Int.MAX_VALUE.
     */
    private fun updateProgress(count: Pair<Int, Int>?) {
        // An empty rootView means dismiss() has already run, and findViewById would return null
        // for every widget.
        if ((rootView as ViewGroup).childCount == 0) {
            return
        }
        count ?: return
        rootView.findViewById<ProgressBar>(R.id.shootProgress).progress = (count.first * 1f / count.second * 100).toInt()
        rootView.findViewById<TextView>(R.id.tvProgress).text = "${count.first}/${count.second}"
        aligned = false
        // Equal counts mean all points are shot, which switches to the aligned state and invokes
        // completeCallback; any other count clears it.
        if (count.first == count.second) {
            setAlignedState(true)
        } else {
            setAlignedState(false)
        }
        // With no shot counted the recover button is dimmed to 0.4 alpha and disabled together
        // with its group, so rollback cannot be triggered.
        if (count.first <= 0) {
            rootView.findViewById<ImageView>(R.id.ivRecover).setAlpha(0.4f)
            rootView.findViewById<Group>(R.id.recoverGroup).setEnabled(false)
            rootView.findViewById<ImageView>(R.id.ivRecover).setEnabled(false)
        } else {
            rootView.findViewById<ImageView>(R.id.ivRecover).setAlpha(1f)
            rootView.findViewById<Group>(R.id.recoverGroup).setEnabled(true)
            rootView.findViewById<ImageView>(R.id.ivRecover).setEnabled(true)
        }
    }

    /**
     * function1 and function2 are forwarded into the guide view's callbacks; the guide only starts
     * on the next frame via post.
     */
    fun show(view: View, function1: () -> Unit, function2: () -> Unit) {
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)
        // Read after showAtLocation, since rootView was inflated without a parent and only
        // receives layout params once the popup attaches it.
        val layoutParams = rootView.layoutParams
        layoutParams.width = ScreenUtils.getScreenWidth(RsBase.instance.application)
        layoutParams.height = ScreenUtils.getScreenHeight()
        rootView.findViewById<Group>(R.id.commonView).visibility = View.GONE
        rootView.post {
            // showBig is false only for a new project with no scan models yet; in that case
            // display view 0 is posted and shootIndex reset to 0, which later makes back post
            // display view 2.
            val showBig = !(projectViewModel.getScanModels2().isEmpty() && (projectViewModel.getProjectModelLive().value?.isNew == true))
            // The small guide is offered unless shooting is finishing or the guide flag already
            // reports it as shown.
            val showSmall = !shootViewModel.isFinishing && !guideViewModel.isPhoneShootSmallGuideShow()
            if (!showBig) {
                shootViewModel.postDisplayView(0)
                shootViewModel.shootIndex = 0
            }
            // The guide view may be absent once dismiss() has removed the children, so the call is
            // skipped through the safe call.
            rootView.findViewById<PhoneShootGuideView>(R.id.guideView)?.show(
                shootViewModel.isCapturing,
                showBig,
                showSmall,
                {
                    rootView.findViewById<Group>(R.id.commonView).visibility = View.VISIBLE
                    rootView.findViewById<ConstraintLayout>(R.id.rotateLayout).visibility = View.INVISIBLE
                    rootView.findViewById<ShootLineView>(R.id.lineView).visibility = View.GONE
                    rootView.findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
                    // Re-registers the aim-line observer only when none is attached, so a repeated
                    // callback cannot add duplicates, and resumes shooting together with it.
                    if (!shootViewModel.targetScreenPos.hasObservers()) {
                        shootViewModel.targetScreenPos.observe(lifecycleOwner) { updateAimLine(it) }
                        shootViewModel.postPauseShoot(false)
                    }
                    function1()
                },
                {
                    // Hands control back through function2, hides every overlay control, clears
                    // the aim line and pauses shooting; removeObservers also detaches the observer
                    // added in init, because both use the same owner.
                    function2()
                    rootView.findViewById<Group>(R.id.commonView).visibility = View.INVISIBLE
                    rootView.findViewById<ConstraintLayout>(R.id.rotateLayout).visibility = View.INVISIBLE
                    rootView.findViewById<ShootLineView>(R.id.lineView).visibility = View.INVISIBLE
                    rootView.findViewById<ImageView>(R.id.ivBack).visibility = View.INVISIBLE
                    updateAimLine(null)
                    shootViewModel.postSceneFragment(4)
                    shootViewModel.postPauseShoot(true)
                    shootViewModel.targetScreenPos.removeObservers(lifecycleOwner)
                },
                { play: Boolean ->
                    if (play) {
                        // The stored flag is the inverse of play: playing the small guide clears
                        // it, otherwise it is set.
                        guideViewModel.setPhoneShootSmallGuideShow(false)
                    } else {
                        guideViewModel.setPhoneShootSmallGuideShow(true)
                    }
                }
            ) {
                // Trailing callback of the guide view; it only posts display view 1.
                shootViewModel.postDisplayView(1)
            }
        }
    }


    /**
     * guide holds a screen position in x and y plus a z value that chooses between the quadrant
     * angle and a fixed sideways direction.
     */
    private fun updateAimLine(guide: Float3?) {
        if ((rootView as ViewGroup).childCount == 0) {
            return
        }
        if (aligned) {
            rootView.findViewById<ShootLineView>(R.id.lineView).visibility = View.INVISIBLE
            val tipView = rootView.findViewById<TextView>(R.id.tvTip)
            tipView.text = ""
            tipView.setBackgroundResource(R.drawable.base_bg_transparent)
            tipShown = false
            return
        }

        if (guide == null) {

            rootView.findViewById<ShootLineView>(R.id.lineView).visibility = View.INVISIBLE
            return
        }
        val mCenterX = rootView.width / 2
        val mCenterY = rootView.height / 2
        val x = guide.x
        val y = guide.y
        val z = guide.z
        val guideCenterSize = rootView.findViewById<ImageView>(R.id.img_shotIcon).height / 2
        // Distance from the screen center to the target minus half the icon height. Example:
        // center (540, 960), target (540, 660), icon 100 high: sqrt(300²) - 50 = 250.
        var distance =
            sqrt((abs(mCenterX - guide.x) * abs(mCenterX - guide.x) + abs(mCenterY - guide.y) * abs(mCenterY - guide.y)).toDouble()) - guideCenterSize
        // A shown keep-port tip takes priority, so the tip is only rewritten here while no tilt
        // hint is active.
        if (!keepPortShown) {
            if (distance > 30f) {
                val tipView = rootView.findViewById<TextView>(R.id.tvTip)
                val alignPoint = shootViewModel.shootCount.value
                // No shot yet shows the align-point text; with fewer than 3 scan models and fewer
                // than 3 files, one file selects the next-point text and any other count its
                // second variant.
                if ((alignPoint != null && alignPoint.first == 0)) {
                    tipView.text = tipView.context.getString(R.string.rs_text_phone_align_point)
                    tipView.setBackgroundResource(R.drawable.phone_bg_shoot_tip)
                } else if (projectViewModel.getScanModels2().size < 3 && shootViewModel.getShootFilesList().size < 3) {
                    if (shootViewModel.getShootFilesList().size == 1) {
                        tipView.text = tipView.context.getString(R.string.rs_text_phone_align_next_point)
                    } else {
                        tipView.text = tipView.context.getString(R.string.rs_text_phone_align_next_point_2)
                    }
                    tipView.setBackgroundResource(R.drawable.phone_bg_shoot_tip)
                } else {
                    tipView.text = ""
                    tipView.setBackgroundResource(R.drawable.base_bg_transparent)
                }
                tipShown = true
            } else {
                val tipView = rootView.findViewById<TextView>(R.id.tvTip)
                tipView.text = ""
                tipView.setBackgroundResource(R.drawable.base_bg_transparent)
                tipShown = false
            }
        }

        // guideCenterSize is subtracted a second time, so the line hides whenever the raw distance
        // is within the full icon height; e.g. raw 90 with a 50 half-height gives 40 - 50 <= 0.
        if (distance - guideCenterSize <= 0) {
            rootView.findViewById<ShootLineView>(R.id.lineView).visibility = View.INVISIBLE
            return

        } else {
            rootView.findViewById<ShootLineView>(R.id.lineView).visibility = View.VISIBLE
        }
        val animBegin: Double
        // The angle is measured from straight up with screen y growing downward: target (640, 860)
        // against center (540, 960) gives 45, the mirror point on the left -45, lower-left -135
        // and lower-right -225.
        if (z > -90 && z < 90) {
            if (x >= mCenterX && y <= mCenterY) {
                animBegin = Math.toDegrees(atan(((x - mCenterX) / (mCenterY - y)).toDouble()).toFloat().toDouble())

            } else if (x <= mCenterX && y <= mCenterY) {
                animBegin = -Math.toDegrees(atan(((mCenterX - x) / (mCenterY - y)).toDouble()).toFloat().toDouble())

            } else if (x <= mCenterX && y >= mCenterY) {
                val angle = -Math.toDegrees(atan(((y - mCenterY) / (mCenterX - x)).toDouble()).toFloat().toDouble())
                animBegin = angle - 90

            } else if (x >= mCenterX && y >= mCenterY) {
                // A target level with the center on the right divides by zero in floating point,
                // atan of Infinity gives 90, so the first branch covers that case.
                animBegin = -Math.toDegrees(atan(((x - mCenterX) / (y - mCenterY)).toDouble()).toFloat().toDouble()) - 180

            } else {
                // Reached only when a comparison fails on NaN coordinates, since the four branches
                // cover every real position.
                animBegin = 0.0

            }
        } else {
            // Outside (-90, 90) the quadrant math is skipped: z above 0 points the line at -90,
            // otherwise 90, and the length becomes half the view width.
            animBegin = if (z > 0) -90.0 else 90.0
            distance = (rootView.width / 2).toDouble()

        }

        // All three points lie on the vertical through the center, namely the center, the icon's
        // top edge and a point distance above the center; the angle is passed along for the view
        // to apply.
        rootView.findViewById<ShootLineView>(R.id.lineView).setGeometry(
            mCenterX.toFloat(),
            mCenterY.toFloat(),
            mCenterX.toFloat(),
            (mCenterY - guideCenterSize).toFloat(),
            mCenterX.toFloat(),
            mCenterY.toFloat() - distance.toFloat(),
            animBegin.toFloat()
        )
    }

    /**
     * Shrinks the shot icon from full size to zero over 80 ms, then grows it back over 40 ms; the
     * second animator is created in onAnimationEnd so the two run in sequence.
     */
    fun animate() {
        val animatorFirst = ValueAnimator.ofFloat(1f, 0f)
        animatorFirst.addUpdateListener { valueAnimator: ValueAnimator ->
            rootView.findViewById<ImageView>(R.id.img_shotIcon)?.scaleX = valueAnimator.getAnimatedValue() as Float
            rootView.findViewById<ImageView>(R.id.img_shotIcon)?.scaleY = valueAnimator.getAnimatedValue() as Float
        }
        animatorFirst.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                val animatorSecond = ValueAnimator.ofFloat(0f, 1f)
                animatorSecond.addUpdateListener { valueAnimator: ValueAnimator ->
                    rootView.findViewById<ImageView>(R.id.img_shotIcon)?.scaleX = valueAnimator.getAnimatedValue() as Float
                    rootView.findViewById<ImageView>(R.id.img_shotIcon)?.scaleY = valueAnimator.getAnimatedValue() as Float
                }
                animatorSecond.setDuration(40L)
                animatorSecond.start()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animatorFirst.setDuration(80L)
        animatorFirst.start() // 启动动画
    }


    /**
     * Returns while either animation is still running, so the frequent leanAngle updates do not
     * restart the arrow mid-animation.
     */
    fun startArrowAnimation(toDegrees: Float) {
        if (rotateAnimation != null && rotateAnimation!!.hasStarted() && !rotateAnimation!!.hasEnded()) {
            return
        }
        if (alphaAnimation != null && alphaAnimation!!.hasStarted() && !alphaAnimation!!.hasEnded()) {
            return
        }
        // Rotates the layout about its center from 0 to toDegrees over 1.5 s while the arrow fades
        // in over 1 s; a negative angle also mirrors the arrow horizontally.
        rotateAnimation = RotateAnimation(0f, toDegrees, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f).apply {
            this.duration = 1500
        }
        alphaAnimation = AlphaAnimation(0f, 1f).apply {
            this.duration = 1000
        }
        rootView.findViewById<ImageView>(R.id.ivArrow).startAnimation(alphaAnimation)
        rootView.findViewById<ConstraintLayout>(R.id.rotateLayout).startAnimation(rotateAnimation)
        if (toDegrees >= 0) {
            rootView.findViewById<ImageView>(R.id.ivArrow).scaleX = 1f
        } else {
            rootView.findViewById<ImageView>(R.id.ivArrow).scaleX = -1f
        }
    }

    /**
     * Removing all children is what makes the childCount checks in the update methods stop; any
     * exception during teardown is only printed.
     */
    fun dismiss() {
        if (popupWindow.isShowing) {
            try {
                popupWindow.dismiss()
                rootView.findViewById<PhoneShootGuideView>(R.id.guideView).clearCallbacks()
                (rootView as ViewGroup).removeAllViews()
            } catch (T: Exception) {
                T.printStackTrace()
            }
        }
    }

    /**
     * 方向矫正引导
     */
    private fun updateAngleHint(angle: Float) {
        // Checked before the childCount guard, so safe calls are used because the views may
        // already be gone.
        if (shootViewModel.pauseShootAction.value == true) {
            rootView.findViewById<ConstraintLayout>(R.id.rotateLayout)?.clearAnimation()
            rootView.findViewById<ImageView>(R.id.ivArrow)?.clearAnimation()
            rootView.findViewById<ConstraintLayout>(R.id.rotateLayout)?.visibility = View.INVISIBLE
            return
        }
        if ((rootView as ViewGroup).childCount == 0) {
            return
        }
        if (aligned) {
            resetHint()
            return
        }
        val circleAnnulusProgressBar = rootView.findViewById<CircleAnnulusProgressBar>(R.id.progressCircle)
        // A tilt beyond 10 degrees either way turns the icon yellow, shows the rotate layout and
        // keep-port tip, and starts the arrow animation with the signed angle.
        if (abs(angle) > 10f) {
            rootView.findViewById<ImageView>(R.id.img_shotIcon).setImageResource(R.drawable.shoot_icon_yellow)
            rootView.findViewById<ConstraintLayout>(R.id.rotateLayout).visibility = View.VISIBLE
            rootView.findViewById<CircleAnnulusProgressBar>(R.id.progressCircle).setPieColor(activeColor)
            val tipView = rootView.findViewById<TextView>(R.id.tvTip)
            tipView.text = tipView.context.getString(R.string.rs_text_phone_keep_port)
            tipView.setBackgroundResource(R.drawable.phone_bg_shoot_tip)
            keepPortShown = true
            startArrowAnimation(angle)
        } else {
            resetHint()
        }
        // Maps degrees to a percentage of a full turn, e.g. 36 becomes 10 and -18 becomes -5.
        circleAnnulusProgressBar.setProgress((angle * 100 / 360).toInt())
    }

    /**
     * Also clears keepPortShown, which lets updateAimLine write the tip again on its next update.
     */
    fun resetHint() {
        keepPortShown = false
        // A tip set by updateAimLine stays, so only the keep-port text is cleared here.
        if (!tipShown) {
            val tipView = rootView.findViewById<TextView>(R.id.tvTip)
            tipView.text = ""
            tipView.setBackgroundResource(R.drawable.base_bg_transparent)
        }
        rootView.findViewById<ConstraintLayout>(R.id.rotateLayout).clearAnimation()
        rootView.findViewById<ImageView>(R.id.ivArrow).clearAnimation()
        rootView.findViewById<CircleAnnulusProgressBar>(R.id.progressCircle).setPieColor(inactiveColor)
        rootView.findViewById<ImageView>(R.id.img_shotIcon).setImageResource(R.drawable.shoot_icon)
        rootView.findViewById<ConstraintLayout>(R.id.rotateLayout).visibility = View.INVISIBLE
    }

    /**
     * Both branches clear the tip; the icon stays hidden while shooting is paused even when
     * leaving the aligned state.
     */
    fun setAlignedState(aligned: Boolean) {
        if (aligned) {
            this.aligned = true
            completeCallback?.invoke()
            rootView.findViewById<ProgressBar>(R.id.shootProgress).setEnabled(true)
            rootView.findViewById<ImageView>(R.id.img_shotIcon).visibility = View.INVISIBLE
            val tipView = rootView.findViewById<TextView>(R.id.tvTip)
            tipView.text = ""
            tipView.setBackgroundResource(R.drawable.base_bg_transparent)
        } else {
            if (shootViewModel.pauseShootAction.value != true) {
                rootView.findViewById<ImageView>(R.id.img_shotIcon).visibility = View.VISIBLE
            }
            val tipView = rootView.findViewById<TextView>(R.id.tvTip)
            tipView.text = ""
            tipView.setBackgroundResource(R.drawable.base_bg_transparent)
            this.aligned = false
            rootView.findViewById<ProgressBar>(R.id.shootProgress).setEnabled(false)
        }
    }

}

// Creates view models with the fragment's module scope and binds them to the activity's store
private fun moduleViewModelFactory(fragment: BaseFragment): ViewModelProvider.Factory =
    object : ViewModelProvider.Factory {
        // Needs a public constructor taking ModuleScope and public bindStore and
        // bindCommonViewModel methods; a missing one throws NoSuchMethodException, which is not
        // caught or wrapped here.
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            try {
                val model = modelClass.getConstructor(ModuleScope::class.java)
                    .newInstance(fragment.getFragmentModuleScope())
                modelClass.getMethod("bindStore", ViewModelStore::class.java)
                    .invoke(model, fragment.requireActivity().viewModelStore)
                modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                    .invoke(model, fragment.commonViewModel)
                return model
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }
    }
