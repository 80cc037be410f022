/*
 * Plays a landscape intro video for the pan shooting guide, then hands over to the floor tip. It
 * lives inside PanShootGuideParentFragment0, and both the next and skip buttons report to
 * ShootGuideVModel, remove that parent by its tag and add PanShootGuideParentFragment1 to the
 * activity's content container. Playback follows the lifecycle: onPause releases the player and
 * clears mVideoStarted, and onResume plays again only when that flag is clear.
 */
package com.lansaren.android.module.pan.guide

import android.content.pm.ActivityInfo
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.vedio.VideoView
import com.lansaren.android.module.pan.vedio.scalable.ScalableType
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.fragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SafeClickListener
import com.ellario.android.viewmodel.ShootGuideVModel

class PanShootGuide0_2 : BaseFragment() {

    /**
     * Scoped to the activity's ViewModelStore rather than this fragment's, and created on first
     * access of shootGuideVModel, which in this class happens on the first button tap.
     */
    private val shootGuideVModelLazy: Lazy<ShootGuideVModel> = ViewModelLazy(
        ShootGuideVModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        // The model is built with fragmentModuleScope, then the activity store and
                        // common view model are injected by reflection; a missing constructor or
                        // method surfaces as its own reflection exception, since only the two
                        // below are wrapped.
                        val viewModel = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(fragmentModuleScope)
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(viewModel, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(viewModel, commonViewModel)
                        return viewModel
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }

                }
            }
        }
    )
    private val shootGuideVModel: ShootGuideVModel
        get() = shootGuideVModelLazy.value

    override fun layoutRes(): Int {
        return R.layout.pan_layout_fragment_shoot_guide2
    }

    override fun onPause() {
        super.onPause()
        stopVideo()
    }

    override fun onResume() {
        super.onResume()
        if (!mVideoStarted) {
            playVideo()
        }
    }

    /**
     * True between playVideo and stopVideo; because onPause always clears it, each resume after a
     * pause sets the URL and plays again.
     */
    private var mVideoStarted = false
    override fun onViewModelAvailable(view: View) {
        view.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {

            }
        })
        // Requests reverse landscape for the whole activity, not just this page.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        findViewById<View>(R.id.bt_next).setOnClickListener {
            shootGuideVModel.postFullScreenGuideShow(false)
            // Removing the tagged parent also removes this page, which sits in that parent's child
            // manager; the !! throws if no fragment carries that tag.
            requireActivity().supportFragmentManager.beginTransaction()
                .remove(requireActivity().supportFragmentManager.findFragmentByTag("PanShootGuideParentFragment0")!!)
                .commit()
            // Queued as a second transaction after the removal; its tag is the one
            // PanShootGuide1_0 later looks up to dismiss the tip.
            showParentFragment()
        }
        findViewById<View>(R.id.tv_skip).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Skip differs from next only here, calling markAllGuidesShown instead of posting
                // false for the full screen guide; the same floor tip still follows.
                shootGuideVModel.markAllGuidesShown()
                requireActivity().supportFragmentManager.beginTransaction()
                    .remove(requireActivity().supportFragmentManager.findFragmentByTag("PanShootGuideParentFragment0")!!)
                    .commit()
                showParentFragment()
            }
        })
    }

    private fun showParentFragment() {
        requireActivity().supportFragmentManager.beginTransaction()
            .add(R.id.content_container, PanShootGuideParentFragment1(), "PanShootGuideParentFragment1")
            .commit()
    }

    private fun playVideo() {
        mVideoStarted = true
        val videoView = findViewById<VideoView>(R.id.videoview)
        // 设置视频路径
        videoView.setUrl(
            VideoView.getAssertUrl("videos", "pan_shoot_guide_0_1_china.mp4")
            , false
        )
        // 是否循环播放
        videoView.loop = false
        //设置显示方式
        videoView.scalableType = ScalableType.CENTER_CROP
        videoView.play()
    }

    private fun stopVideo() {
        mVideoStarted = false
        val videoView = findViewById<VideoView>(R.id.videoview)
        videoView.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
