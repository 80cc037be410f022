/*
 * Reports a panorama shoot stage for a project and scan, with optional score, gimbal status,
 * algorithm error code and quality-check outcome. The defaults mean no score (-1), RIGHT gimbal
 * status, error code 0, an OK check, 0.0 orientation and an empty error json. Equality compares
 * every field, and hashing mixes each of them with factor 31.
 */
package com.lansaren.android.device

import com.lansaren.android.algorithm.GimbalOperationStatus
import com.lansaren.android.algorithm.PanoramaQualityCheckResult
import com.lansaren.android.model.RsException

class PanShootResult(
    val state: State,
    val projectId: String,
    val scanId: String,
    val score: Float = -1f,
    val gimbalOperationState: GimbalOperationStatus = GimbalOperationStatus.RIGHT,
    val exception: RsException? = null,
    val algorithmErrorCode: Int? = 0,
    val qualityCheckResult: PanoramaQualityCheckResult = PanoramaQualityCheckResult.OK,
    val qualityErrorOrientation: Double = 0.0,
    val qualityCheckErrorJson: String = "",
) {
    /**
     * The three stages are recording interaction info, a low pic ready for the map, and OSC
     * synthesis plus local upload done.
     */
    enum class State {
        RECORD_INFO, //开始上报交互信息
        LOW_PIC_GENERATE, //low pic生成完毕，可以在地图上显示
        OSC_PIC_GENERATE //osc合成完成 + 本地图片上传完成，可以删除本地图片
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PanShootResult) return false

        if (state != other.state) return false
        if (projectId != other.projectId) return false
        if (scanId != other.scanId) return false
        // compareTo is used instead of ==, so NaN equals NaN and 0.0f differs from -0.0f. This
        // matches Float.hashCode, keeping equals and hashCode consistent.
        if (score.compareTo(other.score) != 0) return false
        if (gimbalOperationState != other.gimbalOperationState) return false
        if (exception != other.exception) return false
        // null and the default 0 are unequal here, yet both add 0 to the hash, so they collide
        // without breaking the contract.
        if (algorithmErrorCode != other.algorithmErrorCode) return false
        if (qualityCheckResult != other.qualityCheckResult) return false
        // Double uses the same compareTo rule as score.
        if (qualityErrorOrientation.compareTo(other.qualityErrorOrientation) != 0) return false
        if (qualityCheckErrorJson != other.qualityCheckErrorJson) return false

        return true
    }

    override fun hashCode(): Int {
        var result = state.hashCode()
        result = 31 * result + projectId.hashCode()
        result = 31 * result + scanId.hashCode()
        result = 31 * result + score.hashCode()
        result = 31 * result + gimbalOperationState.hashCode()
        result = 31 * result + (exception?.hashCode() ?: 0)
        result = 31 * result + (algorithmErrorCode?.hashCode() ?: 0)
        result = 31 * result + qualityCheckResult.hashCode()
        result = 31 * result + qualityErrorOrientation.hashCode()
        result = 31 * result + qualityCheckErrorJson.hashCode()
        return result
    }

    override fun toString(): String {
        return "PanShootResult(state=$state, projectId=$projectId, scanId=$scanId, score=$score, gimbalOperationState=$gimbalOperationState, rsException=$exception, algorithmErrorCode=$algorithmErrorCode, qualityCheckResult=$qualityCheckResult, qualityErrorOrientation=$qualityErrorOrientation, qualityCheckErrorJson=$qualityCheckErrorJson)"
    }


}
