/*
 * Pairs a down or up touch action with the scan id it concerns.
 */
package com.lansaren.android.render.models

class OnPointCloudTouchEvent(val action: Action, val scanId: String) {
    enum class Action {
        DOWN,
        UP,
    }
}
