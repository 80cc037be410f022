/*
 * Second-order tracker that pulls out toward the target with stiffness rate squared and damping
 * 2·rate, using explicit Euler steps.
 */
package com.telnevia.lib.gimbal.entity

/**
 * 线性平方滤波器
 */
internal class LinearTDFilter(params: FilterParams) : TDFilter<FilterParams>(params) {
    override fun filter(target: Float) {
        val rr = params.rate * params.rate
        val u = -rr * (params.out - target) - 2f * params.rate * params.diff
        params.out += params.period * params.diff
        params.diff += u * params.period
    }
}
