/*
 * Reports a phone shoot stage for a project and scan, with a score (-1 when none), an optional
 * exception, and whether the panorama and depth images came from the server. Its hand-written
 * equals, hashCode and toString cover all six fields.
 */
package com.lansaren.android.device

import com.lansaren.android.model.RsException

class PhoneShootResult(
    val state: State,
    val projectId: String,
    val scanId: String,
    val score: Float = -1.0f,
    val exception: RsException? = null,
    /**
     * 全景图和深度图是否来自服务端
     * */
    val panoAndDepthFromServer: Boolean = false
) {
    /**
     * START_SHOOT begins 3D reconstruction. OSC_PIC_GENERATE means synthesis and local upload are
     * done, so local images can be deleted or handled further.
     */
    enum class State {
        START_SHOOT, //开始三维重建
        CANCEL_SHOOT,
        FINISH_SHOOT,
        OSC_PIC_GENERATE, //osc合成完成 + 本地图片上传完成，可以删除本地图片或者进行其他操作
        FAILED
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PhoneShootResult) return false

        if (state != other.state) return false
        if (projectId != other.projectId) return false
        if (scanId != other.scanId) return false
        // Float compareTo treats NaN as equal to NaN and keeps -0.0f apart from 0.0f, which
        // matches score.hashCode().
        if (score.compareTo(other.score) != 0) return false
        if (exception != other.exception) return false
        if (panoAndDepthFromServer != other.panoAndDepthFromServer) return false

        return true
    }

    override fun hashCode(): Int {
        var result = state.hashCode()
        result = 31 * result + projectId.hashCode()
        result = 31 * result + scanId.hashCode()
        result = 31 * result + score.hashCode()
        result = 31 * result + (exception?.hashCode() ?: 0)
        // The flag adds 1 when true and 0 when false; for example, two otherwise equal results
        // differ in hash by exactly 1 on that last step.
        result = 31 * result + (if (panoAndDepthFromServer) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "PhoneShootResult(state=$state, projectId=$projectId, scanId=$scanId, score=$score, rsException=$exception, isPanoAndDepthFromServer=$panoAndDepthFromServer)"
    }


}
