/*
 * Describes one camera brand by its numeric id, with a list of its cameras and a firmware type
 * that stays -1 until it is set. The companion constants hold the known brand ids, and @Keep keeps
 * the class through code shrinking.
 */
package com.telnevia.lib.gimbal.entity

import androidx.annotation.Keep

@Keep
class CameraBrand(
    val id: Int
) {

    /**
     * 对应的云台固件型号
     */
    var firmwareType: Int = -1

    val cameras = ArrayList<CameraInfo>()

    companion object {
        /**
         * 品牌id
         */
        const val BRAND_ID_GOPRO: Int = 0x01
        const val BRAND_ID_HISILICON: Int = 0x02
        const val BRAND_ID_SONY: Int = 0x03
        const val BRAND_ID_PANASONIC: Int = 0x04 //松下
        const val BRAND_ID_CANON: Int = 0x05 //佳能
        const val BRAND_ID_SJCAM: Int = 0x06 //山狗
        const val BRAND_ID_YI: Int = 0x07 //YI
    }

}
