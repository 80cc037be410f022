/*
 * Adds to the shared Properties the UUID type, name patterns for regular and upgrade mode, and
 * product type bytes; clone returns the BleProperties type.
 */
package com.telnevia.lib.gimbal.ble

import androidx.annotation.Keep
import com.telnevia.lib.gimbal.property.Properties

@Keep
class BleProperties : Properties() {
    /**
     * uuid的类型
     */
    var uuidType = 0

    /**
     * 在常规模式下的名称正则表达式
     */
    var bleNameRegex = ""

    /**
     * 在升级模式下的名称正则表达式
     */
    var otaNameRegex = ""

    /**
     * 真正的产品类型，由读取到的数据中第五、六字节组成
     */
    var realProductType: IntArray = intArrayOf()

    public override fun clone(): BleProperties {
        return super.clone() as BleProperties
    }
}
