/*
 * Keeps one WideCameraHelper per RsScope in a companion-object map. Each helper holds a camera
 * list, a fixed preview size and fixed overlap ratios. The companion also writes overlap and row
 * settings under the same SPUtils keys that PanWideCameraHelper reads when it starts.
 */
package com.lansaren.android.module.pan.phone.utils

import android.util.Size
import com.lansaren.android.module.pan.camera.CameraModel
import com.lansaren.android.utils.RsScope
import com.lansaren.android.utils.SPUtils

class WideCameraHelper {
    /**
     * 所有相机信息
     */
    val cameraModels: MutableList<CameraModel> = ArrayList()
    /**
     * The same list object as cameraModels, exposed read-only, so additions to cameraModels show
     * up here.
     */
    val cameraList: List<CameraModel> = cameraModels

    /**
     * 相机预览分辨率
     */
    val previewSize: Size = Size(2224, 1448)

    /**
     * 超广角为 相邻图片水平方向重叠区域比例
     */
    val hCover: Float = 0.30f

    /**
     * 超广角为 相邻图片垂直方向重叠区域比例
     */
    val vCover: Float = 0.30f

    companion object {
        private val instances: MutableMap<RsScope, WideCameraHelper> = mutableMapOf()

        fun destroy(scope: RsScope) {
            instances.remove(scope)
        }

        /**
         * Returns null for a scope that was never put or has been destroyed.
         */
        fun get(scope: RsScope): WideCameraHelper? {
            return instances[scope]
        }

        /**
         * Any helper already stored for the scope is dropped and replaced.
         */
        fun put(scope: RsScope, wideCameraHelper: WideCameraHelper) {
            instances.remove(scope)
            instances[scope] = wideCameraHelper
        }

        fun updateHCover(value: Float) {
            SPUtils.put("panWideCameraHCover", value)
        }

        fun updateVCover(value: Float) {
            SPUtils.put("panWideCameraVCover", value)
        }

        fun updateRow(value: Int) {
            SPUtils.put("panWideCameraRow", value)
        }
    }
}
