/*
 * Tracks one scan's progress through device shooting, automatic alignment, re-alignment, manual
 * alignment and deletion as a single enum value. Callers pass results from the device or the
 * alignment algorithms into the overloaded updateState methods. Each overload maps a stage or
 * algorithm state onto the matching phase and leaves the value unchanged for anything else. No
 * transition order is enforced, so whichever handled result arrives last decides the state. The
 * query methods group states into finished, finished successfully and still processing.
 */
package com.lansaren.android.module.galois.model

import androidx.annotation.Keep
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.AlignResult
import com.lansaren.android.algorithm.IncrementalAlignResult
import com.lansaren.android.algorithm.ManualAlignResult
import com.lansaren.android.device.ShootResult

@Keep
class ShootState {
    enum class State {
        UNKNOWN,

        //设备拍摄阶段
        DEVICE_SHOOT_START,
        DEVICE_SHOOT_SHOOTING,
        DEVICE_SHOOT_FAILED,
        DEVICE_SHOOT_FINISH,

        //拍摄成功但未导入阶段
        DEVICE_SHOOT_SUCCESS,
        AUTO_ALIGN_START,
        AUTO_ALIGN_FAILED,
        AUTO_ALIGN_SUCCESS,

        //已经导入了 但失败 需要重新对齐阶段
        RE_ALIGN_START,
        RE_ALIGN_FAILED,
        RE_ALIGN_SUCCESS,

        //手动对齐阶段
        MANUAL_ALIGN_START,
        MANUAL_ALIGN_FAILED,
        MANUAL_ALIGN_SUCCESS,

        //已删除
        DELETED
    }

    /**
     * Stays UNKNOWN until the first handled result or explicit transition, and no method ever sets
     * it back to UNKNOWN.
     */
    var state: State = State.UNKNOWN
        private set

    /**
     * Sets DELETED whatever the current state is, even a success state; DELETED counts as done but
     * not as successful.
     */
    fun deleteAlignFailedScan() {
        state = State.DELETED
    }

    /**
     * No FAILED state counts as done, including a failed shoot, so such a scan stays pending until
     * it succeeds in a later phase or is deleted.
     */
    fun isDone(): Boolean {
        return state == State.RE_ALIGN_SUCCESS ||
                state == State.AUTO_ALIGN_SUCCESS ||
                state == State.MANUAL_ALIGN_SUCCESS ||
                state == State.DELETED
    }

    fun isDoneWithSuccess(): Boolean {
        return state == State.RE_ALIGN_SUCCESS ||
                state == State.AUTO_ALIGN_SUCCESS ||
                state == State.MANUAL_ALIGN_SUCCESS
    }

    /**
     * True only from the end of shooting until automatic alignment reports failure or success;
     * re-alignment and manual-alignment phases never count.
     */
    fun isInProcessData(): Boolean {
        return state == State.DEVICE_SHOOT_FINISH
                || state == State.DEVICE_SHOOT_SUCCESS
                || state == State.AUTO_ALIGN_START
    }

    /**
     * DEVICE_SHOOT_FINISH is reachable only through this call, because a DONE shoot stage sets
     * DEVICE_SHOOT_SUCCESS instead.
     */
    fun setShootFinishState() {
        state = State.DEVICE_SHOOT_FINISH
    }

    /**
     * Any stage other than STARTED, SHOOTING, FAILED or DONE falls into the empty else branch and
     * keeps the current state.
     */
    fun updateState(shootResult: ShootResult) {
        when (shootResult.stage) {
            ShootResult.Stage.STARTED -> {
                state = State.DEVICE_SHOOT_START
            }

            ShootResult.Stage.SHOOTING -> {
                state = State.DEVICE_SHOOT_SHOOTING
            }

            ShootResult.Stage.FAILED -> {
                state = State.DEVICE_SHOOT_FAILED
            }

            ShootResult.Stage.DONE -> {
                state = State.DEVICE_SHOOT_SUCCESS
            }

            else -> {

            }
        }
    }

    /**
     * Incremental results drive only the AUTO_ALIGN states.
     */
    fun updateState(alignResult: IncrementalAlignResult) {
        when (alignResult.algorithmState) {
            AlgorithmState.Started -> {
                state = State.AUTO_ALIGN_START
            }

            AlgorithmState.Failed -> {
                state = State.AUTO_ALIGN_FAILED
            }

            AlgorithmState.Success -> {
                state = State.AUTO_ALIGN_SUCCESS
            }

            else -> {
            }
        }
    }

    fun updateState(manualAlignResult: ManualAlignResult) {
        when (manualAlignResult.algorithmState) {
            AlgorithmState.Started -> {
                state = State.MANUAL_ALIGN_START
            }

            AlgorithmState.Failed -> {
                state = State.MANUAL_ALIGN_FAILED
            }

            AlgorithmState.Success -> {
                state = State.MANUAL_ALIGN_SUCCESS
            }

            else -> {
            }
        }
    }

    /**
     * A plain AlignResult maps to the RE_ALIGN states; Kotlin picks the overload by the argument's
     * static type, and that type decides which phase is set.
     */
    fun updateState(reAlignResult: AlignResult) {
        when (reAlignResult.algorithmState) {
            AlgorithmState.Started -> {
                state = State.RE_ALIGN_START
            }

            AlgorithmState.Failed -> {
                state = State.RE_ALIGN_FAILED
            }

            AlgorithmState.Success -> {
                state = State.RE_ALIGN_SUCCESS
            }

            else -> {
            }
        }
    }

    override fun toString(): String {
        return "ShootState(state=$state)"
    }
}
