/*
 * Defines a closed set of close-up message types under PoincareOtherMessage, so a when over
 * PoincareCloseUpMassage can be exhaustive; the preview, capture and sync events each carry state
 * strings, and most report a transition as old and new state.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

/**
 * Keeps these classes from being removed or renamed by code shrinking.
 */
@Keep
sealed class PoincareCloseUpMassage : PoincareOtherMessage() {
    data class PreviewFrameArriver(val state: String) : PoincareCloseUpMassage()
    data class PreviewStateChanged(
        val oldState: String,
        val newState: String,
        val errorCode: Int,
        val message: String
    ) : PoincareCloseUpMassage()

    /**
     * 单张点位捕获状态变更时调用
     */
    data class CaptureStateChanged(
        val oldState: String,
        val newState: String,
        val index: Int,
        val timestamp: Long,
        val position: DoubleArray?,
        val rotate: DoubleArray?,
        val errorCode: Int,
        val message: String
    ) : PoincareCloseUpMassage()

    /**
     * 每张详情点位同步上传成功后回调
     */
    data class CloseupPhotoSynchronizedResult(
        val oldState: String,
        val newState: String,
        val scanId: String,
        val index: Int,
        val timestamp: Long,
        val position: DoubleArray?,
        val rotate: DoubleArray?,
        val key: String,
        val photoPath: String,
        val allCount: Int,
        val errorCount: Int
    ) : PoincareCloseUpMassage()
}
