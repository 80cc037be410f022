/*
 * Tracks the target by feeding fhan's acceleration into Euler steps, with fhan's step length
 * scaled by gain.
 */
package com.telnevia.lib.gimbal.entity

/**
 * 三阶非线性滤波器
 */
internal class NonLinearTDFilter(params: NonLinearFilterParams) : TDFilter<NonLinearFilterParams>(params) {
    override fun filter(target: Float) {
        val delta = fhan(params.out - target, params.diff, params.rate, params.period * params.gain)
        params.out += params.period * params.diff
        params.diff += params.period * delta
    }
}
