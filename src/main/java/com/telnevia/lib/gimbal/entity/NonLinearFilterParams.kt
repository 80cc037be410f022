package com.telnevia.lib.gimbal.entity

/**
 * 非线性滤波器参数：在FilterParams之上加增益。filter中period·gain作为fhan的h，决定线性区宽度。
 */
class NonLinearFilterParams(var gain: Float) : FilterParams()
