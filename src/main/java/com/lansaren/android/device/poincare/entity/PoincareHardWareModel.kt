/*
 * Holds hardware details as four late-initialised strings, with equality, hashing and toString all
 * built from every field.
 */
package com.lansaren.android.device.poincare.entity

/**
 * Hardware information.
 */
class PoincareHardWareModel {
    /**
     * All four must be set before equals, hashCode or toString is called, or reading an unset one
     * throws UninitializedPropertyAccessException.
     */
    lateinit var vendor                   : String // 供应商
    lateinit var model                   : String // 型号
    lateinit var driver                    : String // 驱动
    lateinit var mac                  : String // 地址

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is PoincareHardWareModel) return false
        if(vendor != other.vendor) return false
        if(model != other.model) return false
        if(driver != other.driver) return false
        if(mac != other.mac) return false
        return true
    }

    override fun hashCode(): Int {
        // Fields are folded in declaration order with multiplier 31, so objects that equals calls
        // equal get the same hash.
        var result = vendor.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + driver.hashCode()
        result = 31 * result + mac.hashCode()
        return result
    }

    override fun toString(): String {
        return "PoincareHardWareModel(Vender=$vendor, Model=$model, Driver=$driver, MAC=$mac)"
    }
}
