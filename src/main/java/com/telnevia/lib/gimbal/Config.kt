/*
 * Holds tunable settings for request timing, resends, joystick handling and parsing, each with a
 * default value; Gimbal starts with a default instance and replaces it with the one a plugged
 * Communicator returns from config().
 */
package com.telnevia.lib.gimbal

import androidx.annotation.Keep

@Keep
open class Config {
    /**
     * 发送Request至超时等待完成的时间
     */
    @get:Keep
    var requestTimeoutMillis = -1

    /**
     * 默认无Response的命令的发送次数
     */
    @Keep
    var defaultNoResponseCmdSendTimes = 4

    /**
     * 执行完Set类命令后延多长时间再执行Query类命令，单位毫秒
     */
    @Keep
    var queryDelayMillisAfterSet = 200

    /**
     * 超时后补发新请求的时间间隔，单位毫秒
     */
    @Keep
    var resendIntervalWhenTimeout = 300

    /**
     * 控制摇杆时，自动结束控制
     */
    @Keep
    var isJoystickControlAutoEndingEnabled = true

    /**
     * 解析命令时，按字节解析
     */
    @Keep
    var isParseByBytes = true

    /**
     * 摇杆选择事件触发的阈值
     */
    @Keep
    val joystickSelectionEventThreshold = arrayOf(180, 400)
}
