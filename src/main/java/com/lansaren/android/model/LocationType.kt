/*
 * Location kinds, each tied to a fixed integer code.
 */
package com.lansaren.android.model

enum class LocationType(val value: Int) {
    // b端AR场景
    AR(1),
    // c端当前位置
    LOCAL(2)
}
