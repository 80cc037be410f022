/*
 * Shows one page of a pan device setup guide that plays a looping instruction video chosen by
 * device type. When its view is ready it locks the activity into reverse landscape, detects
 * whether the device is G1 or G2, and wires the next and skip buttons to post "nextGuide" or
 * "skipGuide" results on the parent fragment manager for whatever listener is registered there.
 * Playback is tied to the lifecycle: onResume starts the video when videoStarted is false, and
 * onPause stops it and clears the flag so the next resume starts it again.
 */
package com.lansaren.android.module.pan.guide

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.utils.PanDeviceType
import com.lansaren.android.module.pan.utils.PanDeviceTypeDetector
import com.lansaren.android.module.pan.vedio.VideoView
import com.lansaren.android.module.pan.vedio.scalable.ScalableType
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.utils.SafeClickListener
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * Pan 设备入网  开始扫描导览 0 - 1
 */
class PanShootGuide0_1 : BaseFragment() {

    /**
     * Set by playGuideVideo and cleared by stopGuideVideo, so onResume never starts playback while
     * it is already marked as running.
     */
    private var videoStarted = false
    /**
     * Set to G1 in init and replaced by the detector in onViewModelAvailable; any playback before
     * that uses the G1 video.
     */
    private var deviceType: PanDeviceType

    init {
        AppMethodBeat.i(140312)
        deviceType = PanDeviceType.G1
        AppMethodBeat.o(140312)
    }

    override fun layoutRes(): Int {
        return R.layout.pan_layout_fragment_shoot_guide1
    }

    override fun onDestroyView() {
        AppMethodBeat.i(140343)
        super.onDestroyView()
        AppMethodBeat.o(140343)
    }

    override fun onViewModelAvailable(view: View) {
        AppMethodBeat.i(140324)

        // 阻止手势事件穿透
        view.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                AppMethodBeat.i(130965)
                // 空实现，只是为了阻止事件穿透
                AppMethodBeat.o(130965)
            }
        })

        // 强制保持横屏状态
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)

        // 检测设备类型
        deviceType = PanDeviceTypeDetector.detectDeviceType()

        // Only the result key tells the parent what to do; the attached Bundle is always empty.
        findViewById<View>(R.id.bt_next).setOnClickListener { v ->
            AppMethodBeat.i(140342)
            parentFragmentManager.setFragmentResult("nextGuide", Bundle())
            AppMethodBeat.o(140342)
        }
        findViewById<View>(R.id.tv_skip).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                AppMethodBeat.i(107124)
                parentFragmentManager.setFragmentResult("skipGuide", Bundle())
                AppMethodBeat.o(107124)
            }
        })

        AppMethodBeat.o(140324)
    }

    fun playGuideVideo() {
        AppMethodBeat.i(140333)
        videoStarted = true

        // 根据设备类型获取对应的视频文件名
        val videoFileName = when (deviceType) {
            PanDeviceType.G1 -> "pan_setup1.mp4"
            PanDeviceType.G2 -> "pan_setup1_G2.mp4"
        }

        val videoView = requireView().findViewById<VideoView>(R.id.videoview)
        // The source is built from the "videos" asset folder plus the file name chosen above, e.g.
        // "pan_setup1_G2.mp4" for a G2 device.
        videoView.setUrl(VideoView.getAssertUrl("videos", videoFileName), false)
        videoView.loop = true
        videoView.scalableType = ScalableType.CENTER_CROP
        videoView.play()

        AppMethodBeat.o(140333)
    }

    override fun onResume() {
        AppMethodBeat.i(140329)
        super.onResume()
        // After a pause has cleared the flag, coming back to this page plays the video again from
        // here.
        if (!videoStarted) {
            playGuideVideo()
        }
        AppMethodBeat.o(140329)
    }

    fun stopGuideVideo() {
        AppMethodBeat.i(140335)
        videoStarted = false
        // requireView is safe in this path because onPause always runs before onDestroyView, while
        // the view still exists.
        requireView().findViewById<VideoView>(R.id.videoview).release()
        AppMethodBeat.o(140335)
    }

    override fun onPause() {
        AppMethodBeat.i(140325)
        super.onPause()
        stopGuideVideo()
        AppMethodBeat.o(140325)
    }
}
