/*
 * Names the two shooting sources a caller can choose between.
 */
package com.lansaren.android.structure.model

enum class ShootType {
    //全景相机
    CAMERA,
    //设备
    DEVICE
}
