package com.telnevia.lib.gimbal.data

/**
 * 自定义参数，当前的哪套参数，航向轴，横滚轴，俯仰轴的电机力度
 * @property index 当前的是那一套参数
 * @property course 航向轴的力度
 * @property pitch 俯仰轴的力度
 * @property roll 横滚轴的力度
 */
data class CustomMotorStrength(var index: Int, var course: Int, var pitch: Int, var roll: Int)
