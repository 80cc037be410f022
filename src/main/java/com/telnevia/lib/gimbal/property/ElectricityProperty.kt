/*
 * Extends Property with a mutable batteryNum field that defaults to 2.
 */
package com.telnevia.lib.gimbal.property

class ElectricityProperty : Property() {

    /**
     * 电池数量
     */
    var batteryNum = 2
}
