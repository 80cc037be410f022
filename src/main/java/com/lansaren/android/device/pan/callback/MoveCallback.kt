/*
 * Listener for a movement: live angle lists go to onAnglesUpdated, each reached target angle to
 * onTargetReached, success to onComplete and failure to onError.
 */
package com.lansaren.android.device.pan.callback

import com.lansaren.android.model.AngleEntity
import com.lansaren.android.model.RsException

interface MoveCallback {
    /**
     * 角度实时更新回调
     */
    fun onAnglesUpdated(angles: List<AngleEntity>)

    /**
     * 到达目标角度回调
     */
    fun onTargetReached(
        angles: List<AngleEntity>, angle: AngleEntity, reachedCallback: (() -> Unit)?
    )

    /**
     * 移动完成回调
     */
    fun onComplete()

    /**
     *  移动失败
     */
    fun onError(error: RsException)
}
