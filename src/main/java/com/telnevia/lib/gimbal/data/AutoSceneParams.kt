package com.telnevia.lib.gimbal.data

/**
 * Builds a list of equal per-interval angle increments for one axis through appendStep.
 */
class AutoSceneParams {
    /**
     * 起始角度
     */
    var startAngle = 0

    /**
     * 是否最后一步
     */
    var last = false

    /**
     * 运行轴
     */
    var axis = 0

    /**
     * 角度集合
     */
    val steps = ArrayList<Int>()

    /**
     * 指令发送间隔
     */
    var stepInterval = 50

    /**
     * 生成step
     */
    fun appendStep(deg: Int, time: Int) {
        // Integer division: time 1000 at interval 50 gives 20 steps, and any time under 50 gives
        // 0.
        val stepCount = time / stepInterval
        // The remainder is dropped, so 90 over 20 steps adds 4 each; zero steps throws
        // ArithmeticException.
        val rate: Int = deg / stepCount
        for (i in 0 until stepCount) {
            steps.add(rate)
        }
    }
}
