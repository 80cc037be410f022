/*
 * Runtime flags that any code can read but only this module can write.
 */
package com.telnevia.lib.gimbal.data

class State {
    var isContinuousShooting: Boolean = false
        internal set
    var isJoystickPushing: Boolean = false
        internal set
}
