/*
 * Hosts a reverse-landscape shooting screen built from stacked fragments: render, base shoot, pan
 * shoot and a Flutter fragment. It observes view model live data to launch a guide activity, show
 * a countdown guide fragment and forward an align point to the select-align model. Results coming
 * back from that guide activity add further guide fragments or close the screen. Public methods
 * animate a tip card in and out. All four view models come from this activity's viewModelStore
 * through a reflective factory that hands each one the module scope, the store and the common view
 * model.
 */
package com.lansaren.android.module.pan

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.dp
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.fragments.BaseParentShootFrag
import com.lansaren.android.module.pan.fragments.BaseShootFlutterFrag
import com.lansaren.android.module.pan.fragments.PanShootFrag
import com.lansaren.android.module.pan.guide.CountDownGuideFrag
import com.lansaren.android.module.pan.guide.PanShootGuideParentFragment0
import com.lansaren.android.module.pan.guide.PanShootGuideParentFragment1
import com.lansaren.android.module.pan.guide.PanShootGuideStarterActivity
import com.lansaren.android.render.RenderFragment
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.setViewGone
import com.lansaren.android.showView
import com.lansaren.android.structure.getActivityModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.StatusBarUtil
import com.lansaren.android.view.frameanimation.FrameAnimation
import com.lansaren.android.view.frameanimation.FrameAnimationView
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.SelectAlignVModel
import com.ellario.android.viewmodel.ShootGuideVModel

class PanShootActivity : BaseCommonShootActivity() {

    override fun getLayoutId(): Int {
        return R.layout.pan_layout_activity_shoot
    }

