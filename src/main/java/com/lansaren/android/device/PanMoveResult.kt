/*
 * Progress report for moving through a list of pan angles: the planned angles, the angle just
 * reached, a state, an optional callback to resume, and an exception on failure. equals and
 * hashCode cover all six fields, including the mutable forInstallInspection flag.
 */
package com.lansaren.android.device

import com.lansaren.android.model.AngleEntity
import com.lansaren.android.model.RsException

class PanMoveResult(
    val angles: List<AngleEntity>,
    val angleMoved: AngleEntity?,
    val state: State,
    val continueAction: (() -> Unit)? = null,
    val exception: RsException? = null,
    var forInstallInspection: Boolean = false
) {




    enum class State {
        STARTED,

        BEGIN_ONCE,

        /**
         * 角度移动中
         * */
        MOVING,

        /**
         * 拍摄失败，会在exception中给出错误的类型和error
         * */
        FAILED,

        /**
         * 拍摄完成
         * */
        FINISHED
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PanMoveResult) return false

        // Lists compare element by element, so equality depends on how AngleEntity defines equals.
        if (angles != other.angles) return false
        if (angleMoved != other.angleMoved) return false
        if (state != other.state) return false
        // continueAction is a function object that is compared by reference, so two results
        // holding separate lambda instances compare unequal even if the lambdas do the same thing.
        if (continueAction != other.continueAction) return false
        if (exception != other.exception) return false
        if (forInstallInspection != other.forInstallInspection) return false

        return true
    }

    override fun hashCode(): Int {
        var result = angles.hashCode()
        result = 31 * result + (angleMoved?.hashCode() ?: 0)
        result = 31 * result + state.hashCode()
        result = 31 * result + (continueAction?.hashCode() ?: 0)
        result = 31 * result + (exception?.hashCode() ?: 0)
        // forInstallInspection is a var, so changing it after the result is stored in a hash set
        // or map changes its hash, and the entry can no longer be found there.
        result = 31 * result + (if (forInstallInspection) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "PanMoveResult(angles=$angles, angleMoved=$angleMoved, state=$state, continueAction=$continueAction, rsException=$exception, isForInstallInspection=$forInstallInspection)"
    }


}
