/*
 * Extends Property with keepSendingTimes, which defaults to 14.
 */
package com.telnevia.lib.gimbal.property

class JoystickRollControlProperty : Property() {
    /**
     * 保持x次为0时停止发送指令
     */
    var keepSendingTimes = 14
}
