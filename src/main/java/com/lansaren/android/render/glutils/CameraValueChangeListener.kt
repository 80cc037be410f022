/*
 * Reports yaw and pitch changes through separate callbacks.
 */
package com.lansaren.android.render.glutils

/**
 * 相机参数显示监听接口
 */
interface  CameraValueChangeListener {
    fun onYawChanged(yaw: Float)
    fun onPitchChanged(pitch: Float)
}
