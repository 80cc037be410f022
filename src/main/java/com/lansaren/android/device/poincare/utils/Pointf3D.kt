package com.lansaren.android.device.poincare.utils

/**
 * One point of the device's dynamic point cloud: x, y, z and a fourth component (componentCount = 4
 * floats per point in the buffers).
 */
data class Pointf3D(var x: Float, var y: Float, var z: Float, var w: Float)