    /**
     * Branches on resultCode only, so the requestCode (this.hashCode(), set in startGuideStarter)
     * is never checked, and any other result code does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            3532159 -> {
                // Guides are marked as all shown before PanShootGuideParentFragment1 is added on
                // top of content_container.
                shootGuideModel.markAllGuidesShown()
                supportFragmentManager.beginTransaction()
                        .add(R.id.content_container, PanShootGuideParentFragment1(), "PanShootGuideParentFragment1")
                        .commit()
            }
            3377907 -> {
                supportFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.theme_bottom_move_in, R.anim.theme_bottom_move_out, R.anim.theme_bottom_move_in, R.anim.theme_bottom_move_out)
                        .add(R.id.content_container, PanShootGuideParentFragment0(), "PanShootGuideParentFragment0")
                        .commit()
            }
            -1111243300 -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requested before super.onCreate so the orientation is in place from the start of
        // creation.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE

        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBar(this, null)
        //隐藏状态栏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // commitNow attaches these three fragments synchronously, so they exist before the
        // observers below are registered.
        supportFragmentManager.beginTransaction()
                .add(R.id.frag_render, RenderFragment())
                .add(R.id.frag_shoot_base, BaseParentShootFrag())
                .add(R.id.frag_shoot_pan, PanShootFrag())
                .commitNow()
        // Each observer is tied to this activity's lifecycle, and each handler acts only on a true
        // or non-empty value.
        shootGuideModel.getFullScreenGuideShowLive().observe(this) { startGuideStarter(it) }
        commonShootModel.countdownGuideAction.observe(this) { showCountDownGuide(it) }
        renderModel.beAlignPoint.observe(this) { handleReferredScanId(it) }
        renderModel.setBackFloatVisible(true)
        // The tip animation is configured once here, at 40 ms per frame and looping forever;
        // playback starts only in showShootTip.
        val frameAnim = findViewById<FrameAnimationView>(R.id.fav_shoot_tip_2)
        frameAnim.setFrameInterval(40)
        frameAnim.setRepeatMode(FrameAnimation.RepeatMode.INFINITE)
        frameAnim.setScaleType(FrameAnimation.ScaleType.CENTER_INSIDE)
        // Added synchronously, and without an exception if the state has already been saved.
        supportFragmentManager.beginTransaction().add(R.id.frag_shoot_flutter, BaseShootFlutterFrag(), "BaseShootFlutterFrag").commitNowAllowingStateLoss()
    }

    override fun onDestroy() {
        // Clears the store that every view model here was bound to through moduleViewModelFactory,
        // before the base class tears down.
        viewModelStore.clear()
        super.onDestroy()
    }

    //-------------------------------------public-------------------------------------
    fun showShootTip() {
        // Reveals the blank view, starts the looping asset animation and sets the card to VISIBLE.
        // It then runs three 300 ms animators on the card: alpha 0→1, translationY dp(10)→0 and
        // scale 0.8→1.
        findViewById<View>(R.id.v_blank).showView()
        findViewById<FrameAnimationView>(R.id.fav_shoot_tip_2).playAnimationFromAssets("galois_shoot_loading_2")
        val topTip2 = findViewById<CardView>(R.id.cv_shoot_tip_2).apply { visibility = View.VISIBLE }
        // 透明度动画
        val alphaAnimator = ObjectAnimator.ofFloat(topTip2, "alpha", 0.0f, 1.0f).apply {
            //从0到1
            duration = 300
        }
        // 位移动画
        val translationAnimator = ObjectAnimator.ofFloat(topTip2, "translationY", dp(10).toFloat(), dp(0).toFloat()).apply {
            duration = 300
        }
        // 缩放动画（使用PropertyValuesHolder）
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.0f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.0f)
        val scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(topTip2, scaleX, scaleY).apply {
            duration = 300
        }

        // play(...).with(...).with(...) starts all three animators at the same moment, so the card
        // fades, rises and grows together.
        AnimatorSet().apply {
            play(alphaAnimator).with(translationAnimator).with(scaleAnimator)
        }.start()
    }

    fun hideShootTip() {
        // The blank view and the frame animation are cleared even when the card is not visible and
        // the method returns early.
        findViewById<View>(R.id.v_blank).setViewGone()
        findViewById<FrameAnimationView>(R.id.fav_shoot_tip_2)!!.stopAnimation()
        val topTip2 = findViewById<CardView>(R.id.cv_shoot_tip_2)
        // Visibility is left VISIBLE after the fade-out, so after a hide the card stays VISIBLE
        // but transparent, shifted down by dp(10) and scaled to 0.8.
        if (topTip2.visibility != View.VISIBLE) {
            return
        }

        // 透明度动画
        val alphaAnimator = ObjectAnimator.ofFloat(topTip2, "alpha", 1.0f, 0.0f).apply {
            //从1到0
            duration = 300
        }
        // 位移动画
        val translationAnimator = ObjectAnimator.ofFloat(topTip2, "translationY", dp(0).toFloat(), dp(10).toFloat()).apply {
            duration = 300
        }
        // 缩放动画（使用PropertyValuesHolder）
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.8f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.8f)
        val scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(topTip2, scaleX, scaleY).apply {
            duration = 300
        }

        AnimatorSet().apply {
            play(alphaAnimator).with(translationAnimator).with(scaleAnimator)
        }.start()
    }

    //-------------------------------------private-------------------------------------
    private fun startGuideStarter(show: Boolean) {
        // The activity's hash code is the request code; what comes back is handled by resultCode
        // in onActivityResult.
        if (show) {
            startActivityForResult(Intent(this, PanShootGuideStarterActivity::class.java), this.hashCode())
        }
    }

    private fun showCountDownGuide(show: Boolean) {
        if (show) {
            // The same bottom slide animations are used for enter, exit, pop-enter and pop-exit,
            // so the guide slides up and back down.
            supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.theme_bottom_move_in, R.anim.theme_bottom_move_out, R.anim.theme_bottom_move_in, R.anim.theme_bottom_move_out)
                    .add(R.id.content_container, CountDownGuideFrag(), "CountDownGuideFrag")
                    .commit()
        }
    }

    private fun handleReferredScanId(referredScanId: String?) {
        // Forwards referredScanId only when it is non-empty and renderModel.selectedPoint also
        // holds a non-empty value. For example, "" returns at once, and "a" with a null
        // selectedPoint returns at the elvis operator.
        if (TextUtils.isEmpty(referredScanId)) {
            return
        }
        val alignCandidateId = renderModel.selectedPoint.value ?: return
        if (TextUtils.isEmpty(alignCandidateId)) {
            return
        }
        // Set the point to be aligned
        selectAlignModel.setBeAlignedPoint(referredScanId!!)
    }

    // Creates view models through their ModuleScope constructor and binds them to this activity's store and common view model
    private fun moduleViewModelFactory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        // The model class must have a public constructor taking ModuleScope and public
        // bindStore(ViewModelStore) and bindCommonViewModel(CommonViewModel) methods. Only
        // InstantiationException and IllegalAccessException are wrapped in RuntimeException;
        // NoSuchMethodException or InvocationTargetException pass through as thrown.
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            try {
                val model = modelClass.getConstructor(ModuleScope::class.java)
                        .newInstance(this@PanShootActivity.getActivityModuleScope())
                // Binding runs right after construction and before the model is returned to the
                // provider, so callers only ever receive a bound instance.
                modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(model, viewModelStore)
                modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java).invoke(model, commonViewModel)
                return model
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }
    }

    //-------------------------------------viewModels-------------------------------------
    private val renderModel: RenderViewModel by ViewModelLazy(RenderViewModel::class, { viewModelStore }, { moduleViewModelFactory() })
    /**
     * Like renderModel above, these resolve against this activity's viewModelStore with the
     * reflective factory. selectAlignModel is public so code outside this class can reach it.
     */
    val selectAlignModel: SelectAlignVModel by ViewModelLazy(SelectAlignVModel::class, { viewModelStore }, { moduleViewModelFactory() })
    private val commonShootModel: CommonShootVModel by ViewModelLazy(CommonShootVModel::class, { viewModelStore }, { moduleViewModelFactory() })
    private val shootGuideModel: ShootGuideVModel by ViewModelLazy(ShootGuideVModel::class, { viewModelStore }, { moduleViewModelFactory() })
}
